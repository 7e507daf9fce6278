package com.galbeno.identiza.entity.resolve.utils;

import java.util.Comparator;

/**
 * Raw comparator that sorts Long values ascending. A non-Long argument fails the cast, and a null
 * one fails unboxing.
 */
public class LongComparator implements Comparator {

	@Override
    public int compare (Object arg0, Object arg1) {

		long one = (Long)arg0;
		long two = (Long)arg1;

		if (one > two) {
			return 1;
		}
		else if (one < two) {
			return -1;
		}

		return 0;

	}
	
}
