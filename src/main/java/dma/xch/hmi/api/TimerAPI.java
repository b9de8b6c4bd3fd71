/*
 * Reads the current time and sets the system clock through AlarmManager, changing either the date
 * or the time of day.
 */
package dma.xch.hmi.api;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.content.Context;

import java.util.Calendar;

public class TimerAPI {
	//获取当前时间
	public Calendar getTimer(){
		return Calendar.getInstance();	
	}
	//设置系统日期
	 @SuppressLint("NewApi")
	 public boolean setTimerYMD(Context context,int year, int monthOfYear, int dayOfMonth) {
		// Starts from now, so the time of day is kept; monthOfYear is zero-based, with 0 for
		// January.
		Calendar c = Calendar.getInstance();
		 c.set(Calendar.YEAR, year);
		 c.set(Calendar.MONTH, monthOfYear);
		 c.set(Calendar.DATE, dayOfMonth);
		long when = c.getTimeInMillis();
		// The clock is set only when the seconds since the epoch fit in an int, and true is
		// returned either way.
		if (when / 1000 < Integer.MAX_VALUE) {
			((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setTime(when);
		}
		return true;
	}

	@SuppressLint("NewApi")
	public boolean setTimerHMS(Context context, int hourOfDay, int minute,int sec,int ms) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hourOfDay);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, sec);
		c.set(Calendar.MILLISECOND, ms);
		long when = c.getTimeInMillis();
		if (when / 1000 < Integer.MAX_VALUE) {
			((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setTime(when);
		}
		return true;
	}
}
