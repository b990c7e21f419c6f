/*
 * Looks up single values in the XML config asset by tag name, opening and parsing the file afresh
 * on every call.
 */
package com.evdelix.plugin_core.utils;

import android.content.Context;
import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the SDK's XML config from assets.
 */
public class XmlUtils {
    private static final String CONFIG = "evdelix_config.xml";

    /**
     * The text of the first element named key, or "" when there is none.
     */
    public static String getXmlTagWithKey(Context context, String key) {
        // Try-with-resources closes the asset even when a match returns early from inside the
        // loop.
        try (InputStream in = context.getAssets().open(CONFIG)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG && key.equals(parser.getName())) {
                    // nextText throws if the element holds child tags; that lands in the catch and
                    // yields "".
                    return parser.nextText();
                }
            }
        } catch (Exception e) {
            // A missing asset, malformed XML or a null key all end here, so callers cannot tell
            // them from an absent tag.
            e.printStackTrace();
        }
        return "";
    }
}
