/*
 * One row of withdrawal history: a settlement period given by start and end time strings, the
 * settled amount and an int payment status. Each field has a plain getter and setter, and toString
 * lists all four.
 */
package com.dralatec.bf8.model.bean;

public class WithdrawHistoryEntity {
    //起始时间
    private String startTime;
    //终止时间
    private String endTime;
    //结算金额
    private double settlementAmount;
    //打款状态
    private int settlement_status;

    public String getStartTime() {
        return startTime;
    }

    /**
     * Stored as the text given; nothing parses the times or checks that the start comes before the
     * end.
     */
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public double getSettlementAmount() {
        return settlementAmount;
    }

    /**
     * A double, so adding up many rows can pick up binary rounding, e.g. 0.1 + 0.2 gives
     * 0.30000000000000004.
     */
    public void setSettlementAmount(double settlementAmount) {
        this.settlementAmount = settlementAmount;
    }

    /**
     * The class gives no meaning to the status codes; it keeps whatever int was set, defaulting to
     * 0.
     */
    public int getSettlement_status() {
        return settlement_status;
    }

    public void setSettlement_status(int settlement_status) {
        this.settlement_status = settlement_status;
    }

    @Override
    public String toString() {
        return "WithdrawHistoryEntity{" +
                "startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", settlementAmount=" + settlementAmount +
                ", settlement_status=" + settlement_status +
                '}';
    }
}
