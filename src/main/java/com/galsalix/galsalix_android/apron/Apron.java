/*
 * Holds one apron record, mapped to JSON by Gson through the @SerializedName keys, and carries it
 * between Android components as a Parcelable. The Parcel constructor reads fields in exactly the
 * order writeToParcel writes them. Each nullable enum is encoded as its ordinal or -1, each
 * nullable Date as epoch milliseconds or -1, and each boolean as a byte. The EU-regulation flag is
 * stored as a string but exposed through boolean accessors. checkHospitalID compares a text ID
 * with the stored integer.
 */
package com.galsalix.galsalix_android.apron;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.galsalix.galsalix_android.util.gson.ApronSizeJsonAdapter;
import com.galsalix.galsalix_android.util.gson.ApronStatusJsonAdapter;
import com.galsalix.galsalix_android.util.gson.InspectionFrequencyJsonAdapter;
import com.galsalix.galsalix_android.util.gson.ProtectionLevelAdapter;
import com.galsalix.galsalix_android.util.gson.yyyy_MM_dd_HH_mm_ss_DateJsonAdapter;

import java.util.Date;

/**
 * Some fields need custom GSON adapters.
 * {@link Date} values use the {@link yyyy_MM_dd_HH_mm_ss_DateJsonAdapter}, and {@link ProtectionLevel},
 * {@link ApronStatus}, {@link InspectionFrequency} and {@link ApronSize} values also have their own adapters.
 */
public class Apron implements Parcelable {

    @SerializedName("apronID")
    @Expose
    private String number;

    @SerializedName("apronName")
    @Expose
    private String name;

    @SerializedName("QRCodeImgURL")
    @Expose
    private String qrCodeUrl;

    @SerializedName("needsReviewFlag")
    @Expose
    private boolean needsReview;

    @SerializedName("isNew")
    @Expose
    private boolean newApron;

    @SerializedName("Protection Level (Front)")
    @JsonAdapter(ProtectionLevelAdapter.class)
    @Expose
    private ProtectionLevel protectionLevelFront;

    @SerializedName("Protection Level (Back)")
    @JsonAdapter(ProtectionLevelAdapter.class)
    @Expose
    private ProtectionLevel protectionLevelBack;

    @SerializedName("Manufacturer")
    @Expose
    private String manufacturer;

    @SerializedName("Last Tested")
    @JsonAdapter(yyyy_MM_dd_HH_mm_ss_DateJsonAdapter.class)
    @Expose
    private Date lastTested;

    @SerializedName("Condition")
    @JsonAdapter(ApronStatusJsonAdapter.class)
    @Expose
    private ApronStatus condition;

    @SerializedName("Purchased")
    @JsonAdapter(yyyy_MM_dd_HH_mm_ss_DateJsonAdapter.class)
    @Expose
    private Date purchased;

    @SerializedName("Serial Number")
    @Expose
    private String serialNumber;

    @SerializedName("Inspection Frequency")
    @JsonAdapter(InspectionFrequencyJsonAdapter.class)
    @Expose
    private InspectionFrequency inspectionFrequency;

    @SerializedName("Size")
    @JsonAdapter(ApronSizeJsonAdapter.class)
    @Expose
    private ApronSize size;

    @SerializedName("Length")
    @Expose
    private String length;

    @SerializedName("Core Materials")
    @Expose
    private String coreMaterials;

    @SerializedName("Colour")
    @Expose
    private String colour;

    @SerializedName("Personalisation")
    @Expose
    private String personalisation;

    @SerializedName("Location")
    @Expose
    private String location;

    @SerializedName("Next Test Date")
    @JsonAdapter(yyyy_MM_dd_HH_mm_ss_DateJsonAdapter.class)
    @Expose
    private Date nextTestDate;

    private boolean archived = false;

    @SerializedName("editAllFields")
    @Expose
    private boolean editAllFields;

    @SerializedName("Last Cleaned")
    @JsonAdapter(yyyy_MM_dd_HH_mm_ss_DateJsonAdapter.class)
    @Expose
    private Date lastCleaned;

    /**
     * Kept as a string rather than a boolean, so reads and writes go through getMeetsEURegs and
     * setMeetsEURegs, which convert between the two.
     */
    @SerializedName("EU Regulation")
    @Expose
    private String meetsEURegs;

    /**
     * Boxed so an absent JSON value stays null, which is why it is parcelled with writeValue and
     * readValue instead of writeInt.
     */
    @SerializedName("hospitalID")
    @Expose
    private Integer hospitalID;

    @SerializedName("hospitalName")
    @Expose
    private String hospitalName;

    /**
     * Gives Gson and callers a no-argument way to build an instance, since the only other
     * constructor takes a Parcel.
     */
    public Apron() {
    }

