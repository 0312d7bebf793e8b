/*
 * Serial device model filled from one database row. Ids and names come from DeviceInfo; the serial
 * parameters, line and light strings and sound settings are read here.
 */
package com.taltetro.cloud.pos;

import android.database.Cursor;

public final class SerialPortInfo extends DeviceInfo {

    public int baudrate;
    public String charset;
    public short dataBits;
    public short flagDtr;
    public short flagRts;
    public String initCmd;
    public short language;
    public short length;
    public String lightBlack;
    public String lightChange;
    public short lightDisplay;
    public String lightPaid;
    public String lightPrice;
    public String lightTotal;
    public String line1After;
    public String line1Before;
    public String line1Display;
    public String line2After;
    public String line2Before;
    public String line2Display;
    public String line3After;
    public String line3Before;
    public String line3Display;
    public short lines;
    public String parity;
    public String soundCmd1;
    public String soundCmd2;
    public String soundCmd3;
    public short soundFunc;
    public short stopBit;

    /**
     * Leaves every field at 0 or null, and cursorWrapper null.
     */
    public SerialPortInfo() {
    }

    //根据cursor初始化属性值
    public SerialPortInfo(Cursor cur){
        // super(cur) creates cursorWrapper and reads Id, Factory, Name and Model. Every read below
        // depends on that wrapper.
        super(cur);
        // Baudrate, Language, LightDisplay, Lines and SoundFunc use getIntOrDefault, with the
        // given defaults 9600, 0, 0, 1 and 0. The other ints use getInt.
        this.baudrate = this.cursorWrapper.getIntOrDefault("Baudrate", 9600);
        this.charset = this.cursorWrapper.getString("Charset");
        // The cast to short keeps only the low 16 bits. A stored 40000 would become -25536.
        this.dataBits = (short) this.cursorWrapper.getInt("Databit");
        this.flagDtr = (short) this.cursorWrapper.getInt("FlagDTR");
        this.flagRts = (short) this.cursorWrapper.getInt("FlagRTS");
        this.initCmd = this.cursorWrapper.getString("InitCmd");
        this.language = (short) this.cursorWrapper.getIntOrDefault("Language", 0);
        this.length = (short) this.cursorWrapper.getInt("Length");
        this.lightBlack = this.cursorWrapper.getString("LightBlack");
        this.lightChange = this.cursorWrapper.getString("LightChange");
        this.lightDisplay = (short) this.cursorWrapper.getIntOrDefault("LightDisplay", 0);
        this.lightPaid = this.cursorWrapper.getString("LightPaid");
        this.lightPrice = this.cursorWrapper.getString("LightPrice");
        this.lightTotal = this.cursorWrapper.getString("LightTotal");
        this.line1After = this.cursorWrapper.getString("Line1After");
        this.line1Before = this.cursorWrapper.getString("Line1Before");
        this.line1Display = this.cursorWrapper.getString("Line1Display");
        this.line2After = this.cursorWrapper.getString("Line2After");
        this.line2Before = this.cursorWrapper.getString("Line2Before");
        this.line2Display = this.cursorWrapper.getString("Line2Display");
        this.line3After = this.cursorWrapper.getString("Line3After");
        this.line3Before = this.cursorWrapper.getString("Line3Before");
        this.line3Display = this.cursorWrapper.getString("Line3Display");
        // 1 is the fallback here, where the other short-valued defaults are 0.
        this.lines = (short) this.cursorWrapper.getIntOrDefault("Lines", 1);
        this.parity = this.cursorWrapper.getString("Parity");
        this.soundCmd1 = this.cursorWrapper.getString("SoundCmd1");
        this.soundCmd2 = this.cursorWrapper.getString("SoundCmd2");
        this.soundCmd3 = this.cursorWrapper.getString("SoundCmd3");
        this.soundFunc = (short) this.cursorWrapper.getIntOrDefault("SoundFunc", 0);
        this.stopBit = (short) this.cursorWrapper.getInt("Stopbit");
    }

}
