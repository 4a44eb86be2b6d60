/*
 * Seeds the recent-search table directly through DatabaseHelper and checks what
 * Activity_RecentSearchList shows. Rows appear in reverse order of insertion, and an empty table
 * gives a toast and a finished activity.
 */
package com.galnofen.jakhartravels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import storage.DatabaseHelper;

/** The recent searches from the local database. */
@RunWith(RobolectricTestRunner.class)
public class RecentSearchTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Inserts one row under the column names the list reads, then closes the helper again.
     */
    private void search(String from, String to, String date) {
        ContentValues values = new ContentValues();
        values.put("FromCity", from);
        values.put("ToCity", to);
        values.put("JourneyDate", date);
        DatabaseHelper db = new DatabaseHelper(app);
        db.getWritableDatabase().insert(DatabaseHelper.TABLE_RECENT_SEARCH, null, values);
        db.close();
    }

    @Test
    public void storedSearchesAreListedNewestFirst() {
        search("Jaipur", "Delhi", "20-12-2026");
        search("Bikaner", "Jaipur", "22-12-2026");
        Activity_RecentSearchList activity = Robolectric.buildActivity(Activity_RecentSearchList.class).setup().get();
        ListView list = activity.findViewById(R.id.listView1);
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 is the second insertion, shown as from and to joined by " - ", then a line break
        // and the date.
        TextView newest = (TextView) list.getAdapter().getView(0, null, list);
        assertEquals("Bikaner - Jaipur\n22-12-2026", newest.getText().toString());
    }

    @Test
    public void noSearchesShowTheMessageAndClose() {
        Activity_RecentSearchList activity = Robolectric.buildActivity(Activity_RecentSearchList.class).setup().get();
        // Nothing was inserted in this test, so the activity reports it and finishes instead of
        // showing an empty list.
        assertEquals("You have no recent searches.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
