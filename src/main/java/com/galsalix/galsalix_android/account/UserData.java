/*
 * Carries the signed-in user's account details, filled from JSON by Gson through the exposed,
 * serialized-named fields and passed between Android components as a Parcelable. writeToParcel and
 * the Parcel constructor must handle the fields in the same order with matching write/read pairs,
 * because a Parcel stores no field names. hospitalNames, a map from hospital ID to name, is
 * flattened to a count followed by key/value strings, and getHospitals turns it into Hospital
 * objects.
 */
package com.galsalix.galsalix_android.account;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserData implements Parcelable {

    @Expose
    @SerializedName("userID")
    public Integer userID;

    @Expose
    @SerializedName("companyID")
    public String companyID;

    @Expose
    @SerializedName("companyName")
    public String companyName;

    @Expose
    @SerializedName("hospitalIDs")
    public String hospitalIDs;
    @Expose
    @SerializedName("trustID")
    public Integer trustID;
    @Expose
    @SerializedName("trustName")
    public String trustName;
    @Expose
    @SerializedName("departmentName")
    public String departmentName;
    @Expose
    @SerializedName("userEmail")
    public String userEmail;
    @Expose
    @SerializedName("userName")
    public String userName;
    @Expose
    @SerializedName("notificationsEnabled")
    public Integer notificationsEnabled;

    @Expose
    @SerializedName("dhID")
    public Integer dhID;
    /**
     * Keyed by hospital ID with the name as value, as getHospitals reads it; it may be null after
     * JSON parsing, but a parcel round trip always yields a non-null map.
     */
    @Expose
    @SerializedName("hospitalNames")
    public Map<String, String> hospitalNames;

    /**
     * Gson uses this no-argument constructor when it builds the object from JSON.
     */
    public UserData() {
    }

    public Integer getUserID() {
        return userID;
    }

    public void setUserID(Integer userID) {
        this.userID = userID;
    }

    public String getCompanyID() {
        return companyID;
    }

    public void setCompanyID(String companyID) {
        this.companyID = companyID;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getHospitalIDs() {
        return hospitalIDs;
    }

    public void setHospitalIDs(String hospitalIDs) {
        this.hospitalIDs = hospitalIDs;
    }

    public Integer getTrustID() {
        return trustID;
    }

    public void setTrustID(Integer trustID) {
        this.trustID = trustID;
    }

    public String getTrustName() {
        return trustName;
    }

    public void setTrustName(String trustName) {
        this.trustName = trustName;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Integer getNotificationsEnabled() {
        return notificationsEnabled;
    }

    public void setNotificationsEnabled(Integer notificationsEnabled) {
        this.notificationsEnabled = notificationsEnabled;
    }

    public Integer getDhID() {
        return dhID;
    }

    public void setDhID(Integer dhID) {
        this.dhID = dhID;
    }

    public Map<String, String> getHospitalNames() {
        return hospitalNames;
    }

    public void setHospitalNames(Map<String, String> hospitalNames) {
        this.hospitalNames = hospitalNames;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nullable Integer fields go through writeValue, which writes a type tag so that null
        // survives; writeInt could not carry null.
        dest.writeValue(this.userID);
        dest.writeString(this.companyID);
        dest.writeString(this.companyName);
        dest.writeString(this.hospitalIDs);
        dest.writeValue(this.trustID);
        dest.writeString(this.trustName);
        dest.writeString(this.departmentName);
        dest.writeString(this.userEmail);
        dest.writeString(this.userName);
        dest.writeValue(this.notificationsEnabled);
        dest.writeValue(this.dhID);
        // A null map is written as size 0, so reading it back gives an empty map rather than null;
        // the early return skips the entry loop.
        if (this.hospitalNames == null) {
            dest.writeInt(0);
            return;
        }
        // Example: a map of two hospitals writes 2, then key1, value1, key2, value2, and the
        // reader loops exactly twice.
        dest.writeInt(this.hospitalNames.size());
        for (Map.Entry<String, String> entry : this.hospitalNames.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    /**
     * Reads in exactly writeToParcel's order; moving or adding a field on only one side shifts
     * every later read.
     */
    protected UserData(Parcel in) {
        // readValue with Integer's class loader returns the boxed value or null, matching
        // writeValue.
        this.userID = (Integer) in.readValue(Integer.class.getClassLoader());
        this.companyID = in.readString();
        this.companyName = in.readString();
        this.hospitalIDs = in.readString();
        this.trustID = (Integer) in.readValue(Integer.class.getClassLoader());
        this.trustName = in.readString();
        this.departmentName = in.readString();
        this.userEmail = in.readString();
        this.userName = in.readString();
        this.notificationsEnabled = (Integer) in.readValue(Integer.class.getClassLoader());
        this.dhID = (Integer) in.readValue(Integer.class.getClassLoader());
        int hospitalNamesSize = in.readInt();
        this.hospitalNames = new HashMap<String, String>(hospitalNamesSize);
        for (int i = 0; i < hospitalNamesSize; i++) {
            String key = in.readString();
            String value = in.readString();
            this.hospitalNames.put(key, value);
        }
    }

    /**
     * Android's required static factory; createFromParcel delegates to the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<UserData> CREATOR = new Parcelable.Creator<UserData>() {
        @Override
        public UserData createFromParcel(Parcel source) {
            return new UserData(source);
        }

        @Override
        public UserData[] newArray(int size) {
            return new UserData[size];
        }
    };

    /**
     * Returns a new list on each call, empty when the map is null or empty; the order is whatever
     * the map iterates, which a HashMap does not tie to insertion.
     */
    public List<Hospital> getHospitals() {
        List<Hospital> hospitals = new ArrayList<>();
        if (hospitalNames != null && hospitalNames.size() > 0) {
            for (Map.Entry<String, String> hospital : hospitalNames.entrySet()) {
                hospitals.add(new Hospital(hospital.getKey(), hospital.getValue()));
            }
        }
        return hospitals;
    }

}
