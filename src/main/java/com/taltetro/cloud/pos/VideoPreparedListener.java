/*
 * Puts the prepared video player into looping mode and logs the event, so the clip repeats from
 * the player itself once it is ready.
 */
package com.taltetro.cloud.pos;

import android.media.MediaPlayer;

import com.taltetro.cloud.pos.util.LogUtil;

final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    private final SecondPresentation presentation;

    VideoPreparedListener(SecondPresentation presentation) {
        this.presentation = presentation;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        LogUtil.info(SecondPresentation.TAG + " onPrepared...");
        mediaPlayer.setLooping(true);
    }
}
