/*
 * Reads a whole file from the app's assets into one String, line by line, using the platform
 * default charset.
 */
package com.fenvotix.android.cyuniversity.shell.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AssetUtil {
    public static String getStringFormAsset(Context context,String file){
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(context.getAssets().open(file)));
            String line;
            StringBuilder builder = new StringBuilder();
            // readLine strips each line ending and the appended '\n' puts one back, so "a\r\nb"
            // comes back as "a\nb\n", ending in a newline even when the file does not.
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line);
                builder.append('\n');
            }
            return builder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after an IOException, so callers get an empty string rather than null or an
        // exception; the finally block has already closed the reader on either path.
        return "";
    }
}
