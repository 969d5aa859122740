/*
 * Opens a DateTimePickerDialog and converts the picked fields into epoch milliseconds for the
 * callback, which receives code 0 along with that value.
 */
package com.up366.mobile.common.ui.widget;

import android.content.Context;

import com.up366.logic.common.logic.callback.CommonCallBack;

import java.util.Calendar;

public class CalendarDialog {

	public static void showSelectDateTime(Context context, long curMillis, final CommonCallBack<Long> callBack){
		// An empty title makes the picker keep its own default title.
		showSelectDateTime(context, curMillis, "",callBack);
	}
	

	public static void showSelectDateTime(Context context, long curMillis, String title, final CommonCallBack<Long> callBack){
		DateTimePickerDialog dateTimePickerDialog = new DateTimePickerDialog();
		dateTimePickerDialog.setOnDatePickListener(new DateTimePickerDialog.OnDatePickListener() {
			
			@Override
			public void onDatePick(int year, int month, int day, int hour, int minute) {				
				Calendar calendar = Calendar.getInstance();
				// The month arrives zero-based from the picker, which is the form Calendar.set
				// expects.
				calendar.set(year, month, day, hour, minute);	
				callBack.onResult(0,calendar.getTimeInMillis());
			}
		});
		dateTimePickerDialog.show(context, title, curMillis);	
	}

}
