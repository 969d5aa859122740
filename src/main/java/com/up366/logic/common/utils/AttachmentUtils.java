/*
 * Launches another app to view a local file, choosing the MIME type from the file's extension.
 */
package com.up366.logic.common.utils;

import android.content.Context;
import android.content.Intent;
import android.webkit.MimeTypeMap;

import com.up366.common.global.GB;
import com.up366.common.utils.FileUtils;

import java.io.File;

public class AttachmentUtils {

    /**
     * Opens the file in an app that views its type.
     */
    public static void openFile(File file) {
        Context context = GB.getCallBack().getContext();
        String name = file.getName();
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileUtils.getUriForFile(context, file), type == null ? "*/*" : type);
        // NEW_TASK is set because the context isn't required to be an activity; the grant lets the
        // viewer read the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
