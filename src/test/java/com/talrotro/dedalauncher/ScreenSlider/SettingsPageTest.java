/*
 * Opens the settings page, the last page of the pager, and drives its WiFi, sound and brightness
 * popups, the links to system settings and to other home apps, and the users popup. Device state
 * is set through Robolectric shadows before open(), so the page reads it when built. Each popup is
 * then read through the static field that ScreenSlidePageFragment or HomeActivity keeps for it.
 * Delayed status updates are reached by advancing the main looper clock with waitMs, and restarts
 * show up as the next intent the activity started.
 */
package com.talrotro.dedalauncher.ScreenSlider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.talrotro.dedalauncher.Database.DatabaseHandler;
import com.talrotro.dedalauncher.Database.ScreenItem;
import com.talrotro.dedalauncher.Database.User;
import com.talrotro.dedalauncher.HomeActivity;
import com.talrotro.dedalauncher.Launcher;
import com.talrotro.dedalauncher.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Method;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsPageTest {

    /**
     * JUnit makes a new instance for each test, so these fields are fresh each time.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final DatabaseHandler dh = new DatabaseHandler(app);
    private HomeActivity home;
    private View settings;

    @Before
    public void setUp() {
        Launcher.reset(true);
        // Launcher.reset does not clear this static. The users test asserts that it is null before
        // the popup opens, so it is cleared here.
        ScreenSlidePageFragment.usersPopupWindow = null;
    }

    private void open() {
        home = Launcher.start();
        // The settings page is at count - 1, however many item pages the stored tiles need.
        settings = Launcher.pageView(home, Launcher.pager(home).getAdapter().getCount() - 1);
    }

    private static View view(PopupWindow popup, int id) {
        // Asserting that the popup is showing makes a closed popup fail here instead of returning
        // a stale view.
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(id);
    }

    private static String text(PopupWindow popup, int id) {
        return ((TextView) view(popup, id)).getText().toString();
    }

    private int icon(int id) {
        // Returns the drawable resource the settings page icon was last set from.
        return shadowOf(((ImageView) settings.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private String string(int id) {
        return app.getString(id);
    }

    private static void waitMs(long ms) {
        // Advances the main looper clock by ms and runs what falls due, which reaches updates
        // posted with a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String nextAction() {
        // Takes the next intent the activity started. It throws NullPointerException if nothing
        // was started.
        return shadowOf(home).getNextStartedActivity().getAction();
    }

    @Test
    public void wifiPopupShowsAndSwitchesWifi() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // WiFi is off before open(), so the popup starts with the default status and with
        // vypnoutWIFI hidden.
        wifi.setWifiEnabled(false);
        open();
        Launcher.click(settings.findViewById(R.id.wifiLayout));
        PopupWindow popup = ScreenSlidePageFragment.wifiPopupWindow;
        assertEquals(string(R.string.wifiStatusDefault), text(popup, R.id.stavWIFI));
        assertEquals(View.GONE, view(popup, R.id.vypnoutWIFI).getVisibility());

        // zapnoutWIFI turns WiFi on and shows prepinamWIFI at once. After waitMs(3000), the status
        // text, the vypnoutWIFI button and the page icon report WiFi on.
        Launcher.click(view(popup, R.id.zapnoutWIFI));
        assertTrue(wifi.isWifiEnabled());
        assertEquals(View.VISIBLE, view(popup, R.id.prepinamWIFI).getVisibility());
        waitMs(3000);
        assertEquals(string(R.string.wifiStatusOn), text(popup, R.id.stavWIFI));
        assertEquals(View.VISIBLE, view(popup, R.id.vypnoutWIFI).getVisibility());
        assertEquals(R.drawable.wifi_on, icon(R.id.wifiImage));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected WiFi network is registered before reopening, so the new popup and the icon
        // report the connected state.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Launcher.click(view(popup, R.id.cancel));
        assertFalse(popup.isShowing());
        Launcher.click(settings.findViewById(R.id.wifiLayout));
        popup = ScreenSlidePageFragment.wifiPopupWindow;
        assertEquals(string(R.string.wifiStatusOnCon), text(popup, R.id.stavWIFI));
        assertEquals(R.drawable.wifi_con, icon(R.id.wifiImage));

        // vypnoutWIFI turns WiFi off, and after the 3000 ms update the status and icon return to
        // their defaults.
        Launcher.click(view(popup, R.id.vypnoutWIFI));
        assertFalse(wifi.isWifiEnabled());
        waitMs(3000);
        assertEquals(string(R.string.wifiStatusDefault), text(popup, R.id.stavWIFI));
        assertEquals(R.drawable.wifi, icon(R.id.wifiImage));
    }

    @Test
    public void soundPopupSwitchesRingerAndSetsVolume() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        shadowOf(audio).setStreamMaxVolume(15);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        open();
        Launcher.click(settings.findViewById(R.id.soundLayout));
        PopupWindow popup = ScreenSlidePageFragment.soundPopupWindow;
        assertEquals(string(R.string.soundStatusDefault), text(popup, R.id.stavZvuku));
        SeekBar seekBar = (SeekBar) view(popup, R.id.seekBar);
        // With a maximum of 15 and music at 6, the slider opens at 6 / 15 = 40 percent.
        assertEquals(40, seekBar.getProgress());

        // 60 % of 15 is index 9, applied to music and, from the music maximum, to the other streams.
        seekBar.setProgress(60);
        // onStopTrackingTouch is called by hand, as at the end of a drag, before the volumes are
        // read.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_RING));

        // Silent ringer mode must hide the slider and switch the page icon to sound_mute once the
        // 1000 ms update has run.
        Launcher.click(view(popup, R.id.vypnoutZvuk));
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        waitMs(1000);
        assertEquals(string(R.string.soundStatusOff), text(popup, R.id.stavZvuku));
        assertEquals(View.GONE, seekBar.getVisibility());
        assertEquals(R.drawable.sound_mute, icon(R.id.soundImage));

        Launcher.click(view(popup, R.id.zapnoutZvuk));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        waitMs(1000);
        assertEquals(string(R.string.soundStatusDefault), text(popup, R.id.stavZvuku));
        assertEquals(View.VISIBLE, seekBar.getVisibility());
        assertEquals(R.drawable.sound, icon(R.id.soundImage));
    }

    @Test
    public void brightnessPopupSwitchesAutomaticModeAndSetsBrightness() {
        // Automatic mode and level 128 are stored before open(). 128 of the 0 to 255 brightness
        // range shows as 50%.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        open();
        // Without a light sensor automatic mode is not offered: only the level and slider show.
        Launcher.click(settings.findViewById(R.id.jasLayout));
        PopupWindow popup = ScreenSlidePageFragment.jasPopupWindow;
        assertEquals(string(R.string.displayBrightnessStatus) + "50%", text(popup, R.id.stavJasu));
        assertEquals(View.GONE, view(popup, R.id.zapnoutJas).getVisibility());
        assertEquals(View.GONE, view(popup, R.id.vypnoutJas).getVisibility());
        Launcher.click(view(popup, R.id.cancel));

        // Adding a light sensor makes the reopened popup offer automatic mode. Because that mode
        // is on, the status reads automatic and the slider is hidden.
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        Launcher.click(settings.findViewById(R.id.jasLayout));
        popup = ScreenSlidePageFragment.jasPopupWindow;
        assertEquals(string(R.string.displayBrightnessStatusAutomatic), text(popup, R.id.stavJasu));
        SeekBar seekBar = (SeekBar) view(popup, R.id.seekBar);
        assertEquals(View.GONE, seekBar.getVisibility());
        assertEquals(R.drawable.jas_on, icon(R.id.jasImage));

        // vypnoutJas stores manual mode. After the 1000 ms update the slider shows the stored
        // level, 128, as 50.
        Launcher.click(view(popup, R.id.vypnoutJas));
        waitMs(1000);
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(app.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        assertEquals(string(R.string.displayBrightnessStatus) + "50%", text(popup, R.id.stavJasu));
        assertEquals(View.VISIBLE, seekBar.getVisibility());
        assertEquals(50, seekBar.getProgress());
        assertEquals(R.drawable.jas_off, icon(R.id.jasImage));

        // 20 percent of 255 is 51, which must be written to SCREEN_BRIGHTNESS while the status
        // text follows the slider.
        seekBar.setProgress(20);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(51, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(string(R.string.displayBrightnessStatus) + "20%", text(popup, R.id.stavJasu));

        Launcher.click(view(popup, R.id.zapnoutJas));
        waitMs(1000);
        assertEquals(string(R.string.displayBrightnessStatusAutomatic), text(popup, R.id.stavJasu));
        assertEquals(R.drawable.jas_on, icon(R.id.jasImage));
    }

    @Test
    public void advancedOpensTheMatchingSystemSettings() {
        open();
        // Each row pairs a settings-page layout with the button in the popup it opens. actions
        // holds the system settings action expected for the same row.
        int[][] popups = {{R.id.wifiLayout, R.id.pokrocileWIFI}, {R.id.soundLayout, R.id.pokrocileZvuk},
            {R.id.jasLayout, R.id.pokrocileDisplay}};
        String[] actions = {Settings.ACTION_WIFI_SETTINGS, Settings.ACTION_SOUND_SETTINGS, Settings.ACTION_DISPLAY_SETTINGS};
        for (int i = 0; i < 3; i++) {
            Launcher.click(settings.findViewById(popups[i][0]));
            // The popup just opened is read from HomeActivity.actualPopupWindow, which the loop
            // shows serves all three kinds of popup.
            PopupWindow popup = HomeActivity.actualPopupWindow;
            Launcher.click(view(popup, popups[i][1]));
            assertFalse(popup.isShowing());
            assertEquals(actions[i], nextAction());
        }
    }

    @Test
    public void otherSettingsAndOtherLaunchersOpenAfterConfirmation() {
        // A second home app is registered with the HOME, LAUNCHER and DEFAULT categories, so
        // exactly one home app besides this one is installed when open() runs.
        ComponentName other = new ComponentName("org.other.home", "org.other.home.Home");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(other);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(other, filter);
        open();

        Launcher.click(settings.findViewById(R.id.popisekDalsiNastaveni));
        PopupWindow warning = HomeActivity.warningPopupWindow;
        assertEquals(string(R.string.warning0), text(warning, R.id.warningText));
        // Nothing may start before the warning is confirmed.
        assertNull(shadowOf(home).getNextStartedActivity());
        Launcher.click(view(warning, R.id.continueButton));
        assertFalse(warning.isShowing());
        assertEquals(Settings.ACTION_SETTINGS, nextAction());

        // Every home app but this one is launched through its own launch intent.
        Launcher.click(settings.findViewById(R.id.popisekAdvancedLauncher));
        warning = HomeActivity.warningPopupWindow;
        assertEquals(string(R.string.warning0), text(warning, R.id.warningText));
        Launcher.click(view(warning, R.id.continueButton));
        assertFalse(warning.isShowing());
        Intent started = shadowOf(home).getNextStartedActivity();
        // The started intent targets the other app's component. The null check after it shows that
        // only one activity was started.
        assertEquals(other, started.getComponent());
        assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** The free edition stops at warning 5, so the popup is opened as the full edition does after it. */
    private PopupWindow usersPopup() throws Exception {
        ScreenSlidePageFragment page = Launcher.page(home, Launcher.pager(home).getAdapter().getCount() - 1);
        // getDeclaredMethod finds the method whatever its access, and setAccessible lets it be
        // invoked. The users label is passed as the TextView argument.
        Method show = ScreenSlidePageFragment.class.getDeclaredMethod("showUsersPopup", TextView.class);
        show.setAccessible(true);
        show.invoke(page, settings.findViewById(R.id.popisekUzivatele));
        // Runs the work posted while the popup is shown before the static field is read.
        Launcher.idle();
        return ScreenSlidePageFragment.usersPopupWindow;
    }

    private void type(String name) {
        // Add and edit both use this popup, held in universalUsersPopupWindow; continue submits
        // the typed name.
        PopupWindow popup = ScreenSlidePageFragment.universalUsersPopupWindow;
        ((EditText) view(popup, R.id.userEditText)).setText(name);
        Launcher.click(view(popup, R.id.continueButton));
    }

    private String names() {
        // Names are joined with ';' so one string checks both order and count. No users gives the
        // empty string.
        StringBuilder names = new StringBuilder();
        for (User user : dh.getAllUsers()) {
            names.append(user.getName()).append(';');
        }
        return names.toString();
    }

    @Test
    public void usersNeedTheFullEditionAndAreAddedOnlyWithAName() throws Exception {
        open();
        Launcher.click(settings.findViewById(R.id.popisekUzivatele));
        // The free edition answers the users label with warning 5 and does not build the users
        // popup.
        assertEquals(string(R.string.warning5), text(HomeActivity.warningPopupWindow, R.id.warningText));
        assertNull(ScreenSlidePageFragment.usersPopupWindow);

        PopupWindow users = usersPopup();
        // With no users stored, the spinner shows the noUser entry and editUser stays hidden.
        assertEquals(string(R.string.noUser), ((Spinner) view(users, R.id.actualUserSpinner)).getSelectedItem());
        assertEquals(View.GONE, view(users, R.id.editUser).getVisibility());
        Launcher.click(view(users, R.id.addUser));
        // An empty name brings warning 3, stores no user and starts no activity.
        type("");
        assertEquals(string(R.string.warning3), text(HomeActivity.warningPopupWindow, R.id.warningText));
        assertEquals("", names());
        assertNull(shadowOf(home).getNextStartedActivity());

        // A non-empty name is stored and closes the popup. HomeActivity then restarts by finishing
        // and starting a new instance of itself.
        type("Anna");
        assertEquals("Anna;", names());
        assertFalse(users.isShowing());
        assertTrue(home.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void usersAreRenamedAndDeletedWithTheirItems() throws Exception {
        long anna = dh.createUser(new User("Anna", null, null));
        long bob = dh.createUser(new User("Bob", null, null));
        // Each user gets one item, so deleting Bob can be checked against both his item and
        // Anna's.
        dh.createScreenItem(new ScreenItem("web", "anna", "Anna's", (int) anna, 0, R.color.white, 0, 0));
        dh.createScreenItem(new ScreenItem("web", "bob", "Bob's", (int) bob, 0, R.color.white, 1, 0));
        open();
        // With nobody logged in, editUser opens the first stored user, Anna.
        Launcher.click(view(usersPopup(), R.id.editUser));
        PopupWindow edit = ScreenSlidePageFragment.universalUsersPopupWindow;
        assertEquals("Anna", text(edit, R.id.userEditText));
        type("Anne");
        assertEquals("Anne;Bob;", names());

        // The logged user is preselected, so editing reaches Bob.
        HomeActivity.loggedUser = dh.getUserByID(bob);
        // A fresh activity is started so the users popup is built with Bob as the logged user.
        open();
        PopupWindow users = usersPopup();
        Launcher.click(view(users, R.id.editUser));
        assertEquals("Bob", text(ScreenSlidePageFragment.universalUsersPopupWindow, R.id.userEditText));
        // Deleting the edited user removes him and his items and logs him out. The activity then
        // restarts without a User_ID extra.
        Launcher.click(view(ScreenSlidePageFragment.universalUsersPopupWindow, R.id.deleteUser));
        assertEquals("Anne;", names());
        assertNull(HomeActivity.loggedUser);
        assertFalse(users.isShowing());
        assertEquals(1, dh.getAllScreenItemsByUserOnly(dh.getUserByID(anna)).size());
        for (ScreenItem item : dh.getAllScreenItems()) {
            assertFalse("bob".equals(item.getData()));
        }
        assertFalse(shadowOf(home).getNextStartedActivity().hasExtra("User_ID"));
    }

    @Test
    public void chosenUserIsLoggedInWhenTheUsersPopupCloses() throws Exception {
        dh.createUser(new User("Anna", null, null));
        long bob = dh.createUser(new User("Bob", null, null));
        open();
        PopupWindow users = usersPopup();
        Spinner spinner = (Spinner) view(users, R.id.actualUserSpinner);
        // Choosing position 1 must log Bob in at once, before the popup closes.
        spinner.setSelection(1);
        Launcher.idle();
        assertEquals("Bob", HomeActivity.loggedUser.getName());
        Launcher.click(view(users, R.id.cancel));
        assertFalse(users.isShowing());
        // Closing the popup restarts with Bob's id in User_ID; 0 is the fallback when the extra is
        // missing.
        assertEquals(bob, shadowOf(home).getNextStartedActivity().getIntExtra("User_ID", 0));
    }
}
