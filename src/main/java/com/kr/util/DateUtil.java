/*
 * Static helpers that move between epoch milliseconds, Date, Calendar fields and formatted
 * strings, and that compute ages, weekday and month names and zodiac signs. Several methods share
 * the two static formatters, while the others build a fresh SimpleDateFormat on each call.
 * Calendar-based methods read the current time in the default time zone, so their results change
 * with the clock.
 */
package com.kr.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Description: 时间日期转换
 */
public class DateUtil {
    public static final String TAG = DateUtil.class.getSimpleName();
    /**
     * Shared yyyy-MM-dd HH:mm:ss formatter used by formatDateTime, formatDate(long) and
     * parseDatetime.
     */
    public static SimpleDateFormat dateTimeformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


    /**
     * Shared date-only formatter, used only by formatDate(Date).
     */
    public static SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");

    public static String formatDateTime(Date d) {
        return dateTimeformat.format(d);
    } //转成字符串

    /**
     * Despite the name, this uses the date-and-time pattern, so its output is the same as
     * formatDateTime(long).
     */
    public static String formatDate(long time) {

        Date d;
        d = new Date(time);

        return dateTimeformat.format(d);
    }

    public static String formatDateTime(long datetime) {
        return dateTimeformat.format(new Date(datetime));
    }

    /**
     * Same as formatDateTime(long) but stops at minutes, with no seconds.
     */
    public static String formatDateTimeNosecend(long datetime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(new Date(datetime));
    }

    /**
     * Builds a new formatter from the caller's pattern on each call.
     */
    public static String formatDate(Date d, String format) {
        SimpleDateFormat f = new SimpleDateFormat(format);
        return f.format(d);
    }

    public static String formatDate(Date d) {

        return dateformat.format(d);
    }


    /**
     * Reads the text as epoch seconds, and appending "000" multiplies it by 1000 in text form,
     * e.g. "1500" becomes 1500000 ms. Null or empty input gives null, and non-numeric input gives
     * null after printing the stack trace.
     */
    public static Date parseDate(String dateString) {

        if (StringUtil.isEmpty(dateString)) {
            return null;
        }

        String longStr = dateString + "000";
        long   time    = 0l;
        try {
            time = Long.parseLong(longStr);
            return new Date(time);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null instead of throwing when the text does not match yyyy-MM-dd HH:mm:ss.
     */
    public static Date parseDatetime(String dateString) {

        try {
            return dateTimeformat.parse(dateString);
        } catch (ParseException e) {
            return null;
        }


	}

    public static String getFormatDate(long datetime) {
        SimpleDateFormat format = new SimpleDateFormat("MM月dd日");
        return format.format(new Date(datetime));
    }
    /**
     * Formats as "MM月" and parses the two leading digits, e.g. "03月" gives 3.
     */
    public static int getIntMonth(Long timestamp){
        SimpleDateFormat format= new SimpleDateFormat("MM月");
        String s =format.format(new Date(timestamp));
        String a = s.substring(0,2);
        return Integer.parseInt(a);
    }

    /**
     * Takes the first four characters of "yyyy年", the year digits.
     */
    public static int getIntYear(Long timestamp) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy年");
        String s = format.format(new Date(timestamp));
        String a = s.substring(0, 4);
        return Integer.parseInt(a);
    }

    /**
     * Takes the two day digits in front of "日", e.g. "07日" gives 7.
     */
    public static int getIntDay(Long timestamp) {
        SimpleDateFormat format = new SimpleDateFormat("dd日");
        String s = format.format(new Date(timestamp));
        String a = s.substring(0, 2);
        return Integer.parseInt(a);
    }

    /**
     * 输入1是周日，2为周一。。。。。。7为周六
     * @param dayOfWeek
     * @param isShort
     * @return
     */
    public static String getEnWeekName(int dayOfWeek, boolean isShort) {
        String[] names1 = {"SUN", "MON", "TUES", "WED", "THUR", "FRI", "SAT"};
        String[] names2 = {"SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY",
                "THURSDAY", "FRIDAY", "SATURDAY"};

        // The bounds check keeps dayOfWeek - 1 within the seven array slots.
        if (dayOfWeek < 1 || dayOfWeek > 7)
            return "";

        return !isShort ? names2[dayOfWeek - 1] : names1[dayOfWeek - 1];
    }

    /**
     * Returns the characters at index 2 and 3, which are the last two year digits for input that
     * begins with yyyy.
     */
    public static String getFormatYear(String dateString) {
        return dateString.substring(2, 4);
    }

    /**
     * 将日期字符串中的月份转为中文月份
     * @param dateString
     * @return
     */
    public static String getFormatMonth(String dateString) {
        // Characters 5 and 6 are the MM part of a yyyy-MM-... string. A value outside 1 to 12
        // leaves c as those raw digits, and non-digits throw NumberFormatException.
        String c = dateString.substring(5, 7);
        switch (Integer.parseInt(c)) {
            case 1:
                c = "一月";
                break;

            case 2:
                c = "二月";
                break;
            case 3:
                c = "三月";
                break;
            case 4:
                c = "四月";
                break;
            case 5:
                c = "五月";
                break;
            case 6:
                c = "六月";
                break;
            case 7:
                c = "七月";
                break;
            case 8:
                c = "八月";
                break;
            case 9:
                c = "九月";
                break;
            case 10:
                c = "十月";
                break;
            case 11:
                c = "十一月";
                break;
            case 12:
                c = "十二月";
                break;

        }
        return c;
    }

    public static String getMonth(long datetime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(datetime));

        String month = "";
        // Calendar.MONTH is 0-based, so JANUARY is 0. UNDECIMBER only arises for the thirteenth
        // month of lunar calendars.
        switch (calendar.get(Calendar.MONTH)) {
            case Calendar.JANUARY:
                month = "JAN";
                break;
            case Calendar.FEBRUARY:
                month = "FEB";
                break;
            case Calendar.MARCH:
                month = "MAR";
                break;
            case Calendar.APRIL:
                month = "APR";
                break;
            case Calendar.MAY:
                month = "MAY";
                break;
            case Calendar.JUNE:
                month = "JUN";
                break;
            case Calendar.JULY:
                month = "JUL";
                break;
            case Calendar.AUGUST:
                month = "AUG";
                break;
            case Calendar.SEPTEMBER:
                month = "SEP";
                break;
            case Calendar.OCTOBER:
                month = "OCT";
                break;
            case Calendar.NOVEMBER:
                month = "NOV";
                break;
            case Calendar.DECEMBER:
                month = "DEC";
                break;
            case Calendar.UNDECIMBER:
                month = "UND";
                break;
        }

        return month;
    }

