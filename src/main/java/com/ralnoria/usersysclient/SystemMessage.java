/*
 * Holds one message's id, text, time, terminal key and user id through accessors, plus two public
 * fields that callers assign directly.
 */
package com.ralnoria.usersysclient;

import java.util.Date;
import com.ralnoria.lockclient.MyLockClient;

/**
 * A system notification; gpsStatus and stringGPSStatus are filled by the screens that show it.
 */
public class SystemMessage {
	private long msg_id;
	private String msg_content;
	private Date msg_time;
	private String terminal_key;
	private String user_id;
	/**
	 * gpsStatus and stringGPSStatus start null, and nothing in this class fills them or keeps them
	 * in step, so readers must allow for null.
	 */
	public MyLockClient.MyGPSLocation gpsStatus;
	public String stringGPSStatus;

	public long getMsg_id() {
		return msg_id;
	}
	public void setMsg_id(long msg_id) {
		this.msg_id = msg_id;
	}
	public String getMsg_content() {
		return msg_content;
	}
	public void setMsg_content(String msg_content) {
		this.msg_content = msg_content;
	}
	public Date getMsg_time() {
		return msg_time;
	}
	public void setMsg_time(Date msg_time) {
		this.msg_time = msg_time;
	}
	public void setTerminal_key(String terminal_key) {
		this.terminal_key = terminal_key;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
}
