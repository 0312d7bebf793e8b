package com.taltetro.cloud.pos.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public final class DateUtil
{
  public static String DEFAULT_TIME_ZONE = "GMT+08:00";

  public static String formatNow(SimpleDateFormat format)
  {
    return format.format(calendarFor(null).getTime());
  }

  /**
   * Day of month, month and year; MONTH is zero-based. Parts are not zero-padded, so month
   * index 2 prints as 3.
   */
  public static String formatDate(Calendar calendar)
  {
    Log.d("DateUtil", calendar.toString());
    int day = calendar.get(Calendar.DATE);
    int month = 1 + calendar.get(Calendar.MONTH);
    int year = calendar.get(Calendar.YEAR);
    return year + "-" + month + "-" + day;
  }

  public static Calendar now()
  {
    return calendarFor(null);
  }

  public static String[] dateParts(String timeZoneId)
  {
    Calendar calendar = calendarFor(timeZoneId);
    // Hour of day, minute and second are also unpadded, e.g. 9:5:3.
    return new String[] { calendar.get(Calendar.YEAR) + "-" + (1 + calendar.get(Calendar.MONTH)) + "-" + calendar.get(Calendar.DATE), calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE) + ":" + calendar.get(Calendar.SECOND) };
  }

  /**
   * null uses the device default time zone; an unknown id gives GMT.
   */
  private static Calendar calendarFor(String timeZoneId)
  {
    if (timeZoneId == null)
      return Calendar.getInstance();
    return Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
  }
}
