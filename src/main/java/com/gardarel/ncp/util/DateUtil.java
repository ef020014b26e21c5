/*
 * Builds an int id from the current time by formatting it and parsing the digits.
 */
package com.gardarel.ncp.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间转换工具类
 */
public class DateUtil {
	
	/** 
	 * 时间格式常量
	 */
	private final static String TIME_FORMAT = "yymmssSSS";

	/** 
     * 通过当前时间获取Id 
     */  
    @SuppressLint("SimpleDateFormat")
	public static int getTimeId() {   
    	SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT);
        Date d = new Date();  
        // Here mm means minutes, so yy, mm, ss and SSS give nine digits, which always fit an int;
        // leading zeros drop out.
        return Integer.parseInt(sdf.format(d));
     }  
}
