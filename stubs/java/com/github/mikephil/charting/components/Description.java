// Stand-in for the MPAndroidChart renderer, written for this project: the chart caption; this project only switches it off, so the stand-in draws none.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
