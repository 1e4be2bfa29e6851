/*
 * Holds the data for one home screen: two text figures that start as empty strings, and a list of
 * banner entries, each with link, name, image, status, order and creation time.
 */
package com.quabevia.gpyj.model;

import java.util.ArrayList;
import java.util.List;

public class APPHomePage {

    public String todaySales = "";
    public String userIncome = "";
    public List<BannerListEntity> bannerList = new ArrayList<>();

    public static class BannerListEntity {

        public int autoId;
        public String bannerLink;
        public String bannerName;
        public String bannerImg;
        public int bannerStatus;
        public int bannerOrder;
        public long createTime;
    }
}
