/*
 * Robolectric tests of DatabaseHandler on the application context. They cover storing, updating
 * and deleting tiles and users, and reads per user where user 10000 stands for every user. They
 * also check how later tiles shift back when one is deleted, and that an upgrade rebuilds both
 * tables. Rows are told apart by their data string alone.
 */
package com.talrotro.dedalauncher.Database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

    private DatabaseHandler dh;

    @Before
    public void setUp() {
        dh = new DatabaseHandler(RuntimeEnvironment.getApplication());
    }

    /**
     * Takes screen before slot, but the constructor wants slot before screen, so the two are
     * swapped when passed on; image 0 and color 7 are fixed values no test checks.
     */
    private long item(String data, int user, int screen, int slot) {
        return dh.createScreenItem(new ScreenItem("web", data, "d " + data, user, 0, 7, slot, screen));
    }

    /**
     * Keeps the handler's order, so the list assertions check order as well as content.
     */
    private List<String> data(List<ScreenItem> items) {
        List<String> data = new ArrayList<>();
        for (ScreenItem i : items) {
            data.add(i.getData());
        }
        return data;
    }

    @Test
    public void itemsAreStoredUpdatedAndDeleted() {
        long id = dh.createScreenItem(new ScreenItem("app", "pkg", "Name", 3, 5, 6, 2, 1));
        ScreenItem read = dh.getScreenItemByID(id);
        assertEquals("app", read.getAction());
        assertEquals("pkg", read.getData());
        assertEquals("Name", read.getDescription());
        assertEquals(3, read.getUser());
        assertEquals(5, read.getImageRes());
        assertEquals(6, read.getColorRes());
        assertEquals(2, read.getPositionInScreen());
        assertEquals(1, read.getScreenPosition());

        item("other", 3, 4, 6);
        assertEquals(2, dh.getCount());
        assertEquals(4, dh.getMaxScreen());
        // getMaxPositionInScreen gives the highest slot on one screen: screen 4 holds slot 6 and
        // screen 1 holds slot 2.
        assertEquals(6, dh.getMaxPositionInScreen(4));
        assertEquals(2, dh.getMaxPositionInScreen(1));

        read.setData("changed");
        assertEquals(1, dh.updateScreenItem(read));
        // getItemScreenByPositions takes screen then slot, so (1, 2) finds the row that was just
        // updated.
        assertEquals("changed", dh.getItemScreenByPositions(1, 2).getData());

        dh.deleteScreenItem(id);
        assertEquals(1, dh.getCount());
        assertNull(dh.getItemScreenByPositions(1, 2));
        assertNull(dh.getScreenItemByID(id));
    }

    @Test
    public void userReadsIncludeSharedItemsOnlyWhereMeant() {
        User user = new User();
        user.setID(1);
        item("mine", 1, 0, 0);
        item("shared", 10000, 0, 1);
        item("theirs", 2, 0, 2);

        // User 1 sees its own tile and the tile of user 10000 but not user 2's, and a null user
        // gets all three. The Only variant drops shared tiles and returns nothing for null.
        assertEquals(List.of("mine", "shared"), data(dh.getAllScreenItemsByUser(user)));
        assertEquals(3, dh.getAllScreenItemsByUser(null).size());
        assertEquals(List.of("mine"), data(dh.getAllScreenItemsByUserOnly(user)));
        assertTrue(dh.getAllScreenItemsByUserOnly(null).isEmpty());
        // Slot 2 holds user 2's tile, which user 1 must not see.
        assertNull(dh.getItemScreenByPositionsAndUser(0, 2, user));

        // Only user 1's own row goes; the shared tile and user 2's tile remain, in stored order.
        dh.deleteScreenItemsByUser(user);
        assertEquals(List.of("shared", "theirs"), data(dh.getAllScreenItems()));
    }

    @Test
    public void deletingAnItemMovesLaterOnesBack() {
        for (int slot = 0; slot < 8; slot++) {
            item("a" + slot, 10000, 0, slot);
        }
        item("b0", 10000, 1, 0);
        dh.createScreenItem(new ScreenItem("add", "", "+", 10000, 0, 7, 1, 1));

        // Deleting slot 3 of screen 0 moves slots 4 to 7 back by one, so a4 lands in 3 and a7 in
        // 6. b0, the first tile of screen 1, is pulled into slot 7. The add tile moves from slot 1
        // to slot 0 of screen 1. That leaves 10 minus 1 rows, so the count is 9.
        dh.deleteItemAndChangeOthers(dh.getItemScreenByPositions(0, 3));

        assertEquals("a2", dh.getItemScreenByPositions(0, 2).getData());
        assertEquals("a4", dh.getItemScreenByPositions(0, 3).getData());
        assertEquals("a7", dh.getItemScreenByPositions(0, 6).getData());
        assertEquals("b0", dh.getItemScreenByPositions(0, 7).getData());
        ScreenItem add = dh.getAddItemScreen();
        assertEquals(1, add.getScreenPosition());
        assertEquals(0, add.getPositionInScreen());
        assertEquals(9, dh.getCount());
    }

    @Test
    public void usersAreCreatedRenamedAndDeleted() {
        long id = dh.createUser(new User("Anna", null, null));
        User user = dh.getUserByID(id);
        assertEquals("Anna", user.getName());

        user.setName("Bert");
        assertEquals(1, dh.updateUser(user));
        // The only user, hence index 0.
        assertEquals("Bert", dh.getAllUsers().get(0).getName());

        dh.deleteUser(id);
        assertTrue(dh.getAllUsers().isEmpty());
        assertNull(dh.getUserByID(id));
    }

    @Test
    public void upgradeDropsAndRecreatesBothTables() {
        item("x", 1, 0, 0);
        dh.createUser(new User("Anna", null, null));
        SQLiteDatabase db = dh.getWritableDatabase();

        // Both tables come back empty, and the sqlite_master query below proves they exist again.
        dh.onUpgrade(db, 2, 3);

        assertEquals(0, dh.getCount());
        assertTrue(dh.getAllUsers().isEmpty());
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name IN (?, ?)", new String[]{"screenItems", "users"});
        assertEquals(2, c.getCount());
        c.close();
    }
}
