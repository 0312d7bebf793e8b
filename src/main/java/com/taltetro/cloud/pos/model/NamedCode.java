package com.taltetro.cloud.pos.model;

/**
 * 自定命名代码
 */
public final class NamedCode {
	/** 主键 **/
	public long id = 0;
	/** 编号 **/
	public String code = "";
	/** 名称 **/
	public String name = "";
}
