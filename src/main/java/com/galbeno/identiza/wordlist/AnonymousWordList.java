package com.galbeno.identiza.wordlist;

import java.io.Serializable;

/**
 * Anonymous wordlist is intended to be handled the same way by the resolution algorithms and thus is much smaller Both
 * child and parent should be present in the dictionary and are automatically added as parents
 * 
 */
public class AnonymousWordList extends WordList implements Serializable {

	/** Create an anonymous word list */
	public AnonymousWordList() {
		// Only the ANONYMOUS type is passed up. This class adds no state of its own.
		super(ANONYMOUS);
	}

}
