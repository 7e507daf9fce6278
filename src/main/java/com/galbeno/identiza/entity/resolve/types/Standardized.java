package com.galbeno.identiza.entity.resolve.types;

import com.galbeno.identiza.wordlist.WordList;
import com.galbeno.monster.db.Document;

/**
 * An abstracted data object for the purpose of computing similarity and
 * identity
 */
public interface Standardized {

	/**
	 * Returns a similarity percentage. The implementations shown cast otherstd to their own class,
	 * so both sides must be the same type.
	 */
	public double compare(Standardized otherstd, WordList anon, WordList cv,boolean isSearch,boolean asContent);

	public String toString();
	
	public String[] getComparitorWords();
	
	public Document toDocument();
	
	public String[] getCalculatedWords();

	public String computeFn();
}
