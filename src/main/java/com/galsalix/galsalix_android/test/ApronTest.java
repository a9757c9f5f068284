/*
 * Holds one apron test record: the test and apron ids, when and by whom the test was done, four
 * ApronStatus readings for the front and back in visual and radiographic checks, a comment, and
 * pass, fail and review flags. Gson reads and writes only the @Expose fields, under the JSON names
 * in @SerializedName, with adapters converting the date and the statuses. The same record can
 * travel between Android components as a Parcelable. writeToParcel and the Parcel constructor must
 * write and read the fields in the same order and with the same types, since a Parcel holds no
 * field names.
 */
package com.galsalix.galsalix_android.test;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.galsalix.galsalix_android.apron.ApronStatus;
import com.galsalix.galsalix_android.util.gson.ApronStatusJsonAdapter;
import com.galsalix.galsalix_android.util.gson.yyyy_MM_dd_HH_mm_ss_DateJsonAdapter;

import java.util.Date;

public class ApronTest implements Parcelable {

    @Expose
    @SerializedName("apronTestID")
    private int testId;

    @Expose
    @SerializedName("apronID")
    private int apronId;

    /**
     * Converted by yyyy_MM_dd_HH_mm_ss_DateJsonAdapter rather than by Gson's default Date
     * handling.
     */
    @Expose
    @SerializedName("testDate")
    @JsonAdapter(yyyy_MM_dd_HH_mm_ss_DateJsonAdapter.class)
    private Date testDate;

    @Expose
    @SerializedName("testedBy")
    private String testedBy;

    /**
     * Each of the four status fields is converted by ApronStatusJsonAdapter and stays null until
     * it is set.
     */
    @Expose
    @SerializedName("frontVisualAppear")
    @JsonAdapter(ApronStatusJsonAdapter.class)
    private ApronStatus frontVisualAppearance;

    @Expose
    @SerializedName("frontRadioAppear")
    @JsonAdapter(ApronStatusJsonAdapter.class)
    private ApronStatus frontRadiographicAppearance;

    @Expose
    @SerializedName("backVisualAppear")
    @JsonAdapter(ApronStatusJsonAdapter.class)
    private ApronStatus backVisualAppearance;

    @Expose
    @SerializedName("backRadioAppear")
    @JsonAdapter(ApronStatusJsonAdapter.class)
    private ApronStatus backRadiographicAppearance;

    @Expose
    @SerializedName("testComment")
    private String comment;

    /**
     * pass, fail and review are three separate booleans, and nothing in this class keeps them
     * exclusive, so more than one can be true at once.
     */
    @Expose
    @SerializedName("pass")
    private boolean pass;

    @Expose
    @SerializedName("fail")
    private boolean fail;

    @Expose
    @SerializedName("review")
    private boolean review;

    public int getTestId() {
        return testId;
    }

    public void setTestId(int testId) {
        this.testId = testId;
    }

    public int getApronId() {
        return apronId;
    }

    public void setApronId(int apronId) {
        this.apronId = apronId;
    }

    public Date getTestDate() {
        return testDate;
    }

    public void setTestDate(Date testDate) {
        this.testDate = testDate;
    }

    public String getTestedBy() {
        return testedBy;
    }

    public void setTestedBy(String testedBy) {
        this.testedBy = testedBy;
    }

    public ApronStatus getFrontVisualAppearance() {
        return frontVisualAppearance;
    }

    public void setFrontVisualAppearance(ApronStatus frontVisualAppearance) {
        this.frontVisualAppearance = frontVisualAppearance;
    }

    public ApronStatus getFrontRadiographicAppearance() {
        return frontRadiographicAppearance;
    }

    public void setFrontRadiographicAppearance(ApronStatus frontRadiographicAppearance) {
        this.frontRadiographicAppearance = frontRadiographicAppearance;
    }

    public ApronStatus getBackVisualAppearance() {
        return backVisualAppearance;
    }

    public void setBackVisualAppearance(ApronStatus backVisualAppearance) {
        this.backVisualAppearance = backVisualAppearance;
    }

    public ApronStatus getBackRadiographicAppearance() {
        return backRadiographicAppearance;
    }