    /**
     * Calendar.DATE is the day of the month, from 1 upward.
     */
    public static int getDayForMonth(long datetime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(datetime));

        return calendar.get(Calendar.DATE);
    }

    public static int getYear(long datetime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(datetime));

        return calendar.get(Calendar.YEAR);
    }

    /**
     * 返回两个时间相差的秒数
     */
    public static int dateDiff(Date startDate, Date endDate) {
        // Total elapsed seconds. For example, 10:00:50 to 10:01:05 gives 15.
        long start = startDate.getTime();
        long end = endDate.getTime();
        return (int) ((end - start) / 1000);
    }


    /**
     * Expects yyyy-MM-dd: the year comes from index 0 to 4, the month from 5 to 7, and the day
     * from index 8 to the end. The birthday counts as passed when the current month is later, or
     * is the same month with today's day at or past the birth day. Otherwise one year is
     * subtracted, e.g. birth month 8 day 15 with the current month 6 gives the year difference
     * minus one. The format argument is appended as a suffix, and null or short input returns "".
     */
    public static String getAge(String birth, String format) {
        if (birth == null || birth.length() < 10) {
            return "";
        }

        if (Calendar.getInstance().get(Calendar.MONTH) > Integer.valueOf(birth.substring(5, 7)) - 1 ||
                (Calendar.getInstance().get(Calendar.MONTH) == Integer.valueOf(birth.substring(5, 7)) - 1 &&
                        Calendar.getInstance().get(Calendar.DAY_OF_MONTH) >= Integer.valueOf(birth.substring(8)))) {
            return Calendar.getInstance().get(Calendar.YEAR) - Integer.valueOf(birth.substring(0, 4)) + format;
        } else {
            return Calendar.getInstance().get(Calendar.YEAR) - Integer.valueOf(birth.substring(0, 4)) - 1 + format;
        }
    }

    /**
     * Here month is 1-based, so it is compared with Calendar.MONTH + 1.
     */
    public static int getAge(int year, int month, int day) {

        if (Calendar.getInstance().get(Calendar.MONTH) + 1 > month ||
                (Calendar.getInstance().get(Calendar.MONTH) + 1 == month &&
                        Calendar.getInstance().get(Calendar.DAY_OF_MONTH) >= day)) {

            return Calendar.getInstance().get(Calendar.YEAR) - year;
        } else {
            return Calendar.getInstance().get(Calendar.YEAR) - year - 1;
        }
    }

    /**
     * Same birthday rule as getAge(String, String), but returns an int, and 0 for null or short
     * input.
     */
    public static int getintAge(String birth) {
        if (birth == null || birth.length() < 10) {
            return 0;
        }

        if (Calendar.getInstance().get(Calendar.MONTH) > Integer.valueOf(birth.substring(5, 7)) - 1 ||
                (Calendar.getInstance().get(Calendar.MONTH) == Integer.valueOf(birth.substring(5, 7)) - 1 &&
                        Calendar.getInstance().get(Calendar.DAY_OF_MONTH) >= Integer.valueOf(birth.substring(8)))) {
            return Calendar.getInstance().get(Calendar.YEAR) - Integer.valueOf(birth.substring(0, 4));
        } else {
            return Calendar.getInstance().get(Calendar.YEAR) - Integer.valueOf(birth.substring(0, 4)) - 1;
        }
    }


    /**
     * Returns the 1-based position in arrConstellation as text, or "0" when there is no match,
     * e.g. "双鱼座" gives "2".
     */
    public static String getIndexConstellation(String constellation) {

        for (int i = 0; i < arrConstellation.length; i++) {
            if (arrConstellation[i].equals(constellation)) {
                return (i + 1) + "";
            }
        }
        return "0";
    }

    public static String getConstellation(String monthString) {
        try {
            int month = Integer.parseInt(monthString);
            // Months 1 to 12 map directly. Invalid input falls back to index 1.
            if (month > 0 && month <= 12) {
                return arrConstellation[month - 1];
            } else {
                return arrConstellation[1];
            }
        } catch (NumberFormatException e) {
            return arrConstellation[1];
        }
    }

    /**
     * Index 0 is 水瓶座. getConstellation(String) and getIndexConstellation both depend on this
     * order.
     */
    public static String[] arrConstellation = new String[]{"水瓶座", "双鱼座", "牡羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};

    private static List<String> constellationList;

    public static String getConstellation(Integer month, Integer day) {
        // date[i] is the first day of month i + 1 that belongs to the sign starting in that month.
        Integer date[] = {20, 19, 21, 21, 21, 22, 23, 23, 23, 23, 22, 22};
        // Each sign in the string takes two characters. x picks the sign starting this month, or
        // the one before it when the day is before the cutoff. Month 1 day 10 gives x = 0, 魔羯;
        // month 1 day 25 gives x = 2, 水瓶; month 12 day 25 gives x = 24, which is why 魔羯 appears
        // again at the end.
        Integer x = month * 2 - (day < date[month - 1] ? 2 : 0);
        String constellation = "魔羯水瓶双鱼牡羊金牛双子巨蟹狮子处女天秤天蝎射手魔羯";
        return constellation.substring(x, x + 2);
    }

    public static String getFormatAM(Long datetime) {
        Date date = new Date(datetime);
        SimpleDateFormat sdf;
        // Spaced-out pattern with the AM/PM marker "a" followed by a 24-hour HH.
        sdf = new SimpleDateFormat("yyyy - MM - dd   a   HH : mm : ss ");
        return sdf.format(date);
    }
    
    public static String getWeekOfDate() {
		
	 	String[] weekDaysName = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	 	Calendar calendar = Calendar.getInstance();
	 	// DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting one indexes weekDaysName from
	 	// 星期日.
	 	int intWeek =calendar.get(Calendar.DAY_OF_WEEK) - 1;
	 	if (intWeek < 0) {
			intWeek = 0;
		}
		return weekDaysName[intWeek];
	} 


	
 	public static String getYYYYMMDD() {
		
	 	Calendar calendar = Calendar.getInstance();
	 	String date ="" +calendar.get(Calendar.YEAR);
	 	// Month and day are padded to two digits, e.g. month 3 day 7 adds "0307", which makes an
	 	// eight-character result.
	 	date = date +(calendar.get(Calendar.MONTH) + 1 >= 10 ? calendar.get(Calendar.MONTH)+1+"":"0"+(calendar.get(Calendar.MONTH)+1));
	 	date = date + (calendar.get(Calendar.DAY_OF_MONTH) >= 10 ? calendar.get(Calendar.DAY_OF_MONTH)+"":"0"+calendar.get(Calendar.DAY_OF_MONTH));
		 return date;
	}
 	
 	public static String getDate()
	  {
	    Calendar calendar = Calendar.getInstance();
	    
	    // No zero padding here, e.g. month 3 shows as "3月".
	    return "" + calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日";
	  }


}
