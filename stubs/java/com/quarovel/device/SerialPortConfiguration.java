/*
 * Stand-in for com.quarovel.device.SerialPortConfiguration of the Posin machine SDK (served by no
 * registry): the settings SerialPort.open is given.
 */
package com.quarovel.device;

public class SerialPortConfiguration {
    public String port;
    public int baudrate;
    public int databits;
    public int stopbits;
    public int parity;
    public int flowControl;
}
