/*
 * Draws a vertical column of 27 index characters and turns touches into selections. Each character
 * takes an equal slice of the view's height. A down or move touch highlights the character under
 * the finger and passes it to every listener's onTouchDown. Lifting or cancelling passes the
 * character under the finger to onTouchUp. updateSelectChar is the only place that changes the
 * highlight, and it also triggers the redraw.
 */
package com.up366.logic.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A vertical index of "#" and A-Z. Touching it reports the letter under the finger; the letter
 * set with updateSelectChar is drawn highlighted.
 */
public class QuickAlphabeticBar extends View {

    public interface OnQuickListener {
        void onTouchDown(char selectChar);

        void onTouchUp(char selectChar);
    }

    /**
     * The string's order is the top-to-bottom order on screen, and both onDraw and onTouchEvent
     * index into it, so the bar always has 27 equal rows.
     */
    private static final String LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /**
     * A copy-on-write list lets a listener add or remove listeners while a touch loop is
     * iterating, without a ConcurrentModificationException.
     */
    private final List<OnQuickListener> listeners = new CopyOnWriteArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private char selectChar = '#';

    public QuickAlphabeticBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void addListener(OnQuickListener listener) {
        listeners.add(listener);
    }

    public void removeListener(OnQuickListener listener) {
        listeners.remove(listener);
    }

    public void updateSelectChar(char c) {
        selectChar = c;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each row is height/27 tall and the text is 80% of a row. The baseline at cell*(i+0.8)
        // sets each letter near the bottom of its row, e.g. height 540 gives 20px rows and 'A'
        // (row 1) has its baseline at 36.
        float cell = getHeight() / (float) LETTERS.length();
        paint.setTextSize(cell * 0.8f);
        for (int i = 0; i < LETTERS.length(); i++) {
            char c = LETTERS.charAt(i);
            paint.setColor(c == selectChar ? Color.RED : Color.DKGRAY);
            canvas.drawText(String.valueOf(c), getWidth() / 2f, cell * (i + 0.8f), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Maps y to a row, e.g. y 100 on a 540-high bar gives 100/540*27 = 5, which is 'E'. The
        // clamp below keeps touches above or below the bar on '#' or 'Z'.
        int i = (int) (event.getY() / getHeight() * LETTERS.length());
        char c = LETTERS.charAt(Math.max(0, Math.min(i, LETTERS.length() - 1)));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                updateSelectChar(c);
                for (OnQuickListener l : listeners) {
                    l.onTouchDown(c);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                for (OnQuickListener l : listeners) {
                    l.onTouchUp(c);
                }
                break;
        }
        // Returning true for every event keeps the gesture on this view, so the later move and up
        // events arrive here too.
        return true;
    }
}
