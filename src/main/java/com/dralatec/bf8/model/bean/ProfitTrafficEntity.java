/*
 * Read-only row for one video's traffic fee in a month; it has the same fields as the level fee
 * row except that the fee is traffic_fee.
 */
package com.dralatec.bf8.model.bean;

/**
 * A traffic fee row of a month; levelTime is epoch ms.
 */
public class ProfitTrafficEntity {

    private long vid;
    private String title;
    private int level;
    private int subLevel;
    private long levelTime;
    /**
     * Underscored as the field name stands; its getter keeps the same underscore, getTraffic_fee.
     */
    private double traffic_fee;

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

    public double getTraffic_fee() {
        return traffic_fee;
    }
}
