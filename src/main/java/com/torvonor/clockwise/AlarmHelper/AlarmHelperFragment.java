package com.torvonor.clockwise.AlarmHelper;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.torvonor.clockwise.R;

/**
 * Fragment screen for alarm helper function, handles the ON and OFF functions of the helper,
 * sending SMS messages to the saved helper number
 */

public class AlarmHelperFragment extends Fragment {

    View view;

    ImageView imgBigLight, imgBtnOff, imgBtnOn;

    int currentState;

    SharedPreferences alarmPrefs;

    Boolean swEnAlarmHelper;

    String aHelperNumberVal;

    /**
     * Builds the screen from the saved switch and state, then wires long presses to change the
     * state and send the SMS.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_alarm_helper,container,false);

        alarmPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        imgBigLight = (ImageView)view.findViewById(R.id.imgBigLight);
        imgBtnOff = (ImageView)view.findViewById(R.id.imgBtnOff);
        imgBtnOn = (ImageView)view.findViewById(R.id.imgBtnOn);

        swEnAlarmHelper = alarmPrefs.getBoolean("swEnAlarmHelper", false);

        // Both buttons are disabled here, so neither listener runs and the stored state stays as
        // it is while the helper is switched off.
        if(swEnAlarmHelper==false){//condition if switch is disabled by user
            imgBtnOff.setEnabled(false);
            imgBtnOn.setEnabled(false);
            imgBigLight.setImageResource(R.drawable.lightsoff4);
            Toast.makeText(getActivity(),"Alarm Helper is Disabled.",Toast.LENGTH_SHORT).show();
        }else {

            //Gets current state from shared preferences
            currentState = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("AlarmHelperState", 0);

            // Only 0 counts as OFF. Any other stored value shows the ON state.
            if (currentState == 0) { //condition if current state is OFF

                imgBtnOff.setEnabled(false);
                imgBtnOn.setEnabled(true);
                imgBigLight.setImageResource(R.drawable.lightsoff4);

            } else {//condition if current state is ON

                imgBtnOff.setEnabled(true);
                imgBtnOn.setEnabled(false);
                imgBigLight.setImageResource(R.drawable.lightson4);

            }
            Log.i("Current State: ", "" + currentState);
        }

        imgBtnOff.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // The OFF state must be saved before sendAlarmHelperSMS(), because that method
                // picks the message from the stored state.
                alarmPrefs.edit().putInt("AlarmHelperState", 0).apply();//save off state in shared preferences

                imgBtnOff.setEnabled(false);
                imgBtnOn.setEnabled(true);
                imgBigLight.setImageResource(R.drawable.lightsoff4);
                sendAlarmHelperSMS();
                Log.i("State: ","Off");
                // Returning true consumes the long press, so the short-click toast is not shown as
                // well.
                return true;
            }
        });

        imgBtnOn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // The ON state must be saved before sendAlarmHelperSMS(), because that method
                // picks the message from the stored state.
                alarmPrefs.edit().putInt("AlarmHelperState", 1).apply();//save on state in shared preferences

                imgBtnOff.setEnabled(true);
                imgBtnOn.setEnabled(false);
                imgBigLight.setImageResource(R.drawable.lightson4);
                sendAlarmHelperSMS();
                Log.i("State: ","On");
                return true;
            }
        });

        //informs user to press longer to execute command
        imgBtnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(),"Press Longer...",Toast.LENGTH_SHORT).show();
            }
        });
        //informs user to press longer to execute command
        imgBtnOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(),"Press Longer...",Toast.LENGTH_SHORT).show();
            }
        });

        return view;
    }
    /**
     * This function checks the saved phone number of the receiver and sends the message for the current state
     */
    private void sendAlarmHelperSMS(){

        // With the default "+63" (3 characters) the length check below fails, so no SMS goes out
        // until a helper number has been saved.
        aHelperNumberVal = alarmPrefs.getString("aHelperNumber","+63");

        // The state is read back from preferences rather than passed in. apply() updates the
        // in-memory preferences at once, so this sees the value just written by the long-click
        // handler.
        currentState = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("AlarmHelperState", 0);

        // This checks length only. For example, "+639171234567" has 13 characters and passes, and
        // no other check is made on the digits.
        if(aHelperNumberVal.length()>=11){//condition if the length of the number is valid

            String messageToSend;
            String number;

            if(currentState==0) {

                messageToSend = "OFF";
                number = aHelperNumberVal;

                // No sent or delivery intents are passed, so the toast below appears whatever the
                // network result is.
                SmsManager.getDefault().sendTextMessage(number, null, messageToSend, null, null);
                Toast.makeText(getActivity(), "Turn Off Message, Sent!", Toast.LENGTH_LONG).show();

            }else {
                messageToSend = "ON";
                number = aHelperNumberVal;

                SmsManager.getDefault().sendTextMessage(number, null, messageToSend, null, null);
                Toast.makeText(getActivity(),"Turn On Message, Sent!",Toast.LENGTH_LONG).show();
            }

        }else{//condition if entered number is less than 11, INVALID
            Toast.makeText(getActivity(),"Message Not Sent, Invalid Number",Toast.LENGTH_LONG).show();
        }

    }
}
