/*
 * On any playback error, puts the video view into state -1 for both current and target state and
 * logs it.
 */
package com.taltetro.cloud.pos.customview;

import android.media.MediaPlayer;
import android.util.Log;

final class CustomVideoViewErrorListener implements MediaPlayer.OnErrorListener {
    final CustomVideoView videoView;

    CustomVideoViewErrorListener(CustomVideoView videoView) {
        this.videoView = videoView;
    }

    public final boolean onError(MediaPlayer mp, int what, int extra) {
        videoView.currentState = -1;
        videoView.targetState = -1;

        Log.e("CustomVideoView", "There was an error during video playback.");

        // Returning true marks the error handled, so MediaPlayer does not go on to call the
        // completion listener.
        return true;
    }
}
