package com.galbeno.identiza.wordlist;

import com.galbeno.identiza.entity.resolve.processing.IdentizaException;

import java.io.Serializable;

/**
 * Controlled vocabulary can be used to provide interelations between words for grouping. For example if you type SAL or
 * Sal you could ask for all matching documents of a controlled vocabulary with Salary.
 * 
 * <p>
 * <b>Words</b>
 * <p>
 * The List is a set of Word -> Parent, with a many *to*1 relationship between words and parents. The parent is
 * considered to be a 'Canonical' word that can be found using the original set of words.
 * <p>
 * For example:
 * <p>
 * salary -> income Income or salary and salaried all match things to income. If you search on income with the match up
 * you get back income and vice versa<br>
 * salaried -> income Parent word like income should be able to find salary and salaried
 * 
 */
public class ControlledVocabularyWordList extends WordList implements Serializable {

	/**
	 * Defaults to true. RuleSet sets it to false for its key and rule vocabularies and to true for
	 * its lookups.
	 */
	private boolean childIsParent = true;

	/**
	 * Create a controlled vocabulary word list
	 */
	public ControlledVocabularyWordList() {
		super(VOCABULARY);
	}

	@Override
	public void setChildisParent(boolean childisparent) throws IdentizaException {
		// This only records the flag. Setting the same value changes nothing, and nothing here
		// throws despite the declared exception.
		if (this.childIsParent != childisparent) {
			this.childIsParent = childisparent;
		}
	}

}
