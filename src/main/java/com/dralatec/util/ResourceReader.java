/*
 * Loads a raw resource as text, line by line, and rethrows read failures as unchecked exceptions
 * that carry the resource id.
 */
package com.dralatec.util;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ResourceReader {

    /**
     * Reads text file from resources.
     *
     * @param context the Context
     * @param resId   file to read
     * @return the contents of the resource file
     */
    public static String readRawResource(final Context context, final int resId) {
        final StringBuilder stringBuilder = new StringBuilder();

        try {
            // Unknown ids throw Resources.NotFoundException here, which the second catch wraps.
            final InputStream inputStream = context.getResources().openRawResource(resId);
            final InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            final BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            String line;

            // readLine strips each line ending and one '\n' is added back, so "\r\n" becomes "\n"
            // and non-empty output ends with '\n'.
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
                stringBuilder.append('\n');
            }
        } catch (IOException e) {
            throw new RuntimeException("Could not open resource: " + resId, e);
        } catch (Resources.NotFoundException nfe) {
            throw new RuntimeException("Resource not found: " + resId, nfe);
        }

        return stringBuilder.toString();
    }
}
