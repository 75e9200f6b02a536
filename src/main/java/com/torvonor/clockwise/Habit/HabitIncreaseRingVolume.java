/*
 * Raises the alarm stream by one volume step per run and reposts itself on the given handler every
 * five seconds, stopping once the stream reaches its maximum. HabitAlarmScreen starts a new one
 * each time increaseVolume runs.
 */
package com.torvonor.clockwise.Habit;

import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;

public class HabitIncreaseRingVolume implements Runnable {

    /**
     * Delay in milliseconds; from volume 1 to a maximum of 7 the ramp takes six steps, about 30
     * seconds.
     */
    private static final int DELAY_UNTILL_NEXT_INCREASE = 5000;

    private Handler mHandlerThatWillIncreaseVolume;
    private AudioManager mAudioManager;

    HabitIncreaseRingVolume(AudioManager audioManager, Handler mHandler) {
        mAudioManager = audioManager;
        mHandlerThatWillIncreaseVolume = mHandler;
    }

    @Override
    public void run() {
        int currentAlarmVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM);
        Log.i("Volume", currentAlarmVolume + " " + mAudioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM));
        if (currentAlarmVolume != mAudioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM)) {
            currentAlarmVolume++;
            // Flags 0 changes the volume without showing the volume panel or playing a sound.
            mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, currentAlarmVolume, 0);
            mHandlerThatWillIncreaseVolume.postDelayed(this, DELAY_UNTILL_NEXT_INCREASE);
        }
    }

}
