/*
 * Bundles one terminal status record with two lists, named for video runtime data and web runtime
 * data, into a single report. Each setter stores the reference it is given, and each getter
 * returns null until its setter has been called.
 */
package com.ralnoria.operation_sys_client;

import java.util.List;

public class RuntimeStatusReport {
	private TerminalStatusInfo status_data;
	private List<TerminalVideoRuntimeInfo> video_runtime_data;
	private List<TerminalRuntimeInfo> web_runtime_data;
	
	public void setStatus_data( TerminalStatusInfo status_data) {
		this.status_data = status_data;
	}
	public TerminalStatusInfo getStatus_data() {
		return status_data;
	}
	public void setWeb_runtime_data(List<TerminalRuntimeInfo> web_runtime_data ) {
		this.web_runtime_data = web_runtime_data;
	}
	public List<TerminalRuntimeInfo> getWeb_runtime_data() {
		return web_runtime_data;
	}
	public void setVideo_runtime_data( List<TerminalVideoRuntimeInfo> video_runtime_data) {
		this.video_runtime_data = video_runtime_data;
	}
	public List<TerminalVideoRuntimeInfo> getVideo_runtime_data() {
		return video_runtime_data;
	}
}
