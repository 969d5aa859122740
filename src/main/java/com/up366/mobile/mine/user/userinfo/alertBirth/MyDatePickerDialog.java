package com.up366.mobile.mine.user.userinfo.alertBirth;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * The birthday picker; its buttons are set by the caller.
 */
public class MyDatePickerDialog extends DatePickerDialog {

    public MyDatePickerDialog(Context context, OnDateSetListener listener, int year, int month, int dayOfMonth) {
        super(context, listener, year, month, dayOfMonth);
    }
}
