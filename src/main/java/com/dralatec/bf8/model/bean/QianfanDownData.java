/*
 * Serializable holder of an upgrade reply: an int upgrade flag, a latest-version string, an update
 * url and an int partner value. The class interprets none of them; ints read 0 and strings null
 * until set.
 */
package com.dralatec.bf8.model.bean;

import java.io.Serializable;

public class QianfanDownData implements Serializable {

    private int upgrade;
    private String latestver;
    private String updateurl;
    private int partner;

    public int getUpgrade() {
        return upgrade;
    }

    public String getLatestver() {
        return latestver;
    }

    public String getUpdateurl() {
        return updateurl;
    }

    public int getPartner() {
        return partner;
    }

    public void setUpgrade(int upgrade) {
        this.upgrade = upgrade;
    }

    public void setLatestver(String latestver) {
        this.latestver = latestver;
    }

    public void setUpdateurl(String updateurl) {
        this.updateurl = updateurl;
    }

    public void setPartner(int partner) {
        this.partner = partner;
    }

}
