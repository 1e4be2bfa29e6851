/*
 * Holds team totals as strings and a list of members, each with names, income, phone, registration
 * time and avatar URL; the list starts out empty.
 */
package com.quabevia.gpyj.model;

import java.util.ArrayList;
import java.util.List;

public class MyTeamModel {

    public String buyPeopleNum;
    public String thisLevelIncome;
    public String thisLevelPeopleNum;
    public List<TeamInfoListEntity> teamInfoList = new ArrayList<>();

    public static class TeamInfoListEntity {

        public String nickName;
        public String parentName;
        public String income;
        public String phone;
        public String registerTime;
        public String headImgUrl;
    }
}
