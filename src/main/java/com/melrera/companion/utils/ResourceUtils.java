/*
 * Reads a static int field named resIdName from a class such as a generated resource class,
 * returning -1 when the field is missing or unreadable.
 */
package com.melrera.companion.utils;

import java.lang.reflect.Field;

public class ResourceUtils {

	public static int getResIdByName(String resIdName, Class<?> type) {
	    try {
	    	Field field = type.getDeclaredField(resIdName);
	        return field.getInt(field);
	    } catch (Exception e) {
	        e.printStackTrace();
	        return -1;
	    }
	}
}
