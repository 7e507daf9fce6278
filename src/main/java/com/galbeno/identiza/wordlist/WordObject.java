package com.galbeno.identiza.wordlist;

import com.galbeno.monster.db.Document;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A word of a word list with its rule type and its parents. Same-parents are words it stands for
 * (stems, synonyms, lookup values); different-parents are words it must not match. Parents are
 * held as the keys their words get in the list. Plain fields only, so Gson can rebuild it.
 */
public class WordObject implements Serializable {

	private String word;
	private String key;
	private String type;
	private boolean custom;
	private ArrayList<String> sameParents = new ArrayList<String>();
	private Set<String> diffParents = new LinkedHashSet<String>();

	public WordObject(String word, String key, String type) {
		this.word = word;
		this.key = key;
		this.type = type;
	}

	public String getWord() {
		return word;
	}

	public String getRuleType() {
		return type;
	}

	public boolean isCustom() {
		return custom;
	}

	public void setCustom(boolean custom) {
		this.custom = custom;
	}

	/**
	 * The parent is keyed the way WordList.addWord keys a word (singular, upper case, trimmed,
	 * without control characters), so it finds the parent's own entry. A word is never a
	 * different-parent of itself (the first item of an N rule is its parent).
	 */
	public void addParent(String parent, boolean same) {
		String parentKey = WordList.Singularize(parent).toUpperCase().trim().replaceAll("[\\x01-\\x1F]", "");
		if (!same) {
			if (!parentKey.equals(key))
				diffParents.add(parentKey);
		} else if (!sameParents.contains(parentKey)) {
			sameParents.add(parentKey);
		}
	}

	public ArrayList<String> getSameParents() {
		return sameParents;
	}

	public Set<String> getDiffParents() {
		return diffParents;
	}

	/** @return the first same-parent, or null */
	public String getParent() {
		return sameParents.isEmpty() ? null : sameParents.get(0);
	}

	/**
	 * A rule document that RuleSet.updateRuleSet turns back into this word's relations. I rules
	 * list the word alone. E and N rules give every item the first item as parent, so they list the
	 * word's first parent and then the word. A T rule's parent gets itself and every item as
	 * same-parents, so the head of a lookup lists its same-parents under itself, and any other word
	 * is listed under its first parent.
	 */
	public Document toDocument(String purpose) {
		String parent = null;
		List<String> items = new ArrayList<String>();
		char kind = type.charAt(0);
		if (kind == 'T' && sameParents.contains(key)) {
			parent = word;
			items.addAll(sameParents);
		} else if (kind == 'T') {
			parent = getParent();
			items.add(word);
		} else if (kind != 'I') {
			parent = kind == 'N' ? (diffParents.isEmpty() ? null : diffParents.iterator().next()) : getParent();
			if (parent != null && !parent.equals(key))
				items.add(parent);
			items.add(word);
		} else {
			items.add(word);
		}
		return new Document("type", type).append("parent", parent).append("items", items)
				.append("custom", custom).append("purpose", purpose);
	}
}
