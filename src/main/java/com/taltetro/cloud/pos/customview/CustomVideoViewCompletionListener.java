/*
 * On completion, sets the video view's current and target state to 5, releases its surface, then
 * passes the event on.
 */
package com.taltetro.cloud.pos.customview;

import android.media.MediaPlayer;
import android.util.Log;

final class CustomVideoViewCompletionListener implements MediaPlayer.OnCompletionListener {
    final CustomVideoView videoView;

    CustomVideoViewCompletionListener(CustomVideoView videoView) {
        this.videoView = videoView;
    }

    public final void onCompletion(MediaPlayer mp) {
        videoView.currentState = 5;
        videoView.targetState = 5;

        Log.d("CustomVideoView", "Video completed number " + videoView.videoNumber);
        videoView.surface.release();
        // The view's own completion listener is optional; when it is unset, only the state change
        // and the release happen.
        if (videoView.completionListener != null) {
            videoView.completionListener.onCompletion(mp);
        }
    }
}
