package com.galbeno.identiza.wordlist;

import com.galbeno.identiza.entity.resolve.processing.IdentizaException;
import com.galbeno.identiza.entity.resolve.utils.NYSIIS;

import java.io.Serializable;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A wordlist holds a list of words, keyed by a canonical form of the word.
 * Words can carry stem parents, e.g. "seas" has the stem "sea".
 * The key is the word in uppercase without any spaces at the start or end.
 */
public class WordList implements WordListInterface, Serializable {

    private static final long serialVersionUID = 4653120858149359117L;
    /**
     * List type codes; each one the constructor knows picks a one-letter prefix, and MATCH keeps
     * the default 'V'.
     */
    public static int WORDSWITHNUMBERS = 0;
    public static int ACRONYMS = 1;
    public static int VOCABULARY = 2;
    public static int PHONETIC = 3;
    public static int NAMES = 4;
    public static int ANONYMOUS = 5;
    public static int MATCH = 6;
    /**
     * This list's own type, as given to the constructor or setListType.
     */
    protected int listType;
    private HashMap<String, WordObject> list;
    protected String fileLoc = null;
    protected char prefix = 'V';// "VOCABULARY"
    private boolean isPhonetic = false;



    /**
     * create a word list.
     *
     *
     * @param _listType the type of list we are using.
     */
    public WordList(int _listType) {
        setListType(_listType);
        // Codes without a branch here, such as MATCH, keep the field default 'V'.
        if (_listType == WORDSWITHNUMBERS) {
            prefix = 'O';
        }
        if (_listType == ACRONYMS) {
            prefix = 'A';// "ACRONYMS"
        }
        if (_listType == VOCABULARY) {
            prefix = 'V';// "VOCABULARY"
        }
        if (_listType == PHONETIC) {
            prefix = 'P';// "PHONETIC"
        }
        if (_listType == NAMES) {
            prefix = 'N';// "NAMES"
        }
        if (_listType == ANONYMOUS) {
            prefix = 'Z';// "ANONYMOUS" we remove these form text highlights
        }
        this.list = new HashMap<String, WordObject>();

    }

    public boolean isPhonetic() {
        return isPhonetic;
    }

    /**
     * set that the words in this list are phonetic based, so can use a phonetic
     * based algorithm to process them (e.g. nysiis)
     *
     * @param isPhonetic
     */
    public void setPhonetic(boolean isPhonetic) {
        this.isPhonetic = isPhonetic;
    }

    /**
     * Add a new word to the dictionary
     *
     * @param word the word itself, in upper case, spaces removed.
     * @param parentString if this word is a stem then provide the parent string here.
     * @param same if the parent is the same as the identified key.
     * @param type the type of entity
     * @param custom if this is a custom disctionary entry or not
     * @return the key of the word
     */
    public String addWord(String word, String parentString, boolean same, String type, boolean custom) {
        // Singularise before upper-casing; seemsPluralised compares in lower case, so either input
        // case works.
        word = Singularize(word).toUpperCase().trim();
        String key = generateKey(word);
        // An existing entry is reused: its custom flag is overwritten and the parent is added to
        // it.
        WordObject wordo = getWord(word);
        if (wordo == null) {
            wordo = new WordObject(word, key, type);
        }
        wordo.setCustom(custom);
        wordo.addParent(parentString, same);
        list.put(key, wordo);
        return key;
    }

    public Map<String, WordObject> getList() {
        return list;
    }

    /**
     * Add a new word to the list. if it already exists the existing entry is
     * kept. it will singularise any words that are obviously plural.
     *
     * @param word the word itself
     * @param type the type of entity
     * @param custom if this is a custom disctionary entry or not
     * @return the key of the word
     */
    public String addWord(String word, String type, boolean custom) {
        // Unlike the five-argument version, an existing entry is returned untouched, custom flag
        // included.
        word = Singularize(word).toUpperCase().trim();
        String key = generateKey(word);
        WordObject wordo = getWord(word);
        if (wordo == null) {
            wordo = new WordObject(word, key, type);
            wordo.setCustom(custom);
        }

        list.put(key, wordo);
        return key;
    }

