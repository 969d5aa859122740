/*
 * Computes the average progress, skipping entries whose percent is not positive, and passes it to
 * an AVGProgressView, which animates to it.
 */
package com.up366.mobile.course.detail.countteacher.chart;

import com.up366.logic.course.logic.detail.count.UrlCountScoreOrderInfo;

import java.util.List;

public class ChartAVGProgressHelper {

    private final AVGProgressView chartPro;

    public ChartAVGProgressHelper(AVGProgressView chartPro) {
        this.chartPro = chartPro;
    }

    public void setDatas(List<UrlCountScoreOrderInfo> result){
        float percent = 0;
        int size = 0; // 完成数量
        for (int i = 0; i < result.size(); i++) {
            UrlCountScoreOrderInfo info = result.get(i);
            if(info.getPercent()>0){
                percent+=info.getPercent();
                size++;
            }
        }
        // For example, percents 0, 50 and 70 give 120/2 = 60. With no positive entries this is
        // 0f/0, which is NaN, and the int cast turns that into 0.
        chartPro.setProgress((int) (percent/size));
    }
}
