package in.daldaza.businessrover.utilities;

import android.media.MediaPlayer;

/**
 * Holds the alert sound's player. Nothing in the app starts a sound yet, so the player stays null
 * and stopSoundPlayer does nothing until one is set.
 */
public class Mp3Player {

    private static MediaPlayer mediaPlayer;

    /**
     * Stops and releases the alert sound if one exists.
     */
    public static void stopSoundPlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
