/*
 * Orders boxed Long values ascending through a raw Comparator, returning -1, 0 or 1; arguments of
 * any other type fail the casts.
 */
package com.galbeno.identiza.entity.resolve.utils;

import java.util.Comparator;

public class LongComparator implements Comparator {

	@Override
    public int compare (Object o1, Object o2) {

		long one = (Long)o1;
		long two = (Long)o2;

		if (one > two) {
			return 1;
		}
		else if (one < two) {
			return -1;
		}

		return 0;

	}
	
}