    /**
     * return a statistical value of the two words, depending on
     * how they are derived from each other. 0.1 if one is listed among the
     * other's parents, 0.15 if they are directly related (a parnet of eachother) 0.2 of
     * they have a common parent 1 if they are not related
     *
     * @param word1
     * @param word2
     * @return the diffence of the words. 1 not related, lower values for closer relation
     */
    public double isStemmed(String word1, String word2) {

        // generateKey upper-cases its argument, so word1 and word2 must not be null.
        String key1 = generateKey(word1);
        String key2 = generateKey(word2);
        if ((key1 == null) || (key2 == null)) {
            return 1;
        }
        WordObject wordo1 = getWord(word1);
        WordObject wordo2 = getWord(word2);

        if ((wordo1 == null) || (wordo2 == null)) {

            return 1;
        }
        ArrayList<String> parent1 = wordo1.getSameParents();
        ArrayList<String> parent2 = wordo2.getSameParents();


        // A direct parent link is tested before the loops, so it wins with 0.1 over any shared
        // parent.
        if (parent1.contains(key2) || parent2.contains(key1)) {
            // than one is a parent of the other
            return 0.1;
        }

        for (String ky : parent1) {// if one is the parent of the other

            if (ky.equals(key2)) {
                return 0.15;
            }

            for (String ky2 : parent2) {
                if (ky.equals(ky2)) {
                    // one parent is the same as the other
                    return 0.2;
                }
            }
        }

        for (String ky : parent2) {
            if (ky.equals(key1)) {

                return 0.15;
            }
            for (String ky2 : parent1) {
                if (ky.equals(ky2)) {

                    return 0.2;
                }
            }
        }
        return 1;
    }

    /**
     * go through the list and get the first stem parent, that will be the
     * canonical version of the word, unless it is already canonical. if there
     * is no stem or the word cannot be found then the canonical version is the
     * word itself
     *
     * @param word1
     * @return
     */
    public String getStem(String word1) {
        String key1 = generateKey(word1);
        if ((key1 == null)) {
            return word1;
        }
        WordObject wordo1 = getWord(word1);
        if (wordo1 == null) {
            return word1;


        }
        ArrayList<String> parent1 = wordo1.getSameParents();

        if ((parent1 == null) || (parent1.size() == 0)) {
            return word1;
        }
        // The first same-parent recorded for the word is taken as its canonical form.
        return parent1.get(0);
    }

    /**
     *
     * @param word
     * @return the wordObject that corrisponds to the provided key
     */
    public WordObject getWord(String word) {
        if (word != null) {
            // The argument is passed through generateKey, so a raw word can be given here.
            return list.get(generateKey(word));
        } else {
            return null;
        }
    }

    /**
     * Check if the word is already in the wordlist. Will use the cannonical
     * form of the word created from uppercase.
     *
     * @param word
     * @return true if it is in the list
     */
    public boolean inlist(String word) {
        word = Singularize(word).toUpperCase().trim();
        String key = generateKey(word);

        return list.containsKey(key);
    }

    /**
     * Check if the word is a useful word, if not in the list then it is so
     * return true, otherwise its not useful so return false. The definition of
     * usefulness will depend of the type of list we have here.
     *
     * @param word
     * @return
     */
    public boolean isUseful(String word) {
        word = Singularize(word).toUpperCase().trim();
        // The length check comes first so charAt(0) below cannot fail on an empty word.
        if (word.length() < 2) {
            return false;
        }
        if (word.contains("@")) {
            return false;
        }
        if (word.contains("/")) {
            return false;
        }
        if (word.contains("\\")) {
            return false;
        }
        // Rejects words holding their first letter three times in a row, e.g. "XXXL".
        if (word.contains("" + word.charAt(0) + word.charAt(0) + word.charAt(0))) {
            return false;
        }
        // With an empty list every word that passes the checks above is useful.
        return !list.containsKey(generateKey(word));
    }

    /**
     *
     * @param word
     * @param min
     * @return true if the word should be used for comparison
     */
    public boolean isUsefulForComparison(String word, int min) {
        word = Singularize(word).toUpperCase().trim();

        if (word.length() < min) {
            return false;
        }

        return !list.containsKey(generateKey(word));
    }

