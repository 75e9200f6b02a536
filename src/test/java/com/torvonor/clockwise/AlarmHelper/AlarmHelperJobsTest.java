/*
 * Drives the alarm helper section of the home screen. The settings screen sets the helper switch
 * and phone number, and tab 4 then shows ON and OFF buttons. A long press sends "ON" or "OFF" by
 * SMS to that number, swaps the big light drawable and swaps which button is enabled. Shadow
 * SmsManager and ShadowToast record the last message and toast for the assertions. The disabled
 * helper, a short press and a short number are each checked to send nothing.
 */
package com.torvonor.clockwise.AlarmHelper;

import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.support.design.widget.TabLayout;
import android.telephony.SmsManager;
import android.widget.ImageView;

import com.torvonor.clockwise.HomeScreen.HomeScreen;
import com.torvonor.clockwise.HomeScreen.SettingsActivity;
import com.torvonor.clockwise.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmHelperJobsTest {

    private final ShadowSmsManager sms = shadowOf(SmsManager.getDefault());

    @Before
    public void noSmsSentYet() {
        // The default SmsManager outlives a test, so its last message is cleared.
        sms.clearLastSentTextMessageParams();
    }

    /** Sets the helper's switch and number on the settings screen that the home menu opens. */
    private static HomeScreen setUpHelper(boolean enabled, String number) {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        // Settings are reached through the menu item, and the settings activity is built from the
        // intent the click started, as a user's path would produce.
        shadowOf(home).clickMenuItem(R.id.action_settings);
        Intent started = shadowOf(home).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        // The preference fragment sits in android.R.id.content. Setting the switch and number
        // through it stores them the same way the settings screen itself would.
        PreferenceFragment screen = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        ((SwitchPreference) screen.findPreference("swEnAlarmHelper")).setChecked(enabled);
        ((EditTextPreference) screen.findPreference("aHelperNumber")).setText(number);
        // The home screen is returned, not the settings one, because every later step acts on the
        // home screen.
        return home;
    }

    private static void openTab(HomeScreen home, int tab) {
        ((TabLayout) home.findViewById(R.id.tabSections)).getTabAt(tab).select();
        // Selecting a tab only queues a fragment transaction. Running it now makes the section's
        // views findable straight away.
        home.getSupportFragmentManager().executePendingTransactions();
    }

    private static int lightShown(HomeScreen home) {
        // getCreatedFromResId reports which drawable resource the light shows, so it can be
        // compared with R.drawable ids.
        return shadowOf(((ImageView) home.findViewById(R.id.imgBigLight)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void longPressOnAndOffTextTheHelperNumber() {
        HomeScreen home = setUpHelper(true, "+639171234567");
        openTab(home, 4);
        ImageView on = (ImageView) home.findViewById(R.id.imgBtnOn);
        ImageView off = (ImageView) home.findViewById(R.id.imgBtnOff);
        // Before any press the helper is off: only ON can be pressed.
        assertTrue(on.isEnabled());
        assertFalse(off.isEnabled());

        on.performLongClick();
        assertEquals("+639171234567", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("ON", sms.getLastSentTextMessageParams().getText());
        assertEquals("Turn On Message, Sent!", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.lightson4, lightShown(home));
        assertFalse(on.isEnabled());
        assertTrue(off.isEnabled());

        // The state is kept: the section opens again showing ON.
        openTab(home, 0);
        openTab(home, 4);
        assertEquals(R.drawable.lightson4, lightShown(home));
        assertFalse(home.findViewById(R.id.imgBtnOn).isEnabled());

        home.findViewById(R.id.imgBtnOff).performLongClick();
        assertEquals("+639171234567", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("OFF", sms.getLastSentTextMessageParams().getText());
        assertEquals(R.drawable.lightsoff4, lightShown(home));
        assertTrue(home.findViewById(R.id.imgBtnOn).isEnabled());
        assertFalse(home.findViewById(R.id.imgBtnOff).isEnabled());
    }

    @Test
    public void switchedOffHelperIsDisabled() {
        HomeScreen home = setUpHelper(false, "+639171234567");
        openTab(home, 4);
        // With the switch off, opening the tab shows a toast, disables both buttons and leaves the
        // light off.
        assertEquals("Alarm Helper is Disabled.", ShadowToast.getTextOfLatestToast());
        assertFalse(home.findViewById(R.id.imgBtnOn).isEnabled());
        assertFalse(home.findViewById(R.id.imgBtnOff).isEnabled());
        assertEquals(R.drawable.lightsoff4, lightShown(home));
    }

    @Test
    public void shortPressAsksForLongerAndShortNumberSendsNothing() {
        // The number here is three digits shorter than the one accepted above, and it is rejected.
        HomeScreen home = setUpHelper(true, "+639171234");
        openTab(home, 4);
        // A plain click only asks for a longer press; only a long press sends.
        home.findViewById(R.id.imgBtnOn).performClick();
        assertEquals("Press Longer...", ShadowToast.getTextOfLatestToast());
        // Null means no SMS was sent in this test, since @Before cleared the last message.
        assertNull(sms.getLastSentTextMessageParams());

        home.findViewById(R.id.imgBtnOn).performLongClick();
        assertEquals("Message Not Sent, Invalid Number", ShadowToast.getTextOfLatestToast());
        assertNull(sms.getLastSentTextMessageParams());
    }
}
