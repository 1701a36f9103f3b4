/*
 * Stand-in for libphonenumber-android's NumberParseException (io.michaelrocks:libphonenumber-android,
 * which no registry here serves): carries the served libphonenumber's parse failure.
 */
package io.michaelrocks.libphonenumber.android;

public class NumberParseException extends Exception {
    NumberParseException(com.google.i18n.phonenumbers.NumberParseException cause) {
        super(cause.getMessage(), cause);
    }
}
