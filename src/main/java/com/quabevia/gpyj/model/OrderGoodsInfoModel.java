/*
 * Sums up one order: buyer, income and totals as strings, an int status, and goods lines whose ids
 * and counts are ints.
 */
package com.quabevia.gpyj.model;

import java.util.List;

public class OrderGoodsInfoModel {

    public String buyTime;
    public String goodsNumbers;
    public String headImgUrl;
    public String incomeMoney;
    public String incomeStatus;
    public String nickName;
    public String orderId;
    public int ordersStatus;
    public String phone;
    public String totalSellPrice;
    /**
     * Unlike the lists in the other models, this one has no initializer, so it stays null until it
     * is assigned.
     */
    public List<OrdersGoodsInfoListEntity> ordersGoodsInfoList;

    public static class OrdersGoodsInfoListEntity {

        public int autoId;
        public int goodsId;
        public String goodsImg;
        public String goodsName;
        public int goodsNumber;
        public String goodsProId;
        public String goodsProName;
        public String goodsSellPrice;
        public String orderId;
        public int status;
        public String unitPrice;
    }
}
