package com.quabevia.gpyj.model;

public class UserInfoModel {

    /**
     * nickName	String	昵称
     * role	Int	用户权限(1普通用户,2初级代理,3中级代理,4高级代理)
     * registerTime	String	注册时间(yyyy-MM-dd HH:mm:ss)
     * phone	String	手机号码
     * realName	String	真实姓名
     * headImgUrl	String	用户头像
     * attention	String	描述
     * domainId	String	用户领域id
     * parent	String	父成员id
     * userRebate	String	用户折扣
     * remark	String	描述
     * deviceType	String	设备类型
     * osVersion	String	设备系统版本
     * appLogin	String	APP登陆标记
     * appVersion	String	APP版本
     * wxLogin	String	微信登陆标记
     * openId	String	用户openID
     * unionId	String	用户unionID
     * registerSource	String	注册来源
     */

    public String nickName;
    /**
     * Per the table above, 1 is a normal user and 2, 3 and 4 are the junior, mid-level and senior
     * agent levels.
     */
    public int role;
    /**
     * Format is yyyy-MM-dd HH:mm:ss, kept as a string.
     */
    public String registerTime;
    public String phone;
    public String realName;
    public String headImgUrl;
    public String attention;
    public String domainId;
    public String parent;
    public String userRebate;
    public String remark;
    public String deviceType;
    public String osVersion;
    public String appLogin;
    public String appVersion;
    public String wxLogin;
    public String openId;
    public String unionId;
    public String registerSource;

    /**
     * These balances are not listed in the table above and are strings, like userRebate.
     */
    public String stockBalance;
    public String incomeBalance;
}