    /**
     * static version of isUsefulForComarison without the restriction wit the
     * list
     *
     * @param word
     * @param min
     * @return
     */
    public static boolean sisUsefulForComparison(String word, int min) {
        word = Singularize(word).toUpperCase().trim();

        if (word.length() < min) {
            return false;
        }		
        return true;
    }

    /**
     * get the decimal value for single Roman Numarals
     *
     * @param letter
     * @return
     */
    private static int decodeSingle(char letter) {
        switch (letter) {
            case 'M':
                return 1000;
            case 'D':
                return 500;
            case 'C':
                return 100;
            case 'L':
                return 50;
            case 'X':
                return 10;
            case 'V':
                return 5;
            case 'I':
                return 1;
            default:
                return 0;
        }
    }

    /**
     * convert a roman numeral into digits
     *
     * @param word
     * @return
     */
    public static String getNumber(String word) {
        // Subtractive Roman decoding: a letter smaller than the next one is subtracted. "MCMXCIV"
        // gives 1000-100+1000-10+100-1+5 = 1994.
        if (!word.isEmpty() && word.matches("^M{0,4}(CM|CD|D?C{0,3})(XC|XL|L?X{0,3})(IX|IV|V?I{0,3})$")) {
            int result = 0;
            String uRoman = word.toUpperCase();
            for (int i = 0; i < uRoman.length() - 1; i++) {//loop though each char
                if (decodeSingle(uRoman.charAt(i)) < decodeSingle(uRoman.charAt(i + 1))) {
                    result -= decodeSingle(uRoman.charAt(i));
                } else {
                    result += decodeSingle(uRoman.charAt(i));
                }
            }
            // The last letter has no successor, so it is always added.
            result += decodeSingle(uRoman.charAt(uRoman.length() - 1));
            return "" + result;
        } else {
            // Tokens that are word characters with at least one letter are returned unchanged.
            // Anything else is parsed with the default locale's NumberFormat.
            if (!word.matches("\\w*[a-zA-Z]\\w*")) {
                try {
                    return NumberFormat.getInstance().parse(word).toString();
                } catch (ParseException e) {
                    return word;
                }//Will throw ParseException if word doesn't contain any digits
            } else {
                return word;
            }
        }
    }

    /**
     * Function that loops through any string and check if it contains any type
     * of numbers using a regular expression and returns a true boolean value
     *
     * @param str
     * @return
     */
    public static boolean containsAnyNumbers(String str) {
        if ((str == null) || (str.length() == 0)) {
            return false;
        }
        // Letter-only strings that fit the numeral pattern count as numbers, e.g. "MIX" (1009).
        if (str.toUpperCase().matches("^M{0,4}(CM|CD|D?C{0,3})(XC|XL|L?X{0,3})(IX|IV|V?I{0,3})$")) {
            return true;
        }
        // Any non-letter character, a space or hyphen included, makes this return true.
        if (str.matches("[a-zA-Z]*")) {
            return false;
        }//Only letters so it can't contain any numbers
        return true;//contains numbers
    }

    public void setListType(int listType) {
        this.listType = listType;
    }

    public int getListType() {
        return listType;
    }

    /**
     * see if a word seems to be plurally out.
     *
     * @param name
     * @return
     */
    private static boolean seemsPluralised(String name) {

        boolean es = name.toLowerCase().endsWith("es");
        boolean ies = name.toLowerCase().endsWith("ies");
        boolean s = name.toLowerCase().endsWith("s");

        boolean ss = name.toLowerCase().endsWith("ss");
        // Words of three letters or fewer and words ending in "ss" are never treated as plural,
        // e.g. "BUS" and "CLASS".
        return ((name.length() > 3) && (es || s || ies) && !ss);
    }

