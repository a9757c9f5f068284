/*
 * Maps the login reply's JSON fields by their SerializedName names and is stored as a greenDAO
 * entity in the USER table. A Gson set to honour Expose only skips id, which the database fills on
 * insert. The JSON fields have getters but no setters, so they are filled only through the
 * constructor, Gson or UserDao.readEntity.
 */
package com.galsalix.galsalix_android.account;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * The signed-in user, as the server's login reply gives it, stored with greenDAO so that the app
 * opens on the dashboard while the user is signed in.
 */
@Entity
public class User {

    /**
     * Null until the row is inserted; UserDao.updateKeyAfterInsert then sets it to the new row id.
     */
    @Id
    private Long id;

    @Expose
    @SerializedName("code")
    private String code;

    @Expose
    @SerializedName("userEmail")
    private String email;

    @Expose
    @SerializedName("userName")
    private String name;

    @Expose
    @SerializedName("companyName")
    private String companyName;

    @Expose
    @SerializedName("trustName")
    private String trustName;

    @Expose
    @SerializedName("notificationsEnabled")
    private boolean notificationsEnabled;

    /**
     * The argument order matches the column indexes 0 to 6 that UserDao.readEntity reads.
     */
    public User(Long id, String code, String email, String name, String companyName, String trustName,
            boolean notificationsEnabled) {
        this.id = id;
        this.code = code;
        this.email = email;
        this.name = name;
        this.companyName = companyName;
        this.trustName = trustName;
        this.notificationsEnabled = notificationsEnabled;
    }

    public User() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getTrustName() {
        return trustName;
    }

    public boolean isNotificationsEnabled() {
        return notificationsEnabled;
    }
}
