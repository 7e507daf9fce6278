package com.galbeno.identiza.entity.resolve.utils;

import org.apache.commons.codec.language.Nysiis;

/**
 * NYSIIS phonetic codes through commons-codec, in its strict form (codes of at most 6 characters).
 * Characters other than letters are ignored, except that a word without letters, such as a house
 * number or a year, keeps its digits as its code: the callers clean words to letters and digits
 * before encoding and key number words by their code.
 */
public class NYSIIS {

	private static final Nysiis NYSIIS = new Nysiis();

	public static String encode(String word) {
		String code = NYSIIS.encode(word);
		return code.length() > 0 ? code : word.replaceAll("[^0-9]", "");
	}

	public static boolean isEncodeEqual(String one, String two) {
		return encode(one).equals(encode(two));
	}
}
