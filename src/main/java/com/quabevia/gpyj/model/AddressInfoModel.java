/*
 * Carries one address as eight string fields and can be handed between Android components as a
 * Parcelable. writeToParcel writes the fields, and CREATOR rebuilds an instance through the Parcel
 * constructor, which reads them back in the same order.
 */
package com.quabevia.gpyj.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AddressInfoModel implements Parcelable {

    public String addressCity = "";
    public String addressCounty = "";
    public String addressProvince = "";
    public String addressId = "";
    public String customerAddress = "";
    /**
     * Starts as "0" rather than empty, so a fresh instance already has a value here.
     */
    public String ifDefault = "0";
    public String phone = "";
    public String userName = "";

    public AddressInfoModel() {
    }

    /**
     * Reads the strings in exactly the order writeToParcel writes them; reordering either side
     * shifts every later field.
     */
    protected AddressInfoModel(Parcel in) {
        addressCity = in.readString();
        addressCounty = in.readString();
        addressProvince = in.readString();
        addressId = in.readString();
        customerAddress = in.readString();
        ifDefault = in.readString();
        phone = in.readString();
        userName = in.readString();
    }

    public static final Creator<AddressInfoModel> CREATOR = new Creator<AddressInfoModel>() {
        @Override
        public AddressInfoModel createFromParcel(Parcel in) {
            return new AddressInfoModel(in);
        }

        @Override
        public AddressInfoModel[] newArray(int size) {
            return new AddressInfoModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(addressCity);
        dest.writeString(addressCounty);
        dest.writeString(addressProvince);
        dest.writeString(addressId);
        dest.writeString(customerAddress);
        dest.writeString(ifDefault);
        dest.writeString(phone);
        dest.writeString(userName);
    }
}
