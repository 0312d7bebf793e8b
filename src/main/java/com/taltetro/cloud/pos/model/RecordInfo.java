/*
 * Generic record of an amount with note, operator, terminal and creation time; status defaults to
 * "0" and type to 0.
 */
package com.taltetro.cloud.pos.model;

/**
 * 记录信息
 */
public final class RecordInfo {
	
	public long id;
	public String name;
	public String code;
	public double amount = 0;
	public String note;
	public String operator;
	public String terminal;
	public String status = "0";
	public long createTime;
	public String remark = null;
	public int type = 0;
	public String extra;
}
