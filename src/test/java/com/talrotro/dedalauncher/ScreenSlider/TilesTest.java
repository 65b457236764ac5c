/*
 * Each test stores tiles straight into the database with store, then starts HomeActivity and reads
 * or clicks the tiles on its item pages. Adding goes through two static popups of
 * ScreenSlidePageFragment, with choices made by spinner position. A successful add, delete or mode
 * change shows up as the activity restarting with its own intent. setUp clears those popup fields
 * and Launcher's shared state so that no test sees another test's windows.
 */
package com.talrotro.dedalauncher.ScreenSlider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.talrotro.dedalauncher.Database.DatabaseHandler;
import com.talrotro.dedalauncher.Database.ScreenItem;
import com.talrotro.dedalauncher.Guide;
import com.talrotro.dedalauncher.HomeActivity;
import com.talrotro.dedalauncher.Launcher;
import com.talrotro.dedalauncher.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUiAutomation;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * The tiles of the item pages, driven through HomeActivity and its pager: opening them, how they
 * look, the add flow, the free edition's limit and deletion mode.
 */
@RunWith(RobolectricTestRunner.class)
public class TilesTest {

    /**
     * Package name of the app that install registers; app tiles store the same string as their
     * data.
     */
    private static final String NOTES = "org.example.notes";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private DatabaseHandler db;
    /**
     * Next free slot, counted across pages: slot % 8 is the position on a page and slot / 8 is the
     * page, so slot 9 lands on page 1, position 1.
     */
    private int slot;

    @Before
    public void setUp() {
        Launcher.reset(true);
        ScreenSlidePageFragment.addPopupWindow = null;
        ScreenSlidePageFragment.addContinuePopupWindow = null;
        db = new DatabaseHandler(RuntimeEnvironment.getApplication());
    }

    /** Stores an item for everyone in the next free slot. */
    private void store(String action, String data, String description, int color) {
        // 10000 is the user value of shared tiles and 0 is the image resource. The last two
        // arguments are the position in the screen and the screen.
        db.createScreenItem(new ScreenItem(action, data, description, 10000, 0, color, slot % 8, slot / 8));
        slot++;
    }

