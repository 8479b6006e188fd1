/*
 * Carries one device's media settings, namely frame size code, frame rate, rate type, bitrate and
 * audio input switch, plus a result code, with every field starting at 0 and exposed through plain
 * accessors.
 */
package com.ralnoria.cam_ctrl;

public class MediaParamResult {
	/**设备ID*/
	private long device_id=0;
	/** 执行结果，0：成功，非零为失败*/
	private int result=0;
	/**分辨率,0:default QVGA(320x240) for CIF, HGA(480x640), 120x160, QCIF(176x144),XGA(768x1024), 1280x720 for my HD, QXGA(1536x2048) 640x352,480x352,800x600,352x288*/
	private int frame_size=0;
	/**帧率如果帧率为-1，表示自动*/
	private int frame_rate=0;
	/**动态视频图像开关：1：开   0：关*/
	private int rate_type=0;
	/**比特率:XXXKBit 如果比特率为-1，表示自动*/
	private int bitrate=0;
	/**音频输入开关:1：开启音频输入    0：关闭音频输入*/
	private int audio_input=0;
	/**
	 * device_id is a long here, while other result types in this package keep device ids as
	 * strings.
	 */
	public long getDevice_id() {
		return device_id;
	}
	public void setDevice_id(long device_id) {
		this.device_id = device_id;
	}
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public int getFrame_size() {
		return frame_size;
	}
	public void setFrame_size(int frame_size) {
		this.frame_size = frame_size;
	}
	public int getFrame_rate() {
		return frame_rate;
	}
	public void setFrame_rate(int frame_rate) {
		this.frame_rate = frame_rate;
	}
	public int getRate_type() {
		return rate_type;
	}
	public void setRate_type(int rate_type) {
		this.rate_type = rate_type;
	}
	public int getBitrate() {
		return bitrate;
	}
	public void setBitrate(int bitrate) {
		this.bitrate = bitrate;
	}
	public int getAudio_input() {
		return audio_input;
	}
	public void setAudio_input(int audio_input) {
		this.audio_input = audio_input;
	}
	
	/**
	 * Builds a one-line summary of the five media fields only, leaving out device_id and result;
	 * labels are joined with no separators, so defaults print as
	 * param:frame_size:0frame_rate:0Rate_Type:0bitrate:0audio input:0.
	 */
	public String toString(){
		StringBuilder sb=new StringBuilder();
		sb.append("param:");
		sb.append("frame_size:");
		sb.append(this.getFrame_size());
		sb.append("frame_rate:");
		sb.append(this.getFrame_rate());
		sb.append("Rate_Type:");
		sb.append(this.getRate_type());
		sb.append("bitrate:");
		sb.append(this.getBitrate());
		sb.append("audio input:");
		sb.append(this.getAudio_input());
		return sb.toString();
	}
}
