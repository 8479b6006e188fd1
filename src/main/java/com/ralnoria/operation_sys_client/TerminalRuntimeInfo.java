/*
 * Carries one timed request result for a terminal and user as a Java-serializable bean: a URL, an
 * HTTP code, a result code, response text and a response time, plus a timestamp and a status id.
 * Getters and setters pass values through unchanged, and nothing is validated or given a default.
 */
package com.ralnoria.operation_sys_client;

import java.io.Serializable;
import java.util.Date;

public class TerminalRuntimeInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    private String terminal_key;
    private String user_id;
    private Date timestamp;
    private String url;
    /**
     * The Integer and Long fields stay null until set, and unboxing an unset one into a primitive
     * throws NullPointerException.
     */
    private Integer http_code;
    private Integer req_result;
    private String http_response;
    private Long response_time;
    /**
     * Unlike the boxed fields, this primitive id can never be null and reads 0 when it was never
     * set.
     */
    private long status_id;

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

    /**
     * Stores the caller's Date object itself, so later changes to that object show through this
     * bean.
     */
    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Integer getHttp_code() {
        return http_code;
    }

    public void setHttp_code(Integer http_code) {
        this.http_code = http_code;
    }

    public Integer getReq_result() {
        return req_result;
    }

    public void setReq_result(Integer req_result) {
        this.req_result = req_result;
    }

    public String getHttp_response() {
        return http_response;
    }

    public void setHttp_response(String http_response) {
        this.http_response = http_response;
    }

    public Long getResponse_time() {
        return response_time;
    }

    public void setResponse_time(Long response_time) {
        this.response_time = response_time;
    }

    public long getStatus_id() {
        return status_id;
    }

    public void setStatus_id(long status_id) {
        this.status_id = status_id;
    }

}
