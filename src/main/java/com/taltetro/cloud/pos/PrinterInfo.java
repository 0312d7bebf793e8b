/*
 * Printer settings model built on DeviceInfo. It holds connection, encoding, serial flags, command
 * strings and layout values.
 */
package com.taltetro.cloud.pos;

/**
 *打印机信息
 *
 */
public final class PrinterInfo extends DeviceInfo {

    public String connection;
    public String encoding;
    public String remark;
    public byte dtrFlag;
    public byte rtsFlag;
    public int port;

    /**
     * Defaults are empty command strings, 40 characters per line, and zero for spacing, paper
     * width, copies and density.
     */
    public String initCmd = "";
    public String bigFont = "" ;
    public String normalFont = "";
    public String cut = "";
    public int charsPerLine = 40;
    public String charset = "";
    public int spaceLine = 0;
    public int paperWidth = 0;
    public int copies = 0;
    public int density = 0;

    @Override
    public String toString() {
        return String.format("PrinterInfo:{Name:%s,Model:%s,BaudratePort:%d,Init:%s,BigFont:%s,NormalFont:%s,Cut:%s,Charset:%s,CharsWith:%d,SpaceLine:%d}"
                ,this.name,this.model,this.port,this.initCmd,this.bigFont,this.normalFont,this.cut,this.charset,this.charsPerLine,this.spaceLine, this.copies, this.density);
    }

}
