/*
 * Keeps the signed-in User in memory, backed by the app's user DAO table. setUser and login clear
 * that table before inserting, so they leave exactly that one user stored; getUser reloads it from
 * storage when the cache is empty.
 */
package com.galsalix.galsalix_android.account;

import com.galsalix.galsalix_android.GalsalixApplication;

import java.util.List;

public class AccountManager {

    private User user;

    public User getUser() {
        // The cached value wins; only on a miss is the table read, and its first row is taken, so
        // null comes back when no user is stored.
        if (user == null) {
            List<User> users = GalsalixApplication.getDaoSession().getUserDao().loadAll();
            if (users.size() > 0) {
                this.user = users.get(0);
            }
        }
        return user;
    }

    public void setUser(User user) {
        this.user = user;
        GalsalixApplication.getDaoSession().getUserDao().deleteAll();
        GalsalixApplication.getDaoSession().getUserDao().insertOrReplace(user);
    }

    public void login(User user) {
        this.user = user;
        GalsalixApplication.getDaoSession().getUserDao().deleteAll();
        GalsalixApplication.getDaoSession().getUserDao().insertOrReplace(user);
    }

    public void logout() {
        GalsalixApplication.getDaoSession().getUserDao().delete(this.user);
        this.user = null;
    }
}
