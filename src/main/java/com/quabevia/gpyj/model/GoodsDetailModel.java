/*
 * Holds one product's details: text fields, a buyer count, a list of image URLs for the swiper,
 * and detail images whose size, order and URL are each kept as strings.
 */
package com.quabevia.gpyj.model;

import java.util.ArrayList;
import java.util.List;

public class GoodsDetailModel {

    public String goodsId;
    public String goodsName;
    public String goodsSellPrice;
    public String goodsShareDesc;
    public String goodsTag;
    public String goodsSpecs;
    public int peopleBuyNumber;
    public List<String> swiperImgs = new ArrayList<>();
    public List<DetailImgs> detailImgs = new ArrayList<>();

    public static class DetailImgs {

        public String height;
        public String imgOrder;
        public String width;
        public String imgUrl;
    }
}
