/*
 * Holds a full order: buyer, shipping and payment text fields, a numeric status and the list of
 * goods it contains. Only the nested goods entry implements Parcelable, so single goods lines can
 * be written to a Parcel but the order as a whole cannot.
 */
package com.quabevia.gpyj.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailModel {

    /**
     * Every string field here starts as an empty string, so an instance built without those values
     * reads them as empty text, not null.
     */
    public String buyTime = "";
    public String customerAddress = "";
    public String customerName = "";
    public String customerPhone = "";
    public String orderId = "";
    public String orderShipping = "";
    public String postageCompany = "";
    public String postageNo = "";
    public String postagePrice = "";
    public String postageTime = "";
    public String totalSellPrice = "";
    public String stockBalancePayment = "";
    public String moneyPayable = "";
    public String remark = "";
    /**
     * OrderStatusMap.getNameByStatus turns this code into a label; for example, 2 gives 待收货, and
     * any value outside 0 to 7 gives an empty string.
     */
    public int ordersStatus;
    public List<OrdersGoodsInfoListEntity> ordersGoodsInfoList = new ArrayList<>();

    /**
     * The nested class is static, so an entry can be created and parcelled without an enclosing
     * OrderDetailModel.
     */
    public static class OrdersGoodsInfoListEntity implements Parcelable {

        public String createTime = "";
        public String createTimeStr = "";
        public String goodsId = "";
        public String goodsImg = "";
        public String goodsName = "";
        public String goodsNumber = "";
        public String goodsProId = "";
        public String goodsProName = "";
        public String goodsSellPrice = "";
        public String orderGoodsId = "";
        public String orderId = "";
        public int status;
        public String unitPrice = "";

        /**
         * Reads eleven strings, then the int status, then unitPrice, the same sequence
         * writeToParcel uses; a new field must be added at the same position on both sides.
         */
        protected OrdersGoodsInfoListEntity(Parcel in) {
            createTime = in.readString();
            createTimeStr = in.readString();
            goodsId = in.readString();
            goodsImg = in.readString();
            goodsName = in.readString();
            goodsNumber = in.readString();
            goodsProId = in.readString();
            goodsProName = in.readString();
            goodsSellPrice = in.readString();
            orderGoodsId = in.readString();
            orderId = in.readString();
            status = in.readInt();
            unitPrice = in.readString();
        }

        /**
         * Android uses CREATOR to rebuild an entry from a Parcel. It calls the protected
         * constructor, the class's only constructor.
         */
        public static final Creator<OrdersGoodsInfoListEntity> CREATOR = new Creator<OrdersGoodsInfoListEntity>() {
            @Override
            public OrdersGoodsInfoListEntity createFromParcel(Parcel in) {
                return new OrdersGoodsInfoListEntity(in);
            }

            @Override
            public OrdersGoodsInfoListEntity[] newArray(int size) {
                return new OrdersGoodsInfoListEntity[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(createTime);
            dest.writeString(createTimeStr);
            dest.writeString(goodsId);
            dest.writeString(goodsImg);
            dest.writeString(goodsName);
            dest.writeString(goodsNumber);
            dest.writeString(goodsProId);
            dest.writeString(goodsProName);
            dest.writeString(goodsSellPrice);
            dest.writeString(orderGoodsId);
            dest.writeString(orderId);
            dest.writeInt(status);
            dest.writeString(unitPrice);
        }
    }
}
