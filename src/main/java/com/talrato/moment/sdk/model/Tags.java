/*
 * Keeps a list of strings used as tags, loads it from or saves it to a JSON array, and extracts
 * hashtags and mentions from text using the regexes in Patterns. Because it extends ArrayList, the
 * result can be used anywhere a List of strings is expected.
 */
package com.talrato.moment.sdk.model;

import com.talrato.moment.util.text.Patterns;

import java.util.ArrayList;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONException;

public class Tags extends ArrayList<String> {

    public Tags fromJSONArray(JSONArray array) {
        if (array != null) {
            try {
                int max = array.length();
                for (int i = 0; i < max; i +=1) {
                    // If getString throws, the catch ends the loop, and the elements added before
                    // it are kept.
                    add(array.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return this;
    }

    public JSONArray toJSONArray() {
        // Builds a new JSONArray from the list's current contents.
        return new JSONArray(this);
    }

    // Collects distinct lowercase hashtags without the leading '#'.
    public static Tags parseHashtags(CharSequence text) {
        Tags tags = new Tags();
        Matcher m = Patterns.hashtag.matcher(text);
        // Each match is checked group by group; a group is kept only if its trimmed text is longer
        // than a bare '#', so a lone "#" is dropped.
        while (m.find()) {
            for (int i = 0; i < m.groupCount(); i+=1) {
                String tag = m.group(i).trim();
                if (tag.length() > 1 && tag.startsWith("#")) {
                    tag = tag.substring(1).toLowerCase();
                    // Tags are lowercased before the duplicate check, so if "#Foo" and "#foo" both
                    // match they yield the single entry "foo", kept in first-seen order.
                    if (!tags.contains(tag)) tags.add(tag);
                }
            }
        }
        return tags;
    }

    // Collects distinct mentions without the leading '@'.
    public static Tags parseMentions(CharSequence text) {
        Tags mentions = new Tags();
        Matcher m = Patterns.mention.matcher(text);
        while (m.find()) {
            for (int i = 0; i < m.groupCount(); i+=1) {
                String mention = m.group(i).trim();
                if (mention.length() > 1 && mention.startsWith("@")) {
                    mention = mention.substring(1);
                    // Mentions keep their case, so matches "@Ann" and "@ann" would be stored as
                    // two separate entries.
                    if (!mentions.contains(mention)) mentions.add(mention);
                }
            }
        }
        return mentions;
    }
}
