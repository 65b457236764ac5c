/*
 * Builds HomeActivity through Robolectric and reaches its ViewPager pages and tiles for the tests.
 * page and pageView switch the pager and run the main looper so the fragment views exist. click
 * and idle run the work posted after an action, which the tests need before they read popups or
 * started intents.
 */
package com.talrotro.dedalauncher;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrotro.dedalauncher.ScreenSlider.ScreenSlidePageFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: starts HomeActivity as Android does and reaches its pages.
 */
public final class Launcher {

    private Launcher() {
    }

    /**
     * Resets the launcher's shared state, which outlives one test, and marks the guide done.
     */
    public static void reset(boolean guideCompleted) {
        // These HomeActivity statics hold the deleting mode, the logged user and the open popups.
        // Clearing them keeps one test's popups or login out of the next.
        HomeActivity.isDeleting = false;
        HomeActivity.loggedUser = null;
        HomeActivity.actualPopupWindow = null;
        HomeActivity.warningPopupWindow = null;
        // commit writes synchronously, so the flag is in place before the activity is built and
        // reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.talrotro.dedalauncher", Context.MODE_PRIVATE)
                .edit().putBoolean("guideCompleted", guideCompleted).commit();
    }

    public static HomeActivity start(Intent intent) {
        // setup drives create, start and resume and makes the window visible, so the views exist
        // on return.
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    public static HomeActivity start() {
        // MAIN with CATEGORY_HOME is the intent the system uses to open a home screen.
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
    }

    public static ViewPager pager(HomeActivity home) {
        return (ViewPager) home.findViewById(R.id.pager);
    }

    /**
     * Shows the page at position and returns its fragment.
     */
    public static ScreenSlidePageFragment page(HomeActivity home, int position) {
        ViewPager pager = pager(home);
        // Passing false jumps to the page without smooth scrolling, so no animation has to run
        // before the idle.
        pager.setCurrentItem(position, false);
        idle();
        // After the idle has let the pager create the page, instantiateItem is expected to hand
        // back the fragment already attached at this position.
        return (ScreenSlidePageFragment) pager.getAdapter().instantiateItem(pager, position);
    }

    public static View pageView(HomeActivity home, int position) {
        return ((Fragment) page(home, position)).getView();
    }

    /**
     * The texts of an item page's tiles, row by row.
     */
    public static List<String> tileTexts(View page) {
        List<String> texts = new ArrayList<>();
        // Only the two rows are read and each child is cast to TextView. This suits pages outside
        // deletion mode; in deletion mode TilesTest finds each cell wrapped in a RelativeLayout.
        for (int row : new int[]{R.id.tableRow0, R.id.tableRow1}) {
            LinearLayout rowLayout = (LinearLayout) page.findViewById(row);
            for (int i = 0; i < rowLayout.getChildCount(); i++) {
                texts.add(((TextView) rowLayout.getChildAt(i)).getText().toString());
            }
        }
        return texts;
    }

    public static void click(View view) {
        view.performClick();
        idle();
    }

    public static void idle() {
        // Runs the tasks due on the main looper without moving its clock. Delayed work needs
        // idleFor, as SettingsPageTest.waitMs uses.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
