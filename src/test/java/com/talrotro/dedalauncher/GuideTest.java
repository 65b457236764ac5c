/*
 * Robolectric tests of the Guide activity that HomeActivity starts while guideCompleted is unset.
 * They walk the steps with Continue and Back, skip from the start screen, and check the upgrade
 * offer, the font-scale step and the final step. Each step is its own popup window, taken as the
 * application's latest popup. press clicks a button, then advances the main looper so the next
 * step is shown. Step order is checked by text against STEPS.
 */
package com.talrotro.dedalauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    /** Texts of the steps Continue walks through after the start screen. */
    private static final int[] STEPS = {R.string.guide1, R.string.guide2, R.string.guide3, R.string.guide4,
            R.string.guide5, R.string.guide6, R.string.guide7, R.string.guide8, R.string.guide9,
            R.string.guide10, R.string.is1};

    private HomeActivity home;
    private Guide guide;

    @Before
    public void setUp() {
        // With this reset, home starts the Guide; setUp checks that before building the Guide from
        // that very intent.
        Launcher.reset(false);
        home = Launcher.start();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(Guide.class.getName(), next.getComponent().getClassName());
        guide = Robolectric.buildActivity(Guide.class, next).setup().get();
    }

    private static PopupWindow shown() {
        // Steps are popups, not views of the activity, so the newest popup the application showed
        // is the current step.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String text(PopupWindow popup, int id) {
        return ((TextView) popup.getContentView().findViewById(id)).getText().toString();
    }

    /** Clicks a button of the shown step and lets its 300 ms dismissal run. */
    private static PopupWindow press(PopupWindow popup, int button) {
        popup.getContentView().findViewById(button).performClick();
        // 301 ms, just past the delay, so the dismissal and the next step have both run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(301));
        return shown();
    }

    private String string(int id) {
        return guide.getString(id);
    }

    private PopupWindow startFirstStep() {
        Launcher.click(guide.findViewById(R.id.continueButton));
        return shown();
    }

    /** Walks by Continue from the start screen to the upgrade offer. */
    private PopupWindow toOffer() {
        PopupWindow step = startFirstStep();
        // Starts at 1 because startFirstStep already shows STEPS[0]; the 10 presses end on is1.
        for (int i = 1; i < STEPS.length; i++) {
            step = press(step, R.id.continueButton);
        }
        assertEquals(string(R.string.is1), text(step, R.id.firstText));
        return step;
    }

    @Test
    public void continueAndBackWalkTheSteps() {
        assertEquals(string(R.string.guide0), ((TextView) guide.findViewById(R.id.firstText)).getText().toString());
        PopupWindow first = startFirstStep();
        assertEquals(string(R.string.guide1), text(first, R.id.firstText));
        // Back on the first step only closes it, back to the start screen.
        assertSame(first, press(first, R.id.backButton));
        // The start screen is not a popup, so the same first popup comes back as the latest, now
        // closed.
        assertFalse(first.isShowing());

        PopupWindow step = startFirstStep();
        for (int i = 1; i < STEPS.length; i++) {
            PopupWindow previous = step;
            step = press(step, R.id.continueButton);
            assertEquals("continue from step " + i, string(STEPS[i]), text(step, R.id.firstText));
            assertTrue(step.isShowing());
            assertFalse("step " + i + " left showing", previous.isShowing());
            // The last step, is1, is left out: Back there goes forward to the font-scale step,
            // which is tested after the loop.
            if (i < STEPS.length - 1) {
                // Back opens the step before, and Continue there comes back here.
                PopupWindow back = press(step, R.id.backButton);
                assertEquals("back from step " + (i + 1), string(STEPS[i - 1]), text(back, R.id.firstText));
                assertFalse(step.isShowing());
                step = press(back, R.id.continueButton);
                assertEquals(string(STEPS[i]), text(step, R.id.firstText));
            }
        }
        // Back on the upgrade offer goes on to the font-scale step.
        PopupWindow fontScale = press(step, R.id.backButton);
        assertEquals(string(R.string.is2), text(fontScale, R.id.firstText));
        // Back there skips the larger font and goes on to the final step.
        PopupWindow last = press(fontScale, R.id.backButton);
        assertEquals(string(R.string.is4), text(last, R.id.firstText));
        assertFalse(fontScale.isShowing());
        // Skipping the larger font leaves FONT_SCALE at its default of 1.0, unlike Continue on
        // that step, which sets 1.5.
        assertEquals(1.0f, Settings.System.getFloat(guide.getContentResolver(), Settings.System.FONT_SCALE, 1.0f), 0f);
    }

    @Test
    public void backOnStartOffersToSkipToTheLastGuideStep() {
        Launcher.click(guide.findViewById(R.id.backButton));
        // Back on the start screen uses HomeActivity's shared warning popup with the skip-guide
        // text.
        PopupWindow warning = HomeActivity.warningPopupWindow;
        assertTrue(warning.isShowing());
        assertEquals(string(R.string.warning4), text(warning, R.id.warningText));

        Launcher.click(warning.getContentView().findViewById(R.id.continueButton));
        assertFalse(warning.isShowing());
        PopupWindow tenth = shown();
        // The latest popup has to be a new one, the skipped-to step, and not the closed warning.
        assertNotSame(warning, tenth);
        assertEquals(string(R.string.guide11_2), text(tenth, R.id.firstText));
        // The skipped-to step has no Back button.
        assertEquals(View.GONE, tenth.getContentView().findViewById(R.id.backButton).getVisibility());
        // The skipped form goes on like the tenth step: to the upgrade offer.
        assertEquals(string(R.string.is1), text(press(tenth, R.id.continueButton), R.id.firstText));
    }

    @Test
    public void upgradeOfferContinueOpensTheStore() {
        PopupWindow offer = toOffer();
        // Clears the activities started so far, so the next one read is the store's.
        shadowOf(guide).clearNextStartedActivities();
        Launcher.click(offer.getContentView().findViewById(R.id.continueButton));
        Intent store = shadowOf(guide).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The market uri opens the store page of the package named there.
        assertEquals("market://details?id=com.talrotro.dedalauncher.pro", store.getDataString());
        // The offer stays for when the user comes back.
        assertTrue(offer.isShowing());
    }

    @Test
    public void fontScaleContinueMakesTheSystemFontLarger() {
        PopupWindow fontScale = press(toOffer(), R.id.backButton);
        assertEquals(string(R.string.is2), text(fontScale, R.id.firstText));
        PopupWindow last = press(fontScale, R.id.continueButton);
        assertEquals(1.5f, Settings.System.getFloat(guide.getContentResolver(), Settings.System.FONT_SCALE, 1.0f), 0f);
        assertEquals(string(R.string.is4), text(last, R.id.firstText));
        assertFalse(fontScale.isShowing());
    }

    @Test
    public void finalContinueCompletesTheGuideAndRestartsHome() {
        // Two Backs from the offer: the first gives the font-scale step, the second skips it to
        // the final step.
        PopupWindow last = press(press(toOffer(), R.id.backButton), R.id.backButton);
        assertEquals(string(R.string.is4), text(last, R.id.firstText));
        shadowOf(guide).clearNextStartedActivities();
        Launcher.click(last.getContentView().findViewById(R.id.continueButton));

        assertTrue(guide.getSharedPreferences("com.talrotro.dedalauncher", Context.MODE_PRIVATE)
                .getBoolean("guideCompleted", false));
        assertFalse(last.isShowing());
        // Both activities finish; the guide's next started intent is the new HomeActivity.
        assertTrue(home.isFinishing());
        assertTrue(guide.isFinishing());
        Intent restart = shadowOf(guide).getNextStartedActivity();
        // Since guideCompleted is now set, the restarted home starts nothing.
        assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());
        // The new home no longer starts the guide.
        assertNull(shadowOf(Launcher.start(restart)).getNextStartedActivity());
    }

    @Test
    public void menuAppSwitchAndBackKeysAreConsumed() {
        // Tracked key-ups, as after their key-down: the default Back would finish the guide.
        for (int key : new int[]{KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_APP_SWITCH, KeyEvent.KEYCODE_BACK}) {
            // True means the guide consumed the key, so neither Menu, App Switch nor Back acts.
            assertTrue("key " + key, guide.onKeyUp(key, up(key)));
        }
        assertFalse(guide.isFinishing());
        // Other keys are not consumed and return false.
        assertFalse(guide.onKeyUp(KeyEvent.KEYCODE_A, up(KeyEvent.KEYCODE_A)));
    }

    private static KeyEvent up(int key) {
        // Down and event time 0, no repeat, no meta state, device 0 and scan code 0, with only the
        // tracking flag set.
        return new KeyEvent(0, 0, KeyEvent.ACTION_UP, key, 0, 0, 0, 0, KeyEvent.FLAG_TRACKING);
    }
}
