package com.talrato.moment.base;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Reads resources into plain values.
 */
public class ResourceUtils {
    /**
     * The extras of an xml resource (an {@code <extras>} root of {@code <extra android:name
     * android:value>} entries) as a Bundle; an unreadable resource gives what was read until then.
     */
    public static Bundle readBundle(Resources resources, int xmlId) {
        Bundle bundle = new Bundle();
        try (XmlResourceParser parser = resources.getXml(xmlId)) {
            int type;
            do {
                type = parser.next();
            } while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT);
            if (type == XmlPullParser.START_TAG) {
                resources.parseBundleExtras(parser, bundle);
            }
        } catch (XmlPullParserException | IOException e) {
            Logger.logException(e);
        }
        return bundle;
    }
}
