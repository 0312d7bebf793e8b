/*
 * Day-end totals: a count and an amount over a span from startTime to endTime.
 */
package com.taltetro.cloud.pos.model;

/**
 * 日结记录
 */
public final class TotalsRecord {
	public long count;
	public double total;
	public long startTime;
	public long endTime;
}
