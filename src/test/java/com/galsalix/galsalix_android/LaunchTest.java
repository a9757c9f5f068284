package com.galsalix.galsalix_android;

import android.content.Intent;

import com.galsalix.galsalix_android.dashboard.DashboardActivity;
import com.galsalix.galsalix_android.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher opens the start screen, or the dashboard when a signed-in user is stored. */
public class LaunchTest extends AppTestBase {

    @Test
    public void startScreenOrDashboardForAStoredUser() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        assertNotNull(activity.findViewById(R.id.emailView));
        assertNotNull(activity.findViewById(R.id.passwordView));
        assertNull(shadowOf(activity).getNextStartedActivity());

        signIn();
        // A restart of the app: it sets up again over the same database file, holding no user in memory.
        RuntimeEnvironment.getApplication().onCreate();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals(EMAIL, GalsalixApplication.getAccountManager().getUser().getEmail());
    }
}
