/*
 * Walks the dashboard's app-bar menu through one signed-in session under Robolectric. The menu
 * icon toggles the menu and its tint, and the notifications box turns the setting off in the user
 * record the API holds. The change-password form refuses bad input on the form and shows the
 * server's reply, the contact button opens a mail chooser, and logout goes back to the sign-in
 * screen. The steps share one dashboard and run in order, so each starts where the last one left
 * off, and the password changed to "newLead1" stays changed. Results are read back through
 * GalsalixApplication's API client, DAO session and account manager.
 */
package com.galsalix.galsalix_android;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsalix.galsalix_android.dashboard.DashboardActivity;
import com.galsalix.galsalix_android.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app-bar menu, on the dashboard. */
public class AppbarMenuTest extends AppTestBase {

    /** The tint set on the icon's drawable (its state keeps it; Drawable has no getter). */
    private static int iconColour(ImageView icon) {
        // Drawable has no getter for its tint, so the field "mTint" is read by reflection from the
        // drawable's constant state; its default colour is the colour the icon shows.
        return ReflectionHelpers.<ColorStateList>getField(icon.getDrawable().getConstantState(), "mTint").getDefaultColor();
    }

    @Test
    public void appbarMenu() {
        signIn();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        View menu = dashboard.findViewById(R.id.appbarMenuContainer);
        ImageView icon = dashboard.findViewById(R.id.toolbarMenu);
        // The first click opens the menu and tints the icon red; the second click closes it and
        // leaves the icon opaque black, 0xFF000000.
        icon.performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(dashboard.getResources().getColor(R.color.red), iconColour(icon));
        icon.performClick();
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(0xFF000000, iconColour(icon));
        // A third click opens the menu again, so its controls can be reached for the rest of the
        // test.
        icon.performClick();

        CheckBox notifications = dashboard.findViewById(R.id.enableNotificationView);
        View progress = dashboard.findViewById(R.id.progress);
        // The checkbox is read only once the progress view is hidden, so the menu's pending work
        // has ended.
        waitUntil(() -> progress.getVisibility() == View.GONE);
        assertTrue(notifications.isChecked());
        notifications.performClick();
        waitUntil(() -> progress.getVisibility() == View.GONE);
        assertFalse(notifications.isChecked());
        // The API's user record shows 0 after the click, so the change reached beyond the
        // checkbox.
        assertEquals(0, (int) GalsalixApplication.getApi().getUser().getData().getNotificationsEnabled());

        dashboard.findViewById(R.id.changePasswordLabelView).performClick();
        View form = dashboard.findViewById(R.id.changePasswordContainer);
        assertEquals(View.VISIBLE, form.getVisibility());
        TextView current = dashboard.findViewById(R.id.currentPasswordView), next = dashboard.findViewById(R.id.newPasswordView);
        // Each refused pair lines up by index with the warning it must show: first an empty new
        // password, then the same text in both fields.
        String[][] refused = {{PASSWORD, ""}, {PASSWORD, PASSWORD}};
        int[] warnings = {R.string.menu_dialog_fill_both_password_fields, R.string.menu_dialog_passwords_dont_match};
        for (int i = 0; i < refused.length; i++) {
            current.setText(refused[i][0]);
            next.setText(refused[i][1]);
            dashboard.findViewById(R.id.saveMenuButton).performClick();
            assertEquals(dashboard.getString(warnings[i]), dialogMessage());
            // The progress view stays hidden for both refusals.
            assertEquals(View.GONE, progress.getVisibility());
        }
        // The server refuses a wrong current password and keeps the old one.
        current.setText("notMine1");
        next.setText("newLead1");
        dashboard.findViewById(R.id.saveMenuButton).performClick();
        waitUntil(() -> "Wrong e-mail address or password".equals(dialogMessage()));
        // The old password still signs in, so the refused change left the account as it was.
        assertTrue(GalsalixApplication.getApi().login(EMAIL, PASSWORD).isSuccess());
        current.setText(PASSWORD);
        // The earlier error dialog is cleared; otherwise the wait below would end on it at once.
        ShadowDialog.reset();
        dashboard.findViewById(R.id.saveMenuButton).performClick();
        waitUntil(() -> dialogMessage() != null);
        assertEquals("Your password has been changed", dialogMessage());
        assertEquals(View.GONE, form.getVisibility());
        assertEquals(View.GONE, menu.getVisibility());
        // From here on the account's password is "newLead1".
        assertTrue(GalsalixApplication.getApi().login(EMAIL, "newLead1").isSuccess());

        dashboard.findViewById(R.id.contactButton).performClick();
        Intent chooser = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a mail intent whose data is just "mailto:".
        assertEquals("mailto:", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

        dashboard.findViewById(R.id.logoutButton).performClick();
        Intent start = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), start.getComponent().getClassName());
        // Logout starts the sign-in screen on a cleared task and finishes the dashboard. It also
        // removes the stored user from both the database and the account manager.
        assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(dashboard.isFinishing());
        assertTrue(GalsalixApplication.getDaoSession().getUserDao().loadAll().isEmpty());
        assertNull(GalsalixApplication.getAccountManager().getUser());
    }
}
