/*
 * Reports whether any element of arr equals o, using the element's equals; a null or empty array
 * gives false.
 */
package com.dc.sdk.utils;

public class Arrays {

	public static boolean contain(Object[] arr, Object o){
		if (arr == null || arr.length ==0) {
			return false;
		}
		for (Object obj : arr) {
			if (obj.equals(o)) {
				return true;
			}
		}
		return false;
	}
}
