/*
 * Serializable so a whole card can go into an Intent extra; its fields are only read after
 * parsing, never set.
 */
package com.dralatec.bf8.model.bean;

import java.io.Serializable;

/**
 * A bank card of the user; passed between screens as a Serializable extra.
 */
public class CardEntity implements Serializable {

    private int id;
    private String bankName;
    private String bankAccount;
    private String branchName;
    private String province;
    private String city;

    public int getId() {
        return id;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankAccount() {
        return bankAccount;
    }

    public String getBranchName() {
        return branchName;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }
}
