/*
 * Holds a regex matching an 11-digit number whose first digit is 1 and whose second digit is 3 to
 * 9.
 */
package feature.mine.ui;

import kotlin.text.Regex;

public abstract class PhoneValidator {
    public static final Regex phoneRegex = new Regex("^1[3-9]\\d{9}$");
}
