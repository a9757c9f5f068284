/*
 * Runs the app as a launcher would and reports what it shows. It uses one JUnit test under
 * Robolectric with native graphics, so the screen draws to real pixels. It resolves the launcher
 * activity from the manifest, signs in with the login system property when one is given, and moves
 * to whichever activity that starts. It then prints the visible texts and writes a PNG of the
 * window.
 */
package com.galsalix.galsalix_android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, as the README's start command: resolves the launcher activity from
 * the manifest, opens it under Robolectric, prints the texts on the screen and saves a picture of
 * it to target/screen.png. With -Dlogin=EMAIL:PASSWORD it also signs in through the start screen
 * (against the stub server, started first) and shows the screen that follows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first activity that answers the launcher intent in this package is the one opened.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        Activity activity = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name)
                .asSubclass(Activity.class), main).setup().get();
        String login = System.getProperty("login");
        // The value splits at its first colon, so a password may itself contain colons; a value
        // with no colon is ignored.
        if (login != null && login.contains(":")) {
            ((TextView) activity.findViewById(R.id.emailView)).setText(login.substring(0, login.indexOf(':')));
            ((TextView) activity.findViewById(R.id.passwordView)).setText(login.substring(login.indexOf(':') + 1));
            activity.findViewById(R.id.loginButton).performClick();
            // Up to 100 rounds of idling with 100 ms sleeps, about ten seconds, give the sign-in
            // reply time to arrive and start the next screen.
            for (int i = 0; i < 100 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            Intent next = shadowOf(activity).peekNextStartedActivity();
            if (next != null) {
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                // About three seconds of idling let the new screen load its data before it is
                // printed and drawn.
                for (int i = 0; i < 30; i++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(100);
                }
            }
        }
        System.out.println("Screen: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // The bitmap matches the decor view's laid-out size, and the whole window is drawn into
        // it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // Hidden or gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews, so they print their text, or their hint in
        // brackets when the text is empty. Other view groups are walked in child order.
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                System.out.println("  " + text.getText());
            } else if (text.getHint() != null) {
                System.out.println("  [" + text.getHint() + "]");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
