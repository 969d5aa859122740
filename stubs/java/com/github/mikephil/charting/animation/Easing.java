// Stand-in for the MPAndroidChart renderer, written for this project: easing names; the stand-in draws without animation.
package com.github.mikephil.charting.animation;

public class Easing {
    public enum EasingOption { EaseInOutQuad }
}
