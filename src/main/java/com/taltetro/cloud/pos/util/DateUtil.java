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
   * Calendar fields 5, 2 and 1 are day of month, zero-based month and year. Parts are not
   * zero-padded, so month index 2 prints as 3.
   */
  public static String formatDate(Calendar calendar)
  {
    Log.d("DateUtil", calendar.toString());
    int day = calendar.get(5);
    int month = 1 + calendar.get(2);
    int year = calendar.get(1);
    return year + "-" + month + "-" + day;
  }

  public static Calendar now()
  {
    return calendarFor(null);
  }

  public static String[] dateParts(String timeZoneId)
  {
    Calendar calendar = calendarFor(timeZoneId);
    // Fields 11, 12 and 13 are hour of day, minute and second, also unpadded, e.g. 9:5:3.
    return new String[] { calendar.get(1) + "-" + (1 + calendar.get(2)) + "-" + calendar.get(5), calendar.get(11) + ":" + calendar.get(12) + ":" + calendar.get(13) };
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
