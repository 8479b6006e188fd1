/*
 * Holds one crash record as a Java-serializable bean: a terminal key, a user id, a path string, a
 * Date and a numeric id. Each value is read and written through a plain getter and setter with no
 * checks, so any value, including null, is stored exactly as given.
 */
package com.ralnoria.operation_sys_client;

import java.io.Serializable;
import java.util.Date;

public class TerminalCrashInfo implements Serializable {

    /**
     * Fixed so serialized instances stay readable after recompiling; change it only when a field
     * change breaks compatibility.
     */
    private static final long serialVersionUID = 1L;
    private String terminal_key;
    private String user_id;

    private String crash_data_path;
    private Date crash_time;
    private long crash_id;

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

    public String getCrash_data_path() {
        return crash_data_path;
    }

    public void setCrash_data_path(String crash_data_path) {
        this.crash_data_path = crash_data_path;
    }

    public Date getCrash_time() {
        return crash_time;
    }

    public void setCrash_time(Date crash_time) {
        this.crash_time = crash_time;
    }

    public long getCrash_id() {
        return crash_id;
    }

    public void setCrash_id(long crash_id) {
        this.crash_id = crash_id;
    }

}
