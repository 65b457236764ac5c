/*
 * Robolectric tests of the file tile flow: FileExplorer's listing, sorting, folder navigation and
 * result, and the picks that turn into file tiles. Each test resets the launcher and starts a
 * HomeActivity. chooseFile drives the add popup to the File action, which in the free edition
 * stops at warning 5, so the tests then call the page's pick methods directly. Results reach the
 * page through the home activity's receiveResult. Tiles are checked by reading every stored row
 * whose action is file.
 */
package com.talrotro.dedalauncher.FileExplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talrotro.dedalauncher.Database.DatabaseHandler;
import com.talrotro.dedalauncher.Database.ScreenItem;
import com.talrotro.dedalauncher.HomeActivity;
import com.talrotro.dedalauncher.Launcher;
import com.talrotro.dedalauncher.R;
import com.talrotro.dedalauncher.ScreenSlider.ScreenSlidePageFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileExplorerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HomeActivity home;
    private ScreenSlidePageFragment page;

    @Before
    public void setUp() {
        Launcher.reset(true);
        home = Launcher.start();
    }

    /** "+" tile, File, Continue: the free edition answers with warning 5 and stops there. */
    private void chooseFile() {
        // The first child of tableRow0 is slot 0 of page 0, where HomeActivity creates the add
        // tile when the store has none.
        LinearLayout row = (LinearLayout) Launcher.pageView(home, 0).findViewById(R.id.tableRow0);
        Launcher.click(row.getChildAt(0));
        View add = ScreenSlidePageFragment.addPopupWindow.getContentView();
        ((Spinner) add.findViewById(R.id.actionSpinner)).setSelection(2);
        // With the File action selected, Continue has to stop at warning 5, which the next two
        // lines assert.
        Launcher.click(add.findViewById(R.id.continueButton));
        assertTrue(HomeActivity.warningPopupWindow.isShowing());
        assertEquals(home.getString(R.string.warning5), ((TextView) HomeActivity.warningPopupWindow
                .getContentView().findViewById(R.id.warningText)).getText().toString());
        // Fetched after the popup is open; this is the page that asks for the file and receives
        // the result.
        page = Launcher.page(home, 0);
    }

    private List<ScreenItem> fileTiles() {
        List<ScreenItem> files = new ArrayList<>();
        for (ScreenItem item : new DatabaseHandler(home).getAllScreenItems()) {
            if (item.getAction().equals("file")) {
                files.add(item);
            }
        }
        return files;
    }

    /**
     * setup() runs the activity through to resumed, so onCreate has already listed the start
     * folder.
     */
    private static FileExplorer explorer(Intent intent) {
        return Robolectric.buildActivity(FileExplorer.class, intent).setup().get();
    }

    private static FileExplorer explorer(File start, boolean newestFirst) {
        // Fills the two extras FileExplorer reads: the start folder and newest-first ordering.
        return explorer(new Intent().putExtra("START_PATH", start.getPath()).putExtra("ORDER_BY_LAST_MODIFY", newestFirst));
    }

    private static ListView list(FileExplorer explorer) {
        return (ListView) explorer.findViewById(R.id.list);
    }

    /**
     * Joins the adapter's strings with "|" and puts nothing before the first, so a listing reads
     * like "..|a.txt".
     */
    private static String entries(FileExplorer explorer) {
        ListAdapter adapter = list(explorer).getAdapter();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.append(i == 0 ? "" : "|").append(adapter.getItem(i));
        }
        return names.toString();
    }

    private File file(File folder, String name, long modified) throws Exception {
        File file = new File(folder, name);
        // A name ending in "/" makes a folder, any other name an empty file; the assertion fails
        // if the entry already exists.
        assertTrue(name.endsWith("/") ? file.mkdir() : file.createNewFile());
        // Fixed timestamps make the newest-first order independent of the order in which the
        // entries were created.
        assertTrue(file.setLastModified(modified));
        return file;
    }

    @Test
    public void pickedFileBecomesATile() throws Exception {
        chooseFile();
        File folder = tmp.newFolder("files");
        file(folder, "a.txt", 1000000L);
        File picked = file(folder, "report.2024.pdf", 2000000L);

        // Starts FileExplorer for a result from the home activity; the started intent is read back
        // on the next line.
        page.getFileFromFileManager(ScreenSlidePageFragment.addPopupWindow.getContentView(), 2, 5);
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(FileExplorer.class.getName(), started.intent.getComponent().getClassName());
        // Reuses the launcher's intent but points START_PATH at the temporary folder.
        FileExplorer explorer = explorer(new Intent(started.intent).putExtra("START_PATH", folder.getPath()));
        assertEquals("..|a.txt|report.2024.pdf", entries(explorer));
        // Position 2 is report.2024.pdf, after ".." and a.txt, so the click picks the file and
        // ends the activity.
        shadowOf(list(explorer)).performItemClick(2);
        assertTrue(explorer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(explorer).getResultCode());

        // The result comes back through the activity, which hands it to the page that asked.
        shadowOf(home).receiveResult(started.intent, shadowOf(explorer).getResultCode(), shadowOf(explorer).getResultIntent());
        List<ScreenItem> tiles = fileTiles();
        assertEquals(1, tiles.size());
        assertEquals(picked.getAbsolutePath(), tiles.get(0).getData());
        // The description is the file name minus its last extension only: "report.2024.pdf" gives
        // "report.2024", just as "holiday.jpg" gives "holiday" below.
        assertEquals("report.2024", tiles.get(0).getDescription());
        assertEquals(R.color.green, tiles.get(0).getColorRes());

        // Saving the tile finishes home and starts a new one; Launcher.start brings that one up so
        // the tile can be found on page 0.
        assertTrue(home.isFinishing());
        HomeActivity restarted = Launcher.start(shadowOf(home).getNextStartedActivity());
        List<String> shown = Launcher.tileTexts(Launcher.pageView(restarted, 0));
        assertTrue(shown.toString(), shown.contains("report.2024"));
    }

    @Test
    public void explorerListsSortsOpensFoldersAndCancels() throws Exception {
        File folder = tmp.newFolder("files");
        file(folder, "b.txt", 4000000L);
        file(folder, "C.txt", 1000000L);
        File sub = file(folder, "sub/", 3000000L);
        file(folder, "A.txt", 2000000L);
        file(sub, "inner.txt", 1000000L);
        // Set again after inner.txt is created, because adding a file updates the folder's
        // modified time.
        assertTrue(sub.setLastModified(3000000L));

        // Names ignoring case by default, newest first on request; the way up comes first.
        assertEquals("..|A.txt|b.txt|C.txt|sub/", entries(explorer(folder, false)));
        FileExplorer explorer = explorer(folder, true);
        // Newest first: b.txt (4000000), sub/ (3000000), A.txt (2000000), C.txt (1000000). By
        // name, case is ignored, giving A, b, C, then sub.
        assertEquals("..|b.txt|sub/|A.txt|C.txt", entries(explorer));

        // A folder opens instead of being picked, and ".." goes back up.
        shadowOf(list(explorer)).performItemClick(2);
        // Position 2 in the newest-first list was sub/, so the click opened it; after the way up
        // it holds only inner.txt.
        assertEquals("..|inner.txt", entries(explorer));
        assertEquals(sub.getAbsolutePath(), ((TextView) explorer.findViewById(R.id.path)).getText().toString());
        // Position 0 is "..", which returns to the parent with the same newest-first order.
        shadowOf(list(explorer)).performItemClick(0);
        assertEquals("..|b.txt|sub/|A.txt|C.txt", entries(explorer));
        assertFalse(explorer.isFinishing());

        // A missing folder lists only the way up.
        assertEquals("..", entries(explorer(new File(folder, "missing"), false)));

        // Back without a pick ends with RESULT_CANCELED and no result intent.
        explorer.onBackPressed();
        assertTrue(explorer.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(explorer).getResultCode());
        assertNull(shadowOf(explorer).getResultIntent());
    }

    /** The gallery's stand-in: every image resolves to one file path. */
    public static class Gallery extends ContentProvider {
        /**
         * Returned in the MediaStore DATA column for any query, whatever the uri.
         */
        static final String PATH = "/sdcard/DCIM/holiday.jpg";

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{PATH});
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

    @Test
    public void galleryPickBecomesATile() {
        chooseFile();
        // Registered under the authority test.gallery, which the result uri below points at.
        Robolectric.buildContentProvider(Gallery.class).create("test.gallery");

        // Asks the system picker for an image, for a result to the home activity.
        page.getFileFromGallery(ScreenSlidePageFragment.addPopupWindow.getContentView(), 2, 0);
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, started.intent.getData());
        assertEquals("image/*", started.intent.getType());

        // A cancelled pick adds nothing.
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        // A cancelled result adds no tile.
        assertEquals(0, fileTiles().size());

        // The page resolves the returned uri through the provider, so the tile's data is PATH and
        // its description the file name without ".jpg".
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://test.gallery/images/1")));
        List<ScreenItem> tiles = fileTiles();
        assertEquals(1, tiles.size());
        assertEquals(Gallery.PATH, tiles.get(0).getData());
        assertEquals("holiday", tiles.get(0).getDescription());
    }
}
