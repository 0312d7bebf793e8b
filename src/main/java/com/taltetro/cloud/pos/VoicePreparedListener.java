/*
 * Starts the background voice once asynchronous preparation ends, since a MediaPlayer can begin
 * playback only after it is prepared.
 */
package com.taltetro.cloud.pos;

import android.media.MediaPlayer;

final class VoicePreparedListener implements MediaPlayer.OnPreparedListener {
    private final SecondPresentation presentation;

    VoicePreparedListener(SecondPresentation presentation) {
        this.presentation = presentation;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        presentation.voicePlayer.start();
    }
}
