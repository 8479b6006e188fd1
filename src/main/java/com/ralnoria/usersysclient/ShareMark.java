/*
 * Holds a result code, a mark and a mark count as ints, each set through a setter and defaulting
 * to 0.
 */
package com.ralnoria.usersysclient;

/**
 * Mark of a published share.
 */
public class ShareMark {
	private int result;
	private int mark;
	private int mark_count;

	public void setResult(int result) {
		this.result = result;
	}
	public void setMark(int mark) {
		this.mark = mark;
	}
	public void setMark_count(int mark_count) {
		this.mark_count = mark_count;
	}
}
