/*
 * Gets a picture from the camera or the album and sends it to a server as a multipart upload. For
 * the camera, a caller first takes the target from getCameraSaveFile, passes it to
 * selectImageFromCamer and reads the same file back when the result arrives. For the album, it
 * starts selectImageFromStore and turns the returned URI into a path with getImageAbsolutePath,
 * which resolves file, document and content URIs through the shared getDataColumn query. Either
 * way the resulting File then goes to uploadFile, which hands it to UploadTask under the part name
 * file.
 */
package com.dralatec.bf8.model.net;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.dralatec.bf8.model.UploadTask;

import java.io.File;

/**
 * Picking a picture (album or camera) and uploading it as a multipart file.
 */
public class UploadHelper {

    /** Name of the multipart part that holds the file. */
    public static final String FILE_PART = "file";

    /** The camera writes here; the same file is read back when the camera returns. */
    private static final String CAMERA_FILE = "camera_upload.jpg";

    /**
     * POSTs the file as part "file" to url; the result reaches listener on the main thread.
     */
    public static void uploadFile(Context context, File file, String url, UploadTask.UploadListener listener) {
        // The task is built, given its file part and listener, and started in one chain; the
        // listener is set before execute so the result has somewhere to go.
        new UploadTask(context, url)
                .addFile(FILE_PART, file)
                .setUploadListener(listener)
                .execute();
    }

    /**
     * The file the camera saves its photo to, in the app's external pictures directory; null
     * when there is no external storage.
     */
    public static File getCameraSaveFile(Context context) {
        // Null when external storage is unavailable, so callers must check the result before
        // handing it to the camera intent.
        File dir = context.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            return null;
        }
        // The directory is created on demand so the camera has somewhere to write; the file name
        // is fixed, so each new photo overwrites the previous one.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, CAMERA_FILE);
    }

    /** Starts the camera, which writes its photo to file. */
    public static void selectImageFromCamer(Activity activity, int requestCode, File file) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full photo to this file, so the caller reads the
        // photo from the file rather than from the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        activity.startActivityForResult(intent, requestCode);
    }

    /** Starts the album picker for one image. */
    public static void selectImageFromStore(Activity activity, int requestCode) {
        // The picked image comes back as the data URI of the result intent, which
        // getImageAbsolutePath can turn into a path.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The file path of a picked image: a file: URI gives its path, a media or document URI the
     * DATA column of its row. Null when the URI names no file.
     */
    public static String getImageAbsolutePath(Context context, Uri uri) {
        // A null URI, for example from a cancelled pick, gives no path.
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Document URIs exist only from KitKat on; the SDK check keeps DocumentsContract calls
        // away from older systems.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // The document id has the form volume:relative path; for example,
                // primary:DCIM/a.jpg gives the external storage directory plus /DCIM/a.jpg. Only
                // the primary volume is mapped, and any other volume returns null.
                String[] split = docId.split(":");
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return android.os.Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                return null;
            }
            if ("com.android.providers.downloads.documents".equals(authority)) {
                // A raw id already holds the file path after its four-character prefix; for
                // example, raw:/x/a.jpg gives /x/a.jpg.
                if (docId.startsWith("raw:")) {
                    return docId.substring(4);
                }
                long id;
                // Any other download id must be a number naming a row; a non-numeric id returns
                // null instead of throwing.
                try {
                    id = Long.parseLong(docId);
                } catch (NumberFormatException e) {
                    return null;
                }
                Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), id);
                return getDataColumn(context, contentUri, null, null);
            }
            if ("com.android.providers.media.documents".equals(authority)) {
                // The id has the form type:number, for example image:34; the last part is used as
                // the row id, and the lookup is always made in the images table.
                String[] split = docId.split(":");
                return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media._ID + "=?", new String[]{split[split.length - 1]});
            }
            return null;
        }
        // A plain content URI, such as one that comes back from the album picker, is queried
        // directly for its DATA column.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        // A URI with any other scheme has no file path.
        return null;
    }

    /**
     * Queries only the DATA column and returns its value from the first row, or null when there is
     * no cursor or no row; the finally block closes the cursor even when getColumnIndexOrThrow
     * throws, and that exception still reaches the caller.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String column = MediaStore.Images.Media.DATA;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(column));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
