/*
 * Collects a registration form, sends it to the app's API off the main thread, and reports the
 * outcome. The submit button's handler calls registerAccount with a callback. registerAccount
 * reads and checks the fields, shows progress, runs the register call on a background thread and
 * hands the response back on the main thread. A successful response shows a thank-you dialog that
 * closes the screen when dismissed; any other response goes to the shared API error dialog.
 */
package com.galsalix.galsalix_android.register;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.widget.CheckBox;

import com.galsalix.galsalix_android.R;
import com.galsalix.galsalix_android.GalsalixApplication;
import com.galsalix.galsalix_android.ui.TitledEditText;

import uk.co.syrodex.common.api.ApiCallFinishedListener;
import uk.co.syrodex.common.api.ApiResponse;
import uk.co.syrodex.common.api.util.ActivityUtils;
import uk.co.syrodex.common.ui.activity.BaseActivity;

public class RegisterActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register2);
        // Named reference to the activity, used as the dialog Context and as the target of finish
        // inside the nested lambdas.
        final RegisterActivity activity = this;

        // Each tap starts a new registerAccount run. The callback below runs only if that run
        // passes the required-field check and the screen is still alive when the call ends.
        findViewById(R.id.submitButton).setOnClickListener((view) -> {
            registerAccount(response -> {
                if (response.isSuccess()) {
                    // The dialog's view is inflated with a null parent, and dismissing the dialog
                    // in any way finishes the activity.
                    new AlertDialog.Builder(activity)
                            .setView(LayoutInflater.from(activity).inflate(R.layout.dialog_register_thank_you, null))
                            .setOnDismissListener(dialog -> activity.finish())
                            .show();
                } else {
                    ActivityUtils.showApiCallErrorDialog(activity, response);
                }
            });
        });
    }

    private void registerAccount(ApiCallFinishedListener<String> listener) {
        // Every value is read on the main thread before the task starts, so the background call
        // sees only these local copies and never the views.
        String name = ((TitledEditText) findViewById(R.id.nameView)).getValue();
        String jobTitle = ((TitledEditText) findViewById(R.id.jobTitleView)).getValue();
        String organisation = ((TitledEditText) findViewById(R.id.organisationView)).getValue();
        String hospital = ((TitledEditText) findViewById(R.id.hospitalView)).getValue();
        String department = ((TitledEditText) findViewById(R.id.departmentView)).getValue();
        String email = ((TitledEditText) findViewById(R.id.emailView)).getValue();
        String password = ((TitledEditText) findViewById(R.id.passwordView)).getValue();
        String confirmPassword = ((TitledEditText) findViewById(R.id.passwordConfirmView)).getValue();
        String addressStreet = ((TitledEditText) findViewById(R.id.addressStreetView)).getValue();
        String addressCity = ((TitledEditText) findViewById(R.id.addressCityView)).getValue();
        String addressCounty = ((TitledEditText) findViewById(R.id.addressCountyView)).getValue();
        String addressCountry = ((TitledEditText) findViewById(R.id.addressCountryView)).getValue();
        String addressPostCode = ((TitledEditText) findViewById(R.id.addressPostCodeView)).getValue();
        boolean oprStorePerdonalData = ((CheckBox) findViewById(R.id.optStorepersonalData)).isChecked();
        boolean optReceiveInfo = ((CheckBox) findViewById(R.id.optReceiveInfo)).isChecked();

        // Job title is the only text field left out of this check, so it may be blank, and the two
        // checkboxes may be unchecked. Any other empty field ends the method before progress is
        // shown, so nothing visible happens and the listener is not called. Both password entries
        // go to register as given.
        if (name.isEmpty() ||
                organisation.isEmpty() ||
                hospital.isEmpty() ||
                department.isEmpty() ||
                email.isEmpty() ||
                password.isEmpty() ||
                confirmPassword.isEmpty() ||
                addressStreet.isEmpty() ||
                addressCity.isEmpty() ||
                addressCounty.isEmpty() ||
                addressCountry.isEmpty() ||
                addressPostCode.isEmpty()) {
            return;
        }

        showProgress();

        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queuing
        // behind them on the default serial executor.
        new AsyncTask<Void, Void, ApiResponse<String>>() {
            @Override
            protected ApiResponse<String> doInBackground(Void... params) {
                return GalsalixApplication.getApi().register(
                        name,
                        jobTitle,
                        organisation,
                        hospital,
                        department,
                        email,
                        password,
                        confirmPassword,
                        addressStreet,
                        addressCity,
                        addressCounty,
                        addressCountry,
                        addressPostCode,
                        oprStorePerdonalData,
                        optReceiveInfo);
            }

            @Override
            protected void onPostExecute(ApiResponse<String> response) {
                // Progress is hidden before the liveness check, so it is cleared even when the
                // listener is skipped.
                hideProgress();
                // onPostExecute runs on the main thread, so the listener can show dialogs
                // directly, unless the screen has been left or destroyed meanwhile.
                if (!isFinishing() && !isDestroyed()) {
                    listener.onCallFinished(response);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
