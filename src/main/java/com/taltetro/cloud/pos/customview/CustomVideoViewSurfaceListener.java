/*
 * Ties the TextureView surface lifecycle to the video view: a new texture is stored and triggers
 * openVideo, a resize records the surface size and may restart playback, destruction only logs,
 * and frame updates are ignored.
 */
package com.taltetro.cloud.pos.customview;

import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.TextureView;

final class CustomVideoViewSurfaceListener implements TextureView.SurfaceTextureListener {
    final CustomVideoView videoView;

    CustomVideoViewSurfaceListener(CustomVideoView videoView) {
        this.videoView = videoView;
    }

    public final void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Log.d("CustomVideoView", "Surface texture now avaialble.");

        videoView.surfaceTexture = surface;

        videoView.openVideo();
    }

    public final void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        Log.d("CustomVideoView", "Resized surface texture: " + width + "/" + height);

        videoView.surfaceWidth = width;
        videoView.surfaceHeight = height;

        boolean isValidState = (videoView.targetState == 3);
        // Playback resumes only on an exact match, such as a 1280/720 video on a 1280/720 surface;
        // a 1280/719 surface does not start it.
        boolean hasValidSize = (videoView.videoWidth == width && videoView.videoHeight == height);

        if (videoView.mediaPlayer != null && isValidState && hasValidSize) {
            videoView.start();
        }
    }

    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Log.i("CustomVideoView", "Destroyed surface number " + videoView.videoNumber);
        // Returning false tells TextureView not to release the SurfaceTexture itself.
        return false;
    }

    public final void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
