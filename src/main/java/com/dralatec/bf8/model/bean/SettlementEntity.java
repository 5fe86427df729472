/*
 * Holds two totals, maxFee and maxPlayCounts, as longs, which can exceed int's 2,147,483,647
 * limit.
 */
package com.dralatec.bf8.model.bean;

public class SettlementEntity {

    private long maxFee;
    private long maxPlayCounts;

    public long getMaxFee() {
        return maxFee;
    }

    public long getMaxPlayCounts() {
        return maxPlayCounts;
    }

    public void setMaxFee(long maxFee) {
        this.maxFee = maxFee;
    }

    public void setMaxPlayCounts(long maxPlayCounts) {
        this.maxPlayCounts = maxPlayCounts;
    }
}
