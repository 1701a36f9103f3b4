/*
 * Stand-in for libphonenumber-android's Phonenumber (io.michaelrocks:libphonenumber-android, which
 * no registry here serves): its PhoneNumber is the served libphonenumber's.
 */
package io.michaelrocks.libphonenumber.android;

public final class Phonenumber {
    private Phonenumber() {
    }

    public static class PhoneNumber extends com.google.i18n.phonenumbers.Phonenumber.PhoneNumber {
    }
}
