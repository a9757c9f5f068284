/*
 * Plain id-and-name pair for one hospital; UserData.getHospitals builds these from its
 * hospitalNames map, and the accessors read and write the public fields directly.
 */
package com.galsalix.galsalix_android.account;

public class Hospital {

    public String hospitalID;

    public String hospitalName;

    public Hospital() {
        // Empty constructor
    }

    public Hospital(String hospitalID, String hospitalName) {
        this.hospitalID = hospitalID;
        this.hospitalName = hospitalName;
    }

    public String getId() {
        return this.hospitalID;
    }

    public void setId(String hospitalID) {
        this.hospitalID = hospitalID;
    }

    public String getName() {
        return this.hospitalName;
    }

    public void setName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

}
