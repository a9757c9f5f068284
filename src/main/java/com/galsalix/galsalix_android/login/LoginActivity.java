/*
 * Decides on launch whether to skip sign-in: with a stored user it goes straight to the dashboard,
 * otherwise it shows the form. Sign-in and password reset each read the form on the main thread
 * and run the API call on the shared AsyncTask thread pool. They come back on the main thread to
 * hide the progress indicator, then either store the user and open the dashboard, or show a
 * dialog.
 */
package com.galsalix.galsalix_android.login;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.EditText;

import com.galsalix.galsalix_android.GalsalixApplication;
import com.galsalix.galsalix_android.R;
import com.galsalix.galsalix_android.account.User;
import com.galsalix.galsalix_android.dashboard.DashboardActivity;
import com.galsalix.galsalix_android.register.RegisterActivity;

import uk.co.syrodex.common.api.ApiCallFinishedListener;
import uk.co.syrodex.common.api.ApiResponse;
import uk.co.syrodex.common.api.util.ActivityUtils;
import uk.co.syrodex.common.ui.activity.BaseActivity;
import uk.co.syrodex.common.util.DialogUtils;

/**
 * Start screen: goes straight to the dashboard when a signed-in user is stored, else signs in with
 * e-mail and password, asks for a forgotten password or opens the registration form.
 */
public class LoginActivity extends BaseActivity {

    private EditText emailView;
    private EditText passwordView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning right after openDashboard skips setContentView, so the view fields stay null
        // on this path.
        if (GalsalixApplication.getAccountManager().getUser() != null) {
            openDashboard();
            return;
        }
        setContentView(R.layout.activity_login);
        emailView = (EditText) findViewById(R.id.emailView);
        passwordView = (EditText) findViewById(R.id.passwordView);

        // On success the returned user is stored before the dashboard opens, so the dashboard
        // starts with a signed-in user; on failure ActivityUtils shows the reply's error.
        findViewById(R.id.loginButton).setOnClickListener(v -> login(response -> {
            if (response.isSuccess()) {
                GalsalixApplication.getAccountManager().login(response.getData());
                openDashboard();
            } else {
                ActivityUtils.showApiCallErrorDialog(this, response);
            }
        }));
        findViewById(R.id.forgottenPasswordButton).setOnClickListener(v -> forgottenPassword());
        findViewById(R.id.registerButton).setOnClickListener(v -> startActivity(new Intent(this, RegisterActivity.class)));
    }

    private void openDashboard() {
        startActivity(new Intent(this, DashboardActivity.class));
        // finish removes this screen from the back stack, so Back from the dashboard does not
        // return to it.
        finish();
    }

    private void login(ApiCallFinishedListener<User> listener) {
        // Only the e-mail is trimmed; the password is sent exactly as typed, spaces included. Both
        // are read here on the main thread, because doInBackground must not touch views.
        final String email = emailView.getText().toString().trim();
        final String password = passwordView.getText().toString();
        showProgress();
        // THREAD_POOL_EXECUTOR runs this alongside other AsyncTasks instead of queueing it behind
        // them on the default serial executor.
        new AsyncTask<Void, Void, ApiResponse<User>>() {
            @Override
            protected ApiResponse<User> doInBackground(Void... params) {
                return GalsalixApplication.getApi().login(email, password);
            }

            @Override
            protected void onPostExecute(ApiResponse<User> response) {
                // Progress is hidden before the result is handed on, on success and on failure
                // alike.
                hideProgress();
                listener.onCallFinished(response);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void forgottenPassword() {
        // An empty e-mail is still sent; the reply decides, and a failure is shown in the error
        // dialog.
        final String email = emailView.getText().toString().trim();
        showProgress();
        new AsyncTask<Void, Void, ApiResponse<Void>>() {
            @Override
            protected ApiResponse<Void> doInBackground(Void... params) {
                return GalsalixApplication.getApi().forgottenPassword(email);
            }

            @Override
            protected void onPostExecute(ApiResponse<Void> response) {
                hideProgress();
                if (response.isSuccess()) {
                    DialogUtils.showDialog(LoginActivity.this, R.string.dialog_success, R.string.login_forgotten_password_sent);
                } else {
                    ActivityUtils.showApiCallErrorDialog(LoginActivity.this, response);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
