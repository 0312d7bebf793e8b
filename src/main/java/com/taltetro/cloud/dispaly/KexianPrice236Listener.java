/*
 * On each click, overwrites bytes 0 to 10 of the activity's shared buffer with a fixed display
 * command and sends exactly those 11 bytes to the activity's stream. Any bytes after index 10 are
 * left as they were. An IOException is printed and the click otherwise has no effect.
 */
package com.taltetro.cloud.dispaly;

import android.view.View;

import java.io.IOException;

final class KexianPrice236Listener 
implements View.OnClickListener
{
  final KexianActivity activity;

  KexianPrice236Listener(KexianActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(View paramView)
  {
    // ESC 's' '2', ESC 'Q' 'A', "23.6", CR
    activity.buffer[0] = 27;
    activity.buffer[1] = 115;
    activity.buffer[2] = 50;
    activity.buffer[3] = 27;
    activity.buffer[4] = 81;
    activity.buffer[5] = 65;
    activity.buffer[6] = 50;
    activity.buffer[7] = 51;
    activity.buffer[8] = 46;
    activity.buffer[9] = 54;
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
