package com.galsalix.galsalix_android;

import android.content.Intent;

import com.galsalix.galsalix_android.dashboard.DashboardActivity;
import com.galsalix.galsalix_android.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTestBase {

    @Test
    public void startScreenOpensWithNoStoredUser() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        assertNotNull(activity.findViewById(R.id.emailView));
        assertNotNull(activity.findViewById(R.id.passwordView));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
