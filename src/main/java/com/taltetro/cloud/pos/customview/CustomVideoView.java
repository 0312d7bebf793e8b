/*
 * Plays one local video on a TextureView through a MediaPlayer. currentState tracks what the
 * player is doing and targetState records what callers asked for. startVideo sets the target to
 * playing and opens the player at once if the texture already exists; otherwise it only records
 * the target. openVideo releases any earlier player, wires the listener classes, binds a Surface
 * over the texture and prepares asynchronously. start plays a prepared player, and stopVideo
 * releases everything and resets both states to idle.
 */
package com.taltetro.cloud.pos.customview;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

/**
 * 第二屏的视频：在 TextureView 上用 MediaPlayer 播放本地视频，播放器的回调是
 * CustomVideoView*Listener。状态：-1 出错，0 空闲，1 准备中，2 已准备，3 播放中，5 播放完。
 */
public class CustomVideoView extends TextureView {
    int currentState = 0;
    int targetState = 0;
    /** 打开的第几个视频（日志用） */
    int videoNumber;
    int videoWidth;
    int videoHeight;
    int surfaceWidth;
    int surfaceHeight;
    int bufferPercentage;
    MediaPlayer mediaPlayer;
    Surface surface;
    SurfaceTexture surfaceTexture;
    MediaPlayer.OnPreparedListener preparedListener;
    MediaPlayer.OnCompletionListener completionListener;
    private Uri videoUri;

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(new CustomVideoViewSurfaceListener(this));
    }

    public void setVideoUri(Uri uri) {
        videoUri = uri;
    }

    public void setPreparedListener(MediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    /** 播放 videoUri：画面已有就打开，否则等画面出来（onSurfaceTextureAvailable）再打开 */
    public void startVideo() {
        targetState = 3;
        if (surfaceTexture != null) {
            openVideo();
        }
    }

    /** 新的播放器画到 surfaceTexture 上，异步准备；准备好时 targetState 为 3 就开始播放 */
    void openVideo() {
        if (videoUri == null || surfaceTexture == null) {
            return;
        }
        // Opening again without stopping would otherwise keep the old player and its Surface alive
        // alongside the new ones.
        releasePlayer();
        videoNumber++;
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(new CustomVideoViewPreparedListener(this));
            mediaPlayer.setOnVideoSizeChangedListener(new CustomVideoViewSizeChangedListener(this));
            mediaPlayer.setOnCompletionListener(new CustomVideoViewCompletionListener(this));
            mediaPlayer.setOnErrorListener(new CustomVideoViewErrorListener(this));
            mediaPlayer.setOnBufferingUpdateListener(new CustomVideoViewBufferingListener(this));
            // The Surface wraps surfaceTexture and is kept in a field so releasePlayer can release
            // it together with the player.
            surface = new Surface(surfaceTexture);
            mediaPlayer.setSurface(surface);
            mediaPlayer.setDataSource(getContext(), videoUri);
            mediaPlayer.prepareAsync();
            // State 1 means preparing. start only plays once currentState reaches 2 or more, and
            // before that it just records target 3.
            currentState = 1;
        } catch (Exception e) {
            Log.e("CustomVideoView", "Unable to open " + videoUri, e);
            // Both states go to -1 after a failed open, so start will not play; a later startVideo
            // or stopVideo moves them off -1.
            currentState = -1;
            targetState = -1;
        }
    }

    /** 已准备好的视频开始播放 */
    void start() {
        if (mediaPlayer != null && currentState >= 2) {
            mediaPlayer.start();
            currentState = 3;
        }
        targetState = 3;
    }

    /** 停止并释放播放器；没有播放器时什么也不做 */
    public void stopVideo() {
        releasePlayer();
        currentState = 0;
        targetState = 0;
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }
}
