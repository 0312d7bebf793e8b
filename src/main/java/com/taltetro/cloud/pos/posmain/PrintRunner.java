/*
 * Prints the cash report lines on a worker thread through the given PrintManager2, first waiting
 * briefly for a Bluetooth connection when the printer type is 2. Only failures are reported. A
 * false result from printReport or any exception sends message 10 to the dialog's handler,
 * carrying the builder text or the exception string, and success sends nothing.
 */
package com.taltetro.cloud.pos.posmain;

import android.os.Message;

import com.taltetro.cloud.pos.print.BluetoothPrinter;
import com.taltetro.cloud.pos.print.PrintManager2;

final class PrintRunner extends Thread
{
	final CashReportDialog dialog;
	private final PrintManager2 printTask;

    // Constructor
    PrintRunner(CashReportDialog posCashReportDialog, PrintManager2 printManager)
    {
        super();
        this.dialog = posCashReportDialog;
        this.printTask = printManager;
    }
    
    @Override
    public final void run()
    {
        try
        {
          StringBuilder msg = new StringBuilder();
          // Printer type 2 uses the Bluetooth service: STATE_NONE triggers a connect, then polling
          // every 100 ms waits for STATE_CONNECTED. After 20 tries (about 2 seconds) it prints anyway.
          if(this.printTask.getPrinterType() == 2)
          {
              if(this.dialog.posMainActivity.bluetoothPrinter.getState() == BluetoothPrinter.STATE_NONE)
              {
            	  this.dialog.posMainActivity.connectBluetoothPrinter();
              }

              // 等待蓝牙打印机连接成功,最多等待2秒钟
              for(int i = 0; i < 20; i++)
              {
                  try
                  {
                      // An interrupt is only logged and the wait goes on, so the loop runs until
                      // the printer connects or the 20th try.
                      Thread.sleep(100);
                  }
                  catch(InterruptedException e) {
                      e.printStackTrace();
                  }
                  if(this.dialog.posMainActivity.bluetoothPrinter.getState() == BluetoothPrinter.STATE_CONNECTED)
                  {
                      break;
                  }
              }
          }
          // The builder passed here becomes the obj of message 10 when printReport returns false,
          // so whatever it holds is the reported error.
          if(!this.printTask.printReport(this.dialog.getContext(), (this.dialog.posMainActivity).bluetoothPrinter, this.dialog.reportLines, msg))
          {
              Message msgx = new Message();
              msgx.what = 10;
              msgx.obj = msg.toString();
              this.dialog.handler.sendMessage(msgx);
          }
    	}
        catch(Exception e)
        {
        	e.printStackTrace();
        	Message msgx = new Message();
        	msgx.what = 10;
        	msgx.obj = e.toString();
        	this.dialog.handler.sendMessage(msgx);
        }
    }
}
