/*
 * Keeps two SQLite tables, one of screen items placed by a screen index and a slot within that
 * screen and one of users, and converts their rows to and from ScreenItem and User objects.
 * Methods take a database from the inherited helper and build SQL from the column constants. When
 * they read, they map cursor rows by column name and close the cursor before returning. Item rows
 * carry an owner user id, and the lookups that take a User, except getAllScreenItemsByUserOnly,
 * also match items whose owner is 10000. deleteItemAndChangeOthers chains a delete, a range read,
 * one update per moved row and max queries so that later items close the gap. Users and items are
 * linked only by that id, so deleting a user leaves its items in place.
 */
package com.talrotro.dedalauncher.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLiteOpenHelper opens the database file on the first getReadableDatabase or getWritableDatabase
 * call and runs onCreate or onUpgrade at that point, depending on the version stored in the file.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    //Database Version
    private static final int DATABASE_VERSION = 3;

    //Database name
    public static final String DATABASE_NAME = "screenItemsDatabase";

    //Table names
    private static final String TABLE_SCREENITEMS = "screenItems";
    private static final String TABLE_USERS = "users";

    //Column names for table ScreenItems
    private static final String KEY_SCREENITEM_ID = "screenItem_id";
    /**
     * Free text read back with getString; the value 'add' marks the single item that
     * getAddItemScreen and deleteItemAndChangeOthers look for.
     */
    private static final String KEY_SCREENITEM_ACTION = "action";
    private static final String KEY_SCREENITEM_DATA = "data";
    private static final String KEY_SCREENITEM_DESCRIPTION = "description";
    /**
     * Owner of the item as a users row id; the value 10000 makes an item match for any user in the
     * owner-filtered lookups that accept it.
     */
    private static final String KEY_SCREENITEM_USER = "user";
    private static final String KEY_SCREENITEM_IMAGERES = "imageRes";
    private static final String KEY_SCREENITEM_COLORRES = "colorRes";
    /**
     * Slot within one screen; deleteItemAndChangeOthers treats 0 as the first slot and 7 as the
     * last.
     */
    private static final String KEY_SCREENITEM_POSITIONINSCREEN = "positionInScreen";
    /**
     * Index of the screen the item sits on; sorted lists order by this first and by
     * positionInScreen second.
     */
    private static final String KEY_SCREENITEM_SCREENPOSITION = "screenPosition";

    //Column names for table Users
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_NAME = "name";
    private static final String KEY_USER_PASSWORD = "password";
    private static final String KEY_USER_PERMISSIONS = "permissions";

    //Table create statements
    private static final String CREATE_TABLE_SCREENITEMS = "CREATE TABLE "
            + TABLE_SCREENITEMS + "(" + KEY_SCREENITEM_ID + " INTEGER PRIMARY KEY,"
            + KEY_SCREENITEM_ACTION + " TEXT,"
            + KEY_SCREENITEM_DATA + " TEXT,"
            + KEY_SCREENITEM_DESCRIPTION + " TEXT,"
            + KEY_SCREENITEM_USER + " INTEGER,"
            + KEY_SCREENITEM_IMAGERES + " INTEGER,"
            + KEY_SCREENITEM_COLORRES + " INTEGER,"
            + KEY_SCREENITEM_POSITIONINSCREEN + " INTEGER,"
            + KEY_SCREENITEM_SCREENPOSITION + " INTEGER" + ")";

    /**
     * Both tables use INTEGER PRIMARY KEY, so SQLite assigns the id on insert when none is given,
     * which the create methods rely on by never putting the id column.
     */
    private static final String CREATE_TABLE_USERS = "CREATE TABLE "
            + TABLE_USERS + "(" + KEY_USER_ID + " INTEGER PRIMARY KEY,"
            + KEY_USER_NAME + " TEXT,"
            + KEY_USER_PASSWORD + " TEXT,"
            + KEY_USER_PERMISSIONS + " TEXT" + ")";

    public DatabaseHandler(Context context) {
        // Passing null as the cursor factory gives the default cursors; comparing this version
        // with the one stored in the file decides whether onCreate or onUpgrade runs.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet and creates both tables empty, so no
        // item, including the 'add' row that getAddItemScreen needs, exists until createScreenItem
        // inserts one.
        db.execSQL(CREATE_TABLE_SCREENITEMS);
        db.execSQL(CREATE_TABLE_USERS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version increase discards every stored item and user: both tables are dropped and
        // rebuilt empty by onCreate, with no data carried over. IF EXISTS keeps the drop from
        // failing when a table is absent.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SCREENITEMS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USERS);

        onCreate(db);
    }

    //CREATE Operation for ScreenItem Object
    public long createScreenItem(ScreenItem screenItem){
        // Returns the new row id from insert, or -1 if the insert fails. The item's own id is not
        // written, so SQLite assigns a fresh one, and the ScreenItem object is not given that id.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_SCREENITEM_ACTION, screenItem.getAction());
        values.put(KEY_SCREENITEM_DATA, screenItem.getData());
        values.put(KEY_SCREENITEM_DESCRIPTION, screenItem.getDescription());
        values.put(KEY_SCREENITEM_USER, screenItem.getUser());
        values.put(KEY_SCREENITEM_IMAGERES, screenItem.getImageRes());
        values.put(KEY_SCREENITEM_COLORRES, screenItem.getColorRes());
        values.put(KEY_SCREENITEM_POSITIONINSCREEN, screenItem.getPositionInScreen());
        values.put(KEY_SCREENITEM_SCREENPOSITION, screenItem.getScreenPosition());

        // insert row
        long screenItem_id = db.insert(TABLE_SCREENITEMS, null, values);

        return screenItem_id;
    }

    //GET/READ Operation ScreenItem by ID
    public ScreenItem getScreenItemByID(long screenItem_id) {
        SQLiteDatabase db = this.getReadableDatabase();

        // The long id is concatenated into the SQL as a number, and at most one row can match
        // because the column is the primary key.
        String selectQuery = "SELECT  * FROM " + TABLE_SCREENITEMS + " WHERE "
                + KEY_SCREENITEM_ID + " = " + screenItem_id;

        Cursor c = db.rawQuery(selectQuery, null);

        // Returns null when no row has this id.
        if (!c.moveToFirst()) {
            // The cursor is closed on this early return as well, since it was opened before the
            // emptiness check.
            c.close();
            return null;
        }

        // Columns are looked up by name, so the mapping does not depend on the column order that
        // SELECT * returns.
        ScreenItem screenItem = new ScreenItem();
        screenItem.setID(c.getInt(c.getColumnIndex(KEY_SCREENITEM_ID)));
        screenItem.setAction(c.getString(c.getColumnIndex(KEY_SCREENITEM_ACTION)));
        screenItem.setData(c.getString(c.getColumnIndex(KEY_SCREENITEM_DATA)));
        screenItem.setDescription(c.getString(c.getColumnIndex(KEY_SCREENITEM_DESCRIPTION)));
        screenItem.setUser(c.getInt(c.getColumnIndex(KEY_SCREENITEM_USER)));
        screenItem.setImageRes(c.getInt(c.getColumnIndex(KEY_SCREENITEM_IMAGERES)));
        screenItem.setColorRes(c.getInt(c.getColumnIndex(KEY_SCREENITEM_COLORRES)));
        screenItem.setPositionInScreen(c.getInt(c.getColumnIndex(KEY_SCREENITEM_POSITIONINSCREEN)));
        screenItem.setScreenPosition(c.getInt(c.getColumnIndex(KEY_SCREENITEM_SCREENPOSITION)));

        c.close();
        return screenItem;
    }

    //GET/READ Operation for all ScreenItem Objects
    public List<ScreenItem> getAllScreenItems() {
        List<ScreenItem> screenItemList = new ArrayList<>();

        // There is no ORDER BY, so the list comes back in whatever order SQLite scans the table.
        String selectQuery = "SELECT  * FROM " + TABLE_SCREENITEMS;

        Cursor c = this.getReadableDatabase().rawQuery(selectQuery, null);

        // moveToFirst is false on an empty table, which skips the loop and returns an empty list
        // rather than null.
        if (c.moveToFirst()) {
            do {
                ScreenItem screenItem = new ScreenItem();
                screenItem.setID(c.getInt(c.getColumnIndex(KEY_SCREENITEM_ID)));
                screenItem.setAction(c.getString(c.getColumnIndex(KEY_SCREENITEM_ACTION)));
                screenItem.setData(c.getString(c.getColumnIndex(KEY_SCREENITEM_DATA)));
                screenItem.setDescription(c.getString(c.getColumnIndex(KEY_SCREENITEM_DESCRIPTION)));
                screenItem.setUser(c.getInt(c.getColumnIndex(KEY_SCREENITEM_USER)));
                screenItem.setImageRes(c.getInt(c.getColumnIndex(KEY_SCREENITEM_IMAGERES)));
                screenItem.setColorRes(c.getInt(c.getColumnIndex(KEY_SCREENITEM_COLORRES)));
                screenItem.setPositionInScreen(c.getInt(c.getColumnIndex(KEY_SCREENITEM_POSITIONINSCREEN)));
                screenItem.setScreenPosition(c.getInt(c.getColumnIndex(KEY_SCREENITEM_SCREENPOSITION)));

                screenItemList.add(screenItem);
            } while (c.moveToNext());
        }

        c.close();
        return screenItemList;
    }

    public List<ScreenItem> getAllScreenItemsByScreen(int screenPosition) {
        List<ScreenItem> screenItemList = new ArrayList<>();

        // Matches only the given screen index; within it, rows come in no order fixed by the
        // query.
        String selectQuery = "SELECT  * FROM " + TABLE_SCREENITEMS + " WHERE " + KEY_SCREENITEM_SCREENPOSITION + " = " + screenPosition;

        Cursor c = this.getReadableDatabase().rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {
                ScreenItem screenItem = new ScreenItem();
                screenItem.setID(c.getInt(c.getColumnIndex(KEY_SCREENITEM_ID)));
                screenItem.setAction(c.getString(c.getColumnIndex(KEY_SCREENITEM_ACTION)));
                screenItem.setData(c.getString(c.getColumnIndex(KEY_SCREENITEM_DATA)));
                screenItem.setDescription(c.getString(c.getColumnIndex(KEY_SCREENITEM_DESCRIPTION)));
                screenItem.setUser(c.getInt(c.getColumnIndex(KEY_SCREENITEM_USER)));
                screenItem.setImageRes(c.getInt(c.getColumnIndex(KEY_SCREENITEM_IMAGERES)));
                screenItem.setColorRes(c.getInt(c.getColumnIndex(KEY_SCREENITEM_COLORRES)));
                screenItem.setPositionInScreen(c.getInt(c.getColumnIndex(KEY_SCREENITEM_POSITIONINSCREEN)));
                screenItem.setScreenPosition(c.getInt(c.getColumnIndex(KEY_SCREENITEM_SCREENPOSITION)));

                screenItemList.add(screenItem);
            } while (c.moveToNext());
        }

        c.close();
        return screenItemList;
    }

    public List<ScreenItem> getAllScreenItemsByUser(User user) {
        List<ScreenItem> screenItemList = new ArrayList<>();
        String selectQuery;

        // A null user means no owner filter: every item of every owner is returned, still sorted
        // by the ORDER BY added below.
        if (user == null){
            selectQuery = "SELECT * FROM " + TABLE_SCREENITEMS;
        } else {
            // items stored with user 10000 are included for every user
            selectQuery = "SELECT * FROM " + TABLE_SCREENITEMS + " WHERE (" + KEY_SCREENITEM_USER + " = " + user.getID() + " OR " + KEY_SCREENITEM_USER + " = 10000) ";
        }
        // the pages place the items in list order, so the list follows their stored places
        selectQuery += " ORDER BY " + KEY_SCREENITEM_SCREENPOSITION + ", " + KEY_SCREENITEM_POSITIONINSCREEN;

        // With rows at (screen 1, slot 0), (screen 0, slot 5) and (screen 0, slot 2), the cursor
        // yields screen 0 slot 2, then screen 0 slot 5, then screen 1 slot 0.
        Cursor c = this.getReadableDatabase().rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {
                ScreenItem screenItem = new ScreenItem();
                screenItem.setID(c.getInt(c.getColumnIndex(KEY_SCREENITEM_ID)));
                screenItem.setAction(c.getString(c.getColumnIndex(KEY_SCREENITEM_ACTION)));
                screenItem.setData(c.getString(c.getColumnIndex(KEY_SCREENITEM_DATA)));
                screenItem.setDescription(c.getString(c.getColumnIndex(KEY_SCREENITEM_DESCRIPTION)));
                screenItem.setUser(c.getInt(c.getColumnIndex(KEY_SCREENITEM_USER)));
                screenItem.setImageRes(c.getInt(c.getColumnIndex(KEY_SCREENITEM_IMAGERES)));
                screenItem.setColorRes(c.getInt(c.getColumnIndex(KEY_SCREENITEM_COLORRES)));
                screenItem.setPositionInScreen(c.getInt(c.getColumnIndex(KEY_SCREENITEM_POSITIONINSCREEN)));
                screenItem.setScreenPosition(c.getInt(c.getColumnIndex(KEY_SCREENITEM_SCREENPOSITION)));

                screenItemList.add(screenItem);
            } while (c.moveToNext());
        }

        c.close();
        return screenItemList;
    }

    public List<ScreenItem> getAllScreenItemsByUserOnly(User user) {
        List<ScreenItem> screenItemList = new ArrayList<>();
        String selectQuery;

        // A null user yields an empty list without any query. Unlike getAllScreenItemsByUser, rows
        // owned by 10000 are left out unless the user's own id is 10000.
        if (user != null) {
            selectQuery = "SELECT * FROM " + TABLE_SCREENITEMS + " WHERE (" + KEY_SCREENITEM_USER + " = " + user.getID() + ") ";
            Cursor c = this.getReadableDatabase().rawQuery(selectQuery, null);

            if (c.moveToFirst()) {
                do {
                    ScreenItem screenItem = new ScreenItem();
                    screenItem.setID(c.getInt(c.getColumnIndex(KEY_SCREENITEM_ID)));
                    screenItem.setAction(c.getString(c.getColumnIndex(KEY_SCREENITEM_ACTION)));
                    screenItem.setData(c.getString(c.getColumnIndex(KEY_SCREENITEM_DATA)));
                    screenItem.setDescription(c.getString(c.getColumnIndex(KEY_SCREENITEM_DESCRIPTION)));
                    screenItem.setUser(c.getInt(c.getColumnIndex(KEY_SCREENITEM_USER)));
                    screenItem.setImageRes(c.getInt(c.getColumnIndex(KEY_SCREENITEM_IMAGERES)));
                    screenItem.setColorRes(c.getInt(c.getColumnIndex(KEY_SCREENITEM_COLORRES)));
                    screenItem.setPositionInScreen(c.getInt(c.getColumnIndex(KEY_SCREENITEM_POSITIONINSCREEN)));
                    screenItem.setScreenPosition(c.getInt(c.getColumnIndex(KEY_SCREENITEM_SCREENPOSITION)));

                    screenItemList.add(screenItem);
                } while (c.moveToNext());
            }

            c.close();
        }
        return screenItemList;
    }

    //UPDATE Operation for ScreenItem Object
    public int updateScreenItem(ScreenItem screenItem) {
        // Overwrites every column except the id with the object's values, matched on getID().
        // Returns the number of rows changed, so 0 means no row had that id.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_SCREENITEM_ACTION, screenItem.getAction());
        values.put(KEY_SCREENITEM_DATA, screenItem.getData());
        values.put(KEY_SCREENITEM_DESCRIPTION, screenItem.getDescription());
        values.put(KEY_SCREENITEM_USER, screenItem.getUser());
        values.put(KEY_SCREENITEM_IMAGERES, screenItem.getImageRes());
        values.put(KEY_SCREENITEM_COLORRES, screenItem.getColorRes());
        values.put(KEY_SCREENITEM_POSITIONINSCREEN, screenItem.getPositionInScreen());
        values.put(KEY_SCREENITEM_SCREENPOSITION, screenItem.getScreenPosition());

        // updating row
        return db.update(TABLE_SCREENITEMS, values, KEY_SCREENITEM_ID + " = ?",
                new String[]{String.valueOf(screenItem.getID())});
    }

    //DELETE Operation for ScreenItem Object
    public void deleteScreenItem(long screenItem_id) {
        // Deletes by id with a bound argument; an id with no row deletes nothing.
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(TABLE_SCREENITEMS, KEY_SCREENITEM_ID + " = ?",
                new String[]{String.valueOf(screenItem_id)});
    }

    //Get count of all ScreenItems
    public int getCount() {
        // COUNT(*) always produces exactly one row, so moveToFirst succeeds even on an empty table
        // and getInt(0) reads the count.
        String selectQuery = "SELECT COUNT(*) FROM " + TABLE_SCREENITEMS;
        Cursor c = this.getReadableDatabase().rawQuery(selectQuery, null);
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        return count;
    }

    //Get highest screenPosition
    public int getMaxScreen(){
        // MAX also produces exactly one row, but on an empty table its value is SQL NULL rather
        // than a screen index.
        String selectQuery = "SELECT MAX("+ KEY_SCREENITEM_SCREENPOSITION +") FROM " + TABLE_SCREENITEMS;
        Cursor c = this.getReadableDatabase().rawQuery(selectQuery, null);
        c.moveToFirst();
        int max = c.getInt(0);
        c.close();
        return max;
    }

    //Get highest positionInScreen
    public int getMaxPositionInScreen(int screen)
    {
        // Highest slot used on the given screen; for a screen with no items, the MAX value is SQL
        // NULL.
        String selectQuery = "SELECT MAX(" + KEY_SCREENITEM_POSITIONINSCREEN + ") FROM "+ TABLE_SCREENITEMS+ " WHERE "+ KEY_SCREENITEM_SCREENPOSITION +" = " + screen;
        Cursor c = this.getReadableDatabase().rawQuery(selectQuery, null);
        c.moveToFirst();
        int max = c.getInt(0);
        c.close();
        return max;
    }

    //Get ScreenItem with action 'add'
    public ScreenItem getAddItemScreen(){
        // Requires at least one row whose action is exactly 'add'; if there are several, the first
        // row the cursor returns is used.
        String selectQuery = "SELECT * FROM " + TABLE_SCREENITEMS + " WHERE "+ KEY_SCREENITEM_ACTION +" = 'add'";
        Cursor c = this.getReadableDatabase().rawQuery(selectQuery, null);
        c.moveToFirst();

        ScreenItem screenItem = new ScreenItem();
        screenItem.setID(c.getInt(c.getColumnIndex(KEY_SCREENITEM_ID)));
        screenItem.setAction(c.getString(c.getColumnIndex(KEY_SCREENITEM_ACTION)));
        screenItem.setData(c.getString(c.getColumnIndex(KEY_SCREENITEM_DATA)));
        screenItem.setDescription(c.getString(c.getColumnIndex(KEY_SCREENITEM_DESCRIPTION)));
        screenItem.setUser(c.getInt(c.getColumnIndex(KEY_SCREENITEM_USER)));
        screenItem.setImageRes(c.getInt(c.getColumnIndex(KEY_SCREENITEM_IMAGERES)));
        screenItem.setColorRes(c.getInt(c.getColumnIndex(KEY_SCREENITEM_COLORRES)));
        screenItem.setPositionInScreen(c.getInt(c.getColumnIndex(KEY_SCREENITEM_POSITIONINSCREEN)));
        screenItem.setScreenPosition(c.getInt(c.getColumnIndex(KEY_SCREENITEM_SCREENPOSITION)));

        c.close();
        return screenItem;
    }

    //Get ScreenItem by positionInScreen and screenPosition
    public ScreenItem getItemScreenByPositions(int screenPosition, int positionInScreen){
        // Returns null when the slot is empty; if more than one row shares the slot, only the
        // first one the cursor returns is mapped. The owner is not checked.
        String selectQuery = "SELECT * FROM " + TABLE_SCREENITEMS + " WHERE "+ KEY_SCREENITEM_SCREENPOSITION +" = " + screenPosition + " AND " + KEY_SCREENITEM_POSITIONINSCREEN +" = " + positionInScreen;
        ScreenItem screenItem = null;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        if(c.getCount() == 0)
        {
            c.close();
        } else {
            c.moveToFirst();

            screenItem = new ScreenItem();
            screenItem.setID(c.getInt(c.getColumnIndex(KEY_SCREENITEM_ID)));
            screenItem.setAction(c.getString(c.getColumnIndex(KEY_SCREENITEM_ACTION)));
            screenItem.setData(c.getString(c.getColumnIndex(KEY_SCREENITEM_DATA)));
            screenItem.setDescription(c.getString(c.getColumnIndex(KEY_SCREENITEM_DESCRIPTION)));
            screenItem.setUser(c.getInt(c.getColumnIndex(KEY_SCREENITEM_USER)));
            screenItem.setImageRes(c.getInt(c.getColumnIndex(KEY_SCREENITEM_IMAGERES)));
            screenItem.setColorRes(c.getInt(c.getColumnIndex(KEY_SCREENITEM_COLORRES)));
            screenItem.setPositionInScreen(c.getInt(c.getColumnIndex(KEY_SCREENITEM_POSITIONINSCREEN)));
            screenItem.setScreenPosition(c.getInt(c.getColumnIndex(KEY_SCREENITEM_SCREENPOSITION)));

            c.close();
        }
        return screenItem;
    }

    /**
     * Returns only one item: the first row the cursor yields among those owned by the user or by
     * 10000, or among all rows when user is null, and null if none match. There is no ORDER BY, so
     * the query does not fix which row comes first.
     */
    public ScreenItem getItemScreenByUser(User user){
        String selectQuery;
        ScreenItem screenItem = null;

        if (user == null){
            selectQuery = "SELECT * FROM " + TABLE_SCREENITEMS;
        } else {
            selectQuery = "SELECT * FROM " + TABLE_SCREENITEMS + " WHERE ("+ KEY_SCREENITEM_USER +" = " + user.getID() + " OR " + KEY_SCREENITEM_USER + " = 10000)";
        }

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        if(c.getCount() == 0)
        {
            c.close();
        } else {
            c.moveToFirst();

            screenItem = new ScreenItem();
            screenItem.setID(c.getInt(c.getColumnIndex(KEY_SCREENITEM_ID)));
            screenItem.setAction(c.getString(c.getColumnIndex(KEY_SCREENITEM_ACTION)));
            screenItem.setData(c.getString(c.getColumnIndex(KEY_SCREENITEM_DATA)));
            screenItem.setDescription(c.getString(c.getColumnIndex(KEY_SCREENITEM_DESCRIPTION)));
            screenItem.setUser(c.getInt(c.getColumnIndex(KEY_SCREENITEM_USER)));
            screenItem.setImageRes(c.getInt(c.getColumnIndex(KEY_SCREENITEM_IMAGERES)));
            screenItem.setColorRes(c.getInt(c.getColumnIndex(KEY_SCREENITEM_COLORRES)));
            screenItem.setPositionInScreen(c.getInt(c.getColumnIndex(KEY_SCREENITEM_POSITIONINSCREEN)));
            screenItem.setScreenPosition(c.getInt(c.getColumnIndex(KEY_SCREENITEM_SCREENPOSITION)));

            c.close();
        }
        return screenItem;
    }

    /**
     * Same slot lookup as getItemScreenByPositions, but with a user it also requires the owner to
     * be that user or 10000; a null user drops the owner test.
     */
    public ScreenItem getItemScreenByPositionsAndUser(int screenPosition, int positionInScreen, User user){
        String selectQuery;
        ScreenItem screenItem = null;

        if (user == null){
            selectQuery = "SELECT * FROM " + TABLE_SCREENITEMS + " WHERE "+ KEY_SCREENITEM_SCREENPOSITION +" = " + screenPosition + " AND " + KEY_SCREENITEM_POSITIONINSCREEN +" = " + positionInScreen;
        } else {
            selectQuery = "SELECT * FROM " + TABLE_SCREENITEMS + " WHERE "+ KEY_SCREENITEM_SCREENPOSITION +" = " + screenPosition + " AND " + KEY_SCREENITEM_POSITIONINSCREEN +" = " + positionInScreen + " AND (" + KEY_SCREENITEM_USER +" = " + user.getID() + " OR " + KEY_SCREENITEM_USER + " = 10000)";
        }

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        if(c.getCount() == 0)
        {
            c.close();
        } else {
            c.moveToFirst();

            screenItem = new ScreenItem();
            screenItem.setID(c.getInt(c.getColumnIndex(KEY_SCREENITEM_ID)));
            screenItem.setAction(c.getString(c.getColumnIndex(KEY_SCREENITEM_ACTION)));
            screenItem.setData(c.getString(c.getColumnIndex(KEY_SCREENITEM_DATA)));
            screenItem.setDescription(c.getString(c.getColumnIndex(KEY_SCREENITEM_DESCRIPTION)));
            screenItem.setUser(c.getInt(c.getColumnIndex(KEY_SCREENITEM_USER)));
            screenItem.setImageRes(c.getInt(c.getColumnIndex(KEY_SCREENITEM_IMAGERES)));
            screenItem.setColorRes(c.getInt(c.getColumnIndex(KEY_SCREENITEM_COLORRES)));
            screenItem.setPositionInScreen(c.getInt(c.getColumnIndex(KEY_SCREENITEM_POSITIONINSCREEN)));
            screenItem.setScreenPosition(c.getInt(c.getColumnIndex(KEY_SCREENITEM_SCREENPOSITION)));

            c.close();
        }
        return screenItem;
    }

    /**
     * Removes an item and moves every later item back by one slot so the sequence has no gap, then
     * puts the 'add' item on the highest screen. Example with the deleted item at screen 1, slot
     * 3: screen 1 slot 5 becomes slot 4, screen 2 slot 0 becomes screen 1 slot 7, and screen 2
     * slot 4 becomes slot 3. Items on screen 0, or on screen 1 below slot 3, are untouched.
     */
    public void deleteItemAndChangeOthers(ScreenItem deleteScreenItem){
        Log.i("Control info", "sem uplny start");
        SQLiteDatabase db = this.getWritableDatabase();

        // The delete comes first so the range read below no longer sees the removed row. After the
        // close, getReadableDatabase makes the helper open the database again.
        db.delete(TABLE_SCREENITEMS, KEY_SCREENITEM_ID + " = ?",
                new String[]{String.valueOf(deleteScreenItem.getID())});
        db.close();

        // The SQL only narrows the rows to the deleted item's screen and later ones; the per-row
        // test below also drops items on that screen at earlier slots.
        String selectQuery = "SELECT * FROM " + TABLE_SCREENITEMS + " WHERE " + KEY_SCREENITEM_SCREENPOSITION + " >= " + deleteScreenItem.getScreenPosition();
        db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        List<ScreenItem> tempItemList = new ArrayList<>();

        // If nothing sits on or after the deleted item's screen, no item is moved and the 'add'
        // item is left unchanged.
        if(c.getCount() == 0)
        {
            c.close();
        } else {
            ScreenItem screenItem;

            if (c.moveToFirst()) {
                do {
                    // Keeps a row if it is on a later screen, or on the same screen at a slot at
                    // or above the deleted one. The equal case cannot be the deleted row, because
                    // it is already gone.
                    if(c.getInt(c.getColumnIndex(KEY_SCREENITEM_SCREENPOSITION)) > deleteScreenItem.getScreenPosition() || (
                            c.getInt(c.getColumnIndex(KEY_SCREENITEM_SCREENPOSITION)) == deleteScreenItem.getScreenPosition() && c.getInt(c.getColumnIndex(KEY_SCREENITEM_POSITIONINSCREEN)) >= deleteScreenItem.getPositionInScreen())) {
                        Log.i("Control pos ite", c.getInt(c.getColumnIndex(KEY_SCREENITEM_POSITIONINSCREEN)) + " a " + c.getInt(c.getColumnIndex(KEY_SCREENITEM_SCREENPOSITION)));
                        screenItem = new ScreenItem();
                        screenItem.setID(c.getInt(c.getColumnIndex(KEY_SCREENITEM_ID)));
                        screenItem.setAction(c.getString(c.getColumnIndex(KEY_SCREENITEM_ACTION)));
                        screenItem.setData(c.getString(c.getColumnIndex(KEY_SCREENITEM_DATA)));
                        screenItem.setDescription(c.getString(c.getColumnIndex(KEY_SCREENITEM_DESCRIPTION)));
                        screenItem.setUser(c.getInt(c.getColumnIndex(KEY_SCREENITEM_USER)));
                        screenItem.setImageRes(c.getInt(c.getColumnIndex(KEY_SCREENITEM_IMAGERES)));
                        screenItem.setColorRes(c.getInt(c.getColumnIndex(KEY_SCREENITEM_COLORRES)));

                        // Slot 0 cannot move down within its screen, so it takes the wrap below:
                        // screen 2 slot 0 becomes screen 1 slot 7, while screen 2 slot 3 would
                        // simply become screen 2 slot 2.
                        if (c.getInt(c.getColumnIndex(KEY_SCREENITEM_POSITIONINSCREEN)) <= 0) {
                            // first item of a screen moves to the last position of the previous screen
                            screenItem.setPositionInScreen(7);
                            screenItem.setScreenPosition(c.getInt(c.getColumnIndex(KEY_SCREENITEM_SCREENPOSITION)) - 1);
                            Log.i("Control pos sc ite", screenItem.getPositionInScreen() + " a " + screenItem.getScreenPosition());
                        } else {
                            screenItem.setPositionInScreen(c.getInt(c.getColumnIndex(KEY_SCREENITEM_POSITIONINSCREEN)) - 1);
                            screenItem.setScreenPosition(c.getInt(c.getColumnIndex(KEY_SCREENITEM_SCREENPOSITION)));
                            Log.i("Control pos sc ite", screenItem.getPositionInScreen() + " a " + screenItem.getScreenPosition());
                        }
                        Log.i("Control pos sc ite", screenItem.getPositionInScreen() + " a " + screenItem.getScreenPosition());
                        tempItemList.add(screenItem);
                    }
                } while (c.moveToNext());
            }

            // The new places are collected first and written only after the cursor and connection
            // are closed; each updateScreenItem call then opens a writable database again.
            c.close();
            db.close();

            for (ScreenItem i: tempItemList) {
                // Each update rewrites the whole row by id, including the 'add' item if it was
                // among the shifted rows.
                updateScreenItem(i);
            }

            // getMaxScreen runs after the updates so it sees the shifted screens. For example, if
            // the only item on screen 2 was at slot 0, it is now on screen 1 and the maximum drops
            // from 2 to 1.
            int addItemScreen = this.getMaxScreen();
            this.getMaxPositionInScreen(addItemScreen);

            // The 'add' item is read after the updates, so it keeps any slot it was just shifted
            // to, and only its screen index is replaced by the maximum.
            ScreenItem addItem = getAddItemScreen();
            addItem.setScreenPosition(addItemScreen);

            this.updateScreenItem(addItem);
        }
    }

    public void deleteScreenItemsByUser(User user){
        // Only items owned exactly by this user are deleted, so rows owned by 10000 remain; a null
        // user gives an empty list and deletes nothing. Each row is removed with its own delete
        // call.
        List<ScreenItem> screenItemsByUser = this.getAllScreenItemsByUserOnly(user);

        for (ScreenItem i : screenItemsByUser) {
            this.deleteScreenItem(i.getID());
        }
    }

    //CREATE Operation for User Object
    public long createUser(User user) {
        // Returns the new user_id, or -1 if the insert fails; the id is assigned by SQLite, not
        // taken from the User.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_USER_NAME, user.getName());
        values.put(KEY_USER_PASSWORD, user.getPassword());
        values.put(KEY_USER_PERMISSIONS, user.getPermissions());

        // insert row
        long user_id = db.insert(TABLE_USERS, null, values);

        return user_id;
    }

    //GET/READ Operation for all Users
    public List<User> getAllUsers() {
        List<User> userList = new ArrayList<>();

        // There is no ORDER BY, and an empty table gives an empty list.
        String selectQuery = "SELECT  * FROM " + TABLE_USERS;

        Cursor c = this.getReadableDatabase().rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {
                User user = new User();
                user.setID(c.getInt(c.getColumnIndex(KEY_USER_ID)));
                user.setName(c.getString(c.getColumnIndex(KEY_USER_NAME)));
                user.setPassword(c.getString(c.getColumnIndex(KEY_USER_PASSWORD)));
                user.setPermissions(c.getString(c.getColumnIndex(KEY_USER_PERMISSIONS)));

                userList.add(user);
            } while (c.moveToNext());
        }

        c.close();
        return userList;
    }

    //Get User by ID
    public User getUserByID(long user_id) {
        // Returns null when no row has this user_id.
        SQLiteDatabase db = this.getReadableDatabase();

        // At most one row can match, since user_id is the primary key.
        String selectQuery = "SELECT  * FROM " + TABLE_USERS + " WHERE "
                + KEY_USER_ID + " = " + user_id;

        Cursor c = db.rawQuery(selectQuery, null);
        User user = null;

        if (c.moveToFirst()) {
            user = new User();
            user.setID(c.getInt(c.getColumnIndex(KEY_USER_ID)));
            user.setName(c.getString(c.getColumnIndex(KEY_USER_NAME)));
            user.setPassword(c.getString(c.getColumnIndex(KEY_USER_PASSWORD)));
            user.setPermissions(c.getString(c.getColumnIndex(KEY_USER_PERMISSIONS)));
        }

        c.close();
        return user;
    }

    public int updateUser(User user) {
        // Rewrites name, password and permissions for the row whose user_id equals getID().
        // Returns the count of rows changed, which is 0 when no such user exists.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_USER_NAME, user.getName());
        values.put(KEY_USER_PASSWORD, user.getPassword());
        values.put(KEY_USER_PERMISSIONS, user.getPermissions());

        // updating row
        return db.update(TABLE_USERS, values, KEY_USER_ID + " = ?",
                new String[]{String.valueOf(user.getID())});
    }

    public void deleteUser(long user_id) {
        // Removes only the users row; items whose user column holds this id stay in the item table
        // unless deleteScreenItemsByUser is called for that user.
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(TABLE_USERS, KEY_USER_ID + " = ?",
                new String[]{String.valueOf(user_id)});
    }
}
