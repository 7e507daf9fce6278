package com.galbeno.identiza.entity.resolve.types;

import com.galbeno.identiza.entity.resolve.utils.NYSIIS;
import com.galbeno.identiza.wordlist.RuleSet;
import com.galbeno.identiza.wordlist.WordList;
import com.galbeno.identiza.wordlist.WordObject;

import java.io.Serializable;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

/**
 * This acts as the base class for all the other match classes.
 */
public class MatchBase implements MatchProcInterface, Serializable {

	
	protected RuleSet ruleSet;
	protected boolean partialKeys=true;
	protected String type = "MatchBase";
	protected int gradient;

	protected boolean isMandatory;
	
	
	protected String ruleFunction;				//Function containing the rules for this action. 

	
	protected int maxScore=MATCH_EXACT;  
	protected static Logger logger= Logger.getLogger("com.identiza");



	protected int minWidth;
	protected int maxWidth;

	
	public MatchBase(String fileRule, int minWidth, int maxWidth) throws Exception {
		this.ruleFunction=fileRule;
		this.minWidth=minWidth;
		this.maxWidth=maxWidth;
	}
	
	public MatchBase(String fileRule) {
		this.ruleFunction=fileRule;
	}

	
	public MatchBase(String fileRule, int minWidth, int maxWidth, String type) throws Exception {
		this.type=type;
		this.ruleFunction=fileRule;
		this.minWidth=minWidth;
		this.maxWidth=maxWidth;
	}
	
	
	/**
	 *Joins consecutive single character words into one word.
	 * @param in
	 */
	protected ArrayList<String> compressInitials(String[] in) {
		String accumulate="";
		ArrayList<String> out = new ArrayList<String>();
		for(String word:in) {
			if (word.trim().length()==1) {
				accumulate=accumulate+word.trim();
			} else {
				if (accumulate.length()>0) {
					out.add(accumulate);
					accumulate="";
				}
				out.add(word);
			}
		}

		if (accumulate.length()>0) {
			out.add(accumulate);
			accumulate="";
		}	
		return out;
		
	}
	
	
	