    /**
     * this should not be blind, but remove the plural to singular based on the
     * ending.
     *
     * @param name
     * @return
     */
    public static String Singularize(String name) {
        String result = name;
        if (seemsPluralised(name)) {

            // "ies" becomes "y", e.g. "COMPANIES" gives "COMPANY". Any other plural just loses its
            // final "s", so "BOXES" gives "BOXE".
            if (name.toLowerCase().endsWith("ies")) {
                result = name.substring(0, name.length() - 3) + (name.endsWith("IES") ? "Y" : "y");
            } else if (name.toLowerCase().endsWith("s")) {
                result = name.substring(0, name.length() - 1);
            }
        }
        return result;
    }

    /*
     * Default implementation of the key generation process 
     * uses to upper case and removes control characters,
     * encoding each word with NYSIIS when the list is phonetic
     */
    @Override
    public String generateKey(String word) {
        // Control characters are removed after trim, so a word ending in one may keep the spaces
        // before it.
        word = word.toUpperCase().trim().replaceAll("[\\x01-\\x1F]", "");
        if (isPhonetic) {
            String[] words = split(word);
            StringBuilder sb = new StringBuilder();
            // NYSIIS codes of the tokens are concatenated with no separator.
            for (String token : words) {
                sb.append(NYSIIS.encode(token));
            }
            word = sb.toString();
        }
        return word;
    }

    /**
     * Joins spaced-out initials. "I B M" plus a space has 6 characters, 3 of them spaces, so it
     * becomes "IBM". "IBM CORP" has 2 spaces against 7 letters and is returned unchanged.
     */
    public static String deInitialise(String in) {
        String padded = in + " ";
        int origlen = padded.length();
        String joined = padded.replaceAll(" ", "");
        int newlen = joined.length();
        if (origlen - newlen >= newlen) {
            return joined;
        } else {
            return in;
        }
    }

    public static String[] split(String value) {

        // Apostrophes are removed before splitting, so "o'neil" stays one token. A dot followed by
        // a space ends a token.
        String[] res = value.toLowerCase().replaceAll("'", "").split("(\\.\\x20)|\\x20|\\-|,|!|\\?|:|;|&|<|>|=|\\r|\\n|\\t|=|\\+|\\*|/|\\)|\\(|\\]|\\[|\\{|\\}|&");
        ArrayList<String> tokens = new ArrayList<>();
        for (String token : res) {
            // Dots inside a token are dropped and empty tokens discarded. "ABN AMRO Bank N.V {New
            // York]" gives abn, amro, bank, nv, new, york.
            token = token.replaceAll("\\.", "").trim();
            if (token.length() > 0) {
                tokens.add(token);
            }
        }
        return tokens.toArray(new String[tokens.size()]);
    }

    public static void main(String[] args) {
        for (String i : WordList.split("ABN AMRO Bank N.V {New York]")) {
            System.out.println(i);
        }
    }

    /**
     * this function removes punctuation and whitespace, replacing them with an
     * empty string. the result should be upper case.
     *
     * @param val
     * @return
     */
    public static String clean(String val) {
        // Upper-casing happens last, so the characters removed are the same whatever the case of
        // the input.
        return val.replaceAll("[|\\.|,|!|?|:|;| |(|)|&|@|<|>|'|\"|\\[|\\]|(|)|/|\n|\r|\t|=|]|\\+|\\-|\\s|\\*", "").trim().toUpperCase();
    }

    /**
     * this function removes punctuation and whitespace, replacing them with an
     * empty string. the result should be upper case. this version leaves
     * dashes.
     *
     * @param val
     * @return
     */
    public static String cleanLeaveDashes(String val) {
        return val.replaceAll("[|\\.|,|!|?|:|;| |(|)|&|@|<|>|'|\"|\\[|\\]|(|)|/|\n|\r|\t|=|]|\\+|\\s|\\*", "").trim().toUpperCase();
    }

    /**
     * this function removes brackets, quotes, colons, semicolons, line breaks
     * and control characters, replacing them with an empty string. this version
     * leaves spaces, dot, comma and more, and does not change the case.
     *
     * @param val
     * @return
     */
    public static String cleanLeaveSpaces(String val) {
        if (val != null) {
            // A null input yields an empty string rather than an exception.
            return val.replaceAll("[|:|;|(|)|'|\"|\\[|\\]|(|)|]|\n|\r|\\p{C}|\\x00\\x08\\x0B\\x0C\\x0E-\\x1F|\\u2122", "").trim();
        } else {
            return "";
        }

    }

