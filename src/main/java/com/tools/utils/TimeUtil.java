package com.tools.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
	/***
	 * 参数格式
	 * @param time 格林威治的毫秒数
	 * @param formats 格式化的格式
	 */
	public static String formatUTC(long time, String... formats) {
		String result = null;
		try {
			String format = (formats.length > 0) ? formats[0] : "yyyy-MM-dd HH:mm:ss";
			SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
			result = sdf.format(time);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return result;
	}

	/***
	 * 格式化时间 [根据时间字符串，转换成特定显示格式的时间字符串]
	 * @param time		源时间字符串，如：yyyy-MM-dd HH:mm:ss
	 * @param format	标准的日期格式，如：yyyy-MM-dd HH:mm:ss
	 * @param formats	源时间格式，如果此参数无值，则默认使用【yyyy-MM-dd HH:mm:ss】
	 */
	public static String formatTime(String time, String format, String...formats) {
		time = time.trim();
		String value = time;
		if (!TextUtils.isEmpty(time) && !TextUtils.isEmpty(format)) {
			Date date = String2Time(time, formats);
			if (date != null)
				value = Time2String(date, format);
		}
		return value;
	}

	/***
	 * 将Date类型的时间 转换成 特定显示格式的时间字符串
	 * @param date		时间
	 * @param formats	标准的日期格式，如：yyyy-MM-dd HH:mm:ss
	 */
	public static String Time2String(Date date, String... formats) {
		if (formats.length > 0)
            return new SimpleDateFormat(formats[0]).format(date);
		else
			return Time2String(date, "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 将特定显示格式的时间字符串 转换成 Date类型的时间
	 * @param time		格式的日期字符串，如：yyyy-MM-dd HH:mm:ss
	 * @param formats	源时间格式，如果无值，则默认使用【yyyy-MM-dd HH:mm:ss】
	 */
    public static Date String2Time(String time, String...formats) {
        try {
			if (formats.length > 0)
				return new SimpleDateFormat(formats[0]).parse(time);
			else
				return String2Time(time, "yyyy-MM-dd HH:mm:ss");
        } catch (Exception e) {
			// 仅在未使用默认格式时回退到默认格式，避免无限递归
			if (formats.length > 0 && !"yyyy-MM-dd HH:mm:ss".equals(formats[0]))
				return String2Time(time, "yyyy-MM-dd HH:mm:ss");
			return null;
        }
    }

	/**
	 * 获取星期几
	 * @param day	星期日  为0，星期一  为1，星期二  为2，……
	 * @param lbs	前缀
	 */
	public static String getWeek(int day, String... lbs){
		String prefix = "星期";
		if(lbs.length > 0)
			prefix = lbs[0];
		String[] arr = new String[]{prefix + "日",prefix + "一",prefix + "二",prefix + "三",prefix + "四",prefix + "五",prefix + "六"};
		
		return arr[day % arr.length];
	}
	
	/**
	 * 获取Weeke
	 * @param day	星期日  为0，星期一  为1，星期二  为2，……
	 */
	public static String getWeekE(int day){
		String[] arr = new String[]{"Sun","Mon","Tue","Wed","Thu","Fri","Sat"};
		
		return arr[day % arr.length];
	}

    /**
     * 获取月份名称
     * @param month	 一月  为0，二月  为1，三月  为2，……
     */
    public static String getMonth(int month){
        String[] arr = new String[]{"一月","二月","三月","四月","五月","六月","七月","八月","九月","十月","十一月","十二月"};
        return arr[month % arr.length];
    }
	
	/**
	 * 获取MonthE
	 * @param month		一月  为0，二月  为1，三月  为2，……
	 */
	public static String getMonthE(int month){
		String[] arr = new String[]{"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
		
		return arr[month % arr.length];
	}
	
	/**
	 * 获取相差的天数
	 * @param before	时间1
	 * @param after		时间2
	 * @param isRound	是否向上取整
	 */
	public static long getDiffDays(Date before, Date after, boolean... isRound){
		long time1 = before.getTime(); 
		long time2 = after.getTime(); 
		long diff = Math.abs(time2 - time1); 
		long dayFraction = diff % (1000 * 24 * 60 * 60);  
		long result = diff / (1000 * 24 * 60 * 60);  
		if(isRound.length > 0 && isRound[0]){
			if(dayFraction != 0)
				result += 1;
		}
		
		return result;
	}
	
	
	/**
	 * 获取相差的小时
	 * @param before	时间1
	 * @param after		时间2
	 * @param isRound	是否向上取整
	 */
	public static long getDiffHours(Date before, Date after, boolean... isRound){
		long time1 = before.getTime(); 
		long time2 = after.getTime(); 
		long diff = Math.abs(time2 - time1); 
		long dayFraction = diff % (1000 * 60 * 60 );  
		long result = diff / (1000 * 60 * 60 );
		if(isRound.length > 0 && isRound[0]){
			if(dayFraction != 0)
				result += 1;
		}
		
		return result;
	}
	
	
	/**
	 * 获取相差的分钟
	 * @param before	时间1
	 * @param after		时间2
	 * @param isRound	是否向上取整
	 */
	public static long getDiffMinutes(Date before, Date after, boolean... isRound){
		long time1 = before.getTime(); 
		long time2 = after.getTime(); 
		long diff = Math.abs(time2 - time1); 
		long dayFraction = diff % (1000 * 60);  
		long result = diff / (1000 * 60);
		if(isRound.length > 0 && isRound[0]){
			if(dayFraction != 0)
				result += 1;
		}
		
		return result;
	}
	
	/**
	 * 获取相差的秒
	 * @param before	时间1
	 * @param after		时间2
	 * @param isRound	是否向上取整
	 */
	public static long getDiffSeconds(Date before, Date after, boolean... isRound){
		long time1 = before.getTime(); 
		long time2 = after.getTime(); 
		long diff = Math.abs(time2 - time1); 
		long dayFraction = diff % 1000;  
		long result = diff / 1000;
		if(isRound.length > 0 && isRound[0]){
			if(dayFraction != 0)
				result += 1;
		}
		
		return result;
	}

	/**
	 * 获取指定的那天是星期几
	 */
	public static int getWeekIndex(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.DAY_OF_WEEK) - 1;
	}
}
