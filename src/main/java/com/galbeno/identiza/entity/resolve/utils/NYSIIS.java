package com.galbeno.identiza.entity.resolve.utils;

import org.apache.commons.codec.language.Nysiis;

/**
 * NYSIIS phonetic codes through commons-codec, in its strict form (codes of at most 6 characters).
 * Characters other than letters are ignored.
 */
public class NYSIIS {

	private static final Nysiis NYSIIS = new Nysiis();

	public static String encode(String word) {
		return NYSIIS.encode(word);
	}

	public static boolean isEncodeEqual(String one, String two) {
		return encode(one).equals(encode(two));
	}
}
