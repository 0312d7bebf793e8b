/*
 * Pulses Ioctl output 16 by writing 1, sleeping 50 ms, then writing 0. printBill starts it on its
 * own thread, so the wait does not hold up printing.
 */
package com.taltetro.cloud.pos.print;

import android.os.SystemClock;

import com.privaria.gpio.Ioctl;

final class GpioPulseTask implements Runnable
{

  final PrintManager2 printManager;

  GpioPulseTask(PrintManager2 printmanager2)
  {
    printManager = printmanager2;
    
  }

  @Override
  public final void run()
  {
    Ioctl.activate(16, 1);
    SystemClock.sleep(50L);
    Ioctl.activate(16, 0);
  }

}
