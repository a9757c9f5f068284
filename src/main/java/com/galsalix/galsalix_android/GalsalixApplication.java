/*
 * Builds the app-wide objects once in onCreate and hands them out through static getters, so any
 * code can reach the context, database session, account manager and API without passing them
 * around. Every getter returns null until onCreate has run.
 */
package com.galsalix.galsalix_android;

import android.app.Application;
import android.content.Context;

import com.galsalix.galsalix_android.account.AccountManager;
import com.galsalix.galsalix_android.account.DaoMaster;
import com.galsalix.galsalix_android.account.DaoSession;
import com.galsalix.galsalix_android.api.GalsalixApi;

/**
 * The application: holds the context, the signed-in user's account manager, the API and the
 * greenDAO session on the app's database.
 */
public class GalsalixApplication extends Application {

    private static Context context;
    private static AccountManager accountManager;
    private static GalsalixApi api;
    private static DaoSession daoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // The session is built before the account manager and the API, so it already exists when
        // their constructors run.
        daoSession = new DaoMaster(new DaoMaster.DevOpenHelper(this, "galsalix-db").getWritableDb()).newSession();
        accountManager = new AccountManager();
        api = new GalsalixApi();
    }

    public static Context getContext() {
        return context;
    }

    public static AccountManager getAccountManager() {
        return accountManager;
    }

    public static GalsalixApi getApi() {
        return api;
    }

    public static DaoSession getDaoSession() {
        return daoSession;
    }
}
