/*
 * Logs each video size change with the view's videoNumber; it leaves the stored videoWidth and
 * videoHeight as they are, so they keep the values read at preparation.
 */
package com.taltetro.cloud.pos.customview;

import android.media.MediaPlayer;
import android.util.Log;

final class CustomVideoViewSizeChangedListener implements MediaPlayer.OnVideoSizeChangedListener {
    final CustomVideoView videoView;

    CustomVideoViewSizeChangedListener(CustomVideoView videoView) {
        this.videoView = videoView;
    }

    public final void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        Log.d("CustomVideoView", "Video size changed " + width + "/" + height + " number " + videoView.videoNumber);
    }
}
