/*
 * Collects the replies to one comment id, along with a result code that starts at 0.
 */
package com.ralnoria.usersysclient;

import java.util.ArrayList;
import java.util.List;

public class CommentReplys {
	private int result = 0;
	private int comment_id;
	/**
	 * getComment_list hands out this same list, so callers' changes show here; AddComment appends
	 * in call order.
	 */
	private List<Comment> comment_list = new ArrayList<Comment>();
	public List<Comment> getComment_list() {
		return comment_list;
	}
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public int getComment_id() {
		return comment_id;
	}
	public void setComment_id(int comment_id) {
		this.comment_id = comment_id;
		
	}
	public void AddComment(Comment c) {
		comment_list.add(c);
	}
}
