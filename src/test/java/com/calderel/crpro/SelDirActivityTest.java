/*
 * Drives the folder picker under Robolectric over a small tree under external storage: an exports
 * folder holding b, #music and a/inner. Each test first calls open, which passes three extras: the
 * result class, the start folder and the default file name. The test then reads or taps the list
 * through list, entries and tap, and reads the path label through shownPath. Results are checked
 * on the activity's shadow: the result code and the path extra in the result intent.
 */
package com.calderel.crpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelDirActivityTest {
    private Application app;
    /**
     * Absolute path of external storage. The picker shows no .. entry there, and back pressed
     * there finishes it.
     */
    private String root;
    private String folder;
    /**
     * Set by open; every helper reads it, so each test calls open before anything else.
     */
    private SelDirActivity activity;

    @Before
    public void setUp() {
        // The returned application is the context the picker intent is built against in open.
        app = Phone.ready();
        root = Environment.getExternalStorageDirectory().getAbsolutePath();
        folder = root + "/exports";
        // mkdirs builds a/inner together with its parent a, so exports ends up holding three
        // folders.
        for (String name : new String[] {"b", "#music", "a/inner"}) {
            new File(folder, name).mkdirs();
        }
    }

    private void open(String defaultName) {
        Intent intent = new Intent(app, SelDirActivity.class);
        intent.putExtra(SelDirActivity.RESULT_CLASS_NAME, RecordDetailActivity.class.getName());
        intent.putExtra(SelDirActivity.DEFAULT_FOLDER, folder);
        intent.putExtra(SelDirActivity.DEFAULT_NAME, defaultName);
        // setup takes the activity through create, start and resume, so its views exist before any
        // helper looks them up.
        activity = Robolectric.buildActivity(SelDirActivity.class, intent).setup().get();
    }

    private ListView list() {
        return activity.findViewById(R.id.sel_dir_file_list);
    }

    private List<Object> entries() {
        List<Object> entries = new ArrayList<>();
        // Calls list() on each pass, so it reads the adapter the view holds at that moment, after
        // any folder change.
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            entries.add(list().getAdapter().getItem(i));
        }
        return entries;
    }

    private void tap(int position) {
        // Builds the row view from the adapter so the click carries a real child; the position
        // doubles as the row id.
        list().performItemClick(list().getAdapter().getView(position, null, list()), position, position);
    }

    private String shownPath() {
        return ((TextView) activity.findViewById(R.id.sel_dir_path)).getText().toString();
    }

    @Test
    public void foldersAreListedWithUpFirstAndCanBeEnteredAndLeft() {
        open("x.mp3");
        assertEquals(folder, shownPath());
        // '#' sorts before letters, so #music comes ahead of a and b, while .. stays first.
        assertEquals(Arrays.asList("..", "#music", "a", "b"), entries());

        tap(1);
        assertEquals(folder + "/#music", shownPath());
        tap(0);
        assertEquals(folder, shownPath());
        tap(2);
        assertEquals(Arrays.asList("..", "inner"), entries());

        // Back climbs one level at a time: from a to exports, then to the storage root.
        activity.onBackPressed();
        assertEquals(folder, shownPath());
        activity.onBackPressed();
        assertEquals(root, shownPath());
        assertFalse(entries().contains(".."));
        assertFalse(activity.isFinishing());
        // Only back pressed at the root finishes the picker.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFolderThatCannotBeListedShowsOnlyUp() {
        open("x.mp3");
        // removed by another app while the list shows it
        new File(folder, "b").delete();
        // Index 3 is b from the listing taken before the delete; the picker still moves into it,
        // and lists nothing there but ..
        tap(3);
        assertEquals(folder + "/b", shownPath());
        assertEquals(Arrays.asList(".."), entries());
        tap(0);
        assertEquals(folder, shownPath());
    }

    @Test
    public void okReturnsTheFolderAndAProperName() {
        open("x.mp3");
        EditText name = activity.findViewById(R.id.sel_dir_file_name);
        // An empty name and a name starting with a dot both raise the same toast, and the picker
        // stays open.
        for (String refused : new String[] {"", ".hidden"}) {
            name.setText(refused);
            activity.findViewById(R.id.sel_dir_ok).performClick();
            assertEquals(app.getString(R.string.select_dir_specify_file_name), ShadowToast.getTextOfLatestToast());
            assertFalse(activity.isFinishing());
        }
        name.setText("call.mp3");
        activity.findViewById(R.id.sel_dir_ok).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result path joins the shown folder and the typed name with a slash.
        assertEquals(folder + "/call.mp3", shadowOf(activity).getResultIntent().getStringExtra(SelDirActivity.RESULT_FIELD_PATH));
    }

    @Test
    public void withNoDefaultNameOnlyAFolderIsChosen() {
        open(null);
        // With a null default name the name field is hidden, and OK returns the current folder
        // itself. Tapping index 3 moves into b first.
        assertEquals(View.GONE, activity.findViewById(R.id.sel_dir_file_name).getVisibility());
        tap(3);
        activity.findViewById(R.id.sel_dir_ok).performClick();
        assertEquals(folder + "/b", shadowOf(activity).getResultIntent().getStringExtra(SelDirActivity.RESULT_FIELD_PATH));
    }

    @Test
    public void cancelReturnsCanceled() {
        open("x.mp3");
        activity.findViewById(R.id.sel_dir_cancel).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
