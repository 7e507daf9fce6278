package com.galbeno.identiza.entity.resolve.processing;

import com.galbeno.identiza.entity.resolve.match.Token;

import java.util.Comparator;

public class TokenComparator implements Comparator<Token> {

	/**
	 * compares the token keys ignoring case, for sorting.
	 * @param t1  token 1.
	 * @param t2  token 2.
	 * @return  negative, zero or positive as token 1 sorts before, equal to or after token 2.
	 */
	@Override
	public int compare(Token t1,Token t2)
	{
		// Keys that differ only in case compare equal, so a sorted set keeps just one of them. A
		// null key throws.
		return t1.getKey().compareToIgnoreCase(t2.getKey());
	}
}
