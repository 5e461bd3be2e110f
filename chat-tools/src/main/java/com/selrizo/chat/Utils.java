/*
 * Counts characters Character.isUpperCase accepts and returns their share of the string's length
 * as a percentage, so 3 of 4 gives 75.0.
 */
package com.selrizo.chat;

public class Utils {

   public static boolean isUppercase(char c) {
      return Character.isUpperCase(c);
   }

   public static double getUppercasePercentage(String string) {
      double upperCase = 0;
      for (char c : string.toCharArray()) {
         if (isUppercase(c)) upperCase = upperCase + 1;
      }

      return (upperCase / string.length()) * 100;
   }

}
