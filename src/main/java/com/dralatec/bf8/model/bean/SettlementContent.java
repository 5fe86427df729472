/*
 * One settlement display item: an int pic, a count kept as text and a tip string.
 */
package com.dralatec.bf8.model.bean;

public class SettlementContent {

    private int pic;
    /**
     * A String rather than a number, so any formatting of the count is done before setCount is
     * called.
     */
    private String count;
    private String tip;

    public String getCount() {
        return count;
    }

    public int getPic() {
        return pic;
    }

    public String getTip() {
        return tip;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setPic(int pic) {
        this.pic = pic;
    }

    public void setTip(String tip) {

        this.tip = tip;
    }
}
