/*
 * Turns a list of field values into match keys, one list of candidate tokens per value position.
 * Numeric values, "under N" and "over N" forms, and "a-b" or "a:b" ranges are expanded into lists
 * of whole numbers. Any other value contributes its alternate words from the key word lists. The
 * lists are then taken in position order and combined by processKeyInOrder, with partial keys
 * switched off by every constructor.
 */
package com.galbeno.identiza.entity.resolve.types;

import com.galbeno.identiza.wordlist.RuleSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

@SuppressWarnings("serial")
public class MatchSuspect extends MatchBase implements Serializable {

    public MatchSuspect(String name, int minwidth, int maxwidth) throws Exception {
        super(name, minwidth, maxwidth);
        this.partialKeys = false;
    }

    public MatchSuspect(String name, int minwidth, int maxwidth, int start, int end, int gradient, String keyField) throws Exception {
        super(name, minwidth, maxwidth, "SUSPECT");
        this.partialKeys = false;
    }

    public MatchSuspect(String name) {
        super(name);
        this.partialKeys = false;
    }

    @Override
    public Collection<String> getKeys(Object val, boolean direction, boolean isSearch) {

        String[] values = (val instanceof String) ? new String[]{(String) val} : (String[]) val;


        HashMap<String, ArrayList<String>> alternates = new HashMap();


        boolean prefixedUnder, prefixedOver, isAge;
        double lowernumber = 0, highernumber = 100;
        int pos = -1;
        for (String stringVal : values) {

            if (stringVal != null) {
                // Matching is done on a lowercased copy, so "Under 12" counts; whitespace is
                // allowed after the number but not before the word.
                prefixedUnder = stringVal.toLowerCase().matches("under\\s*\\d+(\\.\\d+)?\\s*");
                prefixedOver = stringVal.toLowerCase().matches("over\\s*\\d+(\\.\\d+)?\\s*");
                isAge = false;
                lowernumber = 0;
                highernumber = 100;
                // Only non-null values take a position, so a null entry shifts every later value
                // down by one, while an empty string still uses a slot.
                pos++;
                // Because && binds tighter than ||, this reads as (non-blank and starting with a
                // digit) or prefixedUnder or prefixedOver.
                if (stringVal.trim().length() > 0 && ("0123456789".contains("" + stringVal.trim().substring(0, 1))) || prefixedUnder || prefixedOver) {

                    if (prefixedUnder) {
                        lowernumber = 0;
                        // Dropping the first five characters removes the word "under", so "under
                        // 12" gives a range of 0 to 12.
                        highernumber = Double.parseDouble(stringVal.substring(5).trim());
                    }
                    else if (prefixedOver) {
                        lowernumber = Double.parseDouble(stringVal.substring(4).trim());
                        highernumber = 100;
                    }
                    else if (!stringVal.contains("-") && !stringVal.contains(":")) {
                        try {
                            // If parsing fails, for example on "5ft", both bounds keep their
                            // defaults of 0 and 100, and the value is expanded as that full range.
                            lowernumber = Double.parseDouble(stringVal);
                            highernumber = lowernumber;
                        } catch (NumberFormatException nfe) {


                        }
                    } else {

                        // "1.6-2.0" splits into "1.6" and "2.0"; for "30-" the trailing empty part
                        // is dropped, so the upper bound stays at 100.
                        String[] split = stringVal.split("\\-|:");


                        if (split.length > 0) {
                            try {
                            lowernumber = Double.parseDouble(split[0]);
                            } catch (NumberFormatException nfe) {              
                              
                            }
                        }
                        if (split.length > 1) {
                            try {
                            highernumber = Double.parseDouble(split[1]);
                            } catch (NumberFormatException nfe) {              
                              
                            }
                        }

                    }


                    // If either bound has a fraction, both are scaled by 100 and rounded, so 1.6
                    // and 2.0 become 160 and 200.
                    if (Math.round(lowernumber) != lowernumber || Math.round(highernumber) != highernumber) {
                        lowernumber = Math.round(lowernumber * 100);
                        highernumber = Math.round(highernumber * 100);
                    }


                    if (lowernumber != highernumber) {
                        if (!alternates.containsKey("" + pos)) {
                            alternates.put("" + pos, new ArrayList<String>());
                        }
                        // The step is 1 up to an upper bound of 25 and 5 above it. For example,
                        // 18-25 lists 18 through 25, and 160-200 lists 160, 165 and so on up to
                        // 200, which is nine values; the upper bound is included only when a step
                        // lands on it.
                        int increment = 1;
                        if (highernumber > 25) {
                            increment = 5;
                        }
                        for (int num = (int) Math.round(lowernumber); num <= highernumber; num += increment) {

                            alternates.get("" + pos).add("" + num);

                        }

                    } else {

                        if (!alternates.containsKey("" + pos)) {
                            alternates.put("" + pos, new ArrayList<String>());
                        }
                        // An exact value produces a single token; 42 gives "42".
                        alternates.get("" + pos).add("" + (int) (Math.round(lowernumber)));

                    }
                } else {
                    if (!alternates.containsKey(stringVal)) {
                        alternates.put("" + pos, new ArrayList<String>());
                    }
                    // Non-numeric text adds every alternate spelling or synonym that the key word
                    // lists give for it.
                    alternates.get("" + pos).addAll(getAlternateWords(stringVal, getKeyAnon(), getKeyCv()));
                }
            }
        }
        ArrayList<ArrayList<String>> temp = new ArrayList();
        // Positions with no list, or an empty one, are skipped so that they do not take part in
        // the combination.
        for (int ppos = 0; ppos <= pos; ppos++) {
            ArrayList<String> res = alternates.get("" + ppos);
            if (res != null && res.size() > 0) {
                temp.add(res);
            }
        }
        if (temp.size() > 0) {

            return this.processKeyInOrder(temp, 0, "", this.partialKeys);
        }
        // When no position produced any token, for example when every input is null, the result is
        // null rather than an empty collection.
        return null;
    }

    @Override
    public String getKey(String word) {
        if (word == null || word.length() == 0) {
            word = "UNKNOWN";
        }
        // Null or empty input becomes "UNKNOWN"; otherwise "white european" becomes
        // "WHITEEUROPEAN".
        return word.toUpperCase().trim().replaceAll(" ", "");
    }

    public static void main(String[] args) {

        System.out.println("HELO");

        MatchSuspect susp = new MatchSuspect("");
        susp.setRuleSet(RuleSet.emptyRuleSet());

        // The "1.6-2.0" entry is scaled to 160-200 and expanded in steps of 5 before the keys are
        // combined.
        Collection<String> ret = susp.getKeys(new String[]{"MALE", "", "1.6-2.0", "", "WHITE EUROPEAN"}, false);

        for (String s : ret) {
            System.out.println(s);
        }
    }
}
