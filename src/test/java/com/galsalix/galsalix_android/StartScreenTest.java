/*
 * Exercises the start screen's three paths: signing in, asking for a forgotten password and
 * registering. JUnit builds a new instance for each test, so each test gets its own LoginActivity.
 * press fills both fields, clicks a button and waits until either a dialog appears or an activity
 * is started. The register test builds the form from the started intent and checks both the form's
 * own refusal and the server's. It finally submits a form that is destroyed before its reply
 * comes.
 */
package com.galsalix.galsalix_android;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galsalix.galsalix_android.dashboard.DashboardActivity;
import com.galsalix.galsalix_android.login.LoginActivity;
import com.galsalix.galsalix_android.register.RegisterActivity;
import com.galsalix.galsalix_android.ui.TitledEditText;
import com.galsalix.galsalix_android.ui.TitledTextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From the start screen: sign in, forgotten password, register. */
public class StartScreenTest extends AppTestBase {

    private final LoginActivity start = Robolectric.buildActivity(LoginActivity.class).setup().get();

    private void press(int button, String email, String password) {
        ((TextView) start.findViewById(R.id.emailView)).setText(email);
        ((TextView) start.findViewById(R.id.passwordView)).setText(password);
        // Old dialogs are cleared so the wait below ends only on this click's outcome.
        ShadowDialog.reset();
        start.findViewById(button).performClick();
        waitUntil(() -> dialogMessage() != null || shadowOf(start).peekNextStartedActivity() != null);
    }

    @Test
    public void signInWithEmailAndPassword() {
        press(R.id.loginButton, EMAIL, "wrong");
        // A wrong password shows the server's error and leaves the start screen open.
        assertEquals("Wrong e-mail address or password", dialogMessage());
        assertNull(shadowOf(start).getNextStartedActivity());
        assertFalse(start.isFinishing());

        press(R.id.loginButton, EMAIL, PASSWORD);
        Intent next = shadowOf(start).getNextStartedActivity();
        assertTrue(start.isFinishing());
        // A successful sign-in finishes the start screen and stores the user in the local
        // database.
        assertEquals(EMAIL, GalsalixApplication.getDaoSession().getUserDao().loadAll().get(0).getEmail());
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
        assertEquals(EMAIL, ((TitledTextView) dashboard.findViewById(R.id.userView)).getValue());
        assertEquals("Riverside Health Trust", ((TitledTextView) dashboard.findViewById(R.id.companyView)).getValue());
    }

    @Test
    public void forgottenPassword() {
        // The password field is left empty for both requests.
        press(R.id.forgottenPasswordButton, "nobody@example.org", "");
        assertEquals("No account uses the e-mail address nobody@example.org", dialogMessage());
        press(R.id.forgottenPasswordButton, EMAIL, "");
        assertEquals(start.getString(R.string.login_forgotten_password_sent), dialogMessage());
    }

    @Test
    public void register() {
        start.findViewById(R.id.registerButton).performClick();
        RegisterActivity form = Robolectric.buildActivity(RegisterActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        // Fields and values line up by index; the post code, the last one, starts empty.
        int[] fields = {R.id.nameView, R.id.organisationView, R.id.hospitalView, R.id.departmentView, R.id.emailView,
                R.id.passwordView, R.id.passwordConfirmView, R.id.addressStreetView, R.id.addressCityView,
                R.id.addressCountyView, R.id.addressCountryView, R.id.addressPostCodeView};
        String[] values = {"Carla Diaz", "Westfield Trust", "Westfield Hospital", "Radiology", EMAIL,
                "lead789", "lead789", "1 High Street", "Westfield", "Kent", "UK", ""};
        for (int i = 0; i < fields.length; i++) {
            ((TitledEditText) form.findViewById(fields[i])).setValue(values[i]);
        }
        form.findViewById(R.id.submitButton).performClick();
        // With the post code empty, the submit is refused quietly: the progress view stays hidden
        // and no dialog opens.
        assertEquals(View.GONE, form.findViewById(R.id.progress).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());

        ((TitledEditText) form.findViewById(R.id.addressPostCodeView)).setValue("WF1 2AB");
        form.findViewById(R.id.submitButton).performClick();
        waitUntil(() -> dialogMessage() != null);
        assertEquals("The e-mail address " + EMAIL + " is already registered", dialogMessage());

        ShadowDialog.reset();
        ((TitledEditText) form.findViewById(R.id.emailView)).setValue("carla.diaz@example.org");
        form.findViewById(R.id.submitButton).performClick();
        // The form stays open while the success dialog shows and finishes only once that dialog is
        // dismissed.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertFalse(form.isFinishing());
        ShadowDialog.getLatestDialog().dismiss();
        waitUntil(form::isFinishing);
        // The new account signs in with the password entered on the form.
        assertTrue(GalsalixApplication.getApi().login("carla.diaz@example.org", "lead789").isSuccess());

        // A form left before the server's reply shows nothing on the ended screen; the account is made.
        ActivityController<RegisterActivity> left = Robolectric.buildActivity(RegisterActivity.class).setup();
        values[4] = "dan.eze@example.org";
        values[11] = "WF1 2AB";
        for (int i = 0; i < fields.length; i++) ((TitledEditText) left.get().findViewById(fields[i])).setValue(values[i]);
        List<Runnable> calls = new ArrayList<>();
        // AsyncTask work is collected instead of run, so the screen can be destroyed before the
        // request runs.
        ShadowPausedAsyncTask.overrideExecutor(calls::add);
        left.get().findViewById(R.id.submitButton).performClick();
        left.pause().stop().destroy();
        ShadowDialog.reset();
        // The held work runs only now, after the screen is gone and old dialogs are cleared;
        // idling the main looper then delivers the reply.
        calls.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(GalsalixApplication.getApi().login("dan.eze@example.org", "lead789").isSuccess());
    }
}