    public void setBackRadiographicAppearance(ApronStatus backRadiographicAppearance) {
        this.backRadiographicAppearance = backRadiographicAppearance;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public boolean isPass() {
        return pass;
    }

    public void setPass(boolean pass) {
        this.pass = pass;
    }

    public boolean isFail() {
        return fail;
    }

    public void setFail(boolean fail) {
        this.fail = fail;
    }

    public boolean isReview() {
        return review;
    }

    public void setReview(boolean review) {
        this.review = review;
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.testId);
        dest.writeInt(this.apronId);

        // A null date is written as -1, and the reader turns -1 back into null; other dates are
        // written as milliseconds since the epoch.
        dest.writeLong(this.testDate != null ? this.testDate.getTime() : -1);
        dest.writeString(this.testedBy);
        // Statuses are written as enum ordinals, with -1 for null. Reordering or inserting
        // ApronStatus constants therefore changes what a parcel decodes to: a value written as
        // ordinal 2 is read back as whichever constant is third when it is read.
        dest.writeInt(this.frontVisualAppearance == null ? -1 : this.frontVisualAppearance.ordinal());
        dest.writeInt(this.frontRadiographicAppearance == null ? -1 : this.frontRadiographicAppearance.ordinal());
        dest.writeInt(this.backVisualAppearance == null ? -1 : this.backVisualAppearance.ordinal());
        dest.writeInt(this.backRadiographicAppearance == null ? -1 : this.backRadiographicAppearance.ordinal());
        dest.writeString(this.comment);
        // Each boolean is written as one byte, 1 or 0, and the reader treats any non-zero byte as
        // true.
        dest.writeByte(this.pass ? (byte) 1 : (byte) 0);
        dest.writeByte(this.fail ? (byte) 1 : (byte) 0);
        dest.writeByte(this.review ? (byte) 1 : (byte) 0);
    }

    public static Creator<ApronTest> getCREATOR() {
        return CREATOR;
    }

    /**
     * Empty constructor; all fields start at the Java defaults of 0, null and false.
     */
    public ApronTest() {
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them, so a new field must be
     * added at the same position in both methods.
     */
    protected ApronTest(Parcel in) {
        this.testId = in.readInt();
        this.apronId = in.readInt();

        long tmpTestDate = in.readLong();
        this.testDate = tmpTestDate == -1 ? null : new Date(tmpTestDate);
        this.testedBy = in.readString();
        int tmpFrontsideVisualAppearance = in.readInt();
        // ApronStatus.values() is indexed by the stored ordinal, and an index outside its range
        // throws ArrayIndexOutOfBoundsException.
        this.frontVisualAppearance = tmpFrontsideVisualAppearance == -1 ? null : ApronStatus.values()[tmpFrontsideVisualAppearance];
        int tmpFrontsideRadiographicAppearance = in.readInt();
        this.frontRadiographicAppearance = tmpFrontsideRadiographicAppearance == -1 ? null : ApronStatus.values()[tmpFrontsideRadiographicAppearance];
        int tmpBacksideVisualAppearance = in.readInt();
        this.backVisualAppearance = tmpBacksideVisualAppearance == -1 ? null : ApronStatus.values()[tmpBacksideVisualAppearance];
        int tmpBacksideRadiographicAppearance = in.readInt();
        this.backRadiographicAppearance = tmpBacksideRadiographicAppearance == -1 ? null : ApronStatus.values()[tmpBacksideRadiographicAppearance];
        this.comment = in.readString();
        this.pass = in.readByte() != 0;
        this.fail = in.readByte() != 0;
        this.review = in.readByte() != 0;
    }

    /**
     * Parcelable requires this public static CREATOR. createFromParcel delegates to the protected
     * Parcel constructor, and newArray only allocates an array.
     */
    public static final Creator<ApronTest> CREATOR = new Creator<ApronTest>() {
        @Override
        public ApronTest createFromParcel(Parcel source) {
            return new ApronTest(source);
        }

        @Override
        public ApronTest[] newArray(int size) {
            return new ApronTest[size];
        }
    };
}
