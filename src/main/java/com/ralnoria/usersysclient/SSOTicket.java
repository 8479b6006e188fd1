/*
 * Holds a result code and a ticket string, both write-only here; the ticket starts null.
 */
package com.ralnoria.usersysclient;

/**
 * Single sign-on ticket reply.
 */
public class SSOTicket {
	private int result;
	private String ticket;

	public void setResult(int result) {
		this.result = result;
	}
	public void setTicket(String ticket) {
		this.ticket = ticket;
	}
}
