/*
 * Carries one video measurement for a terminal and user as a Java-serializable bean, with a
 * timestamp, two timings, a result, a bitrate, a status id and a URL. The no-argument constructor
 * gives every field a non-null start value. The copy constructor clones another instance field by
 * field, so a record can be duplicated before its copy is changed.
 */
package com.ralnoria.operation_sys_client;

import java.io.Serializable;
import java.util.Date;

public class TerminalVideoRuntimeInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    private String terminal_key;
    private String user_id;
    private String nvs_ip;
    private Date timestamp;
    private Integer access_time;
    private Integer response_time;
    private int result;
    private int bitrate;
    private long status_id;
    private String url;

    /**
     * Strings start empty, the timestamp is the creation time, and the two Integer timings start
     * at 0, so their getters return null only if a setter later stores null. The fields result,
     * bitrate and status_id rely on Java's default of 0.
     */
    public TerminalVideoRuntimeInfo() {
        terminal_key = "";
        user_id = "";
        nvs_ip = "";
        timestamp = new Date();
        access_time = 0;
        response_time = 0;
        url = "";
    }

    /**
     * Reads the source's private fields directly, and a null argument throws NullPointerException.
     * The copy is shallow, so both objects share the same Date, and changing it through one
     * changes the other's timestamp.
     */
    public TerminalVideoRuntimeInfo(TerminalVideoRuntimeInfo _tmpInfo) {
        terminal_key = _tmpInfo.terminal_key;
        user_id = _tmpInfo.user_id;
        nvs_ip = _tmpInfo.nvs_ip;
        timestamp =_tmpInfo.timestamp;
        access_time = _tmpInfo.access_time;
        response_time = _tmpInfo.response_time;
        result = _tmpInfo.result;
        bitrate = _tmpInfo.bitrate;
        status_id = _tmpInfo.status_id;
        url = _tmpInfo.url;
    }
    public String getTerminal_key() {
        return terminal_key;
    }

    public void setTerminal_key(String terminal_key) {
        this.terminal_key = terminal_key;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public Integer getAccess_time() {
        return access_time;
    }

    public void setAccess_time(Integer access_time) {
        this.access_time = access_time;
    }
    public Integer getResponse_time() {
        return response_time;
    }

    public void setResponse_time(Integer response_time) {
        this.response_time = response_time;
    }
    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public String getNvs_ip() {
        return nvs_ip;
    }

    public void setNvs_ip(String nvs_ip) {
        this.nvs_ip = nvs_ip;
    }

    public long getStatus_id() {
        return status_id;
    }

    public void setStatus_id(long status_id) {
        this.status_id = status_id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
