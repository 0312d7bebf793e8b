/*
 * Plain holder of public fields with defaults: both flags start at "Y", remark empty, code and
 * name null, and uninitialised numbers zero and strings null.
 */
package com.taltetro.cloud.pos.model;

public final class NotNetRecord {
    public long id = 0;
    public long branchId = 0;
    public String code = null;
    public String name = null;
    public String remark = "";
    public String enabledFlag = "Y";
    public String activeFlag = "Y";
    public int sortNo = 0;
    public short state = 0;
    public double ratio = 0.0;
    public long employeeId;
    public String status;
    public String isCashier;
    public int posGrant;
    public short discountLimit;
    public double discountAmount;
    public String password;
}
