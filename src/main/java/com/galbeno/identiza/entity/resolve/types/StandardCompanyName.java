/*
 * Compares two names held as token lists and returns a 0 to 100 score from gradient-weighted edit
 * distance. Before scoring, compare looks for signs that the names differ: number-like tokens near
 * the same distance from the end that never agree, first significant words with different initial
 * letters outside search, or conflicting MR/MRS/MISS/MS titles. Any of these forces the score to
 * 0, while two title-led names whose second tokens start differently only cost one extra edit.
 */
package com.galbeno.identiza.entity.resolve.types;

import com.galbeno.identiza.entity.resolve.processing.GradientGenerator;
import com.galbeno.identiza.entity.resolve.utils.EditDistance;
import com.galbeno.identiza.wordlist.WordList;

import java.util.ArrayList;

public class StandardCompanyName extends StandardizedSerialized
   {

      private static final long serialVersionUID = -6958439718017970962L;
      private int gradient;
      /**
       * Pipe-delimited, so a lookup of '|' + word + '|' matches whole titles only: 'MR' matches
       * but 'M' does not.
       */
      private static final String badlist = "|MR|MRS|MISS|MS|DR|";

      public StandardCompanyName()
         {

         }

      public StandardCompanyName(String[] words, WordList anon, WordList cv, int gradient, String name)
         {
            super(words, anon, cv, gradient, name);
            this.gradient = gradient;
         }

      @Override
      public double compare(Standardized otherstd, WordList anon, WordList cv, boolean isSearch, boolean asContent)
         {
            boolean notsameflag = false;

            ArrayList<String> comparitorTokens = ((StandardCompanyName) otherstd).baseTokens;

            // If generate returns null, compare returns 0.
            double[] gradients = GradientGenerator.generate(Math.min(comparitorTokens.size(), baseTokens.size()), Math.max(comparitorTokens.size(), baseTokens.size()), 2, 1, 1, gradient, asContent);

            double ret = 0.0;
            if (gradients != null)
               {
                  double divisor = GradientGenerator.sum(gradients);
                  double edit = EditDistance.getSimpleEditDistanceOfArrayList(baseTokens, comparitorTokens, anon, cv, gradients);
                  // Number check: for each own token, the loop compares number-like tokens (those
                  // containing a digit, or a single letter A to Z) on the other side whose
                  // position counted from the end is within 2. If some were compared and none
                  // gives the same WordList.getNumber value, ignoring case, the names are marked
                  // different.
                  for (int leftpos = 0; leftpos < baseTokens.size(); leftpos++)
                     {
                        String left = baseTokens.get(leftpos);
                        int simcount = 0;
                        int diffcomparisonsdone = 0;
                        for (int rightpos = 0; rightpos < comparitorTokens.size(); rightpos++)
                           {
                              String right = comparitorTokens.get(rightpos);
                              // Example: with 4 and 3 tokens, own token 0 against other token 0
                              // gives shift 1 and is checked, while own token 0 against other
                              // token 2 gives shift 3 and is skipped.
                              int shift = Math.abs(baseTokens.size() - (leftpos + 1) - (comparitorTokens.size() - (rightpos + 1)));
                              if (shift < 3)
                                 {
                                    boolean leftb = WordList.containsAnyNumbers(left) || (left.length() == 1 && "ABCDEFGHIJKLMNOPQRSTUVWXYZ".contains(left.toUpperCase()));
                                    boolean rightb = WordList.containsAnyNumbers(right) || (right.length() == 1 && "ABCDEFGHIJKLMNOPQRSTUVWXYZ".contains(right.toUpperCase()));
                                    if (leftb && rightb)
                                       {
                                          if (WordList.getNumber(left).equalsIgnoreCase(WordList.getNumber(right)))
                                             simcount++;
                                          diffcomparisonsdone++;
                                       }
                                 }
                           }
                        if (simcount == 0 && diffcomparisonsdone > 0)
                           {
                              notsameflag = true;
                              break;
                           }
                     }

                  if (!notsameflag)
                     {
                        // Picks the first word on each side that is not a title in badlist and,
                        // when anon is given, not in the anon list; either word can stay null.
                        String val1 = null;
                        for (int pos = 0; val1 == null && pos < baseTokens.size(); pos++)
                           {
                              String word = baseTokens.get(pos);
                              if (anon == null)
                                 {
                                    if (!badlist.contains("|" + word + "|"))
                                       {
                                          val1 = word;
                                       }
                                 }
                              else
                                 {
                                    if (!anon.inlist(word) && !badlist.contains("|" + word + "|"))
                                       {
                                          val1 = word;
                                       }
                                 }
                           }
                        String val2 = null;
                        for (int pos = 0; val2 == null && pos < comparitorTokens.size(); pos++)
                           {
                              String word = comparitorTokens.get(pos);

                              if (anon == null)
                                 {
                                    if (!badlist.contains("|" + word + "|"))
                                       {
                                          val2 = word;
                                       }
                                 }
                              else
                                 {
                                    if (!anon.inlist(word) && !badlist.contains("|" + word + "|"))
                                       {
                                          val2 = word;
                                       }
                                 }
                           }
                        String key1 = val1;
                        if (key1 != null)
                           key1 = key1.substring(0, Math.min(1, key1.length()));
                        String key2 = val2;
                        if (key2 != null)
                           key2 = key2.substring(0, Math.min(1, key2.length()));
                        // Outside search, different first letters in those words, such as 'ACME'
                        // and 'BETA', mark the names as different; a null word skips this check.
                        if (key1 != null & key2 != null && !key1.startsWith(key2) && !key2.startsWith(key1) && !isSearch)
                           {
                              notsameflag = true;
                           }
                        if (!notsameflag)
                           {
                              // A male title on one side with a female title on the other marks
                              // the names different. Otherwise, when both names start with a title
                              // and the next tokens begin with different letters, one edit is
                              // added, as with 'MR JOHN' against 'DR PAUL' in search mode.
                              if (baseTokens.contains("MR") && comparitorTokens.contains("MRS") || baseTokens.contains("MR") && comparitorTokens.contains("MISS") || baseTokens.contains("MR") && comparitorTokens.contains("MS") || baseTokens.contains("MRS") && comparitorTokens.contains("MR") || baseTokens.contains("MISS") && comparitorTokens.contains("MR") || baseTokens.contains("MS") && comparitorTokens.contains("MR"))
                                 notsameflag = true;
                              else if (baseTokens.size() > 1 && comparitorTokens.size() > 1 && badlist.contains("|" + baseTokens.get(0) + "|") && badlist.contains("|" + comparitorTokens.get(0) + "|") && baseTokens.get(1).length() > 0 && comparitorTokens.get(1).length() > 0 && baseTokens.get(1).charAt(0) != comparitorTokens.get(1).charAt(0))
                                 edit = edit + 1;
                           }
                     }
                  // A flagged difference sets edit to the divisor, giving 0; otherwise a divisor
                  // of 5 and an edit of 1 give 80. Only search mode clamps a negative edit to 0.
                  if (isSearch)
                     {
                        if (edit < 0)
                           edit = 0;
                        if (notsameflag)
                           edit = divisor;
                        ret = 100.0 * (divisor - edit) / divisor;
                        return ret;
                     }
                  else
                     {
                        if (notsameflag)
                           edit = divisor;
                        ret = 100.0 * (divisor - edit) / divisor;
                        return ret;
                     }
               }
            return ret;
         }
   }