    /** Installs an app with a launcher activity, labelled label, with icon resource icon. */
    private static void install(String pkg, String label, int icon) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // nonLocalizedLabel gives the app a label without a string resource, and the app spinner
        // lists the app by that label.
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.icon = icon;
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.installPackage(info);
        // A MAIN/LAUNCHER filter on one activity makes the package resolve as a launchable app,
        // which the app tiles and the app spinner depend on.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, filter);
    }

    /** Tile i of a page (0-3 first row, 4-7 second), or its wrapper in deletion mode. */
    private static View cell(View page, int i) {
        // There are eight tiles per page, four per row. For example, i = 5 is child 1 of
        // tableRow1.
        return ((ViewGroup) page.findViewById(i < 4 ? R.id.tableRow0 : R.id.tableRow1)).getChildAt(i % 4);
    }

    private static TextView tile(View page, int i) {
        View cell = cell(page, i);
        // In deletion mode a RelativeLayout wraps the tile, and its first child is the TextView.
        return (TextView) (cell instanceof RelativeLayout ? ((ViewGroup) cell).getChildAt(0) : cell);
    }

    private static View find(PopupWindow popup, int id) {
        return popup.getContentView().findViewById(id);
    }

    private static Intent opened(HomeActivity home, TextView tile) {
        Launcher.click(tile);
        // Takes the intent the click started and fails if there was none.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    private static void assertWarning(HomeActivity home, int text) {
        assertTrue(HomeActivity.warningPopupWindow.isShowing());
        assertEquals(home.getString(text),
                ((TextView) find(HomeActivity.warningPopupWindow, R.id.warningText)).getText().toString());
    }

    private static void assertRestarted(HomeActivity home) {
        assertTrue(home.isFinishing());
        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull(next);
        // filterEquals compares action, data, type, component and categories but not extras, so
        // the restart is checked against the activity's own intent.
        assertTrue(home.getIntent().filterEquals(next));
    }

    private static void select(PopupWindow popup, int spinner, int position) {
        ((Spinner) find(popup, spinner)).setSelection(position);
        // Running the looper lets the spinner's selection listener fire before the next step.
        Launcher.idle();
    }

    /** Opens the add popups from the + tile at index i of page, choosing action and colour. */
    private static PopupWindow startAdding(HomeActivity home, int page, int i, int action, int color) {
        // i must point at a + tile; any other tile would open something instead of addPopupWindow.
        Launcher.click(tile(Launcher.pageView(home, page), i));
        PopupWindow add = ScreenSlidePageFragment.addPopupWindow;
        assertTrue("no + tile at " + page + "/" + i, add != null && add.isShowing());
        // Action and colour are spinner positions. The tests show action 0 storing an app tile and
        // 1 a web tile, and colour 3 giving blue and 0 giving red.
        select(add, R.id.actionSpinner, action);
        select(add, R.id.chooseColorSpinner, color);
        Launcher.click(find(add, R.id.continueButton));
        PopupWindow next = ScreenSlidePageFragment.addContinuePopupWindow;
        assertTrue(next.isShowing());
        return next;
    }

    private ScreenItem at(int screen, int position) {
        // Looks up the stored item by screen, then by position on that screen.
        return db.getItemScreenByPositions(screen, position);
    }

    @Test
    public void openTile() {
        // The icon is 0 because this app tile only has to open the package's launcher activity.
        install(NOTES, "Notes", 0);
        store("app", NOTES, "Notes", R.color.green);
        store("web", "example.org", "Example", R.color.green);
        store("web", "https://example.org/a", "A", R.color.green);
        store("file", "/sdcard/letter.pdf", "letter", R.color.green);
        store("file", "/sdcard/song.mp3", "song", R.color.green);
        store("file", "/sdcard/notes.txt", "notes", R.color.green);
        // This data value opens the Guide activity instead of a package.
        store("app", "dedalauncherpruvodce", "Guide", R.color.green);
        store("add", "", "+", R.color.white);
        HomeActivity home = Launcher.start();
        View page = Launcher.pageView(home, 0);

        Intent app = opened(home, tile(page, 0));
        assertEquals(new ComponentName(NOTES, NOTES + ".Main"), app.getComponent());
        assertEquals(Uri.parse("http://example.org"), opened(home, tile(page, 1)).getData());
        assertEquals(Uri.parse("https://example.org/a"), opened(home, tile(page, 2)).getData());
        // File tiles open with ACTION_VIEW on a file URI, with a MIME type taken from the
        // extension. The audio type is checked only by its prefix.
        String[] types = {"application/pdf", "audio/", "text/plain"};
        String[] paths = {"/sdcard/letter.pdf", "/sdcard/song.mp3", "/sdcard/notes.txt"};
        for (int i = 0; i < 3; i++) {
            Intent file = opened(home, tile(page, 3 + i));
            assertEquals(Intent.ACTION_VIEW, file.getAction());
            assertEquals(Uri.fromFile(new File(paths[i])), file.getData());
            assertTrue(file.getType(), file.getType().startsWith(types[i]));
        }
        assertEquals(Guide.class.getName(), opened(home, tile(page, 6)).getComponent().getClassName());
    }

    @Test
    public void tileThatNothingOpensShowsError() {
        // The package is never installed, so nothing resolves for this app tile.
        store("app", "org.example.uninstalled", "Gone", R.color.green);
        store("file", "/sdcard/photos.zip", "photos", R.color.green);
        store("add", "", "+", R.color.white);
        HomeActivity home = Launcher.start();
        View page = Launcher.pageView(home, 0);
        String error = home.getString(R.string.error);

        Launcher.click(tile(page, 0));
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        // With activity checks off, Robolectric records the zip intent even though no activity
        // handles it.
        assertEquals("application/zip", opened(home, tile(page, 1)).getType());

        ShadowToast.reset();
        // checkActivities(true) makes startActivity throw ActivityNotFoundException when nothing
        // resolves, and the tile must answer with the error toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Launcher.click(tile(page, 1));
        assertEquals(error, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tileShowsColourTextAndPicture() throws Exception {
        File png = temp.newFile("photo.png");
        // Writes a real 3 by 2 PNG to disk. The tile must show it as its background at that size
        // and drop the text.
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        store("app", NOTES, "Notes", R.color.blue);
        store("web", "example.org", "Example", R.color.yellow);
        store("file", png.getPath(), "photo", R.color.green);
        store("add", "", "+", R.color.white);
        HomeActivity home = Launcher.start();
        View page = Launcher.pageView(home, 0);

        TextView blue = tile(page, 0);
        assertEquals(home.getColor(R.color.blue), ((ColorDrawable) blue.getBackground()).getColor());
        // Text colour depends on the tile colour: white on blue, black on yellow.
        assertEquals(home.getColor(R.color.white), blue.getCurrentTextColor());
        assertEquals("Notes", blue.getText().toString());
        TextView yellow = tile(page, 1);
        assertEquals(home.getColor(R.color.yellow), ((ColorDrawable) yellow.getBackground()).getColor());
        assertEquals(home.getColor(R.color.black), yellow.getCurrentTextColor());
        TextView photo = tile(page, 2);
        Bitmap picture = ((BitmapDrawable) photo.getBackground()).getBitmap();
        assertEquals(3, picture.getWidth());
        assertEquals(2, picture.getHeight());
        assertEquals("", photo.getText().toString());
    }

    /** The app spinner lists launcher apps sorted by label, so the index is looked up. */
    private static void chooseApp(PopupWindow popup, String label) {
        Spinner apps = (Spinner) find(popup, R.id.appSpinner);
        for (int i = 0; i < apps.getCount(); i++) {
            if (label.equals(apps.getItemAtPosition(i))) {
                select(popup, R.id.appSpinner, i);
                return;
            }
        }
        // Fails the test when no spinner entry equals the label.
        throw new AssertionError(label + " not listed");
    }

    @Test
    public void addAppTileByLabelOrIcon() {
        install(NOTES, "Notes", R.drawable.plus);
        HomeActivity home = Launcher.start();
        PopupWindow popup = startAdding(home, 0, 0, 0, 3);
        chooseApp(popup, "Notes");
        Launcher.click(find(popup, R.id.continueButton));

        ScreenItem added = at(0, 0);
        assertEquals("app", added.getAction());
        assertEquals(NOTES, added.getData());
        assertEquals("Notes", added.getDescription());
        // Without pressing appIcon, the tile keeps the app's label and has no image.
        assertEquals(0, added.getImageRes());
        assertEquals(R.color.blue, added.getColorRes());
        // The + tile moves on to the next position after each add.
        assertEquals("add", at(0, 1).getAction());
        assertFalse(ScreenSlidePageFragment.addPopupWindow.isShowing());
        assertFalse(popup.isShowing());
        assertRestarted(home);

        home = Launcher.start();
        assertEquals("Notes", tile(Launcher.pageView(home, 0), 0).getText().toString());
        popup = startAdding(home, 0, 1, 0, 6);
        chooseApp(popup, "Notes");
        // Pressing appIcon stores the app's icon resource and leaves the description empty.
        Launcher.click(find(popup, R.id.appIcon));
        Launcher.click(find(popup, R.id.continueButton));

        added = at(0, 1);
        assertEquals(NOTES, added.getData());
        assertEquals("", added.getDescription());
        assertEquals(R.drawable.plus, added.getImageRes());
        assertEquals("add", at(0, 2).getAction());
        assertRestarted(home);
    }

    @Test
    public void addWebTileNeedsUrl() {
        HomeActivity home = Launcher.start();
        PopupWindow popup = startAdding(home, 0, 0, 1, 0);
        EditText url = (EditText) find(popup, R.id.webEditText);
        EditText description = (EditText) find(popup, R.id.webEditDescription);

        // An empty URL marks the field red and shows warning 3 without storing anything; the count
        // of 1 is just the seeded + tile.
        Launcher.click(find(popup, R.id.continueButton));
        assertEquals(home.getColor(R.color.red), ((ColorDrawable) url.getBackground()).getColor());
        assertWarning(home, R.string.warning3);
        assertEquals(1, db.getCount());
        assertTrue(popup.isShowing());
        // Back as the device delivers it: to the focused window, which is the warning's.
        ShadowUiAutomation.injectInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowUiAutomation.injectInputEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Launcher.idle();
        // Only the warning closes, and the add popup stays open for the URL.
        assertFalse(HomeActivity.warningPopupWindow.isShowing());
        assertTrue(popup.isShowing());

        // Appending one character at a time gives one text change per character, as typing does.
        // The description must end up equal to the URL.
        for (char c : "example.org".toCharArray()) {
            url.append(String.valueOf(c));
        }
        assertEquals("example.org", description.getText().toString());
        Launcher.click(find(popup, R.id.continueButton));

        ScreenItem added = at(0, 0);
        assertEquals("web", added.getAction());
        assertEquals("example.org", added.getData());
        assertEquals("example.org", added.getDescription());
        assertEquals(R.color.red, added.getColorRes());
        assertEquals("add", at(0, 1).getAction());
        assertRestarted(home);
    }

    @Test
    public void freeEditionHasTwoPages() {
        // 14 sites fill slots 0 to 13, so the + tile lands in slot 14, which is page 1, position
        // 6.
        for (int i = 0; i < 14; i++) {
            store("web", "site" + i + ".org", "Site " + i, R.color.green);
        }
        store("add", "", "+", R.color.white);
        HomeActivity home = Launcher.start();
        PopupWindow popup = startAdding(home, 1, 6, 1, 0);
        ((EditText) find(popup, R.id.webEditText)).setText("last.org");
        Launcher.click(find(popup, R.id.continueButton));
        assertEquals("last.org", at(1, 6).getData());
        assertEquals("add", at(1, 7).getAction());
        assertRestarted(home);

        home = Launcher.start();
        // The + tile is now at page 1, position 7, the last slot of the second page.
        popup = startAdding(home, 1, 7, 1, 0);
        ((EditText) find(popup, R.id.webEditText)).setText("more.org");
        Launcher.click(find(popup, R.id.continueButton));
        // A 17th item is refused with warning 6. The count stays 16, the + tile stays, both add
        // popups close and no restart happens.
        assertWarning(home, R.string.warning6);
        assertEquals(16, db.getCount());
        assertEquals("add", at(1, 7).getAction());
        assertFalse(popup.isShowing());
        assertFalse(ScreenSlidePageFragment.addPopupWindow.isShowing());
        assertFalse(home.isFinishing());
    }

    @Test
    public void deletionModeIsConfirmedOnlyWhenTurnedOn() {
        HomeActivity home = Launcher.start();
        // The deletion toggle label is found on page 1, which here is the settings page because
        // only the seeded + tile exists.
        TextView label = (TextView) Launcher.pageView(home, 1).findViewById(R.id.popisekOperaceVMenu);
        assertEquals(home.getString(R.string.enableDeleting), label.getText().toString());
        Launcher.click(label);
        assertWarning(home, R.string.warning0);
        assertFalse(HomeActivity.isDeleting);
        // Deletion mode turns on only after the warning is confirmed, and then the activity
        // restarts.
        Launcher.click(find(HomeActivity.warningPopupWindow, R.id.continueButton));
        assertTrue(HomeActivity.isDeleting);
        assertFalse(HomeActivity.warningPopupWindow.isShowing());
        assertRestarted(home);

        home = Launcher.start();
        label = (TextView) Launcher.pageView(home, 1).findViewById(R.id.popisekOperaceVMenu);
        assertEquals(home.getString(R.string.disableDeleting), label.getText().toString());
        // Keeping the current warning lets assertSame show that turning the mode off opens no new
        // warning.
        PopupWindow warning = HomeActivity.warningPopupWindow;
        Launcher.click(label);
        assertFalse(HomeActivity.isDeleting);
        assertSame(warning, HomeActivity.warningPopupWindow);
        assertRestarted(home);
    }

    @Test
    public void deleteTileMovesLaterTilesBack() {
        // Nine sites plus the + tile put site 8 on page 1, position 0 and the + tile on page 1,
        // position 1.
        for (int i = 0; i < 9; i++) {
            store("web", "site" + i + ".org", "Site " + i, R.color.green);
        }
        store("add", "", "+", R.color.white);
        // Set before the start so the page is built in deletion mode, with each tile wrapped and a
        // delete control as the wrapper's second child.
        HomeActivity.isDeleting = true;
        HomeActivity home = Launcher.start();
        View page = Launcher.pageView(home, 0);
        ViewGroup cell = (ViewGroup) cell(page, 2);
        assertEquals("Site 2", ((TextView) cell.getChildAt(0)).getText().toString());

        // Child 1 of the wrapper deletes the tile once warning 2 is confirmed.
        Launcher.click(cell.getChildAt(1));
        assertWarning(home, R.string.warning2);
        Launcher.click(find(HomeActivity.warningPopupWindow, R.id.continueButton));
        assertEquals(9, db.getCount());
        // Site 2 is gone and each later item moves back one slot, across the page break: site 8
        // moves from page 1, position 0 to page 0, position 7, and the + tile moves to page 1,
        // position 0.
        assertEquals("site1.org", at(0, 1).getData());
        assertEquals("site3.org", at(0, 2).getData());
        assertEquals("site8.org", at(0, 7).getData());
        assertEquals("add", at(1, 0).getAction());
        assertRestarted(home);
    }
}
