/*
 * Turns x-axis positions into labels by using each value as an index into the records last given
 * to setDatas, and shows that record's name without its first five characters.
 */
package com.up366.mobile.course.detail.countteacher.chart;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.up366.logic.course.logic.detail.book.urlmodel.UrlBookTimeDetail;

import java.util.List;

public class DateAxisValueFormatter implements IAxisValueFormatter {

    private List<UrlBookTimeDetail> datas;

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        int date = (int) value;
        // Out-of-range positions get an empty label, so with 7 records the values -1 and 7 both
        // give "".
        if (date < 0 || date >= datas.size()) return "";
        return datas.get(date).getName().substring(5);
    }

    public void setDatas(List<UrlBookTimeDetail> datas) {
        this.datas = datas;
    }
}
