package com.calderel.crpro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The phone's part in the tests: permissions, mounted storage with room, and its contacts. */
public class Phone {
    /**
     * Must equal, in order, what the screen asks AndPermission for; the permission test compares
     * the two as lists.
     */
    static final String[] PERMISSIONS = {"android.permission.READ_PHONE_STATE", "android.permission.RECORD_AUDIO",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_CONTACTS"};

    /** The contacts provider: rows of {id, number, display name, sort key}, listed by name. */
    public static class Contacts extends ContentProvider {
        static final String[] COLUMNS = {"_id", "data1", "display_name", "sort_key"};
        /**
         * Static, so rows outlive each query and each test until ready() replaces them.
         */
        static final List<String[]> ROWS = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Sorts a copy, so ROWS keeps its insertion order; a null display name would make the
            // sort throw.
            List<String[]> rows = new ArrayList<>(ROWS);
            rows.sort(Comparator.comparing(row -> row[2]));
            for (String[] row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // Each projected column must be one of COLUMNS; an unknown name gives index -1
                    // and throws.
                    values[i] = row[Arrays.asList(COLUMNS).indexOf(projection[i])];
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Grants the app's permissions, mounts external storage with 4 MB free and lists the contacts. */
    static Application ready(String[]... contacts) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSIONS);
        mount();
        // Cleared first so contacts from an earlier call are not listed.
        Contacts.ROWS.clear();
        Contacts.ROWS.addAll(Arrays.asList(contacts));
        // Registered under the platform contacts authority, so the app's contact queries reach
        // this class.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        return app;
    }

    /** Saves a recording with an audio file in the recordings folder; returns it with its id. */
    static RecordItem record(String number, String name, int direction, long startTime, int seconds, boolean isNew)
            throws java.io.IOException {
        Application app = RuntimeEnvironment.getApplication();
        // The file name follows the start time, so records with the same start time share one
        // file.
        RecordItem item = new RecordItem(number, name, direction, new java.util.Date(startTime), seconds,
                "rec_" + startTime, isNew);
        CallRecorderDb db = new CallRecorderDb(app, true);
        db.addOneRecord(item);
        db.close();
        java.io.File file = new java.io.File(MhmUtils.getRecordingsDir(app) + item.getFileName());
        // The recordings folder may not exist yet.
        file.getParentFile().mkdirs();
        // Four bytes of content, so the file exists and is not empty.
        java.nio.file.Files.write(file.toPath(), new byte[] {(byte) 0xFF, (byte) 0xFB, 1, 2});
        return item;
    }

    /** The resource an image view or a view's background was made from. */
    static int drawableOf(android.graphics.drawable.Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    /**
     * Lets a background task finish and hand its result to the main thread; the clock
     * moves on by frames, since a shown dialog holds the main thread's messages until one is drawn.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds, 10 ms of real sleep and 20 ms of main-thread time each: about 5 s
        // waited and 10 s of clock; the assertion after the loop fails if done never holds.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    static void mount() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 2000 blocks in all, 1000 available: about 4 MB free at 4096 bytes a block.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000, 1000, 1000);
    }
}
