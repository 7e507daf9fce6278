package com.galbeno.identiza.wordlist;

import java.io.Serializable;

/**
 * Holder for a string representation that assumes that it is lexically normalized on input.
 * 
 */
public class Stringer implements Serializable {

	/** Lexically cased raw word */
	public String string;
	/** A flag to associate with the string for whatever custom purpose you want */
	public boolean bool;

	/**
	 * Create a word for the list
	 * 
	 * @param string
	 *            raw word
	 * @param bool
	 *            simple flag for controlled vocabularies for true or false
	 */
	public Stringer(String string, boolean bool) {
		// Trimming happens only on construction, and the public fields can later be set untrimmed.
		// A null string throws here.
		this.string = string.trim();
		this.bool = bool;
	}

}
