/*
 * Click handler that fills the first 11 bytes of the activity's shared buffer with a fixed display
 * command, then writes and flushes those bytes to the activity's output stream. The buffer must
 * hold at least 11 bytes and is overwritten on every click. Write and flush failures are printed
 * and otherwise ignored.
 */
package com.taltetro.cloud.dispaly;

import android.view.View;

import java.io.IOException;

final class KexianPrice121Listener 
implements View.OnClickListener
{
  final KexianActivity activity;

  KexianPrice121Listener(KexianActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(View paramView)
  {
    // ESC 's' '1', ESC 'Q' 'A', "12.1", CR
    activity.buffer[0] = 27;
    activity.buffer[1] = 115;
    activity.buffer[2] = 49;
    activity.buffer[3] = 27;
    activity.buffer[4] = 81;
    activity.buffer[5] = 65;
    activity.buffer[6] = 49;
    activity.buffer[7] = 50;
    activity.buffer[8] = 46;
    activity.buffer[9] = 49;
    activity.buffer[10] = 13;
    try
    {
      activity.out.write(activity.buffer, 0, 11);
      activity.out.flush();
      return;
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }
}
