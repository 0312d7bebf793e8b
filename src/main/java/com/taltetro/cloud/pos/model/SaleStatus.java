/*
 * Product sale states, each with a Chinese label and a code string from "0" to "3".
 */
package com.taltetro.cloud.pos.model;

/**
 * 商品状态
 */
public enum SaleStatus {
	NORMAL("正常", "0"),
	STOPPURCHASE("停购", "1"),
	STOPSALE("停售", "2"),
	ELIMINATED("淘汰", "3");

	private SaleStatus (String label, String code) {
		this.label = label;
		this.code = code;
	}
	
	private String label;
	private String code;
}
