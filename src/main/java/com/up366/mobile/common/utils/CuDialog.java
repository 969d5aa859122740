package com.up366.mobile.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.mobile.R;

/**
 * A dialog built from a layout; a click on a view registered with setOnClickListener closes it
 * before the listener runs.
 */
public class CuDialog extends Dialog {

    private View contentView;

    public CuDialog(Context context) {
        this(context, R.style.my_dialog_theme);
    }

    public CuDialog(Context context, int theme) {
        super(context, theme);
    }

    public CuDialog create(int layoutId) {
        contentView = LayoutInflater.from(getContext()).inflate(layoutId, null);
        setContentView(contentView);
        return this;
    }

    public View getView(int id) {
        return contentView.findViewById(id);
    }

    public CuDialog setText(int id, CharSequence text) {
        ((TextView) getView(id)).setText(text);
        return this;
    }

    public CuDialog setOnClickListener(int[] ids, final View.OnClickListener listener) {
        for (int id : ids) {
            getView(id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    listener.onClick(v);
                }
            });
        }
        return this;
    }

    /**
     * Confirm / cancel; only confirm calls back, with code 0.
     */
    public static void showDialog(Activity activity, String msg, CommonCallBack<String> callBack) {
        showDialog(activity, null, msg, callBack);
    }

    public static void showDialog(Activity activity, String title, Spanned msg, CommonCallBack<String> callBack) {
        showDialog(activity, title, (CharSequence) msg, callBack);
    }

    private static void showDialog(Activity activity, String title, CharSequence msg, final CommonCallBack<String> callBack) {
        CuDialog dialog = new CuDialog(activity).create(R.layout.dialog_del_file).setText(R.id.dialog_d_f_msg, msg);
        if (title != null) {
            dialog.setText(R.id.dialog_d_f_title, title);
            dialog.getView(R.id.dialog_d_f_title).setVisibility(View.VISIBLE);
        }
        dialog.setOnClickListener(new int[]{R.id.dialog_d_f_ok, R.id.dialog_d_f_cancel}, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.dialog_d_f_ok) {
                    callBack.onResult(0);
                }
            }
        });
        dialog.show();
    }

    public static void showOkDialog(Activity activity, String msg) {
        new CuDialog(activity).create(R.layout.dialog_ok).setText(R.id.dialog_d_f_msg, msg)
                .setOnClickListener(new int[]{R.id.dialog_d_f_ok}, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
    }
}
