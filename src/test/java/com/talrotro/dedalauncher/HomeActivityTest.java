/*
 * Runs HomeActivity under Robolectric and checks that a first start seeds the add tile, that the
 * pager has one page per stored screen plus a settings page at the end, that tiles are filtered by
 * user, that settings icons refresh on resume, and that the warning popup works. Each test starts
 * from Launcher.reset(true), so the guide counts as completed and HomeActivity's static fields are
 * cleared. dh reads the same database the activity writes, which lets counts and stored positions
 * be checked after a start.
 */
package com.talrotro.dedalauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrotro.dedalauncher.Database.DatabaseHandler;
import com.talrotro.dedalauncher.Database.ScreenItem;
import com.talrotro.dedalauncher.Database.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private DatabaseHandler dh;

    @Before
    public void setUp() {
        Launcher.reset(true);
        dh = new DatabaseHandler(RuntimeEnvironment.getApplication());
    }

    @Test
    public void firstStartSeedsTheAddTileAndOpensTheGuide() {
        // Overrides the reset in setUp so the guide is not done. In this state the activity is
        // expected to start Guide, and the next test checks the opposite case.
        Launcher.reset(false);
        HomeActivity home = Launcher.start();

        // There are two pages, the single seeded item page and the settings page that follows it.
        assertEquals(2, Launcher.pager(home).getAdapter().getCount());
        assertEquals(List.of(home.getString(R.string.addTile)), Launcher.tileTexts(Launcher.pageView(home, 0)));
        assertTrue(Launcher.pageView(home, 1).findViewById(R.id.wifiLayout) != null);
        assertEquals(1, dh.getCount());
        ScreenItem add = dh.getAddItemScreen();
        // The seeded add tile belongs to user 10000, and the User_ID test shows such a tile
        // staying visible next to a logged user's own tiles.
        assertEquals(10000, add.getUser());
        assertEquals(0, add.getScreenPosition());
        assertEquals(0, add.getPositionInScreen());
        assertEquals(Guide.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // A second activity on the same database must find the add tile and not insert another.
        Launcher.start();
        assertEquals("a restart seeds no second add tile", 1, dh.getCount());
    }

    @Test
    public void completedGuideIsNotShownAgainAndEachScreenGetsAPage() {
        // The last two arguments place the item at position 0 on screen 1, so the pager needs item
        // pages 0 and 1 with settings at index 2.
        dh.createScreenItem(new ScreenItem("web", "example.org", "Web", 10000, 0, R.color.green, 0, 1));
        HomeActivity home = Launcher.start();

        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(3, Launcher.pager(home).getAdapter().getCount());
        assertTrue(Launcher.pageView(home, 2).findViewById(R.id.wifiLayout) != null);
    }

    @Test
    public void userIdExtraShowsThatUsersAndSharedTiles() {
        // createUser returns the new row id as a long. The cast matches the int user field of
        // ScreenItem and the User_ID extra.
        int anna = (int) dh.createUser(new User("Anna", null, null));
        int bert = (int) dh.createUser(new User("Bert", null, null));
        dh.createScreenItem(new ScreenItem("web", "a.org", "Anna's", anna, 0, R.color.green, 1, 0));
        dh.createScreenItem(new ScreenItem("web", "b.org", "Bert's", bert, 0, R.color.green, 2, 0));

        // The User_ID extra selects who is logged in. Bert's tile must not appear, while the
        // shared add tile does.
        HomeActivity home = Launcher.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("User_ID", anna));

        assertEquals("Anna", HomeActivity.loggedUser.getName());
        assertEquals(List.of(home.getString(R.string.addTile), "Anna's"), Launcher.tileTexts(Launcher.pageView(home, 0)));
    }

    @Test
    public void resumingRereadsTheSettingsIcons() {
        // The controller is kept, unlike with Launcher.start, so the same activity can be paused
        // and resumed.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // The view is fetched once, so the assertions show that resume updates this same
        // ImageView.
        ImageView wifiImage = (ImageView) Launcher.pageView(controller.get(), 1).findViewById(R.id.wifiImage);
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        controller.pause().resume();
        // getCreatedFromResId tells which drawable resource the icon was last set from.
        assertEquals(R.drawable.wifi, shadowOf(wifiImage.getDrawable()).getCreatedFromResId());

        wifi.setWifiEnabled(true);
        controller.pause().resume();
        assertEquals(R.drawable.wifi_on, shadowOf(wifiImage.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void eachWarningShowsItsTextAndContinueOrBackClosesIt() {
        HomeActivity home = Launcher.start();
        // types and texts are parallel arrays: warning type types[i] must show string texts[i].
        int[] types = {0, 2, 3, 4, 5, 6};
        int[] texts = {R.string.warning0, R.string.warning2, R.string.warning3, R.string.warning4, R.string.warning5, R.string.warning6};
        for (int i = 0; i < types.length; i++) {
            // showWarningPopup is static and returns the continue button; its second argument is
            // passed as null here.
            TextView continueButton = HomeActivity.showWarningPopup(types[i], null);
            View popup = HomeActivity.warningPopupWindow.getContentView();
            assertEquals(home.getString(texts[i]), ((TextView) popup.findViewById(R.id.warningText)).getText().toString());
            assertTrue(HomeActivity.warningPopupWindow.isShowing());
            Launcher.click(continueButton);
            assertFalse(HomeActivity.warningPopupWindow.isShowing());
        }

        HomeActivity.showWarningPopup(0, null);
        Launcher.click(HomeActivity.warningPopupWindow.getContentView().findViewById(R.id.cancel));
        assertFalse(HomeActivity.warningPopupWindow.isShowing());

        HomeActivity.showWarningPopup(3, null);
        // The first Back closes the open warning, which HomeActivity also tracks as
        // actualPopupWindow. The second Back finds no popup and must leave the activity running.
        home.onBackPressed();
        assertFalse(HomeActivity.actualPopupWindow.isShowing());
        home.onBackPressed();
        assertFalse("Back stays on the home screen", home.isFinishing());
    }
}
