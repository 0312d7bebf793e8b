/*
 * Base model for device rows read from a Cursor through SafeCursor, which PrinterInfo and
 * SerialPortInfo extend.
 */
package com.taltetro.cloud.pos;

import android.database.Cursor;

import com.taltetro.cloud.pos.base.BaseModel;
import com.taltetro.cloud.pos.model.SafeCursor;

/**
 * 设备信息类
 */
public class DeviceInfo extends BaseModel {

    /**
     * Kept so subclass constructors can read their own columns after super(cursor). It stays null
     * after the no-argument constructor.
     */
    protected SafeCursor cursorWrapper;

    public long id;
    public String factory;
    public String name;
    public String model;
    public DeviceInfo() {
    }

    public DeviceInfo(Cursor cursor) {
        this.cursorWrapper = new SafeCursor(cursor);
        this.id = this.cursorWrapper.getLong("Id");
        this.factory = this.cursorWrapper.getString("Factory");
        this.name = this.cursorWrapper.getString("Name");
        this.model = this.cursorWrapper.getString("Model");
    }
}
