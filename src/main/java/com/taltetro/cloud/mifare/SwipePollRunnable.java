/*
 * Opens the swipe-card reader through ClubMsrInterface and broadcasts whether that worked. It then
 * polls while service.swiping is set and broadcasts each swipe's track text on
 * pos.hardware.SWIPE_CARD.
 */
package com.taltetro.cloud.mifare;

import android.content.Intent;

import cn.koolcloud.jni.ClubMsrInterface;

final class SwipePollRunnable implements Runnable {

  public final void run() {
    Intent iPosOpen = new Intent("pos.hardware.OPEN_SWIPE_CARD");
    try {
      // If the first open fails, the reader is closed and opened once more; if that also fails,
      // the failure is broadcast and polling does not start.
      if ((ClubMsrInterface.open() < 0)
          && ((ClubMsrInterface.close() < 0) || (ClubMsrInterface.open() < 0))) {
        iPosOpen.putExtra("string", "打开失败");
        SwipeMemberCardService.broadcastManager.sendBroadcast(iPosOpen);
        return;
      }
      iPosOpen.putExtra("string", "打开");
      SwipeMemberCardService.broadcastManager.sendBroadcast(iPosOpen);
    } catch (Exception e) {
      return;
    } catch (Error e) {
      iPosOpen.putExtra("string", "打开失败");
      SwipeMemberCardService.broadcastManager.sendBroadcast(iPosOpen);
      return;
    }

    // markSwiping is called before the loop, which runs only while service.swiping is true.
    SwipeMemberCardService.markSwiping(service);

    while (service.swiping) {
      try {
        if (ClubMsrInterface.poll(500) >= 0) {
          String card = "";
          // Tracks 0 and 1 are tried in order and the first non-empty one is sent; if both are
          // empty, an empty card_info is still broadcast.
          for(int i=0; i<2; ++i) {
            card = SwipeMemberCardService.readTrackData(i);
            if (!card.equals(""))
              break;
          }

          Intent iSwipe = new Intent("pos.hardware.SWIPE_CARD");
          iSwipe.putExtra("card_info", card);

          SwipeMemberCardService.broadcastManager.sendBroadcast(iSwipe);
        }
      } catch (Exception ee) {
        System.err.println(ee);
      }
    }
  }

  private SwipePollRunnable(SwipeMemberCardService service0) {
    this.service = service0;
  }

  /**
   * The unused byte parameter only selects this package-visible constructor over the private one.
   */
  SwipePollRunnable(SwipeMemberCardService service0, byte unused) {
    this(service0);
  }

  final SwipeMemberCardService service;
}
