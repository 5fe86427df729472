/*
 * Holds a settleDt string and an integer playFee with plain accessors; playFee reads 0 until set.
 */
package com.dralatec.bf8.model.bean;

public class PlayCountMoneyEntity {

    private String settleDt;
    private int playFee;

    public String getSettleDt() {
        return settleDt;
    }

    public int getPlayFee() {
        return playFee;
    }

    public void setSettleDt(String settleDt) {
        this.settleDt = settleDt;
    }

    public void setPlayFee(int playFee) {
        this.playFee = playFee;
    }
}
