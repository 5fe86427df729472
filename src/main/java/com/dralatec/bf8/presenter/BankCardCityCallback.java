/*
 * Receives the province and city list that BankCardPresenter loads, or a failure signal with no
 * detail.
 */
package com.dralatec.bf8.presenter;

import com.dralatec.bf8.model.bean.BankCardProvinceAndCityData;

import java.util.List;

public interface BankCardCityCallback {
    void getBankCardProAndCitySuccess(List<BankCardProvinceAndCityData> data);
    void getBankCardProAndCityFail();
}
