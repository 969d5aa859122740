// Stand-in for the MPAndroidChart renderer, written for this project: a highlighted value; the stand-in highlights nothing.
package com.github.mikephil.charting.highlight;

public class Highlight {
}
