/*
 * Base activity that adds a shared app bar and drop-down account menu to its subclasses. The menu
 * has a title, a menu icon that opens and closes it, account details, a notification toggle,
 * logout, a password change form and a contact button. Views are wired in initToolbar after the
 * subclass's onCreate, so the subclass's layout must already hold every menu view. The
 * notification toggle and the password update call the API on the AsyncTask thread pool. Each
 * shows progress before the call and hides it after, then applies the result on the main thread
 * only while the activity is still alive. The cached User in the application's account manager is
 * what the menu reads.
 */
package com.galsalix.galsalix_android;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.galsalix.galsalix_android.account.User;
import com.galsalix.galsalix_android.login.LoginActivity;
import com.galsalix.galsalix_android.ui.TitledTextView;

import uk.co.syrodex.common.api.ApiCallFinishedListener;
import uk.co.syrodex.common.api.ApiResponse;
import uk.co.syrodex.common.api.util.ActivityUtils;
import uk.co.syrodex.common.ui.activity.BaseActivity;
import uk.co.syrodex.common.util.ColorUtils;
import uk.co.syrodex.common.util.ShareUtils;

public abstract class AppbarActivity extends BaseActivity {

    protected Toolbar toolbar;
    protected AppCompatTextView toolbarTitleView;

    protected ViewGroup appbarMenuView;
    private ImageView appbarMenuImageView;

    protected TitledTextView companyView, userView;

