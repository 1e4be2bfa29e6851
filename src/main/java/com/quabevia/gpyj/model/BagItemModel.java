/*
 * Holds one cart line (ids, name, image, price text, quantity, check flag and specs) and
 * implements Parcelable, writing it with writeToParcel and rebuilding it with CREATOR.
 */
package com.quabevia.gpyj.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BagItemModel implements Parcelable {

    public String cartItemId;
    public String goodsId;
    public String goodsName;
    public String goodsImg;
    public String goodsPrice;
    /**
     * Defaults to 1, so a newly built item has a quantity of one until a count is set; the Parcel
     * constructor overwrites it with the stored value.
     */
    public int buyNumber = 1;
    public int ifCheck;
    public String goodsSpecs;

    public BagItemModel() {
    }

    /**
     * Reads five strings, two ints and then one string, matching writeToParcel exactly.
     */
    protected BagItemModel(Parcel in) {
        cartItemId = in.readString();
        goodsId = in.readString();
        goodsName = in.readString();
        goodsImg = in.readString();
        goodsPrice = in.readString();
        buyNumber = in.readInt();
        ifCheck = in.readInt();
        goodsSpecs = in.readString();
    }

    public static final Creator<BagItemModel> CREATOR = new Creator<BagItemModel>() {
        @Override
        public BagItemModel createFromParcel(Parcel in) {
            return new BagItemModel(in);
        }

        @Override
        public BagItemModel[] newArray(int size) {
            return new BagItemModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cartItemId);
        dest.writeString(goodsId);
        dest.writeString(goodsName);
        dest.writeString(goodsImg);
        dest.writeString(goodsPrice);
        dest.writeInt(buyNumber);
        dest.writeInt(ifCheck);
        dest.writeString(goodsSpecs);
    }
}
