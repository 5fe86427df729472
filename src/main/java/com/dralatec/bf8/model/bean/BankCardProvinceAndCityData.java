/*
 * Holds a province name and code with a list of CityData, and is Serializable. Java serialization
 * of a non-null citys list succeeds only if its CityData elements are Serializable too.
 */
package com.dralatec.bf8.model.bean;

import java.io.Serializable;
import java.util.List;

public class BankCardProvinceAndCityData implements Serializable {


    private String provinceName;
    private String provinceCode;
    private List<CityData> citys;

    public String getProvinceName() {
        return provinceName;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public List<CityData> getCitys() {
        return citys;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    /**
     * Stores the list reference as given, so later changes to that list show through getCitys.
     */
    public void setCitys(List<CityData> citys) {
        this.citys = citys;
    }



}