    private ViewGroup changePasswordContainer;

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate runs after onCreate and onStart, so views added by the subclass's
        // setContentView can already be found here.
        initToolbar();
        // Must follow initToolbar, because setNotificationCheckbox looks the checkbox up inside
        // appbarMenuView, which initToolbar assigns.
        setNotificationCheckbox(GalsalixApplication.getAccountManager().getUser().isNotificationsEnabled());
    }

    protected void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // A layout without a toolbar is allowed; toolbarTitleView then stays null, and
        // setAppBarTitle checks for that.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbarTitleView = (AppCompatTextView) toolbar.findViewById(R.id.toolbarTitle);
        }
        // Unlike the toolbar, these menu lookups are dereferenced without null checks, so the
        // layout must include them.
        appbarMenuView = (ViewGroup) findViewById(R.id.appbarMenuContainer);
        appbarMenuImageView = (ImageView) findViewById(R.id.toolbarMenu);
        appbarMenuImageView.setOnClickListener(v -> toggleMenu());

        findViewById(R.id.enableNotificationView).setOnClickListener(v -> toggleNotification());

        findViewById(R.id.logoutButton).setOnClickListener(v -> {
            GalsalixApplication.getAccountManager().logout();
            Intent intent = new Intent(this, LoginActivity.class);
            // NEW_TASK with CLEAR_TASK makes the login screen the root of a fresh task, so Back
            // cannot return to screens from the signed-out session.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        });

        companyView = (TitledTextView) findViewById(R.id.companyMenuView);
        userView = (TitledTextView) findViewById(R.id.userMenuView);

        final User user = GalsalixApplication.getAccountManager().getUser();
        companyView.setValue(String.valueOf(user.getCompanyName()));
        // Shows the account that is cached when the menu is built; it is not refreshed here if the
        // cached user changes later.
        userView.setValue(user.getEmail());

        findViewById(R.id.saveMenuButton).setOnClickListener(v -> save());

        changePasswordContainer = (ViewGroup) findViewById(R.id.changePasswordContainer);
        findViewById(R.id.changePasswordLabelView).setOnClickListener(v -> {
            // Uses GONE rather than INVISIBLE, so the closed form takes up no layout space.
            if (changePasswordContainer.getVisibility() == View.VISIBLE) {
                changePasswordContainer.setVisibility(View.GONE);
            } else {
                changePasswordContainer.setVisibility(View.VISIBLE);
            }
        });

        findViewById(R.id.contactButton).setOnClickListener(v -> ShareUtils.sendEmail(this, "", "", "", ""));
    }

    protected void setAppBarTitle(@StringRes int titleId) {
        // Resolves the resource through the application context, then uses the String overload.
        setAppBarTitle(GalsalixApplication.getContext().getString(titleId));
    }

    protected void setAppBarTitle(String text) {
        if (toolbarTitleView != null) {
            // Visibility is forced on each call, so the title appears even if the view starts
            // hidden.
            toolbarTitleView.setVisibility(View.VISIBLE);
            toolbarTitleView.setText(text);
        }
    }

    protected void toggleMenu() {
        // The container's visibility is the only record of whether the menu is open.
        if (appbarMenuView.getVisibility() == View.VISIBLE) {
            closeMenu();
        } else {
            openMenu();
            // Runs only when the menu opens, after it is visible, so subclasses can refresh its
            // contents.
            onMenuOpened();
        }
    }

    protected void onMenuOpened() {
    }

    protected void openMenu() {
        appbarMenuView.setVisibility(View.VISIBLE);
        // Red while open and black when closed, so the icon shows the menu's state.
        ColorUtils.tint(appbarMenuImageView, true, getResources().getColor(R.color.red), false, 0);
    }

    protected void closeMenu() {
        appbarMenuView.setVisibility(View.GONE);
        ColorUtils.tint(appbarMenuImageView, true, getResources().getColor(android.R.color.black), false, 0);
    }

    /**
     * Both fields must be non-empty and the new password must differ from the current one.
     * Otherwise a warning is shown and nothing is sent. The server checks the current password
     * before it changes it.
     */
    protected void save() {
        // Reads the fields when Save is pressed. Example: current "a1" and new "a1" are both
        // non-empty but equal, so the menu_dialog_passwords_dont_match warning shows and no
        // request is sent.
        final EditText currentPasswordView = (EditText) findViewById(R.id.currentPasswordView);
        final String currentPassword = currentPasswordView.getText().toString();

        final EditText newPasswordView = (EditText) findViewById(R.id.newPasswordView);
        final String newPassword = newPasswordView.getText().toString();

        if (!currentPassword.isEmpty() && !newPassword.isEmpty()) {
            if (!newPassword.equals(currentPassword)) {
                updateUserPassword(currentPassword, newPassword, new ApiCallFinishedListener<String>() {
                    @Override
                    public void onCallFinished(ApiResponse<String> response) {
                        if (response.isSuccess()) {
                            // On success the fields are cleared and the form and menu are
                            // collapsed, so the old values do not stay on screen. The server's
                            // message text then appears in the dialog.
                            currentPasswordView.setText("");
                            newPasswordView.setText("");
                            changePasswordContainer.setVisibility(View.GONE);
                            closeMenu();
                            new AlertDialog.Builder(AppbarActivity.this)
                                    .setTitle(R.string.dialog_success)
                                    .setMessage(response.getData())
                                    .show();
                        } else {
                            ActivityUtils.showApiCallErrorDialog(AppbarActivity.this, response);
                        }
                    }
                });
            } else {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.dialog_warning)
                        .setMessage(R.string.menu_dialog_passwords_dont_match)
                        .show();
            }
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.dialog_warning)
                    .setMessage(R.string.menu_dialog_fill_both_password_fields)
                    .show();
        }
    }

    protected void toggleNotification() {
        // The request sends no value; the server flips the flag and returns the updated user.
        showProgress();
        new AsyncTask<Void, Void, ApiResponse<User>>() {

            @Override
            protected ApiResponse<User> doInBackground(Void... params) {
                return GalsalixApplication.getApi().toggleUserNotification();
            }

            @Override
            protected void onPostExecute(ApiResponse<User> response) {
                hideProgress();
                // Skips updating views or showing dialogs on an activity that is finishing.
                if (!AppbarActivity.this.isFinishing()) {
                    if (response.isSuccess()) {
                        GalsalixApplication.getAccountManager().setUser(response.getData());
                    } else {
                        ActivityUtils.showApiCallErrorDialog(AppbarActivity.this, response);
                    }
                    // Runs after success or failure. A checkbox toggles itself on click, so on
                    // failure this puts it back to the cached, unchanged value.
                    setNotificationCheckbox(GalsalixApplication.getAccountManager().getUser().isNotificationsEnabled());
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    protected void updateUserPassword(final String currentPassword, final String newPassword, final ApiCallFinishedListener<String> listener) {
        showProgress();
        new AsyncTask<Void, Void, ApiResponse<String>>() {

            @Override
            protected ApiResponse<String> doInBackground(Void... params) {
                return GalsalixApplication.getApi().updateUserPassword(currentPassword, newPassword);
            }

            @Override
            protected void onPostExecute(ApiResponse<String> response) {
                // Progress is hidden before the resumed check, so it is dismissed even when the
                // result is dropped.
                hideProgress();
                // If the activity is paused when the call ends, the listener is never called and
                // the result is lost.
                if (isActivityResumed()) {
                    listener.onCallFinished(response);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    protected void setNotificationCheckbox(boolean checked) {
        // Searched inside appbarMenuView, so initToolbar must have run first.
        final AppCompatCheckBox enabledCheckbox = (AppCompatCheckBox) appbarMenuView.findViewById(R.id.enableNotificationView);
        enabledCheckbox.setChecked(checked);
    }
}
