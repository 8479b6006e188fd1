/*
 * Holds six strings, named in numbered pairs, and turns them into JSON with Jackson 1. The static
 * ToJson method reads the bean through its getters, so each JSON key matches a field name such as
 * user_sys1. Unlike the other beans here, it does not implement Serializable.
 */
package com.ralnoria.operation_sys_client;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonSerialize;

public class TerminalServerInfo {

    private String user_sys1;
    private String user_sys2;
    private String soft_update1;
    private String soft_update2;
    private String push_sys1;
    private String push_sys2;

    public String getUser_sys1() {
        return user_sys1;
    }

    public void setUser_sys1(String user_sys1) {
        this.user_sys1 = user_sys1;
    }

    public String getUser_sys2() {
        return user_sys2;
    }

    public void setUser_sys2(String user_sys2) {
        this.user_sys2 = user_sys2;
    }

    public String getSoft_update1() {
        return soft_update1;
    }

    public void setSoft_update1(String soft_update1) {
        this.soft_update1 = soft_update1;
    }

    public String getSoft_update2() {
        return soft_update2;
    }

    public void setSoft_update2(String soft_update2) {
        this.soft_update2 = soft_update2;
    }

    public String getPush_sys1() {
        return push_sys1;
    }

    public void setPush_sys1(String push_sys1) {
        this.push_sys1 = push_sys1;
    }

    public String getPush_sys2() {
        return push_sys2;
    }

    public void setPush_sys2(String push_sys2) {
        this.push_sys2 = push_sys2;
    }

    /**
     * Builds a new ObjectMapper on each call, so no mapper state is shared between callers.
     * NON_NULL drops unset fields: with only push_sys1 set to "a", the output is
     * {"push_sys1":"a"}. Serialization errors reach the caller as Exception.
     */
    public static String ToJson(TerminalServerInfo eds) throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        mapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
        String userInfoJson = mapper.writeValueAsString(eds);
        return userInfoJson;
    }
}
