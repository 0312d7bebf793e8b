/*
 * Plain holder pairing a tag and price text with a count, a time range and ids.
 */
package com.taltetro.cloud.pos.model;

public final class ShiftSummary {
	public String tag;
	public String price;
	public long count;
	public long startTime;
	public long endTime;
	public long id;
	public long itemId;
	public long specId;
}
