package com.taltetro.cloud.pos.model;

/**
 * 桌台: a row of the Tables table.
 */
public final class Table {
	public long id;
	public String name;
	public long areaId;
	public int seats;
	public int currentSeats;
	public String openDate;
	public int status;
	public int useStatus;
	public long mainTableId;
	public String memo;
	public String orderNo;
	public long orderId;
}
