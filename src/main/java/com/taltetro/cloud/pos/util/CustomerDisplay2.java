/*
 * Drives a serial customer-facing display: the constructor loads display settings from PosDatabase
 * parameters, opens the chosen serial device and sends its init command. Commands are strings of
 * comma-separated decimal byte values, which sendCommand turns into raw bytes. sendLine encodes
 * text with the charset and wraps it in the prefix and suffix taken from the line template.
 * display decides what text to show from the input type, line count, subtotal mode and language,
 * then may send indicator-light commands. Output happens only while outputStream is non-null, and
 * close clears it.
 */
package com.taltetro.cloud.pos.util;

import android.util.Log;

import com.taltetro.cloud.pos.SerialPortInfo;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.posmain.InputType;
import com.taltetro.cloud.pos.print.GpioControl;
import com.taltetro.cloud.pos.print.PortEnumerator;
import com.taltetro.cloud.pos.print.SerialPort;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class CustomerDisplay2 {
  /**
   * Appends exactly `indent` spaces, so zero or a negative indent returns the text unchanged; for
   * example padRight("TOT", 2) gives "TOT  ".
   */
  private static String padRight(String text, int indent) {
    for (; indent > 0; indent--) {
      text = (new StringBuilder(String.valueOf(text))).append(" ").toString();
    }
    return text;
  }

  /**
   * Text handed to sendLine is encoded with this charset; it is set only in the constructor.
   */
  private String charset;
  private String portPath;
  private int baudRate;
  private int displayLines;
  /**
   * 0 shows plain values with optional indicator lights, 2 selects Chinese labels, and any other
   * value selects the English labels "SUB", "TOT" and "CHG".
   */
  private short language;
  /**
   * Width used when padding a label before a value; it stays 8 here.
   */
  private int columns;
  /**
   * Command strings hold decimal byte values separated by commas, so "27,64" is sent as the two
   * bytes 27 and 64.
   */
  private String initCmd;
  private String line1Before;
  /**
   * The default template "27,81,65,d,13" splits into the prefix "27,81,65" and the suffix "13",
   * and the text is sent between them.
   */
  private String line1Display;
  private String line1After;
  private String line2Before;
  private String line2Display;
  private String line2After;
  private short lightDisplay;
  private String lightBlack;
  private String lightPrice;
  private String lightPaid;
  private String lightTotal;
  private String lightChange;
  private SerialPort serialPort;
  private FileOutputStream outputStream;
  /**
   * Starts false; when true, item entries show `data` rather than the payable amount, and lights
   * and labels switch to their subtotal forms.
   */
  private boolean subtotalMode;

  public CustomerDisplay2() {
    charset = "GB2312";
    portPath = "";
    baudRate = 9600;
    displayLines = 1;
    language = 0;
    columns = 8;
    initCmd = "27,64";
    line1Display = "27,81,65,d,13";
    lightDisplay = 0;
    serialPort = null;
    outputStream = null;
    subtotalMode = false;
    // When the GPIO control node exists, only the port path and baud rate are set and no port is
    // opened in this constructor.
    if (isUseUsbDevice()) {
      portPath = "/dev/ttyS6";
      baudRate = 115200;
    } else {
      try {
        String strCostomerDisplay = PosDatabase.getSysParm("displayType", "-1");
        // A displayType of "-1", the default when the parameter is absent, means no display is
        // configured, so nothing is loaded or opened.
        if (!strCostomerDisplay.equalsIgnoreCase("-1")) {
          SerialPortInfo displayInf = PosDatabase.getPosDisplay();
          if (displayInf != null) {
            displayLines = displayInf.lines;
            language = displayInf.language;
            baudRate = displayInf.baudrate;
            initCmd = displayInf.initCmd;
            line1Before = displayInf.line1Before;
            line1Display = displayInf.line1Display;
            line1After = displayInf.line1After;
            line2Before = displayInf.line2Before;
            line2Display = displayInf.line2Display;
            line2After = displayInf.line2After;
            lightDisplay = displayInf.lightDisplay;
            lightBlack = displayInf.lightBlack;
            lightPrice = displayInf.lightPrice;
            lightPaid = displayInf.lightPaid;
            lightTotal = displayInf.lightTotal;
            lightChange = displayInf.lightChange;
          }
          PortEnumerator portEnumer = new PortEnumerator();
          String[] sPorts = portEnumer.listDevicePaths();
          String strDisplayPort = PosDatabase.getSysParm("CustDisPort", "");
          int nDisplayPort = CommonUtils.parseIntSafe(strDisplayPort);
          // CustDisPort is a 1-based index into the enumerated device paths; with three ports, "2"
          // picks sPorts[1], and values outside 1..length leave the port unopened.
          if (sPorts.length > 0 && nDisplayPort > 0 && nDisplayPort <= sPorts.length) {
            portPath = sPorts[nDisplayPort - 1];

            try {
              File fDevice = new File(portPath);
              serialPort = new SerialPort(fDevice, baudRate, 0);
              outputStream = serialPort.getOutputStream();
              // The init command goes out as soon as the stream exists; if opening fails, the
              // error is only logged.
              sendCommand(initCmd);
            } catch (Exception e) {
              Log.e("客显设备异常", "打开客显串口失败");
            }
          }
        }
      } catch (Exception e) {
        Log.e("客显设备异常", "打开客显串口失败");
      }
    }
  }

  /**
   * The presence of this device node decides which hardware path the constructor takes, and
   * whether display switches the UART through GpioControl before writing.
   */
  private static boolean isUseUsbDevice() {
    File fUsb = new File("/dev/ctrl_gpio");
    return fUsb.exists();
  }

  /**
   * A null command is ignored. Each token is parsed and cast to byte, keeping only the low 8 bits,
   * so "300" becomes 44. Write errors, including a null stream, are caught and logged.
   */
  private void sendCommand(String cmd) {
    if (cmd != null) {
      try {
        String[] sCmds = CommonUtils.splitString(cmd, ",");
        int nCmds = sCmds.length;
        byte[] cBytes = new byte[nCmds];

        for (int i = 0; i < nCmds; ++i) {
          int v = CommonUtils.parseIntSafe(sCmds[i]);
          cBytes[i] = (byte) v;
        }

        outputStream.write(cBytes);
        outputStream.flush();
      } catch (Exception e) {
        Log.e("发送客显指令失败", "串口不对或不存在");
      }

    }
  }

  /**
   * Any line number other than 1 or 2 returns without writing. If the template is missing or does
   * not split into exactly two parts, the encoded text is written and flushed on its own.
   */
  private void sendLine(String value, int lines) {
    String[] disArray = null;

    try {
      byte[] cOrders = value.getBytes(charset);
      // The line template wraps the text: "<prefix>,d,<suffix>"
      if (lines == 1) {
        if (line1Display != null && !line1Display.equalsIgnoreCase("")) {
          disArray = line1Display.split(",d,");
        }
      } else {
        if (lines != 2) {
          return;
        }

        if (line2Display != null && !line2Display.equalsIgnoreCase("")) {
          disArray = line2Display.split(",d,");
        }
      }

      if (disArray != null && disArray.length == 2) {
        sendCommand(disArray[0]);
        // No flush is done here because the following sendCommand flushes after writing the
        // suffix, which also pushes out this text.
        outputStream.write(cOrders);
        Log.d("发送至客显的数据", value);
        sendCommand(disArray[1]);
      } else {
        outputStream.write(cOrders);
        outputStream.flush();
      }
    } catch (Exception e) {
      Log.e("发送客显数据失败", "串口不对或不存在");
    }

  }

  public final void display(InputType inputType, String data, String sPayable) {
    if (isUseUsbDevice()) {
      GpioControl.switchUartModule();
      Log.v("捷宝POS机", "转为客显输出");
    }

    if (outputStream != null) {
      if (InputType.Command == inputType) {
        if (data != null) {
          sendCommand(data);
        }

      } else {
        String operator;
        if (line1Before != null && !line1Before.equalsIgnoreCase("")) {
          sendCommand(line1Before);
        }

        if (displayLines == 2) {
          if (inputType == InputType.PAY || inputType == InputType.CHG) {
            operator = "";
          } else {
            operator = data;
          }
        } else if (subtotalMode) {
          if (inputType == InputType.PAY || inputType == InputType.CHG) {
            operator = sPayable;
          } else {
            operator = data;
          }
        } else {
          operator = sPayable;
        }

        sendLine(operator, 1);
        if (line1After != null && !line1After.equalsIgnoreCase("")) {
          sendCommand(line1After);
        }

        if (displayLines == 2) {
          if (line2Before != null && !line2Before.equalsIgnoreCase("")) {
            sendCommand(line2Before);
          }

          if (line2Display != null) {
            sendLine(sPayable, 2);
          }

          if (line2After != null && !line2After.equalsIgnoreCase("")) {
            sendCommand(line2After);
          }
        }

        int list;
        if (language == 0) {
          if (lightDisplay == 1) {
            if (lightBlack != null && !lightBlack.equalsIgnoreCase("")) {
              sendCommand(lightBlack);
            }

            // Select which indicator light to switch on
            if (inputType == InputType.PAY) {
              list = 1;
            } else if (inputType == InputType.CHG) {
              list = 3;
            } else {
              list = this.subtotalMode ? 0 : 1;
            }

            switch (list) {
              default:
                break;
              case 0:
               if (lightPrice != null && !lightPrice.equalsIgnoreCase("")) {
                sendCommand(lightPrice);
              }
                break;
              case 1:
               if (lightTotal != null && !lightTotal.equalsIgnoreCase("")) {
                sendCommand(lightTotal);
              }
                break;
              case 2:
                if (lightPaid != null && !lightPaid.equalsIgnoreCase("")) {
                  sendCommand(lightPaid);
                }
                break;
              case 3:
                if (lightChange != null && !lightChange.equalsIgnoreCase("")) {
                  sendCommand(lightChange);
                }
            }
          } else if (inputType == InputType.CHG && displayLines == 1) {
            sendLine("-" + sPayable, 1);
          }
        } else {
          String bMinor = "";
          if (line1Before != null && !line1Before.equalsIgnoreCase("")) {
            sendCommand(line1Before);
          }

          String disLine1;
          if (displayLines != 1) {
            if (language == 2) {
              if (inputType == InputType.PLU) {
                bMinor = "小计";
              }
            } else if (inputType == InputType.PLU) {
              bMinor = "SUB";
            }

            if (inputType == InputType.PLU) {
              // With 8 columns, "SUB" plus "12.50" reaches 8 characters, so the two are joined as
              // "SUB12.50". "1.50" instead gets padRight("SUB", 4), giving "SUB", four spaces,
              // then "1.50".
              if (bMinor.length() + data.length() >= columns) {
                disLine1 = (new StringBuilder(String.valueOf(bMinor))).append(data).toString();
              } else {
                String line2 = padRight(bMinor, columns - data.length());
                disLine1 = (new StringBuilder(String.valueOf(line2))).append(data).toString();
              }
            } else {
              disLine1 = " ";
            }

            sendLine(disLine1, 1);
            if (line1After != null && !line1After.equalsIgnoreCase("")) {
              sendCommand(line1After);
            }

            String disLine;
            if (language == 2) {
              if (inputType == InputType.CHG) {
                disLine = "找零";
              } else {
                disLine = "合计";
              }
            } else if (inputType == InputType.CHG) {
              disLine = "CHG";
            } else {
              disLine = "TOT";
            }

            if (line2Before != null && !line2Before.equalsIgnoreCase("")) {
              sendCommand(line2Before);
            }


            if (line2Display != null) {
              String sLine2;
              if (disLine.length() + sPayable.length() >= columns) {
                sLine2 = (new StringBuilder(String.valueOf(disLine))).append(sPayable).toString();
              } else {
                String line1 = padRight(disLine, columns - sPayable.length());
                sLine2 = (new StringBuilder(String.valueOf(line1))).append(sPayable).toString();
              }

              sendLine(sLine2, 2);
            }

            if (line2After != null && !line2After.equalsIgnoreCase("")) {
              sendCommand(line2After);
            }
          } else if (language == 2) {
            if (inputType == InputType.PAY) {
              bMinor = "合计";
            } else if (inputType == InputType.CHG) {
              bMinor = "找零";
            } else {
              bMinor = subtotalMode ? "小计" : "合计";
            }

            if (subtotalMode && inputType != InputType.PAY && inputType != InputType.CHG) {
              if (bMinor.length() + data.length() >= columns) {
                disLine1 = (new StringBuilder(String.valueOf(bMinor))).append(data).toString();
              } else {
                String line1 = padRight(bMinor, columns - data.length());
                disLine1 = (new StringBuilder(String.valueOf(line1))).append(data).toString();
              }
            } else if (bMinor.length() + sPayable.length() >= columns) {
              disLine1 = (new StringBuilder(String.valueOf(bMinor))).append(sPayable).toString();
            } else {
              String line1 = padRight(bMinor, columns - sPayable.length());
              disLine1 = (new StringBuilder(String.valueOf(line1))).append(sPayable).toString();
            }


            sendLine(disLine1, 1);
            if (line1After != null) {
              sendCommand(line1After);
            }
          } else {
            if (inputType == InputType.PAY) {
              bMinor = "TOT";
            } else if (inputType == InputType.CHG) {
              bMinor = "CHG";
            } else {
              bMinor = subtotalMode ? "SUB" : "TOT";
            }

            if (subtotalMode && inputType != InputType.PAY && inputType != InputType.CHG) {
              if (bMinor.length() + data.length() >= columns) {
                disLine1 = (new StringBuilder(String.valueOf(bMinor))).append(data).toString();
              } else {
                String line2 = padRight(bMinor, columns - data.length());
                disLine1 = (new StringBuilder(String.valueOf(line2))).append(data).toString();
              }
            } else if (bMinor.length() + sPayable.length() >= columns) {
              disLine1 = (new StringBuilder(String.valueOf(bMinor))).append(sPayable).toString();
            } else {
              String line1 = padRight(bMinor, columns - sPayable.length());
              disLine1 = (new StringBuilder(String.valueOf(line1))).append(sPayable).toString();
            }


            sendLine(disLine1, 1);
            if (line1After != null) {
              sendCommand(line1After);
            }
          }
        }
      }
    }
  }

  public final boolean isOpen() {
    return serialPort != null && outputStream != null;
  }

  /**
   * The stream and the port are closed in separate try blocks, so a failure closing the stream
   * still closes the port. Nulling both fields makes isOpen false and turns later display calls
   * into no-ops, and a second close does nothing.
   */
  public final void close() {
    try {
      if (outputStream != null) {
        outputStream.close();
      }
    } catch (IOException e) {
      e.printStackTrace();
      Log.d("关闭客显异常", "关闭客显串口失败");
    }

    try {
      if (serialPort != null) {
        serialPort.close();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    outputStream = null;
    serialPort = null;
  }
}
