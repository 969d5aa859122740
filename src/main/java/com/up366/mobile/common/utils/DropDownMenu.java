package com.up366.mobile.common.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.up366.common.utils.DPUtils;

/**
 * A pop-up list under an anchor view. Each item view carries the id given to addItem, so the
 * listener tells the items apart by getId(); the menu closes on a tap. The cursor view, if any,
 * turns over while the menu is open.
 */
public class DropDownMenu {

    private final Activity activity;
    private final View anchor;
    private final View cursor;
    private final int gravity;
    private final LinearLayout list;
    private final PopupWindow popup;
    private TextView triangle;
    private View.OnClickListener listener;

    public DropDownMenu(Activity activity, View anchor, View cursor) {
        this(activity, anchor, cursor, Gravity.CENTER_HORIZONTAL);
    }

    public DropDownMenu(Activity activity, View anchor, View cursor, int gravity) {
        this.activity = activity;
        this.anchor = anchor;
        this.cursor = cursor;
        this.gravity = gravity;
        list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(list);
        popup = new PopupWindow(root, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (DropDownMenu.this.cursor != null) {
                    DropDownMenu.this.cursor.setRotation(0);
                }
            }
        });
    }

    public void addItem(int id, String text) {
        addItem(id, text, Color.DKGRAY);
    }

    public void addItem(int id, String text, int color) {
        TextView item = new TextView(activity);
        item.setId(id);
        item.setText(text);
        item.setTextColor(color);
        item.setTextSize(16);
        int pad = DPUtils.dp2px(12);
        item.setPadding(pad * 2, pad, pad * 2, pad);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        list.addView(item);
    }

    public void clear() {
        list.removeAllViews();
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public void showTriangle() {
        if (triangle == null) {
            triangle = new TextView(activity);
            triangle.setText("▲");
            triangle.setTextColor(Color.WHITE);
            triangle.setGravity(gravity);
            ((LinearLayout) popup.getContentView()).addView(triangle, 0,
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    public void show() {
        showMenuAt(anchor);
    }

    public void showMenuAt(View view) {
        if (cursor != null) {
            cursor.setRotation(180);
        }
        popup.showAsDropDown(view, 0, 0, gravity);
    }
}
