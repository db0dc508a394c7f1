/*
 * Static date helpers that format epoch milliseconds, pull a millisecond number out of a
 * parenthesised string, and compare two formatted times.
 */
package kr.co.fensaza.tourmaker.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    public static String toTimeFormat(String format, long time) {
        Date date = new Date();
        date.setTime(time);
        // A new formatter is made on each call and uses the device's default locale and time zone.
        SimpleDateFormat sdFormat = new SimpleDateFormat(format);
        return sdFormat.format(date);
    }

    public static long getTimeLong(String jsonString) {
        try {
            // Takes the digits between the first "(" and the first ")", so "/Date(1500)/" gives
            // 1500. A missing ")" or non-numeric content ends in the catch and returns 0.
            int startIndex = jsonString.indexOf("(");
            int endIndex = jsonString.indexOf(")");
            return Long.parseLong(jsonString.substring(startIndex + 1, endIndex));
        } catch(Exception e) {
            return 0;
        }
    }

    public static boolean isFuture(String baseTime, String targetTime, String format) {
        // Stays false when either string fails to parse, and also when both times are equal.
        boolean isFuture = false;

        SimpleDateFormat sdFormat = new SimpleDateFormat(format);
        try {
            // String 형태인 baseTime을 Date 型으로 변환
            Date base = sdFormat.parse(baseTime);

            // String 形式인 targetTime을 Date 型으로 변환
            Date target = sdFormat.parse(targetTime);
            // 비교
            isFuture = target.after(base);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return isFuture;
    }

}
