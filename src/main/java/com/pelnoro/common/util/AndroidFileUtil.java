/*
 * Builds an intent that lets another app view a local file. The file is exposed through a
 * FileProvider content URI with temporary read permission, and the intent is typed by the file's
 * extension.
 */
package com.pelnoro.common.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * Opening a downloaded file in another app.
 */
public class AndroidFileUtil {

    /** An ACTION_VIEW intent for the file, typed by its extension. */
    public static Intent openFile(Context context, String filePath) {
        File file = new File(filePath);
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // The extension is the text after the last dot, lowercased for the lookup. For example,
        // "report.PDF" gives "pdf" and "a.tar.gz" gives "gz"; a name without a dot gives "".
        String extension = dot >= 0 ? name.substring(dot + 1).toLowerCase() : "";
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (type == null) {
            type = "*/*";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The authority must match a provider declared in the manifest whose paths cover this
        // file; otherwise getUriForFile throws IllegalArgumentException.
        intent.setDataAndType(FileProvider.getUriForFile(context, "com.pelnoro.updateProvider", file), type);
        return intent;
    }
}
