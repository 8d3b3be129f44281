/*
 * Case-insensitive search helpers that lowercase both strings, then delegate to String indexOf,
 * lastIndexOf or contains, so index results refer to the lowercased text.
 */
package com.evtavo.office.util;

public class StringFindUtil {
	
	public static int caseInsensitiveIndexOf(String original, String needle){
	    return original.toLowerCase().indexOf(needle.toLowerCase());
	}
	
	/**
	 * The offset passes unchanged to indexOf, starting the search there in the lowercased text.
	 */
	public static int caseInsensitiveIndexOf(String original, String needle, int offset){
	    return original.toLowerCase().indexOf(needle.toLowerCase(),offset);
	}
	
	public static int caseInsensitiveLastIndexOf(String original, String needle){
	    return original.toLowerCase().lastIndexOf(needle.toLowerCase());
	}
	public static int caseInsensitiveLastIndexOf(String original, String needle,int offset){
	    return original.toLowerCase().lastIndexOf(needle.toLowerCase(),offset);
	}
	/**
	 * Only this method checks for null, returning false instead.
	 */
	public static boolean containsCaseInsensitive(String original, String needle){
		if(original != null && needle != null){
			return original.toLowerCase().contains(needle.toLowerCase());
		}else{
			return false;
		}
	}
}
