/*
 * Reads the release channel from this app's own manifest meta-data through XSBusi.context, which
 * must already be set, as ValreRaApplication does in onCreate.
 */
package com.valrera.android.sdk.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.valrera.android.xsbusi.XSBusi;

/**
 * The release channel, from the manifest's CHANNEL meta-data.
 */
public class ChannelTools {

    public static String getChannel() {
        try {
            ApplicationInfo info = XSBusi.context.getPackageManager()
                    .getApplicationInfo(XSBusi.context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing meta-data block and a missing CHANNEL key both give an empty string, the
            // same result as the failed lookup below.
            return info.metaData == null ? "" : info.metaData.getString("CHANNEL", "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