	public void init(String cnt) {		
		this.ruleFunction=cnt;
	}
	

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}



	public void setRuleFunction(String ruleFunction) {
		this.ruleFunction = ruleFunction;
	}


	/**
	 * @return the isMandatory
	 */
	public boolean isMandatory() {
		return isMandatory;
	}


	/**
	 * @param isMandatory the isMandatory to set
	 */
	public void setMandatory(boolean isMandatory) {
		this.isMandatory = isMandatory;
	}


	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	
	/**
	 * @param ruleset the rules used for keys and comparison.
	 */
	public void setRuleSet(RuleSet ruleset) {
		this.ruleSet=ruleset;
	}
	

	
	public WordList getKeyCv() {
		return this.ruleSet.getKeyControlledVocabulary();
	}

	
	
	public WordList getKeyAnon() {
		return this.ruleSet.getKeyAnon();
	}


	public WordList getRuleAnon() {
		
		return this.ruleSet.getRuleAnon();
	}

	
	/**
	 * @return the ruleCv
	 */
	public WordList getRuleCv() {
		
		return this.ruleSet.getRuleControlledVocabulary();
	}
	
	
	public WordList getKeyLookup() {
		return this.ruleSet.getKeyLookup();
	}


	public WordList getRuleLookup() {
		
		return this.ruleSet.getRuleLookup();
	}


	
	
	
	/**
	 * Returns the key of the word and the keys of its alternates from the controlled vocabulary.
	 * @param word
	 * @return
	 */
	protected  HashSet<String>  getAlternateWords(String word,WordList anon,WordList controlVocabulary ) {
		HashSet<String> alternates = new HashSet<String>();
		//Add the key of the word itself if it has one
		String key = getKey(word);		
		if (key.length()>0) {
			alternates.add(key);
		}
		//Scan controlled vocabulary.  dont anon it.
		if (anon==null || anon.isUseful(word) ) {
			if (controlVocabulary!=null) {
				//Add the keys of the words sharing a parent in the control vocabulary list
				String kkey= controlVocabulary.generateKey(word);
				if (kkey!=null) {
				  WordObject wordObject = controlVocabulary.getWord(kkey);
				  if(wordObject!=null) {
					  ArrayList<String> parents = wordObject.getSameParents();
					  for(String parent: parents){
						  WordObject wo = controlVocabulary.getWord(parent);  //Get full word.
						  String key2 = getKey(wo.getWord());
						  if (key2.length()>0) {alternates.add(key2);}
					  }
				  }
				}
			}		
		}
		return alternates;
	}
	
	/**
	 * 
	 * @param in
	 * @param relaxedRules
	 * @return
	 */
	public Collection<String> getKeys(Object in,boolean relaxedRules) {
		return getKeys(in,relaxedRules,false);
	}


	/**
	 * This method generates multiple keys to match to values array:
	 *<br>Each useful word is replaced by its key and the keys of its alternate words,</br>
	 *<br>then all combinations are keyed.</br>
	 *
	 * @param in text that needs to be encoded
	 * @return Collection of possible keys
	 */
	public Collection<String> getKeys(Object in, boolean relaxedRules,boolean isSearch) {
		String tempwords[] = new String [0];
		//Collection of alternate spellings and the abbreviations
		if ( in instanceof String ) {in = new String[] {(String)in};}
		HashMap<String, HashSet<String>> alternates = new HashMap<String, HashSet<String>>();
		
		//Scan all values in array. 

		for(int j=0; j<((String[])in).length; j++) {
			if (((String[])in)[j]!=null){
				tempwords = WordList.split( ((String[])in)[j]);
				for(int i=0 ; i<tempwords.length; i++) {
					String word = tempwords[i];
					
					if ( (ruleSet.getKeyAnon()!=null && ruleSet.getKeyAnon().isUsefulForComparison(word, 1)) || (ruleSet.getKeyAnon()==null && WordList.sisUsefulForComparison(word, 1))  ) {
						if (!alternates.containsKey(word)) {
							alternates.put(word, new HashSet<String>());
						}
						alternates.get(word).addAll(this.getAlternateWords(word, ruleSet.getKeyAnon() ,ruleSet.getKeyControlledVocabulary()));
					}
				}
			}
		}
		ArrayList<HashSet<String>> temp = new ArrayList<HashSet<String>>();
		//Full List. 
		for(String origWord : alternates.keySet()) {
			//if a word we use.
			HashSet<String> res = alternates.get(origWord);
			if (res!=null && res.size()>0 ) {
				temp.add(res);
			}

		}
		if (temp.size()>0) {
			if (!isSearch) {
				return processKey(temp,0,"",this.partialKeys,isSearch, this.minWidth);
			} else {
				return processKey(temp,0,"",this.partialKeys,isSearch, temp.size());				
			}
		}
		
		return null;
	}

	
	/**
	 * 
	 * @param alternates ia an arraylist of alternate values. All are tested
	 * @return
	 */	
	protected  HashSet<String> processKey(ArrayList<HashSet<String>> alternates,int startpos, String keySoFar, boolean partialKeys, boolean isSearch, int searchWidth) {
		//For each combination of words.
		HashSet<String> allKeys = new HashSet<String>();
		
		if (alternates.size()>0) {
			//For the first word
			for(String comb1 : alternates.get(startpos)) {
				String newKey="";
				if (keySoFar.length()>0) {
					newKey = keySoFar+":"+comb1;
				} else {
					newKey=comb1;
				}
				if (startpos<alternates.size()-1) {
					allKeys.addAll(processKey(alternates,startpos+1, newKey,partialKeys,isSearch,searchWidth));
				} else {
					if (!isSearch) {
						allKeys.addAll(allCombs(newKey,partialKeys,false,minWidth, maxWidth));
					} else {
						allKeys.addAll(allCombs(newKey,partialKeys,false,searchWidth, searchWidth));
					}
				}
			}
		}
		return allKeys;
	}

	/**
	 * This does the same thing as the all possible keys except, the order must be the same as input. 
	 * @param alternates
	 * @param startpos
	 * @param keySoFar
	 * @param partialKeys
	 * @return
	 */
	protected Collection<String> processKeyInOrder(ArrayList<ArrayList<String>> alternates,int startpos, String keySoFar, boolean partialKeys) {
		//For each combination of words.
		Set<String> allKeys = new HashSet<String>();
		if (alternates.size()>0) {
			//For the first word
			for(String comb1 : alternates.get(startpos)) {
				String newKey="";
				if (keySoFar.length()>0) {
					newKey = keySoFar+":"+comb1;
				} else {
					newKey=comb1;	
				}
				if (startpos<alternates.size()-1) {
					allKeys.addAll(processKeyInOrder(alternates,startpos+1, newKey,partialKeys));
				} else {
					allKeys.add(newKey);
				}
			}
		}
		return allKeys;
	}



	/**
	 *Generates a list of keys from the parts of a full key separated by ':'.
	 *<br>Starting at each part, the following parts (wrapping round to the start) are joined,</br>
	 *<br>and each joined key whose number of parts is between minWidth and maxWidth is returned.</br>
	 *<br>A key with a single part is always returned. Without partial only the keys joining all the parts are.</br>
	 *<br>alwaysUseFirst - the first part is also returned as a key of its own.</br>
	 *<br>An empty key is added unless the field is mandatory.</br>
	 *@param key Full key
	 *@return Returns a list of potential partial keys
	 */
	protected ArrayList<String> allCombs(String key, boolean partial, boolean alwaysUseFirst, int minWidth, int maxWidth){
		ArrayList<String> ret = new ArrayList<String>();
		if (key.startsWith(":")) {
			key=key.substring(1);
		}
		String[] combs = key.split(":");
		
		if (alwaysUseFirst && combs[0].length()>0){
			ret.add(combs[0]);
		}
		for (int i=0; i<combs.length; i++) {
			String newkey = ""; int width=0;
			for (int j=i; j<combs.length+i; j++) {
				int k = 0;
				if (j<combs.length) {k = j;} else {k = j-combs.length;}
				width++;
				newkey = newkey + combs[k];
				if ((partial || j==combs.length+i-1)
						&& ((width>=minWidth && width<=maxWidth) || combs.length==1) 
						&& newkey.length()>0) {
					ret.add(newkey);
				}
			}	
		}
		
		if (!this.isMandatory) {
			ret.add("");
		}	
		return ret;

	}
	
	
	 /**
     * Returns the SHA-256 hash of a string in hex.
     *
     * @param base
     * @return
     */
    public  String sha256(String base) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(base.getBytes("UTF-8"));
            StringBuffer hexString = new StringBuffer();

            for (int i = 0; i < hash.length; i++) {
                String hex = Integer.toHexString(0xff & hash[i]);
                if (hex.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }


	public int getMinWidth() {
		return this.minWidth;
	}


	public int getMaxWidth() {
		return this.maxWidth;
	}

	@Override
	public String getKey(String in) {
		return NYSIIS.encode(in);
	}

	@Override
	public boolean isTextIndex() {
		return false;
	}


	@Override
	public void setGradient(int gradientType) {
		this.gradient=gradientType;
	}



	@Override
	public Collection<String> getKeys(HashMap<String, String> names, boolean relaxedRules) {
		return null;
	}



	@Override
	public double calculateComparisonScore(Standardized baseStandardized,
			Standardized compStandardized,boolean isSearch,boolean asContent) {
		//Bad word test: bad words in the comparison score 0.
		if (this.ruleSet.getRuleControlledVocabulary()!=null && this.ruleSet.getRuleControlledVocabulary().isBadWords(baseStandardized.getComparitorWords(),compStandardized.getComparitorWords())) {
		    return 0;
		}
		try {
			return baseStandardized.compare(compStandardized,ruleSet.getRuleAnon(),ruleSet.getRuleControlledVocabulary(),isSearch,asContent);
		} catch (Exception e) {
			logger.severe("Compare Calculation failed: "+e.toString());
			e.printStackTrace();
			return 0;
		}
	} 
	

	
	@Override
	public Standardized standardise(String text,String[] words)
	{
		return new StandardPhonetic(text,words, getRuleAnon(),getRuleLookup(), gradient,ruleFunction);	
	}
	
	
	@Override
	public ArrayList<String> getPurposeKeys(String input) {
			if (input!=null) {
				return compressInitials(WordList.split(input.toUpperCase()));
			} else {
				return new ArrayList<String>();
			}
	}



	public Class<Standardized> getStandardClass() {
		return Standardized.class;
	}


}
