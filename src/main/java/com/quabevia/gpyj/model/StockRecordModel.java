/*
 * A flat stock-balance record; goodsName starts empty, while the other string fields start as
 * null.
 */
package com.quabevia.gpyj.model;

public class StockRecordModel {
    public String goodsName = "";

    public String createTime;
    public String money;
    public String moneyType;
    public String nickName;
    public String orderId;
    public String stockBalance;
    public String stockDesc;
    public String stockOrderId;
}
