/*
 * Click handler that writes one fixed 11-byte display command, built in the activity's shared
 * buffer, to the activity's output stream and flushes it. The buffer must hold at least 11 bytes,
 * and later clicks overwrite it. I/O errors are printed rather than propagated.
 */
package com.taltetro.cloud.dispaly;

import android.view.View;

import java.io.IOException;

final class KexianPrice50Listener 
implements View.OnClickListener
{
  final KexianActivity activity;

  KexianPrice50Listener(KexianActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(View paramView)
  {
    // ESC 's' '3', ESC 'Q' 'A', "50.0", CR
    activity.buffer[0] = 27;
    activity.buffer[1] = 115;
    activity.buffer[2] = 51;
    activity.buffer[3] = 27;
    activity.buffer[4] = 81;
    activity.buffer[5] = 65;
    activity.buffer[6] = 53;
    activity.buffer[7] = 48;
    activity.buffer[8] = 46;
    activity.buffer[9] = 48;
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
