/*
 * Holds a result code plus the current and newest firmware version strings, each with a getter and
 * setter; the version strings are null until set.
 */
package com.ralnoria.cam_ctrl;

/**
 * Firmware query reply: result code, running version and newest version.
 */
public class FirmwareVersionResult {
	private int result;
	private String cur_ver;
	private String new_ver;

	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public String getCur_ver() {
		return cur_ver;
	}
	public void setCur_ver(String cur_ver) {
		this.cur_ver = cur_ver;
	}
	public String getNew_ver() {
		return new_ver;
	}
	public void setNew_ver(String new_ver) {
		this.new_ver = new_ver;
	}
}
