package com.galbeno.identiza.entity.resolve.types;

import com.galbeno.identiza.wordlist.WordList;
import com.galbeno.identiza.wordlist.WordObject;
import com.galbeno.monster.db.Document;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class StandardizedSerialized implements Standardized {

	/**
	 * Upper-case, non-blank tokens after standardization; subclasses score from this list.
	 */
	protected ArrayList<String> baseTokens = new ArrayList<String>();
	/**
	 * The words as given, or an empty array for null. It is null after the no-argument constructor
	 * until fromDocument fills it.
	 */
	protected String[] originalWords;

	public StandardizedSerialized() {
	}

	public StandardizedSerialized(String[] words, WordList anon, WordList cv, int gradient, String ruleFunction) {
		// anon and cv are dereferenced below without checks, so both must be non-null.
		if (words == null) {
			words = new String[0];
		}
		originalWords = words;
		StringBuilder sb = new StringBuilder();
		for (String word : words) {
			sb.append(word.toUpperCase() + " ");
		}
		String all = sb.toString().trim();
		boolean replaced = false;
		// The whole phrase is replaced only when it is not in the anon list and cv has a parent
		// for it. That parent may hold several words, which are split into tokens at the end.
		if (anon.inlist(all) == false) {
			WordObject wo = cv.getWord(all);
			if (wo != null) {
				String trall = wo.getParent();
				if (trall != null) {
					all = trall;
					replaced = true;
				}
			}
		}
		if (!replaced) {
			sb = new StringBuilder();
			for (String word : words) {
				// Per word: anon words are dropped, a cv parent replaces the word or else it is
				// singularized, and a result that is itself in the anon list is dropped too.
				if (anon.inlist(word) == false) {
					WordObject wo = cv.getWord(word);
					String trword = null;
					if (wo != null) {
						trword = wo.getParent();
					}
					if (trword != null) {
						replaced = true;
						word = trword;
					} else {
						word = WordList.Singularize(word);
					}
					if (anon.inlist(word) == false) {
						sb.append(word.toUpperCase() + " ");
					}
				}
			}
			all = sb.toString().trim();
		}
		baseTokens = new ArrayList<String>();
		// Skipping blanks keeps doubled spaces from producing empty tokens.
		String[] split = all.split(" ");
		for (String s : split) {
			if (s != null && s.trim().length() > 0)
				baseTokens.add(s.toUpperCase());
		}
	}

	@Override
	public double compare(Standardized otherstd, WordList anon, WordList cv,boolean isSearch,boolean asContent) {
		return 0;
	}

	@Override
	public String[] getComparitorWords() {
		// Prefers the words as given over the standardized tokens.
		if (originalWords != null) {
			return originalWords;
		}
		return baseTokens.toArray(new String[baseTokens.size()]);

	}

	@Override
	public String[] getCalculatedWords() {
		if (baseTokens != null)
			return baseTokens.toArray(new String[baseTokens.size()]);
		return null;
	}

	@Override
	public Document toDocument() {
		// The class name is stored under "Class" so fromDocument can rebuild the object. Only
		// non-static, non-transient fields declared on this class and its direct superclass are
		// written, the superclass first so that a field hiding one of the same name (as
		// StandardPhonetic.baseTokens does) is the one kept, and array fields are read as
		// String[]. A field that fails is printed and left out.
		Document ret = new Document("Class",this.getClass().getName());
		List<Field> fields = new ArrayList<Field>();
		for (Field f : this.getClass().getSuperclass().getDeclaredFields()) {
			fields.add(f);
		}
		for (Field f : this.getClass().getDeclaredFields()) {
			fields.add(f);
		}

		for (Field f : fields) {
			f.setAccessible(true);
			try {
				if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) {
					if (f.getType().isArray()) {
						List<String> list = new ArrayList<String>();
						for (String o : (String[]) f.get(this)) {
							list.add(o);
						}
						ret.append(f.getName(), list);
					} else {
						ret.append(f.getName(), f.get(this));
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return ret;
	}

	@SuppressWarnings("rawtypes")
	public static Standardized fromDocument(Document from) {
		try {
			String className = (String)from.get("Class");
			// The stored name must load a class with a public no-argument constructor; any failure
			// here is printed and null is returned.
			Class<Standardized> clazz = (Class<Standardized>)Class.forName(className);
			Standardized std = clazz.newInstance();
			for (String fname : from.keyString()) {
				if (fname.equalsIgnoreCase("Class") == false) {
					try {
						Field f = null;
						try {
							// A field declared on the class wins over one of the same name on its
							// direct superclass, so for StandardPhonetic only the phonetic
							// baseTokens is restored. Names that match neither class are skipped.
							f = clazz.getDeclaredField(fname);
						} catch (NoSuchFieldException e) {
							try {
								f = clazz.getSuperclass().getDeclaredField(fname);
							} catch (NoSuchFieldException e1) {
							}
						}
						if (f  != null ) {
							f.setAccessible(true);
							if (from.get(fname) instanceof List && f.getType().isArray()) {
								f.set(std, ((List)from.get(fname)).toArray(new String[((List)from.get(fname)).size()]));
							} else if (from != null) {
								// Integers may come back as long, hence the getLong fallback. A
								// missing boolean becomes false, and each field that fails to set
								// is printed while the rest still load.
								if (f.getGenericType().getTypeName().equalsIgnoreCase("int")) {
									if (from.getInteger(fname) != null)
										f.setInt(std, from.getInteger(fname));
									else
										f.setInt(std, (int) from.getLong(fname));
								} else if (f.getGenericType().getTypeName().equalsIgnoreCase("double") && from.getDouble(fname) != null) {
									f.setDouble(std, from.getDouble(fname));
								} else if (f.getGenericType().getTypeName().equalsIgnoreCase("boolean")) {
									f.setBoolean(std,from.getBoolean(fname,false));
								} else if (f.getGenericType().getTypeName().equalsIgnoreCase("long")) {
									f.setLong(std, from.getLong(fname));
								} else {
									f.set(std,from.get(fname));
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}				
				}
			}
			return std;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public String computeFn() {
		return null;
	}
}
