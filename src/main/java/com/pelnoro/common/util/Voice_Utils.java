package com.pelnoro.common.util;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Prompt tones from res/raw. One tone plays at a time: asking for a new one releases the last.
 */
public class Voice_Utils {

    private static Voice_Utils instance;
    private MediaPlayer mediaPlayer;

    public static synchronized Voice_Utils getInstance() {
        if (instance == null) {
            instance = new Voice_Utils();
        }
        return instance;
    }

    /** A player prepared with the raw sound; the caller starts it. */
    public synchronized MediaPlayer getMediaPlayer(Context context, int rawId) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = MediaPlayer.create(context, rawId);
        if (mediaPlayer == null) {
            // the sound could not be opened: an idle player, so start() plays nothing
            mediaPlayer = new MediaPlayer();
        }
        return mediaPlayer;
    }
}