    public boolean load() throws IdentizaException {
        return false;
    }

    @Override
    public boolean load(boolean childisparent) throws IdentizaException {
        return false;
    }

    @Override
    public void setChildisParent(boolean childisparent) throws IdentizaException {
    }

    /**
     * Return the first word in the list that the value starts with, or an
     * empty string if there is none.
     *
     * @param fullValue
     * @return
     */
    public String startsWith(String fullValue) {

        // HashMap iteration order is unspecified, so when several words match, which one is
        // returned can vary.
        for (String key : list.keySet()) {
            if (fullValue.startsWith(list.get(key).getWord())) {
                return list.get(key).getWord();
            }

        }
        return "";
    }

    public String removeAnon(String fullValue) {
        // Words are removed in HashMap order, so where words overlap the result can depend on that
        // order.
        for (String key : list.keySet()) {
            if (fullValue.contains(list.get(key).getWord())) {
                fullValue = fullValue.replace(list.get(key).getWord(), "");
            }

        }
        return fullValue;
    }

    /**
     * serialies an array of strings, separating each one with ;
     *
     * @param arrayList
     * @return
     */
    public static String serialiseArrayString(ArrayList<String> arrayList) {
        String res = "";
        for (String sr : arrayList) {
            // ["A","B"] gives "A;B". Items must not contain ';', or they split apart when read
            // back.
            res += ";" + sr;
        }
        // An empty list, or one holding a single empty string, gives "".
        if (res.length() > 1) {
            return res.substring(1);
        } else {
            return "";
        }
    }

    /**
     * return a list of strings from a serialised version
     *
     * @param in
     * @return
     */
    public static ArrayList<String> deserialiseArrayString(String in) {
        // String.split drops trailing empty items, and "" yields one empty item.
        String[] list = in.split(";");
        ArrayList<String> res = new ArrayList<String>();
        for (String s : list) {
            res.add(s);
        }
        return res;
    }

    /**
     * Check if any of the words in the list are considered "bad words" we do
     * not want them to match against any other word (really only relevant to
     * words not names) e.g. "light" and "sun" bad words need something beteeen
     *
     * @param comparitorWords a list of words to see if they match the list we
     * have
     * @return true if we have somehting bad
     */
    public boolean isBadWords(String[] words, String[] comparitorWords) {

        for (String word : words) {
            WordObject wordo = getWord(word);
            if (wordo != null) {
                // Different-parents of a word are its "bad" partners, compared trimmed and
                // ignoring case.
                Set<String> badWords = wordo.getDiffParents();
                if (badWords.size() > 0) {
                    for (String comparitor : comparitorWords) {
                        for (String badWord : badWords) {
                            if (badWord.trim().equalsIgnoreCase(comparitor.trim())) {
                                // a bad combination
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    public void clear() {
        list.clear();
    }

    /**
     * little helper to print a duration in a friendly form.
     *
     * @param startDate
     * @param endDate
     * @return
     */
    public static String printDifference(Date startDate, Date endDate) {

        //milliseconds
        long different = endDate.getTime() - startDate.getTime();

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        // 90061000 ms is 1 day 1 h 1 min 1 s, so the result is "1 day 1 hours".
        long elapsedDays = different / daysInMilli;
        different = different % daysInMilli;

        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;

        long elapsedMinutes = different / minutesInMilli;
        different = different % minutesInMilli;

        long elapsedSeconds = different / secondsInMilli;

        if (elapsedDays > 0) {
            return elapsedDays + " day " + elapsedHours + " hours";
        }
        if (elapsedHours > 0) {
            return elapsedHours + " hours " + elapsedMinutes + " min";
        }
        if (elapsedMinutes > 0) {
            // Seconds are not zero-padded, e.g. "1:5".
            return elapsedMinutes + ":" + elapsedSeconds;
        }
        if (elapsedSeconds > 0) {
            return elapsedSeconds + "s";
        }
        // Durations under one second, and negative ones, give "0 min".
        return "0 min";

    }
}
