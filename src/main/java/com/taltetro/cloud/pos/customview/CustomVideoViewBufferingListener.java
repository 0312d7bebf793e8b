/*
 * Copies each buffering percentage the media player reports into the video view's bufferPercentage
 * field, replacing the previous value.
 */
package com.taltetro.cloud.pos.customview;

import android.media.MediaPlayer;

final class CustomVideoViewBufferingListener implements MediaPlayer.OnBufferingUpdateListener {
    final CustomVideoView videoView;

    CustomVideoViewBufferingListener(CustomVideoView videoView) {
        this.videoView = videoView;
    }

    public final void onBufferingUpdate(MediaPlayer mp, int percent) {
        videoView.bufferPercentage = percent;
    }
}
