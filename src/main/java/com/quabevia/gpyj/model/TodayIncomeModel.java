/*
 * Holds an income figure, its period and a list of sale entries, each with buyer name, goods,
 * money, status and time kept as text.
 */
package com.quabevia.gpyj.model;

import java.util.ArrayList;
import java.util.List;

public class TodayIncomeModel {

    public String userIncome;
    public String userIncomePeriod;
    public List<SaleInfoListEntity> saleInfoList = new ArrayList<>();

    public static class SaleInfoListEntity {

        public String nikeNme;
        public String goodsName;
        public String money;
        public String status;
        public String timeStr;
    }
}
