package com.galsalix.galsalix_android;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.galsalix.galsalix_android.account.User;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the stub server (stubs/), freshly seeded for each test.
 * Also holds the stand-in for a phone's camera app (installCameraApp, takePhoto).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final String EMAIL = "anna.price@example.org";
    protected static final String PASSWORD = "apron123";

    @Before
    public void startServer() {
        StubServer.start().reset();
    }

    /** Signs the seeded user in through the API, as the start screen does. */
    protected static User signIn() {
        User user = GalsalixApplication.getApi().login(EMAIL, PASSWORD).getData();
        GalsalixApplication.getAccountManager().login(user);
        return user;
    }

    /** Runs the main looper until the condition holds, while the app's calls run in the background. */
    protected static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("Timed out waiting for the app");
    }

    /** The message of the dialog shown last, or null when none has been shown. */
    protected static String dialogMessage() {
        return ShadowDialog.getLatestDialog() == null ? null
                : String.valueOf(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText());
    }

    /** Grants the camera permission and registers a camera app's stand-in, as a phone has one. */
    protected static void installCameraApp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ComponentName camera = new ComponentName("org.example.camera", "org.example.camera.CaptureActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, filter);
    }

    /**
     * Plays the camera app for the capture the activity started: writes a JPEG of the given colour
     * through the EXTRA_OUTPUT uri and hands back RESULT_OK.
     */
    protected static void takePhoto(Activity activity, Color colour) throws IOException {
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        BufferedImage photo = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = photo.getGraphics();
        graphics.setColor(colour);
        graphics.fillRect(0, 0, 64, 48);
        try (OutputStream out = activity.getContentResolver().openOutputStream((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            ImageIO.write(photo, "jpg", out);
        }
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
    }
}
