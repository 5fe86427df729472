/*
 * Fills a three-wheel year, month and day picker and keeps the day wheel's range matched to the
 * chosen month and year. setPicker loads the year range, months 1 to 12 and the right day count,
 * and preselects today's date. It then adds listeners so that turning the year or month wheel
 * rebuilds the day adapter and clamps the selected day. Any month in neither list is February,
 * which gets 29 or 28 days by the Gregorian leap-year rule.
 */
package com.dralatec.bf8.view.popup;

import android.content.Context;
import android.view.View;

import com.dralatec.bf8.R;
import com.prirotor.picker.NumericWheelAdapter;
import com.prirotor.picker.OnWheelChangedListener2;
import com.prirotor.picker.WheelView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class DateOptionsAdapter extends OptionsAdapter {
    /**
     * These are static, so the three-argument constructor changes the range for every instance.
     * By default the range ends at the current year, which the picker preselects.
     */
    private static int START_YEAR = 1950, END_YEAR = Calendar.getInstance().get(Calendar.YEAR);

    /**
     * Month numbers with 31 days and with 30 days, stored as strings, so lookups convert the month
     * with String.valueOf.
     */
    private static List<String> LIST_BIG = null;
    private static List<String> LIST_LITTLE = null;
    static {
        String BIG[] = new String[]{"1", "3", "5", "7", "8", "10", "12"};
        String LITTLE[] = new String[]{"4", "6", "9", "11"};
        LIST_BIG = Arrays.asList(BIG);
        LIST_LITTLE = Arrays.asList(LITTLE);
    }

    public DateOptionsAdapter(Context context) {
        super(context);
    }

    /**
     * Writes the shared static range, so it also affects every other instance.
     */
    public DateOptionsAdapter(Context context, final int startYear, final int endYear) {
        super(context);
        START_YEAR = startYear;
        END_YEAR = endYear;
    }

    /**
     * Example: index 3 with START_YEAR 1950 gives "1953".
     */
    @Override
    public String getOption1Data(int index) {
        return  START_YEAR + index + "";
    }

    @Override
    public String getOption2Data(int index) {
        return (index + 1) + "";
    }

    @Override
    public String getOption3Data(int index) {
        return (index + 1) + "";
    }

    @Override
    public void setLabels() {
        mOption1.setLabel(mContext.getString(R.string.year));
        mOption2.setLabel(mContext.getString(R.string.month));
        mOption3.setLabel(mContext.getString(R.string.day));
    }

    /**
     * setOptionsView must have been called first, because every wheel field is dereferenced here.
     */
    @Override
    public void setPicker() {
        mOption1.setVisibility(View.VISIBLE);
        mOption2.setVisibility(View.VISIBLE);
        mOption3.setVisibility(View.VISIBLE);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so it is the month wheel's index directly, and month + 1
        // is the number looked up in the lists. Example: March gives 2, shown as "3", which is in
        // LIST_BIG, so 31 days.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);

        mOption1.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
        mOption1.setCurrentItem(year - START_YEAR);

        mOption2.setAdapter(new NumericWheelAdapter(1, 12));
        mOption2.setCurrentItem(month);

        if(LIST_BIG.contains(String.valueOf(month + 1))){
            mOption3.setAdapter(new NumericWheelAdapter(1, 31));
        }else if(LIST_LITTLE.contains(String.valueOf(month + 1))){
            mOption3.setAdapter(new NumericWheelAdapter(1, 30));
        }else{
            // Example: 2000 and 2024 are leap years and 1900 is not.
            if((year % 4 == 0 && year % 100 != 0) || year % 400 == 0){
                mOption3.setAdapter(new NumericWheelAdapter(1, 29));
            }else{
                mOption3.setAdapter(new NumericWheelAdapter(1, 28));
            }
        }
        // Day numbers start at 1 and wheel indexes at 0.
        mOption3.setCurrentItem(day - 1);

        setChangeListener();
    }

    private void setChangeListener(){
        OnWheelChangedListener2 yearListener = new OnWheelChangedListener2() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // index ends up as the new day count for the chosen month and year.
                int index = 31;
                int year = START_YEAR + newValue;
                if (LIST_BIG.contains(String.valueOf(mOption2.getCurrentItem() + 1))) {
                    mOption3.setAdapter(new NumericWheelAdapter(1, 31));
                    index = 31;
                } else if (LIST_LITTLE.contains(String.valueOf(mOption2.getCurrentItem() + 1))) {
                    mOption3.setAdapter(new NumericWheelAdapter(1, 30));
                    index = 30;
                } else{
                    if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
                        mOption3.setAdapter(new NumericWheelAdapter(1, 29));
                        index = 29;
                    } else {
                        mOption3.setAdapter(new NumericWheelAdapter(1, 28));
                        index = 28;
                    }
                }
                // Clamps the day to the new last day. Example: day 31 is index 30. Switching to
                // April gives 30 days, so the index moves to 29, which is day 30.
                if (mOption3.getCurrentItem() > index - 1) {
                    mOption3.setCurrentItem(index - 1);
                }
            }
        };

        OnWheelChangedListener2 monthListener = new OnWheelChangedListener2() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int index = 31;
                int month = newValue + 1;

                if (LIST_BIG.contains(String.valueOf(month))) {
                    mOption3.setAdapter(new NumericWheelAdapter(1, 31));
                    index = 31;
                } else if (LIST_LITTLE.contains(String.valueOf(month))) {
                    mOption3.setAdapter(new NumericWheelAdapter(1, 30));
                    index = 30;
                } else {
                    // The same leap-year test, negated: a non-leap year gets 28 days.
                    if (((mOption1.getCurrentItem() + START_YEAR) % 4 != 0 || (mOption1.getCurrentItem() + START_YEAR) % 100 == 0)
                            && (mOption1.getCurrentItem() + START_YEAR) % 400 != 0) {
                        mOption3.setAdapter(new NumericWheelAdapter(1, 28));
                        index = 28;
                    } else {
                        mOption3.setAdapter(new NumericWheelAdapter(1, 29));
                        index = 29;
                    }
                }
                if (mOption3.getCurrentItem() > index - 1) {
                    mOption3.setCurrentItem(index - 1);
                }
            }
        };

        // Only the year and month wheels get listeners, since only they change the day count.
        mOption1.addChangingListener(yearListener);
        mOption2.addChangingListener(monthListener);
    }
}
