/*
 * Boots HomeActivity in Robolectric from a main intent with the home category, then walks every
 * page of its ViewPager. Each page is shown, the main looper is idled so its view exists, and the
 * texts of all TextViews under the view are gathered and printed. After the loop, it reports the
 * activity the launcher started, returns to the first page and draws the whole window into a PNG.
 */
package com.talrotro.dedalauncher;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the launcher under Robolectric, its host here, as Android does on a fresh install
 * (`mvn -q test -Dtest=Start`): prints each page's texts and the activity it asks for next, and
 * writes a screenshot of the home screen to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        int pages = pager.getAdapter().getCount();
        for (int page = 0; page < pages; page++) {
            pager.setCurrentItem(page, false);
            // Runs the main looper's pending work, so the page switch and any view creation it
            // queues finish before the view is read.
            shadowOf(Looper.getMainLooper()).idle();
            View view = ((Fragment) pager.getAdapter().instantiateItem(pager, page)).getView();
            StringBuilder texts = new StringBuilder();
            collectTexts(view, texts);
            // Page labels are zero-based, and the last page is labelled as settings: with 3 pages,
            // the lines read Page 0, Page 1 and Settings page.
            System.out.println((page + 1 == pages ? "Settings page: " : "Page " + page + ": ") + texts);
        }
        // Reads the first intent the activity started, if there is one; null prints none.
        Intent next = shadowOf(home).getNextStartedActivity();
        System.out.println("Next activity: " + (next == null ? "none" : next.getComponent().getClassName()));

        // The loop ends on the last page, so this moves back to the first page for the screenshot.
        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        View root = home.getWindow().getDecorView();
        Bitmap screenshot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screenshot));
        // The path is relative to the working directory, and the target directory must already
        // exist or opening the stream throws.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/home.png");
    }

    /**
     * Walks depth-first in child order, so texts appear in layout order. Subclasses of TextView
     * count as text, and a view of any other non-group type adds nothing.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view instanceof TextView) {
            texts.append('[').append(((TextView) view).getText()).append("] ");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
