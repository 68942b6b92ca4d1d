/*
 * Null-or-empty checks for lists and string arrays that return a boolean instead of throwing.
 */
package com.lanlebex.dollprint.utils;

import java.util.List;

public class ParamEffectiveUtil {
	public static boolean isListEmpty(List<Object> list){
		return  ((null == list) || (list.size() <= 0));
		
	}
	
	public static boolean isArrayStr(String[] strAyyay){
		return ((null != strAyyay) && (strAyyay.length > 0));
	}

}
