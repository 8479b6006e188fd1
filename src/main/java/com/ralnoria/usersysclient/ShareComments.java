/*
 * Gathers the comments of one share together with an integer result. AddComment appends to a list
 * that starts empty, and getComment_list returns that same list, so callers can also change it
 * directly.
 */
package com.ralnoria.usersysclient;

import java.util.ArrayList;
import java.util.List;

public class ShareComments {
	private List<Comment> comment_list = new ArrayList<Comment>();//INITIAL the ArrayList
	private int share_id;
	private int result;
	
	public List<Comment> getComment_list() {
		return comment_list;
	}
		
	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public int getShare_id() {
		return share_id;
	}
	public void setShare_id(int share_id) {
		this.share_id = share_id;
	}
	public void AddComment(Comment c)
	{
		comment_list.add(c);
	}
}