    /**
     * Reads the parcel in the exact order writeToParcel wrote it. Adding, removing or reordering a
     * field in one method without the other shifts every later read and corrupts the object.
     */
    protected Apron(Parcel in) {
        number = in.readString();
        name = in.readString();
        qrCodeUrl = in.readString();
        // Booleans travel as single bytes, and any non-zero byte reads back as true.
        needsReview = in.readByte() != 0;
        newApron = in.readByte() != 0;
        int tmpProtectionLevelFront = in.readInt();
        // -1 marks a null enum; any other int is an ordinal, so 2 becomes
        // ProtectionLevel.values()[2]. Inserting or reordering ProtectionLevel constants therefore
        // changes what an existing parcel decodes to.
        protectionLevelFront = tmpProtectionLevelFront == -1 ? null : ProtectionLevel.values()[tmpProtectionLevelFront];
        int tmpProtectionLevelBack = in.readInt();
        protectionLevelBack = tmpProtectionLevelBack == -1 ? null : ProtectionLevel.values()[tmpProtectionLevelBack];
        manufacturer = in.readString();
        long tmpLastTested = in.readLong();
        // -1 stands for a null Date; any other long is rebuilt as epoch milliseconds.
        lastTested = tmpLastTested == -1 ? null : new Date(tmpLastTested);
        int tmpCondition = in.readInt();
        condition = tmpCondition == -1 ? null : ApronStatus.values()[tmpCondition];
        long tmpPurchased = in.readLong();
        purchased = tmpPurchased == -1 ? null : new Date(tmpPurchased);
        serialNumber = in.readString();
        int tmpInspectionFrequency = in.readInt();
        inspectionFrequency = tmpInspectionFrequency == -1 ? null : InspectionFrequency.values()[tmpInspectionFrequency];
        int tmpSize = in.readInt();
        size = tmpSize == -1 ? null : ApronSize.values()[tmpSize];
        length = in.readString();
        coreMaterials = in.readString();
        colour = in.readString();
        personalisation = in.readString();
        location = in.readString();
        long tmpNextTestDate = in.readLong();
        nextTestDate = tmpNextTestDate == -1 ? null : new Date(tmpNextTestDate);
        editAllFields = in.readByte() != 0;
        long tmpLastCleaned = in.readLong();
        lastCleaned = tmpLastCleaned == -1 ? null : new Date(tmpLastCleaned);
        meetsEURegs = in.readString();
        // Pairs with writeValue, which tags the type and allows null, so a missing hospital ID
        // comes back as null rather than 0.
        hospitalID = (Integer) in.readValue(Integer.class.getClassLoader());
        hospitalName = in.readString();
        // Read last because writeToParcel writes it last, after hospitalName.
        archived = in.readByte() != 0;
    }

    /**
     * Android looks up this static field by name to rebuild Apron objects from a Parcel; newArray
     * only allocates an empty array of the requested size.
     */
    public static final Creator<Apron> CREATOR = new Creator<Apron>() {
        @Override
        public Apron createFromParcel(Parcel in) {
            return new Apron(in);
        }

        @Override
        public Apron[] newArray(int size) {
            return new Apron[size];
        }
    };

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getQrCodeUrl() {
        return qrCodeUrl;
    }

    public void setQrCodeUrl(String qrCodeUrl) {
        this.qrCodeUrl = qrCodeUrl;
    }

    public boolean isNeedsReview() {
        return needsReview;
    }

    public void setNeedsReview(boolean needsReview) {
        this.needsReview = needsReview;
    }

    public boolean isNewApron() {
        return newApron;
    }

    public void setNewApron(boolean newApron) {
        this.newApron = newApron;
    }

    public ProtectionLevel getProtectionLevelFront() {
        return protectionLevelFront;
    }

    public void setProtectionLevelFront(ProtectionLevel protectionLevelFront) {
        this.protectionLevelFront = protectionLevelFront;
    }

    public ProtectionLevel getProtectionLevelBack() {
        return protectionLevelBack;
    }

