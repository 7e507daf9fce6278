package com.galbeno.identiza.language.utils.zh;

import com.ibm.icu.text.Transliterator;

/**
 * Converts Chinese text between traditional and simplified characters with ICU's
 * transliterators. Transliterators are stateless, so one converter per direction is shared.
 */
public class ZHConverter {

	private static final ZHConverter[] INSTANCES = {
			new ZHConverter("Simplified-Traditional"), new ZHConverter("Traditional-Simplified") };

	private final Transliterator transliterator;

	private ZHConverter(String id) {
		this.transliterator = Transliterator.getInstance(id);
	}

	/**
	 * @param converterType 0 converts to traditional characters, 1 to simplified ones
	 */
	public static ZHConverter getInstance(int converterType) {
		return INSTANCES[converterType];
	}

	public String convert(String in) {
		return transliterator.transliterate(in);
	}
}
