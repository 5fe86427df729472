/*
 * Read-only row for one video's level fee in a month, keyed by vid, with title, level and
 * sub-level, the time in epoch milliseconds and the fee as a double.
 */
package com.dralatec.bf8.model.bean;

/**
 * A level fee row of a month; levelTime is epoch ms.
 */
public class ProfitLevelEntity {

    private long vid;
    private String title;
    private int level;
    private int subLevel;
    private long levelTime;
    /**
     * Underscored as the field name stands; its getter keeps the same underscore, getLevel_fee.
     */
    private double level_fee;

    public long getVid() {
        return vid;
    }

    public String getTitle() {
        return title;
    }

    public int getLevel() {
        return level;
    }

    public int getSubLevel() {
        return subLevel;
    }

    public long getLevelTime() {
        return levelTime;
    }

    public double getLevel_fee() {
        return level_fee;
    }
}
