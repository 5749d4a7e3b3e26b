/*
 * Resolves the app's distribution channel id and name, first from a preferences cache and then
 * from the installed APK. It scans the APK, a zip archive, for the first entry whose name starts
 * with "META-INF/channel_ifeng": the entry name yields the id, and the entry's content, parsed as
 * string-resource XML, yields the name. When that fails, both fall back to manifest meta-data.
 * Each resolved value is written back to the cache so later calls skip the zip scan.
 */
package com.tortemex.duobao.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Xml;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ChannelUtil {
    public static String getChannelId(Context context) {
        // The cache is used only when non-empty; null or "" triggers a fresh scan.
        String channel = DictionaryUtils.getInstance().getString(DictionaryUtils.KEY_CHANNEL_ID);
        if (TextUtils.isEmpty(channel)) {
            ApplicationInfo appinfo = context.getApplicationInfo();
            String sourceDir = appinfo.sourceDir;
            String ret = "";
            ZipFile zipfile = null;
            try {
                // sourceDir is the path of the installed base APK, readable as a zip file.
                zipfile = new ZipFile(sourceDir);
                Enumeration<?> entries = zipfile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = ((ZipEntry) entries.nextElement());
                    String entryName = entry.getName();
                    if (entryName.startsWith("META-INF/channel_ifeng")) {
                        ret = entryName;
                        break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (zipfile != null) {
                    try {
                        zipfile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // ret is "" when nothing matched, which splits into one element and takes the
            // fallback; any matched name already contains the "_" of "channel_ifeng", so it splits
            // into at least two.
            String[] split = ret.split("_");
            if (split.length >= 2) {
                // Drops the first 22 characters, the length of "META-INF/channel_ifeng"; for an
                // entry "META-INF/channel_ifeng_abc" the id becomes "_abc".
                channel = ret.substring(22, ret.length());
            } else
                channel = getInnerChannelId(context);
            // The fallback value is cached too, so an APK without the entry reads manifest
            // meta-data only once.
            DictionaryUtils.getInstance().putString(DictionaryUtils.KEY_CHANNEL_ID, channel);
        }
        return channel;
    }

    public static String getChannelName(Context context) {
        String channelName = DictionaryUtils.getInstance().getString(DictionaryUtils.KEY_CHANNEL_NAME);
        if (TextUtils.isEmpty(channelName)) {
            ApplicationInfo appinfo = context.getApplicationInfo();
            String sourceDir = appinfo.sourceDir;
            ZipFile zipfile = null;
            try {
                zipfile = new ZipFile(sourceDir);
                Enumeration<?> entries = zipfile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = ((ZipEntry) entries.nextElement());
                    String entryName = entry.getName();
                    if (entryName.startsWith("META-INF/channel_ifeng")) {
                        // The entry's stream is closed inside getChannelFromXml, before the zip
                        // file itself is closed in the finally below.
                        channelName = getChannelFromXml(zipfile.getInputStream(entry));
                        break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (zipfile != null) {
                    try {
                        zipfile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Also covers a matched entry whose XML lacks the wanted string element, where the
            // parser returns null.
            if (TextUtils.isEmpty(channelName))
                channelName = getInnerChannelName(context);
            DictionaryUtils.getInstance().putString(DictionaryUtils.KEY_CHANNEL_NAME, channelName);
        }
        return channelName;
    }

    /**
     * Walks the XML events until it meets a string start tag whose first attribute is
     * name="umeng_channel", then returns the text of the following event; returns null when no
     * such tag exists or parsing fails.
     */
    private static String getChannelFromXml(InputStream input) {
        String channelId = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(input, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        if ("string".equals(name)) {
                            // Only attribute index 0 is checked, so name must be the first
                            // attribute of the element.
                            String attributeName = parser.getAttributeName(0);
                            if ("name".equals(attributeName)) {
                                String attributeValue = parser.getAttributeValue(0);
                                if ("umeng_channel".equals(attributeValue)) {
                                    // Advances from the start tag to its text content; for a
                                    // string element named "umeng_channel" with content abc, this
                                    // returns "abc".
                                    eventType = parser.next();
                                    channelId = parser.getText();
                                    return channelId;
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The finally also runs on the early return above, so the stream is closed on every
            // path.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return channelId;
    }

    /**
     * Reads the "INNER_UMENG_CHANNEL" string from the application's manifest meta-data; only a
     * failed package lookup gives "".
     */
    private static String getInnerChannelName(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            String channelId = appInfo.metaData.getString("INNER_UMENG_CHANNEL");
            return channelId;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String getInnerChannelId(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            // Bundle.getInt gives 0 when the key is absent or not an int, so the id is then "0",
            // the same as the lookup-failure result below.
            int channelId = appInfo.metaData.getInt("INNER_PUBLISHID");
            return String.valueOf(channelId);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "0";
    }
}
