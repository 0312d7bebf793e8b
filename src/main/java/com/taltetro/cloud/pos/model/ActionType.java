/*
 * Three kinds of change, each tagged with an integer from 0 to 2.
 */
package com.taltetro.cloud.pos.model;

/**
 *  行为种类
 */
public enum ActionType {
	ADD(0),
	UPDATE(1),
	DELETE(2);
	
	private int value;
	private ActionType (int value) {
		this.value = value;
	}
}
