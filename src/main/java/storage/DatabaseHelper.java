/*
 * Opens JakharTravels.db at schema version 1 and creates both tables on its first open:
 * RecentSearch, keyed by an AUTOINCREMENT id, and SeatColor, seeded with one row. The two readers
 * query with a fixed column list and copy each row into a plain object by column position.
 * onUpgrade is empty, so raising the version number would run it and leave the tables unchanged.
 */
package storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import g3.SeatColor;
import model.RecentSearchItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The local database: the recent searches that the journey screen records, and the seat legend
 * colours, which ship with one default row.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "JakharTravels.db";
    public static final String TABLE_RECENT_SEARCH = "RecentSearch";
    public static final String TABLE_SEAT_COLOR = "SeatColor";

    public DatabaseHelper(Context context) {
        // No cursor factory is passed, so the default cursors are used. The version 1 here is the
        // schema version that onCreate builds.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT never reuses an id, so ordering by Id descending stays newest first even
        // after rows are deleted.
        db.execSQL("CREATE TABLE " + TABLE_RECENT_SEARCH
                + " (Id INTEGER PRIMARY KEY AUTOINCREMENT, FromCity TEXT, ToCity TEXT, JourneyDate TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_SEAT_COLOR
                + " (Id INTEGER PRIMARY KEY, AvailableColor TEXT, BookedColor TEXT, LadiesColor TEXT, SelectedColor TEXT)");
        // Green, grey, pink and blue: each takes black seat numbers, and the grey white ones too.
        ContentValues colors = new ContentValues();
        colors.put("AvailableColor", "#66BB6A");
        colors.put("BookedColor", "#757575");
        colors.put("LadiesColor", "#F48FB1");
        colors.put("SelectedColor", "#64B5F6");
        // No Id is given, so the INTEGER PRIMARY KEY takes the next rowid, which is 1 in the new
        // table.
        db.insert(TABLE_SEAT_COLOR, null, colors);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Opening the database here runs onCreate on first use, instead of at the first query.
     */
    public void open() {
        getWritableDatabase();
    }

    /** Newest first. */
    public List<RecentSearchItem> getRecentSearches() {
        List<RecentSearchItem> searches = new ArrayList<>();
        // try-with-resources closes the cursor even if reading a row throws; the database itself
        // stays open. An empty table gives an empty list, never null.
        try (Cursor cursor = getReadableDatabase().query(TABLE_RECENT_SEARCH,
                new String[]{"FromCity", "ToCity", "JourneyDate"}, null, null, null, null, "Id DESC")) {
            while (cursor.moveToNext()) {
                RecentSearchItem item = new RecentSearchItem();
                // The getString indexes follow the projection order: FromCity, ToCity,
                // JourneyDate.
                item.fromCity = cursor.getString(0);
                item.toCity = cursor.getString(1);
                item.journeyDate = cursor.getString(2);
                searches.add(item);
            }
        }
        return searches;
    }

    public List<SeatColor> getSeatColors() {
        List<SeatColor> colors = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE_SEAT_COLOR,
                new String[]{"AvailableColor", "BookedColor", "LadiesColor", "SelectedColor"},
                null, null, null, null, "Id")) {
            while (cursor.moveToNext()) {
                SeatColor color = new SeatColor();
                color.availableColor = cursor.getString(0);
                color.bookedColor = cursor.getString(1);
                color.ladiesColor = cursor.getString(2);
                color.selectedColor = cursor.getString(3);
                colors.add(color);
            }
        }
        return colors;
    }
}
