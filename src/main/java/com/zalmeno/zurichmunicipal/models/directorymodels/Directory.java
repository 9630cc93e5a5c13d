/*
 * Holds one local authority's contact and referral details as plain strings and can be passed
 * between screens as a Parcelable. writeToParcel and the Parcel constructor handle the twelve
 * fields in the same order, and CREATOR uses that constructor to rebuild an instance.
 */
package com.zalmeno.zurichmunicipal.models.directorymodels;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One local authority of the directory file. Gson fills the fields by their names, which are the
 * JSON keys; any of them may be absent and then reads null.
 */
public class Directory implements Parcelable {

    private String localAuthority;
    private String phone;
    private String email;
    private String address;
    private String procedures;
    private String phoneOutDuty;
    private String mashPhone;
    private String thresholdOfNeed;
    private String website;
    private String postcode;
    private String howToReferChild;
    private String safeguardingChildren;

    /**
     * Leaves every field null; Gson can build an instance through this constructor and then set
     * the fields.
     */
    public Directory() {
    }

    // Reads the fields in the order writeToParcel writes them.
    protected Directory(Parcel in) {
        localAuthority = in.readString();
        phone = in.readString();
        email = in.readString();
        address = in.readString();
        procedures = in.readString();
        phoneOutDuty = in.readString();
        mashPhone = in.readString();
        thresholdOfNeed = in.readString();
        website = in.readString();
        postcode = in.readString();
        howToReferChild = in.readString();
        safeguardingChildren = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new field must be written here and read in the constructor at the same position,
        // because a parcel is read by position: a mismatch would shift every later field by one.
        // writeString accepts null and readString returns it, so absent JSON keys come back as
        // null after the round trip.
        dest.writeString(localAuthority);
        dest.writeString(phone);
        dest.writeString(email);
        dest.writeString(address);
        dest.writeString(procedures);
        dest.writeString(phoneOutDuty);
        dest.writeString(mashPhone);
        dest.writeString(thresholdOfNeed);
        dest.writeString(website);
        dest.writeString(postcode);
        dest.writeString(howToReferChild);
        dest.writeString(safeguardingChildren);
    }

    @Override
    public int describeContents() {
        // 0 says the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild Directory objects from a parcel;
     * newArray makes arrays of them.
     */
    public static final Creator<Directory> CREATOR = new Creator<Directory>() {
        @Override
        public Directory createFromParcel(Parcel in) {
            return new Directory(in);
        }

        @Override
        public Directory[] newArray(int size) {
            return new Directory[size];
        }
    };

    /**
     * The getters return the fields as stored, with no default put in place of null.
     */
    public String getLocalAuthority() {
        return localAuthority;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress() {
        return address;
    }

    public String getProcedures() {
        return procedures;
    }

    public String getPhoneOutDuty() {
        return phoneOutDuty;
    }

    public String getMashPhone() {
        return mashPhone;
    }

    public String getThresholdOfNeed() {
        return thresholdOfNeed;
    }

    public String getWebsite() {
        return website;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getHowToReferChild() {
        return howToReferChild;
    }

    public String getSafeguardingChildren() {
        return safeguardingChildren;
    }
}
