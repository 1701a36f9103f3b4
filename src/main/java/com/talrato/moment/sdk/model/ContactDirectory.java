/*
 * Builds a phone directory from the device contacts. It first gathers every country dial code from
 * UserContactUtils and picks the one whose ISO code equals the default locale's country. It then
 * walks the contacts provider and runs a second query for the numbers of each contact that has
 * one. Each number is normalised to a "+" form through matchCountryPrefix and toInternational and
 * stored in phones under the display name. The caller must pass a Context that is allowed to query
 * the contacts provider.
 */
package com.talrato.moment.sdk.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.talrato.moment.util.UserContactUtils;
import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

// a data structure to store contact names and phones/emails
public class ContactDirectory {
    static final String TAG = "b";

    /**
     * Maps a display name to one normalised number; when a contact has several numbers, or two
     * contacts share a name, the last number read replaces the earlier ones.
     */
    public final Map<String, String> phones;
    public final Map<String, String> emails;

    public ContactDirectory() {
        phones = new HashMap<>();
        emails = new HashMap<>();
    }

    public static ContactDirectory loadContacts(Context context) {
        // get dial code of each country first
        List<CountryCode> countries = UserContactUtils.getCountryCodes(context);
        String localCountry = Locale.getDefault().getCountry();
        List<String> prefixList = Lists.newArrayList();
        // Stays empty when no country's ISO code equals the locale country, and then a local
        // number only gets a "+" added after its leading zero is dropped.
        String localPrefix = "";
        for (CountryCode code : countries) {
            prefixList.add(code.dialCode);
            if (localCountry.equals(code.isoCode)) {
                localPrefix = code.dialCode;
            }
        }

        ContactDirectory result = new ContactDirectory();
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(
                ContactsContract.Contacts.CONTENT_URI,
                new String[]{
                        ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER
                },
                null,
                null,
                null);

        // A null cursor from the provider yields an empty directory rather than an exception.
        if (cursor == null) {
            return result;
        }

        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            String hasNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER ));

            // Only contacts flagged "1" for having a phone number get the per-contact query; the
            // id is bound as the first selection argument.
            if (hasNumber.equals("1")) {
                Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=? AND " + ContactsContract.CommonDataKinds.Phone.NUMBER + " NOT LIKE ?", new String[]{id, ""}, null);

                while (phones.moveToNext()) {
                    String candidate = phones.getString(0);
                    // Numbers of three characters or fewer are skipped; the length is measured
                    // before spaces and hyphens are removed.
                    if (candidate.length() <= 3) {
                        continue;
                    }
                    candidate = candidate.replaceAll("[\\s-]+", "");

                    String number;
                    // 先找出電話的國碼 ?
                    if (candidate.startsWith("+")) {
                        String stripped = candidate.substring(1);
                        String prefix = matchCountryPrefix(prefixList, stripped);
                        // Cuts the matched dial code off the front; when no prefix matched, prefix
                        // is empty, indexOf gives 0 and the whole digit string is kept.
                        String trunk = stripped.substring(stripped.indexOf(prefix) + prefix.length());
                        number = toInternational(prefix, trunk);
                    }
                    else {
                        // A number without "+" is treated as local, so "0912345678" with local
                        // prefix "+886" becomes "+886912345678".
                        number = toInternational(localPrefix, candidate);
                    }
                    result.phones.put(name, number);
                }
                // Each per-contact cursor is closed inside the loop so they do not accumulate
                // across contacts.
                phones.close();
            }
        }

        cursor.close();
        return result;
    }

    /**
     * Adds "+" to the prefix if it lacks one and removes one leading zero from the trunk, so "886"
     * with "0212" gives "+886212".
     */
    private static String toInternational(String prefix, String trunk) {
        if (!prefix.startsWith("+")) {
            prefix = "+" + prefix;
        }
        if (trunk.startsWith("0")) {
            trunk = trunk.substring(1);
        }

        return prefix + trunk;
    }

    /**
     * Returns the first prefix in list order that the number starts with, or an empty string when
     * none match, so list order decides when one code is a prefix of another.
     */
    private static String matchCountryPrefix(List<String> prefixList, String number) {
        for (String prefix : prefixList) {
            if (number.startsWith(prefix)) {
                return prefix;
            }
        }
        return "";
    }

    @Override
    public String toString() {
        return "{ phones=" + phones + ", emails=" + emails + " }";
    }
}
