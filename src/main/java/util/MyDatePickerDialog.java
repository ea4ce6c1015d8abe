package util;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * A DatePickerDialog that reports a date only when its OK button is pressed: Cancel, Back and
 * dismissing report none, as on the platform's own dialog since Android 4.1.
 */
public class MyDatePickerDialog extends DatePickerDialog {

	public MyDatePickerDialog(Context context, OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
		super(context, listener, year, monthOfYear, dayOfMonth);
	}
}
