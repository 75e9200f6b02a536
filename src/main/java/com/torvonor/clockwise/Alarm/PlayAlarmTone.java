package com.torvonor.clockwise.Alarm;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;

public class PlayAlarmTone {

    public static boolean isplayingAudio;
    public static MediaPlayer mPlayer;
    public static Vibrator vib;

    public static void playAudio(final Context c, String alarmTone) {
        try {

            if (alarmTone == null || alarmTone.equals("")) {
                // alarmTone is missing or empty, so don't do anything.

            } else {
                // a tone still ringing from an earlier call is stopped and released first
                stopAudio();
                // we use mediaplayer
                mPlayer = new MediaPlayer();
                Uri soundUri = Uri.parse(alarmTone);
                if (soundUri != null) {
                    // set dataSource of player with context and alarm sound, set stream of player with alarms stream, set looping(true) to play repeatedly
                    mPlayer.setDataSource(c, soundUri);
                    mPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                    mPlayer.setLooping(true);

                    //use vibrator with sound too
                    vib = (Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE);

                    // start vibration: pattern is => delay,vibration,delay,vibration,delay; repeat index 0 = repeat from the start of the pattern
                    long[] pattern = {0, 200, 100, 300, 400};
                    // Repeat index 0 loops the whole pattern until cancel() is called in
                    // stopAudio.
                    vib.vibrate(pattern, 0);

                    //start alarm sound
                    if (!mPlayer.isPlaying()) {
                        // The flag is set before prepare(), so if prepare or start throws, the
                        // flag stays true while the player never started, and stopAudio still
                        // releases it and cancels the vibration.
                        isplayingAudio = true;
                        // prepare() is synchronous and must come after setDataSource and
                        // setAudioStreamType, or the stream type would not apply.
                        mPlayer.prepare();
                        mPlayer.start();
                    }
                }


            }
        } catch (Exception e) {
            // Any failure (bad URI, missing file, prepare error) is only printed, so the caller
            // gets no signal that nothing is playing.
            e.printStackTrace();
            // A player whose data source failed never reaches stopAudio, so it is released here.
            if (!isplayingAudio && mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }
        }
    }

    public static void stopAudio() {
        // Only acts when playAudio reached the start branch; an empty or null tone leaves the flag
        // false and makes this a no-op.
        if (isplayingAudio) {
            isplayingAudio = false;
            // stop() is only allowed on a prepared player; one whose prepare failed is not playing.
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.reset();
            // After release the player cannot be reused, so playAudio always builds a fresh
            // MediaPlayer.
            mPlayer.release();
            mPlayer = null;
            vib.cancel();
        }
    }

}
