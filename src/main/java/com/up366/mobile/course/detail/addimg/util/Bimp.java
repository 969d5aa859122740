/*
 * Holds the picture selection shared by the reply screen, the grid and the gallery; TOTAL_IMG caps
 * when the grid offers an add cell.
 */
package com.up366.mobile.course.detail.addimg.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前发布界面选中的图片，界面之间共用
 */
public class Bimp {
    public static int TOTAL_IMG = 9;
    public static List<ImageItem> tempSelectBitmap = new ArrayList<>();
}
