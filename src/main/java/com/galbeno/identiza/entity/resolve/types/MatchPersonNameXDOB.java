package com.galbeno.identiza.entity.resolve.types;

import com.galbeno.identiza.entity.resolve.utils.NYSIIS;
import com.galbeno.identiza.wordlist.WordList;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.time.DateUtils;

@SuppressWarnings("serial")
public class MatchPersonNameXDOB extends MatchBase implements Serializable {

  Calendar cal = new GregorianCalendar();

  final String[] possibleFormats = {
    "dd-MM-yyyy",
    "dd/MM/yyyy",
    "dd-MM-yy",
    "dd/MM/yyyy",
    "MM-dd-yyyy",
    "MM/dd/yyyy",
    "MM-dd-yy",
    "MM/dd/yyyy",
    "EEE, dd MMM yyyy HH:mm:ss z",
    "EEE, dd MMM yyyy HH:mm zzzz",
    "yyyy-MM-dd'T'HH:mm:ssZ",
    "yyyy-MM-dd'T'HH:mm:ss.SSSzzzz",
    "yyyy-MM-dd'T'HH:mm:sszzzz",
    "yyyy-MM-dd'T'HH:mm:ss z",
    "yyyy-MM-dd'T'HH:mm:ssz",
    "yyyy-MM-dd'T'HH:mm:ss",
    "yyyy-MM-dd'T'HHmmss.SSSz",
    "yyyy-MM-dd"
  };

  /** Constructs a Match for strings of a set range of a minimum and maximum length. */
  public MatchPersonNameXDOB(String name, int minwidth, int maxwidth) throws Exception {
    super(name, minwidth, maxwidth);
  }

  /**
   * Constructs a Match for strings of a set range of a minimum and maximum length, with a
   * maximum score of MATCH_VCLOSE. The start, end and gradient values are not used.
   */
  public MatchPersonNameXDOB(
      String name, int minwidth, int maxwidth, int start, int end, int gradient) throws Exception {
    super(name, minwidth, maxwidth, "MATCHPERSONNAMEXDOB");
    this.maxScore = MatchProcInterface.MATCH_VCLOSE;
  }

  public MatchPersonNameXDOB(String name) {
    super(name);
    this.partialKeys = false;
  }

  /** Called to return a collection of keys for the value specified. */
  @Override
  public Collection<String> getKeys(Object value, boolean direction, boolean isSearch)
      {

    long sttime = System.currentTimeMillis();
    String[] values = (value instanceof String) ? new String[] {(String) value} : (String[]) value;
    Set<String> ret = new HashSet<>();

    String dob = "";
    String firstname = "";
    String lastname = "";

    StringBuilder nameall = new StringBuilder();

    for (String val : values) {

      if (val == null || val.length() <= 0) {

      } else if ("0123456789".contains(val.subSequence(0, 1))) {
        dob = val;
      } else {
        String word = val.trim();

        if (getKeyAnon() == null && WordList.sisUsefulForComparison(word, 1) ||
                getKeyAnon() != null && getKeyAnon().isUsefulForComparison(word,1)) {
          nameall.append(word + " ");
        }
      }
    }

    String fullValue = nameall.toString().trim();

    if (fullValue.length() != 0) {

      String[] tempwords = WordList.split(fullValue);
      if (tempwords.length > 0) {
        lastname = tempwords[tempwords.length - 1];
      }
      if (tempwords.length > 1) {
        firstname = tempwords[0]; // only do it with the first name...
      }
    }

    HashSet<String> fnAlts = getAlternateWords(firstname, getKeyAnon(), getKeyCv());

    // process the date of birth specified
    Date date = null;
    try {
      date = DateUtils.parseDateStrictly(dob, possibleFormats);
    } catch (ParseException e) {

    }

    String dm = "0000";

    if (date != null) {

      cal.setTime(date);
      String month = String.format("%02d", cal.get(Calendar.MONTH) + 1);
      String day = String.format("%02d", cal.get(Calendar.DAY_OF_MONTH));

      dm = day + month;

      try {
        int d = Integer.parseInt(day);
        int m = Integer.parseInt(month);
        if (d > m) {
          dm = month + day;
        }
      } catch (Exception e) {

      }
    }

    int len = (getMaxWidth() / 10);

    // Encode the last name and build up the keys for each first name alternative
    String lastn = getKey(lastname);

    for (String firstn : fnAlts) {

      String fb = firstn.substring(0, Math.min(len, firstn.length()));
      String lb = lastn.substring(0, Math.min(len, lastn.length()));

      ret.add(fb + lb + dm);
      ret.add(lb + fb + dm);
      ret.add(fb + lb + "0000");
    }

    if (System.currentTimeMillis() - sttime > 1000) {
      logger.info(
          fullValue
              + " took a long time to get keys "
              + (System.currentTimeMillis() - sttime));
    }

    return ret;
  }

  /** Called to get the match key for a single word. */
  @Override
  public String getKey(String word) {
    return NYSIIS.encode(word.toUpperCase().trim().replaceAll("[^A-Z0-9]", ""));
  }
}
