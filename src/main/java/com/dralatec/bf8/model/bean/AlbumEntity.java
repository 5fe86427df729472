/*
 * Holds a title, four integer counters, a haveMore flag and a list of entries kept as a Gson
 * JsonArray, each with a plain getter and setter. Unset counters read 0 and haveMore reads false.
 */
package com.dralatec.bf8.model.bean;

import com.google.gson.JsonArray;

public class AlbumEntity {

    private String page_title;
    private int size;
    private int count;
    private int sum;
    private int pg;
    private boolean haveMore;
    /**
     * Entries stay as raw JSON; callers convert each element themselves.
     */
    private JsonArray list;

    public String getPage_title() {
        return page_title;
    }

    public void setPage_title(String page_title) {
        this.page_title = page_title;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getSum() {
        return sum;
    }

    public void setSum(int sum) {
        this.sum = sum;
    }

    public int getPg() {
        return pg;
    }

    public void setPg(int pg) {
        this.pg = pg;
    }

    public boolean isHaveMore() {
        return haveMore;
    }

    public void setHaveMore(boolean haveMore) {
        this.haveMore = haveMore;
    }

    public JsonArray getList() {
        return list;
    }

    public void setList(JsonArray list) {
        this.list = list;
    }

    /**
     * Prints every field; the list goes through JsonArray.toString, which writes the whole array
     * as JSON, so the output grows with the number of entries.
     */
    @Override
    public String toString() {
        return "AlbumEntity{" +
                "page_title='" + page_title + '\'' +
                ", size=" + size +
                ", count=" + count +
                ", sum=" + sum +
                ", pg=" + pg +
                ", haveMore=" + haveMore +
                ", list=" + list +
                '}';
    }


}
