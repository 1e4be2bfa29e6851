/*
 * Holds a numeric type, four text values and a string list, and implements Parcelable. Its only
 * constructor takes a Parcel, so instances come from CREATOR rather than from new with no
 * arguments.
 */
package com.quabevia.gpyj.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AgentUpdateModel implements Parcelable {

    public int type = 0;
    public String img = "";
    public String desc = "";
    public String money = "";
    public String agreement = "";
    public List<String> rightList = new ArrayList<>();

    /**
     * Reads one int, four strings and then the list, the same sequence writeToParcel uses; any
     * mismatch would put values into the wrong fields.
     */
    protected AgentUpdateModel(Parcel in) {
        type = in.readInt();
        img = in.readString();
        desc = in.readString();
        money = in.readString();
        agreement = in.readString();
        // createStringArrayList rebuilds the list that writeStringList wrote, replacing the empty
        // list set at declaration.
        rightList = in.createStringArrayList();
    }

    public static final Creator<AgentUpdateModel> CREATOR = new Creator<AgentUpdateModel>() {
        @Override
        public AgentUpdateModel createFromParcel(Parcel in) {
            return new AgentUpdateModel(in);
        }

        @Override
        public AgentUpdateModel[] newArray(int size) {
            return new AgentUpdateModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(img);
        dest.writeString(desc);
        dest.writeString(money);
        dest.writeString(agreement);
        dest.writeStringList(rightList);
    }
}
