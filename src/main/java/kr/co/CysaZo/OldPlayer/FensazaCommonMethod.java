/*
 * Small static helpers for comparing a date string with today, grouping digits with commas and
 * turning a millisecond mark into clock text.
 */
package kr.co.CysaZo.OldPlayer;

import android.text.format.Time;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;

public class FensazaCommonMethod
{
  // Expects a date string starting with "yyyy-MM-dd"
  public static int CompareTimeWithToday(String date)
  {
    // Year, month and day come from character positions 0-4, 5-7 and 8-10, and today's month is
    // shifted to 1-12 to match; the result is negative, zero or positive as the given day is
    // before, equal to or after today.
    Calendar calendar = Calendar.getInstance();
    Time time = new Time();
    Time today = new Time();
    time.set(Integer.parseInt(date.substring(8, 10)), Integer.parseInt(date.substring(5, 7)), Integer.parseInt(date.substring(0, 4)));
    today.set(calendar.get(5), 1 + calendar.get(2), calendar.get(1));
    return Time.compare(time, today);
  }
  
  public static String FormatNumberWithComma(int number)
  {
    // For example, 1234567 becomes 1,234,567.
    DecimalFormat decimalFormat = new DecimalFormat("#,##0");
    DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
    decimalFormatSymbols.setGroupingSeparator(',');
    decimalFormat.setGroupingSize(3);
    decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
    return decimalFormat.format(number);
  }
  
  public static String MarkToTimeString(int mark)
  {
    // Milliseconds are truncated to whole seconds; for example, 3725000 gives 1 hour, 2 minutes
    // and 5 seconds, each passed through UtilPlayer.fixDigit.
    int totalSeconds = mark / 1000;
    int hours = totalSeconds / 3600;
    int minutes = totalSeconds % 3600 / 60;
    int seconds = totalSeconds % 3600 % 60 % 60;
    return String.format("%s:%s:%s", new Object[] { UtilPlayer.fixDigit(hours), UtilPlayer.fixDigit(minutes), UtilPlayer.fixDigit(seconds) });
  }
  
  public static String MarkToTimeString2(int mark)
  {
    int totalSeconds = mark / 1000;
    int hours = totalSeconds / 3600;
    int minutes = totalSeconds % 3600 / 60;
    return String.format("%s:%s", new Object[] { UtilPlayer.fixDigit(hours), UtilPlayer.fixDigit(minutes) });
  }
}
