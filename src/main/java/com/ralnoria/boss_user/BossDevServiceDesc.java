/*
 * Holds one service record attached to a device as a mutable bean. Each private field has a plain
 * getter and setter with no validation. Four int constants give the codes for the billing unit.
 * Nothing is computed here; callers fill and read the fields directly.
 */
package com.ralnoria.boss_user;

public class BossDevServiceDesc {//设备服务描述

	/**
	 * Unit codes run from 1 for day to 4 for year, so 0, the default of an unset int field,
	 * matches none of them.
	 */
	public static final int _COUNT_UNIT_DAY = 1; //天
	public static final int _COUNT_UNIT_WEEK = 2;//周
	public static final int _COUNT_UNIT_MONTH = 3;//月
	public static final int _COUNT_UNIT_YEAR = 4;//年
	
    private String dev_id;//设备id
    private String service_id;//服务id
    /**
     * Open and expire times are longs whose unit this class does not fix; both stay 0 until set.
     */
    private long service_open_time;//服务开始时间
    private int service_status;//服务状态
    private long service_expire_time;//服务过期时间
    private long service_resource;//服务资源
    /**
     * Meant to hold one of the _COUNT_UNIT_ codes, but setService_count_unit stores any int
     * exactly as given.
     */
    private int service_count_unit;//计费单位
    private int try_mode;//试用模式
    private String service_name;//服务名称
    private int next_time_stop;//下次停止服务的时间
    
	public String getDev_id() {
		return dev_id;
	}
	public void setDev_id(String dev_id) {
		this.dev_id = dev_id;
	}
	public String getService_id() {
		return service_id;
	}
	public void setService_id(String service_id) {
		this.service_id = service_id;
	}
	public long getService_open_time() {
		return service_open_time;
	}
	public void setService_open_time(long service_open_time) {
		this.service_open_time = service_open_time;
	}
	public int getService_status() {
		return service_status;
	}
	public void setService_status(int service_status) {
		this.service_status = service_status;
	}
	public long getService_expire_time() {
		return service_expire_time;
	}
	public void setService_expire_time(long service_expire_time) {
		this.service_expire_time = service_expire_time;
	}
	public long getService_resource() {
		return service_resource;
	}
	public void setService_resource(long service_resource) {
		this.service_resource = service_resource;
	}
	public int getService_count_unit() {
		return service_count_unit;
	}
	public void setService_count_unit(int service_count_unit) {
		this.service_count_unit = service_count_unit;
	}
	public int getTry_mode() {
		return try_mode;
	}
	public void setTry_mode(int try_mode) {
		this.try_mode = try_mode;
	}
	public String getService_name() {
		return service_name;
	}
	public void setService_name(String service_name) {
		this.service_name = service_name;
	}
	public int getNext_time_stop() {
		return next_time_stop;
	}
	public void setNext_time_stop(int next_time_stop) {
		this.next_time_stop = next_time_stop;
	}

}
