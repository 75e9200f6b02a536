package com.torvonor.clockwise.Alarm;

import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;

/**
 * Raises the alarm stream one step per run and reschedules itself on the same handler until the
 * stream reaches its maximum, then stops posting.
 */
public class IncreaseRingVolume implements Runnable {

    /**
     * 5000 ms, so going from volume 0 to a maximum of 7 takes 7 steps, about 35 seconds.
     */
    private static final int DELAY_UNTILL_NEXT_INCREASE = 1000 * 5;
    private AudioManager mAudioManager;
    private Handler mHandlerThatWillIncreaseVolume;

    IncreaseRingVolume(AudioManager audioManager, Handler handler){
        //AudioManager holds managers for volume profiles
        mAudioManager = audioManager;
        //handler used to schedule the next increase
        mHandlerThatWillIncreaseVolume = handler;

    }

    @Override
    public void run() {
            //get the current vol on alarms stream
            int CURRENT_VOLUME = mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM);
            Log.i("Volume", CURRENT_VOLUME+" "+mAudioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM));

            //we will check if volume on alarms stream is not equals to max volume on it
            if (CURRENT_VOLUME != mAudioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM)){

                //if not, then we will increase it by 1 on alarms stream...
                mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM,CURRENT_VOLUME+1,0);
                //and call our instance again with delay till next increase in 5 secs
                mHandlerThatWillIncreaseVolume.postDelayed(this,DELAY_UNTILL_NEXT_INCREASE);
            }
    }

}
