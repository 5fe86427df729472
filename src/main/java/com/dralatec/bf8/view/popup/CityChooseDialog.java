/*
 * Builds a bottom-docked, full-width dialog with two wheels fed from the province list. The
 * province wheel's changing listener calls showCities, which gives the city wheel a fresh adapter
 * for that province's cities. Sure reads both current positions back into mData, and either button
 * closes the dialog.
 */
package com.dralatec.bf8.view.popup;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dralatec.bf8.R;
import com.dralatec.bf8.adapter.StringWheelAdapter;
import com.dralatec.bf8.model.bean.BankCardProvinceAndCityData;
import com.dralatec.bf8.model.bean.CityData;
import com.dralatec.bf8.view.WeelView.OnWheelChangedListener;
import com.dralatec.bf8.view.WeelView.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * Province and city picker for a bank card: two wheels, the city wheel following the province.
 * Sure reports the names and "provinceCode,cityCode" to the callback.
 */
public class CityChooseDialog extends Dialog implements View.OnClickListener {

    public interface CityChooseCallback {
        void onCityChoose(String province, String city, String zipCode);
    }

    private final List<BankCardProvinceAndCityData> mData;
    private CityChooseCallback mCallback;
    private WheelView mProvinceWv;
    private WheelView mCityWv;

    public CityChooseDialog(Context context, boolean cancelable, OnCancelListener cancelListener,
                            List<BankCardProvinceAndCityData> data) {
        super(context, cancelable, cancelListener);
        // A null list becomes an empty one, so the wheels show nothing and Sure skips the
        // callback.
        mData = data != null ? data : new ArrayList<BankCardProvinceAndCityData>();
    }

    public void setCallback(CityChooseCallback callback) {
        mCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before setContentView, which is why it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_city_choose);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        mProvinceWv = (WheelView) findViewById(R.id.wv_province);
        mCityWv = (WheelView) findViewById(R.id.wv_city);
        findViewById(R.id.tv_city_cancel).setOnClickListener(this);
        findViewById(R.id.tv_city_sure).setOnClickListener(this);
        mProvinceWv.setViewAdapter(new StringWheelAdapter(getContext(), provinceNames(), 0, 18, 14));
        mProvinceWv.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                showCities(newValue);
            }
        });
        // The listener fires only on a change, so the first province's cities are loaded here by
        // hand.
        showCities(0);
    }

    private ArrayList<String> provinceNames() {
        ArrayList<String> names = new ArrayList<String>();
        for (BankCardProvinceAndCityData p : mData) names.add(p.getProvinceName());
        return names;
    }

    private List<CityData> cities(int province) {
        // Out-of-range positions and provinces without a city list give an empty list rather than
        // null, so callers can loop over it and check isEmpty.
        if (province < 0 || province >= mData.size() || mData.get(province).getCitys() == null) {
            return new ArrayList<CityData>();
        }
        return mData.get(province).getCitys();
    }

    private void showCities(int province) {
        ArrayList<String> names = new ArrayList<String>();
        for (CityData c : cities(province)) names.add(c.getCityName());
        mCityWv.setViewAdapter(new StringWheelAdapter(getContext(), names, 0, 18, 14));
        // A new adapter keeps the wheel's old position, so this moves it back to the first city;
        // on an empty list setCurrentItem returns without changing anything.
        mCityWv.setCurrentItem(0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_city_sure && mCallback != null && !mData.isEmpty()) {
            int p = mProvinceWv.getCurrentItem();
            BankCardProvinceAndCityData province = mData.get(p);
            List<CityData> cities = cities(p);
            // Math.min keeps a position left over from a longer list within range; a province
            // without cities gives null.
            CityData city = cities.isEmpty() ? null : cities.get(Math.min(mCityWv.getCurrentItem(), cities.size() - 1));
            mCallback.onCityChoose(province.getProvinceName(), city == null ? "" : city.getCityName(),
                    province.getProvinceCode() + "," + (city == null ? "" : city.getCityCode()));
        }
        // Runs for both buttons, so Cancel just closes the dialog and Sure closes it after
        // reporting.
        dismiss();
    }
}
