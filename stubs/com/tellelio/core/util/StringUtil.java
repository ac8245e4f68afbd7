package com.tellelio.core.util;

/** Stand-in for the IFP framework: string helpers. */
public class StringUtil {
	public static boolean hasText(Object value) {
		return value != null && value.toString().trim().length() > 0;
	}
}
