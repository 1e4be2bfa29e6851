/*
 * A flat user summary: an int role plus name, avatar, balances, order counts and phone stored as
 * strings.
 */
package com.quabevia.gpyj.model;

public class UserCenterInfoModel {

    public String nickName;
    public int role;
    public String headImgUrl;
    public String stockBalance;
    public String incomeBalance;
    public String did;
    public String allOrderNum;
    public String waitDeliveryOrderNum;
    public String waitReceiveOrderNum;
    public String troubleOrderNum;
    public String phone;
    public String roleName;
}
