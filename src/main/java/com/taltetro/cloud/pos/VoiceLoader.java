/*
 * Loads the background voice for photo mode off the UI thread. It reads "voicePath" from the
 * presentation's preferences. Only for a non-empty path to an existing file does it create the
 * MediaPlayer, prepare it asynchronously and attach listeners that start and release it. The
 * player is stored in presentation.voicePlayer, where onStop later stops it.
 */
package com.taltetro.cloud.pos;

import android.media.MediaPlayer;
import android.text.TextUtils;

import com.taltetro.cloud.pos.util.LogUtil;

import java.io.IOException;
import java.io.File;

final class VoiceLoader implements Runnable {
    private final SecondPresentation presentation;

    VoiceLoader(SecondPresentation presentation) {
        this.presentation = presentation;
    }

    @Override
    public final void run() {
        String voicePath = presentation.preferences.getString("voicePath", "");
        File voiceFile = new File(voicePath);
        boolean isVoiceExist = voiceFile.exists();
        LogUtil.info(SecondPresentation.TAG + " voicePath=" + voicePath);
        LogUtil.info(SecondPresentation.TAG + " voicePath:file.exist=" + isVoiceExist);
        if (!TextUtils.isEmpty(voicePath) && isVoiceExist) {
            // Assigned before setDataSource, so if any of the four caught exceptions occurs, the
            // field still holds a player that never starts.
            presentation.voicePlayer = new MediaPlayer();
            presentation.voicePlayer.reset();
            try {
                presentation.voicePlayer.setDataSource(voicePath);
                presentation.voicePlayer.prepareAsync();// 异步方式准备，防止卡顿
                presentation.voicePlayer.setLooping(true);
                presentation.voicePlayer.setOnPreparedListener(new VoicePreparedListener(presentation));
                presentation.voicePlayer.setOnCompletionListener(new VoiceCompletionListener(presentation));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
