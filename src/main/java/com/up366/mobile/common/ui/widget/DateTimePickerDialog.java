/*
 * Builds an alert dialog with five number pickers for year, month, day, hour and minute, seeded
 * from a stored Calendar that show can overwrite. Changing the year or month recomputes the day
 * picker's upper bound. The confirm button hands the chosen fields to the registered listener,
 * with the month turned back into Calendar's zero-based form. Cancel just closes the dialog.
 */
package com.up366.mobile.common.ui.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.up366.common.utils.StringUtils;
import com.up366.mobile.R;

import java.util.Calendar;

public class DateTimePickerDialog {

	public interface OnDatePickListener{
		void onDatePick(int year,int month,int day,int hour,int minute);
	}
	
	private String title = "修改结束时间日期";
	/**
	 * Holds the current time from construction; show replaces it only for a non-zero millisecond
	 * value, and onCreateDialog reads it for every initial picker value and for the year range.
	 */
	private Calendar calendar = Calendar.getInstance();
	
	private OnDatePickListener listener = null;
	
	public void setOnDatePickListener(OnDatePickListener l){
		this.listener = l;
	}
	
	public Dialog onCreateDialog(Context context) {
		final AlertDialog.Builder builder =new AlertDialog.Builder(context);
		builder.setTitle(title);
		LayoutInflater inflater = LayoutInflater.from(context);
		final View view = inflater.inflate(R.layout.dialog_date_time_picker, null);
		
		final NumberPicker mYearPicker = (NumberPicker) view.findViewById(R.id.year_picker);
		mYearPicker.setMinValue(1900);
		// Years run from 1900 to two years past the stored calendar's year, with wrapping off so
		// scrolling stops at either end.
		mYearPicker.setMaxValue(calendar.get(Calendar.YEAR)+2);
		mYearPicker.setValue(calendar.get(Calendar.YEAR));
		mYearPicker.setWrapSelectorWheel(false);	//取消循环显示
		
		final NumberPicker mMonthPicker = (NumberPicker) view.findViewById(R.id.month_picker);
		mMonthPicker.setMaxValue(12);
		mMonthPicker.setMinValue(1);
		// Calendar months are zero-based, so one is added for display; the confirm handler
		// subtracts it again.
		mMonthPicker.setValue(calendar.get(Calendar.MONTH)+1);
		mMonthPicker.setWrapSelectorWheel(true);
		
		final NumberPicker mDayPicker = (NumberPicker) view.findViewById(R.id.day_picker);
		mDayPicker.setMaxValue(getDaysByYearMonth(
				calendar.get(Calendar.YEAR), 
				calendar.get(Calendar.MONTH)+1));	//日期最大按当前年月的天数
		mDayPicker.setMinValue(1);
		mDayPicker.setValue(calendar.get(Calendar.DAY_OF_MONTH));
		mDayPicker.setWrapSelectorWheel(true);

		final NumberPicker mHourPicker = (NumberPicker) view.findViewById(R.id.hour_picker);
		mHourPicker.setMaxValue(23);
		mHourPicker.setMinValue(0);
		mHourPicker.setValue(calendar.get(Calendar.HOUR_OF_DAY));
		mHourPicker.setWrapSelectorWheel(true);
		
		final NumberPicker mMinutePicker = (NumberPicker) view.findViewById(R.id.minute_picker);
		mMinutePicker.setMaxValue(59);
		mMinutePicker.setMinValue(0);
		mMinutePicker.setValue(calendar.get(Calendar.MINUTE));
		mMinutePicker.setWrapSelectorWheel(true);
		
		/**
		 * 月份改变时重新设定天
		 */
		mMonthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Both listeners recompute the day limit, so switching from a 31-day month to
				// April lowers the maximum to 30.
				mDayPicker.setMaxValue(
						getDaysByYearMonth(mYearPicker.getValue(), newVal));
			}
		});
		
		mYearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				mDayPicker.setMaxValue(
						getDaysByYearMonth(newVal, mMonthPicker.getValue()));
			}
		});
		
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int mYear = mYearPicker.getValue();
				// Back to zero-based months, the form CalendarDialog passes straight into
				// Calendar.set.
				int mMonth = mMonthPicker.getValue()-1;
				int mDay = mDayPicker.getValue();
				
				int mHour = mHourPicker.getValue();
				int mMinute = mMinutePicker.getValue();
				listener.onDatePick(mYear, mMonth, mDay, mHour, mMinute);
			}
		});
		
		builder.setNegativeButton("取消", null);
		builder.setView(view);
		return builder.create();
		}
	
	private int getDaysByYearMonth(int year,int month){
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month-1);
		calendar.set(Calendar.DATE, 1);
		// roll changes only the day field, so stepping back one from the first wraps to the
		// month's last day without changing the month: April gives 30 and a leap-year February
		// gives 29.
		calendar.roll(Calendar.DATE, -1);		
		return calendar.get(Calendar.DAY_OF_MONTH);
	}
	
	public void show(Context context,String title,long mills){
		if(!StringUtils.isEmptyOrNull(title)){
			this.title = title;
		}
		// Zero means no preset time, which leaves the calendar at its construction-time value.
		if(mills != 0){
			calendar.setTimeInMillis(mills);
		}
		onCreateDialog(context).show();
	}
}
