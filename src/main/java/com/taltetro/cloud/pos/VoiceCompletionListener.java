/*
 * Releases the presentation's current voicePlayer when playback completes, using the field rather
 * than the player passed to the callback.
 */
package com.taltetro.cloud.pos;

import android.media.MediaPlayer;

final class VoiceCompletionListener implements MediaPlayer.OnCompletionListener {
    private final SecondPresentation presentation;

    VoiceCompletionListener(SecondPresentation presentation) {
        this.presentation = presentation;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        presentation.voicePlayer.release();
    }
}