    public void setProtectionLevelBack(ProtectionLevel protectionLevelBack) {
        this.protectionLevelBack = protectionLevelBack;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public Date getLastTested() {
        return lastTested;
    }

    public void setLastTested(Date lastTested) {
        this.lastTested = lastTested;
    }

    public ApronStatus getCondition() {
        return condition;
    }

    public void setCondition(ApronStatus condition) {
        this.condition = condition;
    }

    public Date getPurchased() {
        return purchased;
    }

    public void setPurchased(Date purchased) {
        this.purchased = purchased;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public InspectionFrequency getInspectionFrequency() {
        return inspectionFrequency;
    }

    public void setInspectionFrequency(InspectionFrequency inspectionFrequency) {
        this.inspectionFrequency = inspectionFrequency;
    }

    public ApronSize getSize() {
        return size;
    }

    public void setSize(ApronSize size) {
        this.size = size;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String getCoreMaterials() {
        return coreMaterials;
    }

    public void setCoreMaterials(String coreMaterials) {
        this.coreMaterials = coreMaterials;
    }

    public String getColour() {
        return colour;
    }

    public void setColour(String colour) {
        this.colour = colour;
    }

    public String getPersonalisation() {
        return personalisation;
    }

    public void setPersonalisation(String personalisation) {
        this.personalisation = personalisation;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Date getNextTestDate() {
        return nextTestDate;
    }

    public void setNextTestDate(Date nextTestDate) {
        this.nextTestDate = nextTestDate;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public boolean isEditAllFields() {
        return editAllFields;
    }

    public void setEditAllFields(boolean editAllFields) {
        this.editAllFields = editAllFields;
    }

    public Date getLastCleaned() {
        return lastCleaned;
    }

    public void setLastCleaned(Date lastCleaned) {
        this.lastCleaned = lastCleaned;
    }

    /**
     * Gives the same result as getMeetsEURegs under the is- prefix.
     */
    public boolean isMeetsEURegs() {
        return getMeetsEURegs();
    }

    public Integer getHospitalID() {
        return hospitalID;
    }

    public void setHospitalID(Integer hospitalID) {
        this.hospitalID = hospitalID;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    /**
     * The field is stored as the string "1" or "0".
     */
    public boolean getMeetsEURegs() {
        // The isEmpty check also handles null before equals runs. Any value other than exactly
        // "1", such as "0", "true" or " 1", yields false.
        return !TextUtils.isEmpty(meetsEURegs) && meetsEURegs.equals("1");
    }

    /**
     * This is the only setter that converts its value: true becomes "1" and false becomes "0", so
     * after this call the field is never null or empty.
     */
    public void setMeetsEURegs(boolean meetsEURegs) {
        this.meetsEURegs = meetsEURegs ? "1" : "0";
    }

    /**
     * Returns the same instance as the CREATOR field.
     */
    public static Creator<Apron> getCREATOR() {
        return CREATOR;
    }

    /**
     * @return true if the given string is an integer that is equal to this apron's hospital ID
     */
    public boolean checkHospitalID(String stringToMatch) {

        // Null or empty input returns false before any parsing.
        if (TextUtils.isEmpty(stringToMatch)) {
            return false;
        }

        // Integer.parseInt throws NumberFormatException for non-numeric text such as "abc" or "
        // 12", and that exception reaches the caller.
        Integer intToMatch = Integer.valueOf(Integer.parseInt(stringToMatch));

        // equals compares the boxed values, so "42" matches a hospitalID of 42. A null hospitalID
        // never matches because equals(null) is false.
        if (intToMatch.equals(hospitalID)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order defines the parcel layout and must stay in step with the Parcel
        // constructor.
        dest.writeString(number);
        dest.writeString(name);
        dest.writeString(qrCodeUrl);
        dest.writeByte((byte) (needsReview ? 1 : 0));
        dest.writeByte((byte) (newApron ? 1 : 0));
        // Enums go out as ordinals, with -1 for null, mirroring the reads in the constructor.
        dest.writeInt(protectionLevelFront == null ? -1 : protectionLevelFront.ordinal());
        dest.writeInt(protectionLevelBack == null ? -1 : protectionLevelBack.ordinal());
        dest.writeString(manufacturer);
        // Dates go out as epoch milliseconds via getTime, with -1 for null.
        dest.writeLong(lastTested != null ? lastTested.getTime() : -1);
        dest.writeInt(condition == null ? -1 : condition.ordinal());
        dest.writeLong(purchased != null ? purchased.getTime() : -1);
        dest.writeString(serialNumber);
        dest.writeInt(inspectionFrequency == null ? -1 : inspectionFrequency.ordinal());
        dest.writeInt(size == null ? -1 : size.ordinal());
        dest.writeString(length);
        dest.writeString(coreMaterials);
        dest.writeString(colour);
        dest.writeString(personalisation);
        dest.writeString(location);
        dest.writeLong(nextTestDate != null ? nextTestDate.getTime() : -1);
        dest.writeByte((byte) (editAllFields ? 1 : 0));
        dest.writeLong(lastCleaned != null ? lastCleaned.getTime() : -1);
        dest.writeString(meetsEURegs);
        // writeValue is used because hospitalID may be null, which writeInt cannot carry.
        dest.writeValue(hospitalID);
        dest.writeString(hospitalName);
        dest.writeByte((byte) (archived ? 1 : 0));
    }
}
