/*
 * Launches HomeScreen under Robolectric with native graphics, lets the main looper run queued
 * work, then walks the visible view tree to print its text and draws the window's decor view into
 * a PNG.
 */
package com.torvonor.clockwise;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvonor.clockwise.HomeScreen.HomeScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric: mvn -q test -Dtest=StartClockWise [-DviewID=HabitFragment].
 * It prints what HomeScreen shows and saves a screenshot to target/clockwise.png. Surefire does not
 * pick it up in the normal test run, since its name does not end in Test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartClockWise {

    @Test
    public void start() throws Exception {
        Device.addAlarmTone(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeScreen.class);
        String viewID = System.getProperty("viewID");
        // An empty viewID property is treated as absent, so HomeScreen opens without the extra.
        if (viewID != null && !viewID.isEmpty()) {
            intent.putExtra("viewID", viewID);
        }
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class, intent).setup().get();
        // Posted tasks are run first so that the printed and drawn views reflect the settled
        // screen.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = home.getWindow().getDecorView();
        System.out.println("ClockWise shows:");
        print(screen);

        // The bitmap matches the decor view's laid-out size, and ARGB_8888 keeps full colour and
        // alpha.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(shot));
        try (FileOutputStream png = new FileOutputStream("target/clockwise.png")) {
            // PNG is lossless, so the quality value 100 does not change the output.
            shot.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Screenshot: target/clockwise.png");
    }

    private static void print(View view) {
        // Views that are hidden or gone are skipped along with their whole subtrees.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only non-empty text is printed, indented two spaces; TextView subclasses such as buttons
        // and edit fields count too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        // Children are visited depth first, in child order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
