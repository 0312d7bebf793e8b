/*
 * Plain holder for a named record with parent, sort, tenant and branch ids.
 */
package com.taltetro.cloud.pos.model;

public final class TimeRecord {
	public long id;
	public long parentId;
	public String name;
	public long sortNo;
	public long tenantId;
	public long branchId;
}
