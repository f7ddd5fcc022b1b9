/*
 * Static helpers in four nested classes that keep no state of their own, apart from the one random
 * generator shared by Random; each method works only on its arguments and returns at once.
 */
package com.draronex.app.antiloster.utils;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Locale;

/**
 * Tools: emptiness, input checks, dates and random strings.
 */
public class Kits {

    public static class Empty {

        /**
         * Overloads are chosen by the static type, so a String or Collection typed as Object lands
         * here and is only tested for null, never for emptiness.
         */
        public static boolean check(Object obj) {
            return obj == null;
        }

        public static boolean check(String str) {
            return str == null || str.isEmpty();
        }

        public static boolean check(Collection list) {
            return list == null || list.isEmpty();
        }
    }

    public static class Check {

        /**
         * A mainland China mobile number: 11 digits starting with 1 and a second digit 3 to 9.
         */
        public static boolean isPhoneNum(String phone) {
            // The anchors and \d{9} require exactly 11 digits, e.g. "13800138000" matches while
            // "12800138000" fails on its second digit.
            return phone != null && phone.matches("^1[3-9]\\d{9}$");
        }

        public static boolean checkPwdLength(String pwd, int min, int max) {
            // Both bounds are inclusive: with min 6 and max 16, lengths 6 and 16 pass; null fails.
            return pwd != null && pwd.length() >= min && pwd.length() <= max;
        }

        /**
         * Shows the password in plain text when display is true, masked otherwise; the cursor
         * stays at the end.
         */
        public static void isDisplayPwd(boolean display, EditText editText) {
            editText.setTransformationMethod(display ? HideReturnsTransformationMethod.getInstance()
                    : PasswordTransformationMethod.getInstance());
            editText.setSelection(editText.getText().length());
        }

        /**
         * 138****8000: the middle four digits of an 11-digit number are masked.
         */
        public static String hidePhoneNum(String phone) {
            if (phone == null || phone.length() != 11) {
                return phone;
            }
            // Keeps characters 0 to 2 and 7 to 10; null and other lengths come back unchanged.
            return phone.substring(0, 3) + "****" + phone.substring(7);
        }
    }

    public static class Date {

        public static String getYmdhm(long millis) {
            // A new formatter is made on each call, so no SimpleDateFormat instance is shared
            // between threads; the default locale and time zone apply.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new java.util.Date(millis));
        }
    }

    public static class Random {

        private static final String NUMBERS = "0123456789";
        private static final java.util.Random RANDOM = new java.util.Random();

        public static String getRandomNumberAndLowerLetters(int length) {
            return random(NUMBERS + "abcdefghijklmnopqrstuvwxyz", length);
        }

        public static String getRandomNumberAndCapitalLetters(int length) {
            return random(NUMBERS + "ABCDEFGHIJKLMNOPQRSTUVWXYZ", length);
        }

        private static String random(String source, int length) {
            StringBuilder builder = new StringBuilder(length);
            for (int i = 0; i < length; i++) {
                // Each character is picked uniformly by index from the source; length 0 gives an
                // empty string, while a negative length throws when the StringBuilder is created.
                builder.append(source.charAt(RANDOM.nextInt(source.length())));
            }
            return builder.toString();
        }
    }
}
