/*
 * Checks whole strings: email against the platform email pattern, and mobile as 10 to 13 digits
 * after an optional plus.
 */
package com.evvinor.JavaClasses;

import android.util.Patterns;

public class Validation {

    public static boolean validateEmaildID(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean validateMobileNumber(String mobile) {
        return mobile.matches("\\+?[0-9]{10,13}");
    }
}
