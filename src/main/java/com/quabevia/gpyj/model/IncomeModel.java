/*
 * A flat record of one income entry; every field, money and status included, is a string.
 */
package com.quabevia.gpyj.model;

public class IncomeModel {

    public String agentNickName;
    public String agentRoleName;
    public String createTime;
    public String desc;
    public String goodsName;
    public String incomeStatus;
    public String money;
    public String nickName;
    public String orderId;
    public String rebateLevel;
    public String status;

}
