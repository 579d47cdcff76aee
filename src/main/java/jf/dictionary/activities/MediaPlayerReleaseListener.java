/*
 * Releases each MediaPlayer as soon as playback completes, so a player given this listener cannot
 * be replayed afterwards.
 */
package jf.dictionary.activities;

import android.media.MediaPlayer;

public final class MediaPlayerReleaseListener implements MediaPlayer.OnCompletionListener {
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        mediaPlayer.release();
    }
}
