/*
 * Parses a tokenised address into one of three shapes, chosen by marker tokens. The first is a PO
 * box with box number and locality. The second is a street address with unit, house number or
 * range, street name, locality and postcode. The third is a looser form where everything after the
 * house number becomes the locality. The constructor does all the parsing; getAlternates turns the
 * fields into token lists, and compare scores every pair of lists from two addresses by weighted
 * edit distance, then zeroes the score when street names differ by NYSIIS code or unit and house
 * numbers disagree.
 */
package com.galbeno.identiza.entity.resolve.types;

import com.galbeno.identiza.entity.resolve.processing.GradientGenerator;
import com.galbeno.identiza.entity.resolve.utils.EditDistance;
import com.galbeno.identiza.entity.resolve.utils.NYSIIS;
import com.galbeno.identiza.wordlist.RuleSet;
import com.galbeno.identiza.wordlist.WordList;

import java.util.ArrayList;

public class StandardAddress extends StandardizedSerialized
   {
      private static final long serialVersionUID = -7045577794471196382L;
      /**
       * Stays -1 unless a unit is parsed; getAlternates and toString treat -1 as no unit, and
       * compare requires equal values when both street names are present.
       */
      int unitNumber = -1;
      /**
       * Start and end of a house number range, equal for a single number, so '3-5' gives 3 and 5
       * and '4' gives 4 and 4.
       */
      int startHouseNumber;
      int endHouseNumber;
      String houseName; // not used
      String poboxNumber;
      String streetName;
      String locality;
      String postCode;
      /**
       * Kept here as well as passed to the superclass because compare feeds it to
       * GradientGenerator.generate.
       */
      int gradient;

      public StandardAddress()
         {

         }

      public StandardAddress(final String[] words, WordList anon, WordList cv, int gradient, String name)
         {
            super(words, anon, cv, gradient, name);
            this.gradient = gradient;
            // Marker lists searched with EditDistance.findToken; a result above -1 is taken as the
            // position of a match, and a PO box marker takes precedence over a street type, which
            // takes precedence over the fallback form.
            String[] pobox =
               { "BOX", "POBOX", "PO", "PBOX" };
            String[] streetnames =
               { "ALLEY", "ALY", "APR", "APPROACH", "AUTOBAHN", "AUTO-ESTRADA", "AUTOROUTE",
                        "AUTOSTRADA", "AUTOSTRASSE", "AVE", "AVENUE", "BAY", "BLVD", "BOULEVARD",
                        "BYP", "BYPASS", "BYWAY", "CANYON", "CAUSEWAY", "CIR", "CIRC", "CIRCLE",
                        "CIRCUS", "CLOSE", "COURT", "COVE", "CRES", "CRESCENT", "CROFT", "CSWY",
                        "CT", "CULS-DE-SAC ", "CV", "CYN", "DELL", "DR", "DRIVE", "ESP", "ESPLANADE",
                        "EXPRESSWAY", "EXPY", "FREEWAY", "FRONTAGE", "FWY", "GARDENS", "GARTH",
                        "GATE", "GARDENS", "GDNS", "GRADE", "GREEN", "GRN", "GROVE", "GRV", "HEIGHTS",
                        "HIGHLANDS", "HIGHWAY", "HILL", "HL", "HTS", "HWY", "KEY", "KNL", "KNOLL",
                        "LANE", "LAWN", "LN", "LOOP", "MANOR", "MEWS", "MNR", "MOTORWAY", "MOUNT",
                        "MT", "MTRWY", "MWAY", "NENE", "NOOK", "OVAL", "PARADE", "PARK", "PARKWAY",
                        "PASSAGE", "PATHWAY", "PDE", "PIKE", "PKWY", "PL", "PLACE", "PLAZA",
                        "PLZ", "PROM", "PROMENADE", "PSGE", "PTHWY", "QUADRANT", "QUAY",
                        "RD", "RISE", "ROAD", "ROW", "SPUR", "SQ", "SQUARE", "ST", "STRA",
                        "STRAVENUE", "STREET", "TCE", "TER", "TERRACE", "TPK", "TRACE", "TRAIL", "TRCE",
                        "TRL", "TURNPIKE", "VALE", "VIEW", "VW", "WALK", "WAY", "RTT",
                        "ROUNDABOUT", "UTCA", "UT", "KRT", "TER"};
            int poboxpos = EditDistance.findToken(words, pobox);
            int streetTypePos = EditDistance.findToken(words, streetnames);
            // Unit markers; '/' as its own token marks a unit written before the house number.
            int flatpos =  EditDistance.findToken(words, new String[]{ "FLAT", "FL", "UNIT", "U", "APT", "APARTMENT", "SHOP", "BUILDING", "BLDG", "SUITE", "SUITES", "/" });
            String city = "";
            // PO box form: the first token after the marker that begins with a digit becomes the
            // box number, and the constructor returns as soon as it is found. If no later token
            // begins with a digit, no field is set.
            if (poboxpos > -1)
               {
                  for (int i = poboxpos + 1; i < words.length; i++)
                     {
                        // Only the first character is tested, so '12A' also counts as a number
                        // token.
                        if ("0123456789".contains(words[i].charAt(0) + ""))
                           {
                              poboxNumber = words[i];
                              if (words.length > i + 1)
                                 {
                                    // Locality is collected from the token after the box number.
                                    for (int ii = i + 1; ii < words.length; ii++)
                                       {
                                          city = city + words[ii] + " ";
                                       }
                                 }
                              if (city.length() > 0)
                                 city = city.substring(0, city.length() - 1);
                              locality = city;
                              return;
                           }
                     }

               }
            else if (streetTypePos > -1)
               {
                  // Street form. If findToken reports FLAT at 0 and STREET at 4 in [FLAT, 2, 14,
                  // PENN, STREET, DARWIN, NT, 800], this yields unit 2, house 14, street PENN,
                  // locality 'DARWIN NT' and postcode 800.
                  String streetnumber = "";
                  String unitnumber = "";
                  int streetnumberpos = -1;
                  // With "/", the unit is the token before the marker, so "12 / 5" gives unit 12,
                  // and flatpos moves back to it. Any other marker takes the token after it.
                  if (flatpos > -1 && words.length > flatpos)
                     {
                        if (words[flatpos].equals("/") && flatpos - 1 > -1)
                           unitnumber = words[--flatpos];
                        else if (words.length > flatpos + 1)
                           unitnumber = words[flatpos + 1];
                     }
                  else
                     flatpos = -2;
                  // Starts two past the marker, skipping the marker and the unit value (with "/",
                  // the unit value and the marker). The scan stops before the street-type word.
                  for (int i = flatpos + 2; i < streetTypePos; i++)
                     {
                        // The first digit-led token before the street type is the house number; a
                        // token such as '14/2' or '14\2' is split, so 14 is the house number and 2
                        // replaces any unit found from a marker.
                        if ("0123456789".contains(words[i].charAt(0) + ""))
                           {
                              streetnumberpos = i;
                              if (!words[i].contains("\\") && !words[i].contains("/"))
                                 streetnumber = words[i];
                              else
                                 {
                                    String[] numberparts = words[i].split("\\\\|/");
                                    if (numberparts.length > 0)
                                       streetnumber = numberparts[0];
                                    if (numberparts.length > 1)
                                       unitnumber = numberparts[1];
                                 }
                              break;
                           }
                     }
                  // All three numbers are parsed from the strings found above; for a range the
                  // house fields are overwritten further down.
                  unitNumber = EditDistance.niceParseInt(unitnumber);
                  startHouseNumber = EditDistance.niceParseInt(streetnumber);
                  endHouseNumber = EditDistance.niceParseInt(streetnumber);
                  String street = "";
                  // The street name is every token between the house number and the street type;
                  // with no house number streetnumberpos is -1, so it starts at token 0.
                  if (words.length > streetnumberpos)
                     {
                        for (int i = streetnumberpos + 1; i < streetTypePos; i++)
                           {
                              street = street + words[i] + " ";
                           }
                     }
                  if (street.length() > 0)
                     street = street.substring(0, street.length() - 1);
                  this.streetName = street;
                  String postcode = "";
                  if (words.length > streetTypePos)
                     {
                        // Tokens after the street type go to the locality until the first one
                        // containing a digit. From then on, every token is appended to the
                        // postcode with no separator, so 'SW1A 1AA' becomes 'SW1A1AA', and later
                        // tokens without digits join the postcode too, since inPC stays true.
                        boolean inPC = false;
                        for (int i = streetTypePos + 1; i < words.length; i++)
                           {
                              if (words[i] == null)
                                 continue;
                              if (!words[i].matches(".*\\d.*") && !inPC)
                                 {
                                    city = city + words[i] + " ";
                                 }
                              else
                                 {
                                    postcode = postcode + words[i];
                                    inPC = true;
                                 }
                           }
                     }
                  if (city.length() > 0)
                     city = city.substring(0, city.length() - 1);
                  locality = city;
                  this.postCode = postcode;
                  // A range such as '3-5' sets start 3 and end 5; with more dashes, as in '3-4-5',
                  // the first and last parts are used.
                  if (streetnumber.contains("-"))
                     {
                        String[] numbers = streetnumber.split("-");
                        if (numbers.length > 1)
                           {
                              try
                              {
                                 startHouseNumber = EditDistance.niceParseInt(numbers[0]);
                                 endHouseNumber = EditDistance.niceParseInt(numbers[numbers.length - 1]);
                              }
                              catch (NumberFormatException e)
                              {

                              }
                           }
                     }

               }
            else
               {
                  // Fallback form: neither a PO box marker nor a street type was found, so
                  // streetTypePos is always -1 here. It is then set to the token count, which lets
                  // the house-number scan run over every token.
                  int streetnumberpos = -1;
                  String unitnumber = "";
                  String streetnumber = "";
                  // With "/", the unit is the token before the marker, as in the branch above.
                  if (flatpos > -1 && words[flatpos].equals("/") && flatpos - 1 > -1)
                     unitnumber = words[--flatpos];
                  else if (flatpos > -1 && words.length > flatpos+1)
                     unitnumber = words[flatpos + 1];
                  else
                     flatpos = - 2;
                  if (streetTypePos == -1)
                     streetTypePos = words.length;
                  // Unlike the street form, the token is trimmed before its first character is
                  // read, and in this form unitNumber is set only from a slash part of the
                  // house-number token.
                  for (int i = flatpos +2; i < streetTypePos; i++)
                     {
                        if ("0123456789".contains(words[i].trim().charAt(0) + ""))
                           {
                              streetnumberpos = i;
                              if (!words[i].contains("\\") && !words[i].contains("/"))
                                 streetnumber = words[i];
                              else
                                 {
                                    String[] numberparts = words[i].split("\\\\|/");
                                    if (numberparts.length > 0)
                                       streetnumber = numberparts[0];
                                    if (numberparts.length > 1)
                                       unitNumber = EditDistance.niceParseInt(numberparts[1]);
                                 }
                              break;
                           }
                     }
                  // Every token after the house number, or all tokens when none was found, becomes
                  // the locality; streetName and postCode stay null, so compare skips its
                  // street-name checks for such an address.
                  String streetAndCity = "";
                  if (words.length > streetnumberpos)
                     {
                        for (int i = streetnumberpos + 1; i < words.length; i++)
                           {
                              streetAndCity = streetAndCity + words[i] + " ";
                           }
                     }
                  if (streetAndCity.length() > 0)
                     {
                        locality = streetAndCity.substring(0, streetAndCity.length() - 1);
                     }
                  if (streetnumber.contains("-"))
                     {
                        String[] numbers = streetnumber.split("-");
                        if (numbers.length > 1)
                           {
                              startHouseNumber = EditDistance.niceParseInt(numbers[0]);
                              endHouseNumber = EditDistance.niceParseInt(numbers[numbers.length - 1]);
                           }
                     }
                  else
                     {
                        startHouseNumber = EditDistance.niceParseInt(streetnumber);
                        endHouseNumber = EditDistance.niceParseInt(streetnumber);
                     }
               }

         }

      @Override
      public String toString()
         {
            // Uses the PO form whenever a box number was parsed. Otherwise prints unit/ (left out
            // when there is no unit) start-end, street, locality and postcode.
            if (this.poboxNumber != null && poboxNumber.length() > 0)
               return "PO" + poboxNumber + "," + locality + "," + postCode;
            else
               return (unitNumber == -1 ? "" : Math.abs(unitNumber) + "/") + Math.abs(startHouseNumber) + "-" + Math.abs(endHouseNumber) + "," + streetName + "," + locality + "," + postCode;
         }

      /**
       * Builds the token lists that compare matches pairwise, leaving null fields out. A PO box
       * gives one list, and a house range gives one list per number, so 3-5 yields lists for 3, 4
       * and 5, each with unit, street, locality and postcode where set. A startHouseNumber of -1
       * gives one list without numbers. A final list always holds the original tokens kept by the
       * superclass.
       */
      private ArrayList<ArrayList<String>> getAlternates()
         {
            ArrayList<ArrayList<String>> ret = new ArrayList<ArrayList<String>>();
            if (poboxNumber != null)
               {
                  ArrayList<String> item = new ArrayList<String>();
                  item.add(poboxNumber);
                  if (locality != null)
                     item.add(locality);
                  if (postCode != null)
                     item.add(postCode);
                  ret.add(item);
               }
            else if (startHouseNumber != -1)
               {
                  // A range whose start is above its end adds no lists here.
                  for (int i = startHouseNumber; i <= endHouseNumber; i++)
                     {
                        ArrayList<String> item = new ArrayList<String>();
                        if (unitNumber != -1)
                           item.add(unitNumber + "");
                        item.add(i + "");
                        if (streetName != null)
                           item.add(streetName);
                        if (locality != null)
                           item.add(locality);
                        if (postCode != null)
                           item.add(postCode);
                        ret.add(item);
                     }
               }
            else
               {
                  ArrayList<String> item = new ArrayList<String>();

                  if (streetName != null)
                     item.add(streetName);
                  if (locality != null)
                     item.add(locality);
                  if (postCode != null)
                     item.add(postCode);
                  ret.add(item);
               }
            ArrayList<String> item = new ArrayList<String>();
            for (String word : originalWords)
               {
                  item.add(word);
               }
            ret.add(item);
            return ret;
         }

      /**
       * Returns the best 0 to 100 score over all pairs of alternates, then applies the street
       * name, unit and house number checks below.
       */
      @Override
      public double compare(Standardized otherstd, WordList anon, WordList cv, boolean isSearch, boolean asContent)
         {
            StandardAddress other = (StandardAddress) otherstd;
            ArrayList<ArrayList<String>> thisAlts = this.getAlternates();
            ArrayList<ArrayList<String>> otherAlts = other.getAlternates();
            double hiscore = 0;
            for (ArrayList<String> thisAlt : thisAlts)
               {
                  for (ArrayList<String> otherAlt : otherAlts)
                     {
                        // Pairs where either list has 3 or fewer entries are skipped, as are pairs
                        // for which generate returns null; if no pair is scored, hiscore stays 0.
                        int min = Math.min(thisAlt.size(), otherAlt.size());
                        int max = Math.max(thisAlt.size(), otherAlt.size());
                        if (min > 3)
                           {
                              double[] gradients = GradientGenerator.generate(min, max, 2, 1, 0.2, gradient);
                              if (gradients != null)
                                 {
                                    double div = GradientGenerator.sum(gradients);
                                    double score = EditDistance.getSimpleEditDistanceOfArrayList(thisAlt, otherAlt, anon, cv, gradients);
                                    // The score is the share of the weighted total not used up by
                                    // edits: a total of 10 and a distance of 2 give 80.
                                    hiscore = Math.max((div - score) / div * 100.0, hiscore);
                                 }
                           }
                     }
               }
            // Ranges overlap when either start lies in the other's range: 3-5 against 4-4 matches
            // because 4 is within 3 to 5, while 3-5 against 6-6 does not.
            boolean numberSame = false;
            if ((this.startHouseNumber >= other.startHouseNumber && this.startHouseNumber <= other.endHouseNumber) || (other.startHouseNumber >= this.startHouseNumber && other.startHouseNumber <= this.endHouseNumber))
               numberSame = true;
            // When both addresses have a street name, the score survives only if their NYSIIS
            // codes are equal, the units match exactly (-1 matching -1) and the house numbers
            // overlap; otherwise it is 0. If either street name is null, the score is returned
            // without these checks.
            if (this.streetName != null && other.streetName != null)
               {
                  if (NYSIIS.isEncodeEqual(streetName, other.streetName))
                     {
                        if (this.unitNumber == other.unitNumber && numberSame)
                           return hiscore;
                        else
                           return 0;
                     }
                  else
                     return 0;
               }
            return hiscore;
         }

      /**
       * Sample run: standardises two address strings through MatchAddress with an empty rule set,
       * prints both results, then prints the comparison score of the two parsed addresses.
       */
      public static void main(String[] args)
         {
            MatchAddress mcn = new MatchAddress("X");
            mcn.gradient = 2;
            mcn.setRuleSet(RuleSet.emptyRuleSet());
            WordList anon = null;
            ArrayList<String> one = new ArrayList<String>();
            ArrayList<String> two = new ArrayList<String>();
            for (String v : WordList.split("3-5 PENN STREET, DARWIN, NT. 800"))
               if (v != null)
                  one.add(v);

            System.out.println(mcn.standardise("", one.toArray(new String[one.size()])));
            for (String v : WordList.split("4 PENN STREET DARWIN"))
               if (v != null)
                  two.add(v);
            System.out.println(mcn.standardise("", two.toArray(new String[two.size()])));
            System.out.println(mcn.calculateComparisonScore(new StandardAddress(one.toArray(new String[one.size()]), mcn.getRuleAnon(), mcn.getRuleLookup(), 2, ""), new StandardAddress(two.toArray(new String[two.size()]), mcn.getRuleAnon(), mcn.getRuleLookup(), 2, ""), false, false));
         }
   }
