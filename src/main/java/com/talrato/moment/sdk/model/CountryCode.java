/*
 * Immutable country record; the constructor prepends "+" to the dial code, so "886" is stored as
 * "+886".
 */
package com.talrato.moment.sdk.model;

public class CountryCode {
    public final String isoCode;
    public final String name;
    public final String dialCode;

    public CountryCode(String isoCode, String name, String dialCode) {
        this.isoCode = isoCode;
        this.name = name;
        this.dialCode = "+" + dialCode;
    }
}
