// Stand-in for the device's media store (the MediaStore provider, authority "media", which
// Robolectric only fakes with an empty database). Plain: its videos are the mp4 files on the
// external storage, found by walking it at each query, with the columns the app reads: _id, _data,
// title, mime_type, _display_name, duration (read from the file with mp4parser; null when it isn't
// a readable mp4) and datetaken (the file's last-modified time). Each video has one thumbnail row
// (_id, _data, video_id) whose _data is a small grey JPEG written once under DCIM/.thumbnails.
// Its images are the jpg and png files there (_id, _data, mime_type, _display_name), as a gallery
// hands them out. Queries take the uri of all videos or images, of one (/#id) or of the video
// thumbnails, and a selection of one "column=value" or "column=?"; audio has no rows. Nothing can
// be inserted, changed or deleted through it.
package shadows.device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.mp4parser.IsoFile;
import org.mp4parser.boxes.iso14496.part12.MovieHeaderBox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceMediaStore extends ContentProvider {
    private static final String[] VIDEO_COLUMNS = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.TITLE, MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATE_TAKEN};
    private static final String[] IMAGE_COLUMNS = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DISPLAY_NAME};
    private static final String[] THUMBNAIL_COLUMNS = {MediaStore.Video.Thumbnails._ID,
            MediaStore.Video.Thumbnails.DATA, MediaStore.Video.Thumbnails.VIDEO_ID};
    private static final Pattern EQUALS = Pattern.compile("\\s*(\\w+)\\s*=\\s*(\\?|'[^']*'|[^\\s']+)\\s*");

    /** The id of each video file seen, kept for the provider's life. */
    private final Map<String, Long> ids = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * sortOrder is never read here: rows always come in the walk's path order, whereas the real
     * media provider sorts its rows by the given ORDER BY clause.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        boolean video = path.size() >= 3 && "video".equals(path.get(1));
        boolean videos = video && "media".equals(path.get(2));
        boolean thumbnails = video && "thumbnails".equals(path.get(2));
        boolean images = path.size() >= 3 && "images".equals(path.get(1)) && "media".equals(path.get(2));
        String[] columns = projection != null ? projection
                : videos ? VIDEO_COLUMNS : thumbnails ? THUMBNAIL_COLUMNS : images ? IMAGE_COLUMNS : new String[0];
        MatrixCursor cursor = new MatrixCursor(columns);
        if (!videos && !thumbnails && !images) {
            return cursor;
        }
        String[] byId = path.size() > 3 ? new String[]{MediaStore.MediaColumns._ID, path.get(3)} : null;
        String[] bySelection = selection == null ? null : equality(selection, selectionArgs);
        for (Map<String, Object> row : videos ? videoRows() : thumbnails ? thumbnailRows() : imageRows()) {
            if (matches(row, byId) && matches(row, bySelection)) {
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    values[i] = row.get(columns[i]);
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    private List<Map<String, Object>> videoRows() {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (File file : files(".mp4")) {
            Map<String, Object> row = new HashMap<>();
            String name = file.getName();
            row.put(MediaStore.Video.Media._ID, id(file));
            row.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
            row.put(MediaStore.Video.Media.TITLE, name.substring(0, name.lastIndexOf('.')));
            row.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            row.put(MediaStore.Video.Media.DISPLAY_NAME, name);
            row.put(MediaStore.Video.Media.DURATION, durationMs(file));
            row.put(MediaStore.Video.Media.DATE_TAKEN, file.lastModified());
            rows.add(row);
        }
        return rows;
    }

    private List<Map<String, Object>> imageRows() {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (File file : files(".jpg", ".png")) {
            Map<String, Object> row = new HashMap<>();
            String name = file.getName();
            row.put(MediaStore.Images.Media._ID, id(file));
            row.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            row.put(MediaStore.Images.Media.MIME_TYPE, name.endsWith(".png") ? "image/png" : "image/jpeg");
            row.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            rows.add(row);
        }
        return rows;
    }

    private List<Map<String, Object>> thumbnailRows() {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (File file : files(".mp4")) {
            Map<String, Object> row = new HashMap<>();
            row.put(MediaStore.Video.Thumbnails._ID, id(file));
            row.put(MediaStore.Video.Thumbnails.DATA, thumbnail().getAbsolutePath());
            row.put(MediaStore.Video.Thumbnails.VIDEO_ID, id(file));
            rows.add(row);
        }
        return rows;
    }

    /** The files under the external storage with one of the endings, in path order. */
    private static List<File> files(String... endings) {
        List<File> found = new ArrayList<>();
        walk(Environment.getExternalStorageDirectory(), found, endings);
        return found;
    }

    private static void walk(File dir, List<File> found, String[] endings) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.getName().startsWith(".")) {
                continue; // hidden, as the media scanner leaves it
            } else if (file.isDirectory()) {
                walk(file, found, endings);
            } else {
                for (String ending : endings) {
                    if (file.getName().toLowerCase().endsWith(ending)) {
                        found.add(file);
                    }
                }
            }
        }
    }

    private synchronized long id(File file) {
        Long id = ids.get(file.getAbsolutePath());
        if (id == null) {
            id = (long) ids.size() + 1;
            ids.put(file.getAbsolutePath(), id);
        }
        return id;
    }

    private static Long durationMs(File file) {
        try (IsoFile iso = new IsoFile(file)) {
            MovieHeaderBox header = iso.getMovieBox().getMovieHeaderBox();
            return header.getDuration() * 1000 / header.getTimescale();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static synchronized File thumbnail() {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/.thumbnails/video.jpg");
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            Bitmap bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.GRAY);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return file;
    }

    /** {column, value} of a selection "column=value" or "column=?". */
    private static String[] equality(String selection, String[] args) {
        // Any selection other than a single equality throws IllegalArgumentException here, such as
        // two tests joined by AND, a LIKE or an IN. The real provider hands the selection to
        // SQLite as a WHERE clause. Values are also compared here as strings, so "_id=1" matches
        // the row with id 1 and "_id=01" does not, where SQLite would match both.
        Matcher m = EQUALS.matcher(selection);
        if (!m.matches()) {
            throw new IllegalArgumentException("unsupported selection: " + selection);
        }
        String value = m.group(2);
        if ("?".equals(value)) {
            value = args[0];
        } else if (value.startsWith("'")) {
            value = value.substring(1, value.length() - 1);
        }
        return new String[]{m.group(1), value};
    }

    private static boolean matches(Map<String, Object> row, String[] equality) {
        return equality == null || equality[1].equals(String.valueOf(row.get(equality[0])));
    }

    /**
     * The real media provider answers a MIME type for its video, image and audio uris; this one
     * gives null for every uri.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
