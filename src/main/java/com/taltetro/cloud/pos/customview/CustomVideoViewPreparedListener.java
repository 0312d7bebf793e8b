/*
 * Reacts to the media player finishing preparation: it sets the current state to 2, copies the
 * video's width and height into the view, asks for layout and redraw, and starts playback only
 * when the target state is 3.
 */
package com.taltetro.cloud.pos.customview;

import android.media.MediaPlayer;
import android.util.Log;

final class CustomVideoViewPreparedListener implements MediaPlayer.OnPreparedListener {
    final CustomVideoView videoView;

    CustomVideoViewPreparedListener(CustomVideoView videoView) {
        this.videoView = videoView;
    }

    public final void onPrepared(MediaPlayer mp) {
        videoView.currentState = 2;

        Log.d("CustomVideoView", "Video prepared for " + videoView.videoNumber);

        videoView.videoWidth = mp.getVideoWidth();
        videoView.videoHeight = mp.getVideoHeight();
        videoView.requestLayout();
        videoView.invalidate();

        // Both branches act the same, calling the view's preparedListener before starting the
        // player; a non-zero size only adds a log line.
        if (videoView.videoWidth != 0 && videoView.videoHeight != 0) {
            Log.d("CustomVideoView", "Video size for number " + videoView.videoNumber + ": " + videoView.videoWidth + "/" + videoView.videoHeight);
            if (videoView.targetState == 3) {
                videoView.preparedListener.onPrepared(mp);
                videoView.mediaPlayer.start();
            }
        } else {
            if (videoView.targetState == 3) {
                videoView.preparedListener.onPrepared(mp);
                videoView.mediaPlayer.start();
            }
        }
    }
}
