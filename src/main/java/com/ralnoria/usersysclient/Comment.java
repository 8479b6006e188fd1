/*
 * Holds one comment's id, author id and name, text, publish time and agreement value; every field
 * has a setter and none has a getter in this class.
 */
package com.ralnoria.usersysclient;

import java.util.Date;

/**
 * A comment on a published share.
 */
public class Comment {
	private int comment_id;
	private String user_id;
	private String user_name;
	private String content;
	private Date publish_time;
	private int agreement;

	public void setComment_id(int comment_id) {
		this.comment_id = comment_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setPublish_time(Date publish_time) {
		this.publish_time = publish_time;
	}
	public void setAgreement(int agreement) {
		this.agreement = agreement;
	}
}
