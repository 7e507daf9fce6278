/*
 * Splits a Chinese person name into surname and given-name characters and compares two names by
 * edit distance over those characters. The constructor converts each token with ZHConverter,
 * removes anon-list words, and separates surname from given name in extractNames. It stores each
 * character both as itself and as its hex UTF-16 code. compare weights the distances with
 * GradientGenerator and turns them into a 0 to 100 score.
 */
package com.galbeno.identiza.entity.resolve.types;

import com.galbeno.identiza.entity.resolve.processing.GradientGenerator;
import com.galbeno.identiza.entity.resolve.utils.EditDistance;
import com.galbeno.identiza.language.utils.zh.ZHConverter;
import com.galbeno.identiza.wordlist.WordList;

import java.util.ArrayList;

public class StandardChinesePersonName extends StandardizedSerialized
   {
      public ArrayList<String> firstnamechars = new ArrayList<String>();
      public ArrayList<String> surnamechars = new ArrayList<String>();
      public ArrayList<String> firstnamecharspy = new ArrayList<String>();
      public ArrayList<String> surnamecharspy = new ArrayList<String>();
      /**
       * Token count before conversion; compare uses it to size the gradients and, in search mode,
       * to reduce the distance.
       */
      public int tokensize;
      /**
       * Transient, so Java serialization does not keep these fields; they are read only while the
       * constructor runs.
       */
      private transient WordList cv;
      private transient WordList anon;
      private int gradient;

      public StandardChinesePersonName()
         {

         }

      public StandardChinesePersonName(String[] words, WordList anon, WordList cv, int gradient, String name)
         {
            super(words, anon, cv, gradient, name);

            // cv must be set before extractNames runs, because extractNames reads the field.
            this.anon = anon;
            this.cv = cv;
            tokensize = words.length;
            this.gradient = gradient;
            ZHConverter converter = ZHConverter.getInstance(1);
            String val = "";
            for (String token : words)
               {
                  val = val + converter.convert(token) + " ";
               }
            // anon must not be null here, since removeAnon is called on it.
            val = anon.removeAnon(val);
            String[] basenames = extractNames(val.trim());
            for (int i = 0; i < basenames[1].length(); i++)
               {
                  surnamechars.add(basenames[1].charAt(i) + "");
               }
            for (int i = 0; i < basenames[0].length(); i++)
               {
                  firstnamechars.add(basenames[0].charAt(i) + "");
               }

            surnamecharspy = new ArrayList<String>();
            for (int i = 0; i < basenames[1].length(); i++)
               {
                  // Each entry is the hex code of one UTF-16 char; for example, 'A' gives '41'.
                  surnamecharspy.add(Integer.toHexString(basenames[1].charAt(i)));
               }
            for (int i = 0; i < basenames[0].length(); i++)
               {
                  firstnamecharspy.add(Integer.toHexString(basenames[0].charAt(i)));
               }

         }

      /**
       * Returns {given name, surname}. For a value starting with a CJK unified ideograph, the
       * surname is the string cv.startsWith returns, or just the first character when that string
       * is empty or cv is null; the rest is the given name. Any other value is split at the first
       * space, so it must contain one or substring throws.
       */
      private String[] extractNames(String fullValue)
         {
            String firstname = new String();
            String surname = new String();
            if (Character.UnicodeBlock.of(fullValue.charAt(0)) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS)
               {
                  if (cv != null)
                     {
                        surname = cv.startsWith(fullValue);
                        if (surname.length() == 0)
                           surname = fullValue.charAt(0) + "";
                     }
                  else if (fullValue.length() > 0)
                     surname = fullValue.charAt(0) + "";
                  firstname = fullValue.substring(surname.length());
               }
            else
               {
                  surname = fullValue.substring(0, fullValue.indexOf(" "));
                  firstname = fullValue.substring(fullValue.indexOf(" ") + 1);
               }
            return new String[] { firstname, surname };
         }

      @Override
      public double compare(Standardized otherstd, WordList anon, WordList cv, boolean isSearch, boolean asContent)
         {
            StandardChinesePersonName stdcpn = (StandardChinesePersonName) otherstd;
            // Weights are sized by the smaller and larger token counts, and the same weights serve
            // all four distances.
            double[] gradients = GradientGenerator.generate(Math.min(tokensize, stdcpn.tokensize), Math.max(tokensize, stdcpn.tokensize), 2, 0, 1, gradient);
            double divisor = GradientGenerator.sum(gradients);
            double sneditzh = EditDistance.getLevenshteinDistanceOfStringArrayList(surnamecharspy, stdcpn.surnamecharspy, anon, cv, gradients);
            double fneditzh = EditDistance.getLevenshteinDistanceOfStringArrayList(firstnamecharspy, stdcpn.firstnamecharspy, anon, cv, gradients);
            double snedit = EditDistance.getLevenshteinDistanceOfStringArrayList(surnamechars, stdcpn.surnamechars, anon, cv, gradients);
            double fnedit = EditDistance.getLevenshteinDistanceOfStringArrayList(firstnamechars, stdcpn.firstnamechars, anon, cv, gradients);

            double edit = fnedit + snedit;
            double editzh = fneditzh + sneditzh;
            double factor = 100;
            // Keeps the smaller of the character and hex sums; choosing the hex sum caps the
            // search score at 80.
            if (edit > editzh)
               {
                  edit = editzh;
                  factor = 80;
               }
            double ret = 0.0;
            // Search mode subtracts the token-count difference from a positive distance, floors
            // the result at 0 and scales by factor: divisor 4, edit 1 and factor 80 give 60.
            // Outside search, factor is ignored, so the same numbers give 75.
            if (isSearch)
               {
                  if (edit > 0)
                     edit = edit - (Math.abs(tokensize - stdcpn.tokensize));
                  if (edit < 0)
                     edit = 0;
                  ret = factor * (divisor - edit) / divisor;
               }
            else
               {
                  ret = 100.0 * (divisor - edit) / divisor;
               }

            return ret;
         }
   }
