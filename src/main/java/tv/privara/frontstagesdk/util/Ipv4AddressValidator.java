/*
 * Checks IPv4 address strings either in full, through Android's Patterns.IP_ADDRESS, or as a
 * prefix that could still become an address. It also supports keypad-style entry: addAddressDigit
 * and addAddressDot return the extended string, or null when the key must be rejected. A digit
 * that completes a three-digit octet gets a dot appended automatically, and a digit typed after a
 * full octet starts a new one, as long as fewer than three dots exist. addressDots counts existing
 * dots and packs the count together with a dot position into one long.
 */
package tv.privara.frontstagesdk.util;

import android.text.TextUtils;
import android.util.Patterns;

import java.util.regex.Pattern;

public final class Ipv4AddressValidator {
   public static final int IPV4ADDRESS_MAX_LENGTH = 15;
   public static final int IPV4ADDRESS_DOT_COUNT = 3;
   public static final String LOCAL_NETWORK_IPV4ADDRESS_PREFIX = "192.168.";
   private static final Pattern PARTIAl_IP_ADDRESS =
      Pattern.compile("^((25[0-5]|2[0-4][0-9]|[0-1][0-9]{2}|[1-9][0-9]|[0-9])\\.){0,3}((25[0-5]|2[0-4][0-9]|[0-1][0-9]{2}|[1-9][0-9]|[0-9])){0,1}$");

   public static boolean isAddressValid(String address) {
      return !TextUtils.isEmpty(address) && Patterns.IP_ADDRESS.matcher(address).matches();
   }

   public static boolean isAddressValidPartly(String address) {
      return !TextUtils.isEmpty(address) && PARTIAl_IP_ADDRESS.matcher(address).matches();
   }

   public static String addAddressDigit(String address, char digit) {
      int addressLen = address != null? address.length() : 0;
      if(IPV4ADDRESS_MAX_LENGTH <= addressLen) return null;
      int newDigit = toAddressDigit(digit);
      if(newDigit == -1) return null;

      if(addressLen == 0) return String.valueOf(digit);

      int lastDotIndex = address.lastIndexOf('.');
      // Right after a dot, any digit starts the next octet.
      if(lastDotIndex == addressLen - 1) return address + String.valueOf(digit);

      // The number of digits in the current octet.
      switch(addressLen - lastDotIndex - 1) {
         case 1:
            // A second digit is refused when the octet starts with 0.
            if(toAddressDigit(address.charAt(lastDotIndex + 1)) <= 0) return null;
            return address + String.valueOf(digit);
         case 2:
            int tens = toAddressDigit(address.charAt(lastDotIndex + 1));
            if(tens <= 0) return null;
            tens *= 10;
            int units = toAddressDigit(address.charAt(lastDotIndex + 2));
            if(units == -1) return null;

            // Example: "192.16" plus '8' gives 168, which is allowed, and with only one dot so far
            // "192.168." is returned; "25" plus '6' gives 256 and is refused.
            if((tens + units) * 10 + newDigit > 255) return null;
            else if(IPV4ADDRESS_MAX_LENGTH < addressLen + 2) return address + String.valueOf(digit);
            else {
               // The count starts at one for the dot just found and then looks for earlier dots;
               // three in total means this is the last octet, so no dot is appended.
               long dots = addressDots(address, lastDotIndex - 1, lastDotIndex != -1? 1 : 0);
               if(dots(dots) == IPV4ADDRESS_DOT_COUNT) return address + String.valueOf(digit);

               StringBuilder sb2 = new StringBuilder(address);
               sb2.append(digit).append('.');
               return sb2.toString();
            }
         default:
            if(IPV4ADDRESS_MAX_LENGTH <= addressLen + 2) return null;
            else {
               long dots = addressDots(address, lastDotIndex - 1, lastDotIndex != -1? 1 : 0);
               if(dots(dots) == IPV4ADDRESS_DOT_COUNT) return null;

               StringBuilder sb2 = new StringBuilder(address);
               sb2.append('.').append(digit);
               return sb2.toString();
            }
      }
   }

   public static String addAddressDot(String address) {
      int addressLen = address != null? address.length() : 0;
      // Refuses an empty address and any dot that would bring the length to 15 or more.
      if (addressLen < 1 || IPV4ADDRESS_MAX_LENGTH <= addressLen + 1) return null;

      if (address.charAt(addressLen - 1) == '.') return null;

      long dots = addressDots(address, addressLen - 1, 0);
      if (dots(dots) == IPV4ADDRESS_DOT_COUNT) return null;

      int dot1 = address.lastIndexOf('.');
      if (dot1 != -1) {
         // An octet of two or more digits that starts with 0 cannot be closed.
         if (2 <= addressLen - dot1 - 1 && toAddressDigit(address.charAt(dot1 + 1)) <= 0) {
            return null;
         }
      }
      return address + ".";
   }

   private static int toAddressDigit(char ch) {
      // getNumericValue also returns values for letters, such as 10 for 'a', and negative values
      // for other characters, so only 0 to 9 are accepted.
      int digit = Character.getNumericValue(ch);
      return digit < 0 || digit > 9? -1 : digit;
   }

   private static long addressDots(String address, int startAt, int count) {
      int dot = address.lastIndexOf('.', startAt);
      int dot0 = -1;
      // Example: "1.2.3" from index 4 with count 0 finds the dots at 3 and 1, ending with count 2
      // and dot0 1; once count reaches three, dot0 is the third dot found.
      while(dot != -1 && ++count != IPV4ADDRESS_DOT_COUNT) {
         dot0 = dot;
         dot = address.lastIndexOf('.', dot - 1);
      }
      if(count == 3) dot0 = dot;
      // Dot count in the high 32 bits, index of the earliest found dot in the low 32 bits.
      return (((long)count) << 32) | ((long)dot0 & 0xFFFFFFFFL);
   }

   private static int dots(long addrDots) {
      // Recovers the dot count from the high 32 bits.
      return (int)(addrDots >> 32);
   }
}
