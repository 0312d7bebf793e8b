/*
 * Restarts the second-screen video from the same file path each time playback completes, turning
 * the video view's drawing cache on first.
 */
package com.taltetro.cloud.pos;

import android.media.MediaPlayer;
import android.net.Uri;

import com.taltetro.cloud.pos.util.LogUtil;

final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    private final SecondPresentation presentation;
    private final String videoPath;

    VideoCompletionListener(SecondPresentation presentation, String videoPath) {
        this.presentation = presentation;
        this.videoPath = videoPath;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        LogUtil.info(SecondPresentation.TAG + " onCompletion...");
        presentation.videoView.setDrawingCacheEnabled(true);
        // The path comes from onCreate's check, so the restart reuses a file that existed when the
        // presentation was created.
        presentation.videoView.setVideoUri(Uri.parse(videoPath));
        presentation.videoView.startVideo();
    }
}
