package com.youth.picker.entity;

import java.util.HashMap;

/**
 * Data of a three-level picker: the first level's items, the second level's items keyed by the
 * first level's text, the third level's keyed by the first and second levels' texts joined, plus
 * the picked texts.
 */
public class PickerData {
    public static final int LEVELS = 3;

    private String[] firstDatas;
    private HashMap<String, String[]> secondDatas;
    private HashMap<String, String[]> thirdDatas;
    private int height;
    private final String[] selectTexts = new String[LEVELS];

    public void setFirstDatas(String[] firstDatas) {
        this.firstDatas = firstDatas;
    }

    public void setSecondDatas(HashMap<String, String[]> secondDatas) {
        this.secondDatas = secondDatas;
    }

    public void setThirdDatas(HashMap<String, String[]> thirdDatas) {
        this.thirdDatas = thirdDatas;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public void setInitSelectText(String first, String second, String third) {
        selectTexts[0] = first;
        selectTexts[1] = second;
        selectTexts[2] = third;
    }

    /** Items of a level, given the texts picked above it; null when there are none. */
    public String[] getDatas(int level) {
        switch (level) {
            case 0:
                return firstDatas;
            case 1:
                return secondDatas == null || selectTexts[0] == null ? null : secondDatas.get(selectTexts[0]);
            case 2:
                return thirdDatas == null || selectTexts[1] == null ? null : thirdDatas.get(selectTexts[0] + selectTexts[1]);
            default:
                return null;
        }
    }

    public String getText(int level) {
        return selectTexts[level];
    }

    /** Stores the text picked at a level; a changed text clears the levels below it. */
    public void select(int level, String text) {
        if (text.equals(selectTexts[level])) {
            return;
        }
        selectTexts[level] = text;
        for (int i = level + 1; i < LEVELS; i++) {
            selectTexts[i] = null;
        }
    }

    public String getSelectText() {
        StringBuilder sb = new StringBuilder();
        for (String text : selectTexts) {
            if (text != null) {
                sb.append(text);
            }
        }
        return sb.toString();
    }

    public String getFirstText() {
        return selectTexts[0];
    }

    public String getSecondText() {
        return selectTexts[1];
    }

    public String getThirdText() {
        return selectTexts[2];
    }
}
