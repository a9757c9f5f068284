package com.galsalix.galsalix_android;

import android.os.Looper;

import com.galsalix.galsalix_android.account.User;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the stub server (stubs/), freshly seeded for each test.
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
}
