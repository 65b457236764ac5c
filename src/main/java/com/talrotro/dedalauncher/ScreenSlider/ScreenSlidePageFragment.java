/*
 * Builds one page of the launcher's paged home screen. The last page (position + 1 == num_pages)
 * is a settings page whose tiles open full-screen popups for Wi-Fi, ringer sound, screen
 * brightness, users, the delete mode and the system settings; every other page shows up to eight
 * of the logged-in user's stored screen items as tappable tiles. Item tiles open apps, web
 * addresses or files, while the special "add" tile starts a two-step popup flow whose result is
 * written to the database by addItem, sometimes only after a file-picker activity returns. Most
 * changes end by finishing and restarting the host activity, so every page is rebuilt from the
 * database. State is shared through statics: rootView holds the most recently inflated page, the
 * popup windows sit in public static fields, and HomeActivity's static fontSize, display size,
 * loggedUser and isDeleting drive layout and behavior.
 */
package com.talrotro.dedalauncher.ScreenSlider;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talrotro.dedalauncher.Database.DatabaseHandler;
import com.talrotro.dedalauncher.Database.ScreenItem;
import com.talrotro.dedalauncher.Database.User;
import com.talrotro.dedalauncher.FileExplorer.FileExplorer;
import com.talrotro.dedalauncher.Guide;
import com.talrotro.dedalauncher.HomeActivity;
import com.talrotro.dedalauncher.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Each instance renders the page at the index given in its arguments. The instance fields
 * popupView, actionNum and colorNum exist only to carry the add-item choices across a picker
 * activity round trip, because its result arrives in a separate callback.
 */
public class ScreenSlidePageFragment extends Fragment {

    /**
     * Request code for the gallery pick. onActivityResult tells it apart from
     * FILE_MANAGER_REQUEST, because the two results carry the chosen path in different ways.
     */
    private static final int GALLERY_REQUEST = 2222;
    /**
     * Shared by both FileExplorer launches (whole storage and downloads), since both return the
     * chosen path the same way, in the "RESULT_PATH" extra.
     */
    private static final int FILE_MANAGER_REQUEST = 3333;
    /**
     * Static, so it holds whichever page onCreateView ran for most recently, settings or item
     * page. Every use of rootView.getContext() and provedKontroluObrazku works on that page, not
     * necessarily on this fragment's own page.
     */
    static ViewGroup rootView;
    /**
     * Zero-based page index read from the arguments. Item pages use it to pick their slice of
     * eight screen items.
     */
    int position;
    /**
     * Total page count. Only the page at index num_pages - 1 becomes the settings page.
     */
    int num_pages;
    /**
     * Set by the getFileFrom* methods just before a picker starts and read back in
     * onActivityResult. It lets addItem reach the popup's radio group and other views after the
     * picker returns.
     */
    private View popupView;
    /**
     * Index chosen in the action spinner (0 app, 1 web, 2 file), kept for the picker round trip in
     * the same way as popupView.
     */
    private int actionNum;
    /**
     * Color spinner index kept for the picker round trip. addItem maps it to a color resource.
     */
    private int colorNum;
    /**
     * The popup windows are public static so code outside the fragment can reach the open
     * instance. Each show method replaces its field with a new window, so a field holds only the
     * latest one.
     */
    public static PopupWindow wifiPopupWindow;
    public static PopupWindow addPopupWindow;
    public static PopupWindow addContinuePopupWindow;
    public static PopupWindow soundPopupWindow;
    public static PopupWindow jasPopupWindow;
    public static PopupWindow usersPopupWindow;
    public static PopupWindow universalUsersPopupWindow;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both values come from the fragment arguments, so the creator must supply a Bundle. A
        // missing key reads as 0 per Bundle.getInt.
        position = getArguments().getInt("position");
        num_pages = getArguments().getInt("num_pages");
        // Density multiplier. The item-page sizes and margins below are scaled by it, while the
        // settings page uses raw pixels.
        float dp = getResources().getDisplayMetrics().density;
        int margin;
        LinearLayout.LayoutParams layoutParams;

        // The last page is the settings page. Example: with num_pages 3, position 2 is settings
        // and positions 0 and 1 are item pages.
        if (position + 1 == num_pages) {
            //================Settings screen ===================
            rootView = (ViewGroup) inflater.inflate(
                    R.layout.settings_screen, container, false);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Landscape: five tiles share the width left after two arrow strips of 5% each, 12
                // dp of padding and 50 px of margins. Example: displayWidth 1000 and density 2
                // give arrows of 50, so (1000 - (100 + 24) - 50) / 5 = 165.2, and each tile is 165
                // px wide.
                float arrowLayoutsWidth = (float) HomeActivity.displayWidth / 100 * 5;
                float newWidth = (HomeActivity.displayWidth - ((2 * arrowLayoutsWidth) + (12 * getResources().getDisplayMetrics().density)) - 50) / 5;
                layoutParams = new LinearLayout.LayoutParams((int) newWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            } else {
                // Portrait: five tiles share 81% of the display height less 50 px. Example: a
                // height of 1000 gives (810 - 50) / 5 = 152 px per tile.
                float newHeight = (HomeActivity.displayHeight / 100.0F * 81 - 50) / 5;
                layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) newHeight);
            }
            // Margins here are 5 raw pixels, not scaled by density, unlike the 10 * dp margins on
            // item pages.
            layoutParams.setMargins(5, 5, 5, 5);

            LinearLayout wifiLayout = (LinearLayout) rootView.findViewById(R.id.wifiLayout);
            LinearLayout soundLayout = (LinearLayout) rootView.findViewById(R.id.soundLayout);
            LinearLayout jasLayout = (LinearLayout) rootView.findViewById(R.id.jasLayout);
            LinearLayout otherLayoutFirst = (LinearLayout) rootView.findViewById(R.id.otherLayoutFirst);
            LinearLayout otherLayoutSecond = (LinearLayout) rootView.findViewById(R.id.otherLayoutSecond);

            // All five settings layouts get the same size from the one params object computed
            // above.
            wifiLayout.setLayoutParams(layoutParams);
            soundLayout.setLayoutParams(layoutParams);
            jasLayout.setLayoutParams(layoutParams);
            otherLayoutFirst.setLayoutParams(layoutParams);
            otherLayoutSecond.setLayoutParams(layoutParams);


            final TextView popisekWIFI = (TextView) rootView.findViewById(R.id.popisekWIFI);
            final TextView popisekSound = (TextView) rootView.findViewById(R.id.popisekZvuk);
            final TextView popisekJas = (TextView) rootView.findViewById(R.id.popisekJas);
            final TextView popisekOther = (TextView) rootView.findViewById(R.id.popisekDalsiNastaveni);
            final TextView popisekAdvanced = (TextView) rootView.findViewById(R.id.popisekAdvancedLauncher);
            final TextView popisekUsers = (TextView) rootView.findViewById(R.id.popisekUzivatele);
            final TextView popisekOperace = (TextView) rootView.findViewById(R.id.popisekOperaceVMenu);
            final ImageView wifiImage = (ImageView) rootView.findViewById(R.id.wifiImage);
            final ImageView soundImage = (ImageView) rootView.findViewById(R.id.soundImage);
            final ImageView jasImage = (ImageView) rootView.findViewById(R.id.jasImage);


            // Settings labels are smaller than item text: 80%, or 70% for the two longer labels.
            // Example: a fontSize of 40 px gives 32 and 28 px.
            int fontSize = (int) (HomeActivity.fontSize * 0.8);
            int fontSizeSmall = (int) (HomeActivity.fontSize * 0.7);

            popisekWIFI.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            popisekSound.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            popisekJas.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            popisekOther.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            popisekAdvanced.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeSmall);
            popisekUsers.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            popisekOperace.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeSmall);

            // A null typeface with Typeface.BOLD gives the bold variant of the default font.
            popisekWIFI.setTypeface(null, Typeface.BOLD);
            popisekSound.setTypeface(null, Typeface.BOLD);
            popisekJas.setTypeface(null, Typeface.BOLD);
            popisekOther.setTypeface(null, Typeface.BOLD);
            popisekAdvanced.setTypeface(null, Typeface.BOLD);
            popisekUsers.setTypeface(null, Typeface.BOLD);
            popisekOperace.setTypeface(null, Typeface.BOLD);

            // Runs after rootView has been set to this settings page, so the icon and label
            // lookups inside it find their views.
            provedKontroluObrazku();

            // The label and image are passed on so the popup can anchor itself to the label and
            // update the tile icon after a toggle.
            wifiLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showWIFIPopup(popisekWIFI, wifiImage);
                }
            });
            soundLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSoundPopup(popisekSound, soundImage);
                }
            });

            jasLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showJasPopup(popisekJas, jasImage);
                }
            });

            popisekOther.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Every action on this page that leaves the launcher or changes its mode first
                    // shows a warning popup of type 0. showWarningPopup returns that popup's
                    // continue button, and the real action runs only from its click listener.
                    TextView continueButton = HomeActivity.showWarningPopup(0, null);
                    continueButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The warning popup is dismissed before the launch. An
                            // IllegalArgumentException from dismiss is swallowed, so an already
                            // detached window does not stop the launch.
                            try {
                                if (HomeActivity.warningPopupWindow != null && HomeActivity.warningPopupWindow.isShowing()) {
                                    HomeActivity.warningPopupWindow.dismiss();
                                }
                            } catch (IllegalArgumentException e) {
                                //ignore
                            }
                            // Opens the system Settings app after confirmation.
                            startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                        }
                    });
                }
            });

            popisekAdvanced.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TextView continueButton = HomeActivity.showWarningPopup(0, null);
                    continueButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Lists every activity that can act as a home screen, so the user can
                            // leave this launcher for another one.
                            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                            mainIntent.addCategory(Intent.CATEGORY_HOME);
                            List<ResolveInfo> pkgAppsList = rootView.getContext().getPackageManager().queryIntentActivities(mainIntent, 0);
                            for (ResolveInfo aPkgAppsList : pkgAppsList) {
                                // This launcher's own package is skipped. Every other home app
                                // found is launched in turn, one per loop pass.
                                boolean equal = aPkgAppsList.activityInfo.applicationInfo.packageName.equals("com.talrotro.dedalauncher");
                                if (!equal) {
                                    try {
                                        if (HomeActivity.warningPopupWindow != null && HomeActivity.warningPopupWindow.isShowing()) {
                                            HomeActivity.warningPopupWindow.dismiss();
                                        }
                                    } catch (IllegalArgumentException e) {
                                        //ignore
                                    }
                                    // getLaunchIntentForPackage can give null for a package
                                    // without a launcher entry. A NullPointerException raised
                                    // while starting it is turned into the error toast.
                                    Intent LaunchIntent = rootView.getContext().getPackageManager().getLaunchIntentForPackage(aPkgAppsList.activityInfo.applicationInfo.packageName);
                                    try {
                                        startActivity(LaunchIntent);
                                    } catch (NullPointerException e){
                                        Toast.makeText(rootView.getContext(), HomeActivity.context.getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }
                    });
                }
            });

            popisekUsers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ("free".equals("pro") || "free".equals("defaultConfig")) {
                        Log.i("Control", "PRO");
                        TextView continueButton = HomeActivity.showWarningPopup(0, null);
                        continueButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    if (HomeActivity.warningPopupWindow != null && HomeActivity.warningPopupWindow.isShowing()) {
                                        HomeActivity.warningPopupWindow.dismiss();
                                    }
                                } catch (IllegalArgumentException e) {
                                    //ignore
                                }
                                showUsersPopup(popisekUsers);
                            }
                        });
                    } else {
                        Log.i("Control", "DEMO");
                        HomeActivity.showWarningPopup(5, null);

                    }
                }
            });

            popisekOperace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Leaving delete mode needs no confirmation, while entering it (the else
                    // branch) waits for the warning popup's continue button.
                    if (HomeActivity.isDeleting == true) {
                        HomeActivity.isDeleting = !HomeActivity.isDeleting;
                        try {
                            if (HomeActivity.warningPopupWindow != null && HomeActivity.warningPopupWindow.isShowing()) {
                                HomeActivity.warningPopupWindow.dismiss();
                            }
                        } catch (IllegalArgumentException e) {
                            //ignore
                        }
                        // Restarting the activity rebuilds every page, so item tiles gain or lose
                        // their delete overlays and this label's text is set again by
                        // provedKontroluObrazku.
                        getActivity().finish();
                        startActivity(getActivity().getIntent());

                    } else {
                        TextView continueButton = HomeActivity.showWarningPopup(0, null);
                        continueButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                HomeActivity.isDeleting = !HomeActivity.isDeleting;
                                try {
                                    if (HomeActivity.warningPopupWindow != null && HomeActivity.warningPopupWindow.isShowing()) {
                                        HomeActivity.warningPopupWindow.dismiss();
                                    }
                                } catch (IllegalArgumentException e) {
                                    //ignore
                                }
                                getActivity().finish();
                                startActivity(getActivity().getIntent());
                            }
                        });

                    }

                }
            });


        } else {
            //================Simple screen ===================
            rootView = (ViewGroup) inflater.inflate(
                    R.layout.simple_screen, container, false);
            // Final because the delete overlays' click handlers below use the same handler
            // instance.
            final DatabaseHandler dh = new DatabaseHandler(rootView.getContext());
            RelativeLayout.LayoutParams layoutParamsRL;
            // Landscape item tiles: four per row. The 80 * dp subtracted for the margined tiles
            // matches a 10 * dp margin on both sides of four tiles. Example: displayWidth 1280, dp
            // 2: arrows 64, so 1280 - (128 + 24) = 1128, giving (1128 - 160) / 4 = 242 px with
            // margins and 1128 / 4 = 282 px for the inner layout.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                float arrowLayoutsWidth = (float) HomeActivity.displayWidth / 100 * 5;
                float newWidth = (HomeActivity.displayWidth - ((2 * arrowLayoutsWidth) + (12 * getResources().getDisplayMetrics().density)) - 80 * dp) / 4;
                float newWidthWithoutDelete = (HomeActivity.displayWidth - ((2 * arrowLayoutsWidth) + (12 * getResources().getDisplayMetrics().density))) / 4;
                layoutParams = new LinearLayout.LayoutParams((int) newWidth, LinearLayout.LayoutParams.MATCH_PARENT);
                // layoutParamsRL carries no margins. It sizes the views placed inside a wrapper,
                // and the wrapper itself carries the margins through layoutParams.
                layoutParamsRL = new RelativeLayout.LayoutParams((int) newWidthWithoutDelete, RelativeLayout.LayoutParams.MATCH_PARENT);
            } else {
                // Portrait: four rows of height share 81% of the display less 80 * dp. Example:
                // height 1000 and dp 2 give (810 - 160) / 4 = 162.5, so 162 px for both param
                // sets.
                float newHeight = (HomeActivity.displayHeight / 100.0F * 81 - 80 * dp) / 4;
                layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) newHeight);
                layoutParamsRL = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) newHeight);
            }
            // With dp 2 the margin is 20 px on every side. It is applied only to layoutParams,
            // never to layoutParamsRL.
            margin = (int) (10 * dp);
            layoutParams.setMargins(margin, margin, margin, margin);

            // Slots 0 to 3 go into tableRow0; the loop switches to tableRow1 at slot 4.
            LinearLayout linearLayoutForViews = (LinearLayout) rootView.findViewById(R.id.tableRow0);

            // The list order decides where each item appears: page p shows list entries 8p to 8p +
            // 7.
            List<ScreenItem> screenItemsByUser = dh.getAllScreenItemsByUser(HomeActivity.loggedUser);

            // Index of the first item for this page. Example: position 2 starts at item 16 and can
            // show items 16 to 23.
            int counter = position * 8;

            // Eight slots per page, matching the eight positions (0 to 7) that addItem hands out
            // per screen.
            for (int j = 0; j < 8; j++) {

                // Once the list runs out, the remaining slots of the page stay empty and no views
                // are added for them.
                if ((screenItemsByUser.size() > counter)) {
                    final ScreenItem aScreenItemByUser = screenItemsByUser.get(counter);
                    counter++;

                    // The row switch happens only when slot 4 holds an item. A page with four or
                    // fewer items never touches tableRow1.
                    if (j == 4) {
                        linearLayoutForViews = (LinearLayout) rootView.findViewById(R.id.tableRow1);
                    }
                    // The two wrappers stay null unless the tile needs an overlay: a play sign for
                    // videos or a delete sign in delete mode.
                    RelativeLayout relativeLayoutOut = null;
                    RelativeLayout relativeLayoutIn = null;
                    // A file counts as a video when its path contains any of these extensions. The
                    // test is a substring match anywhere in the path, not only at its end, and the
                    // same test is repeated below.
                    if (aScreenItemByUser.getAction().equals("file") && (aScreenItemByUser.getData().contains(".3gp") || aScreenItemByUser.getData().contains(".mpg") || aScreenItemByUser.getData().contains(".mpeg") || aScreenItemByUser.getData().contains(".mpe") || aScreenItemByUser.getData().contains(".mp4") || aScreenItemByUser.getData().contains(".avi"))) {
                        relativeLayoutOut = new RelativeLayout(rootView.getContext());
                        relativeLayoutIn = new RelativeLayout(rootView.getContext());
                        relativeLayoutOut.setLayoutParams(layoutParams);
                        relativeLayoutIn.setLayoutParams(layoutParamsRL);
                        // setBackground exists from API 16 (JELLY_BEAN). Older versions use the
                        // deprecated setBackgroundDrawable, and the same split recurs below.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            relativeLayoutIn.setBackground(getResources().getDrawable(R.drawable.play_video));
                        } else {
                            relativeLayoutIn.setBackgroundDrawable(getResources().getDrawable(R.drawable.play_video));
                        }
                    }
                    // In delete mode the wrappers are created again, so a video tile shows the
                    // delete overlay instead of the play overlay.
                    if (HomeActivity.isDeleting == true) {
                        relativeLayoutOut = new RelativeLayout(rootView.getContext());
                        relativeLayoutIn = new RelativeLayout(rootView.getContext());
                        relativeLayoutOut.setLayoutParams(layoutParams);
                        relativeLayoutIn.setLayoutParams(layoutParamsRL);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            relativeLayoutIn.setBackground(getResources().getDrawable(R.drawable.delete));
                        } else {
                            relativeLayoutIn.setBackgroundDrawable(getResources().getDrawable(R.drawable.delete));
                        }
                        // Tapping the delete overlay asks for confirmation with warning type 2.
                        // Only the continue button deletes the item, through
                        // deleteItemAndChangeOthers, and then restarts the activity to rebuild the
                        // pages.
                        relativeLayoutIn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                TextView continueButton = HomeActivity.showWarningPopup(2, null);
                                continueButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dh.deleteItemAndChangeOthers(aScreenItemByUser);
                                        try {
                                            if (HomeActivity.warningPopupWindow != null && HomeActivity.warningPopupWindow.isShowing()) {
                                                HomeActivity.warningPopupWindow.dismiss();
                                            }
                                        } catch (IllegalArgumentException e) {
                                            //ignore
                                        }
                                        getActivity().finish();
                                        startActivity(getActivity().getIntent());
                                    }
                                });

                            }
                        });
                    }

                    // The tile itself: it shows the description, color, icon or preview, and it
                    // receives the click that opens the item.
                    final TextView screenItemDescCopy = new TextView(rootView.getContext());
                    // A tile that sits inside a wrapper uses the margin-less layoutParamsRL, since
                    // the wrapper already has the margins. A plain tile uses layoutParams.
                    if (HomeActivity.isDeleting == true || aScreenItemByUser.getAction().equals("file") && (aScreenItemByUser.getData().contains(".3gp") || aScreenItemByUser.getData().contains(".mpg") || aScreenItemByUser.getData().contains(".mpeg") || aScreenItemByUser.getData().contains(".mpe") || aScreenItemByUser.getData().contains(".mp4") || aScreenItemByUser.getData().contains(".avi"))) {
                        if (relativeLayoutOut != null) {
                            screenItemDescCopy.setLayoutParams(layoutParamsRL);
                        }
                    } else {
                        screenItemDescCopy.setLayoutParams(layoutParams);
                    }
                    screenItemDescCopy.setGravity(Gravity.CENTER);
                    // Long descriptions are cut to three lines with a trailing ellipsis.
                    screenItemDescCopy.setMaxLines(3);
                    screenItemDescCopy.setEllipsize(TextUtils.TruncateAt.END);
                    // The stored value is a color resource ID, not a color, so it is resolved
                    // through getColor. It also drives the text-color switch below.
                    int backgroundColor = aScreenItemByUser.getColorRes();
                    screenItemDescCopy.setBackgroundColor(getResources().getColor(backgroundColor));
                    screenItemDescCopy.setText(aScreenItemByUser.getDescription());

                    screenItemDescCopy.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
                    screenItemDescCopy.setTypeface(null, Typeface.BOLD);

                    // Dark backgrounds (black, blue, pink, purple, red) get white text; every
                    // other color gets black text.
                    switch (backgroundColor) {
                        case R.color.black:case R.color.blue:case R.color.pink:case R.color.purple: case R.color.red:
                            screenItemDescCopy.setTextColor(getResources().getColor(R.color.white));
                            break;
                        default:
                            screenItemDescCopy.setTextColor(getResources().getColor(R.color.black));
                            break;
                    }
                    // A nonzero image resource only marks that an app tile should show an icon.
                    // The icon drawn is fetched live from the package manager by the stored
                    // package name. If the app is gone, NameNotFoundException leaves the colored
                    // background.
                    if (aScreenItemByUser.getImageRes() != 0 && aScreenItemByUser.getAction().equals("app")) {
                        try {
                            Drawable drawable = rootView.getContext().getPackageManager().getApplicationIcon(aScreenItemByUser.getData());
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                screenItemDescCopy.setBackground(drawable);
                            } else {
                                screenItemDescCopy.setBackgroundDrawable(drawable);
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            //ignore
                        }

                    } else if (aScreenItemByUser.getAction().equals("file")) {
                        String url = aScreenItemByUser.getData();
                        BitmapDrawable bitmapDrawable;
                        // Image files show the picture itself as the tile background, and the text
                        // is cleared so only the image is visible. decodeFile loads the whole
                        // image at full size.
                        if (url.contains(".jpg") || url.contains(".jpeg") || url.contains(".png")) {
                            Bitmap imgBitmap = BitmapFactory.decodeFile(new File(url).getAbsolutePath());
                            bitmapDrawable = new BitmapDrawable(getResources(), imgBitmap);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                screenItemDescCopy.setBackground(bitmapDrawable);
                            } else {
                                screenItemDescCopy.setBackgroundDrawable(bitmapDrawable);
                            }
                            screenItemDescCopy.setText("");
                        } else if (url.contains(".3gp") || url.contains(".mpg") || url.contains(".mpeg") || url.contains(".mpe") || url.contains(".mp4") || url.contains(".avi")){
                            // Video files show a MINI_KIND thumbnail from ThumbnailUtils, and the
                            // text is cleared. Such tiles also carry the play overlay set up
                            // above.
                            Bitmap imgThumb = ThumbnailUtils.createVideoThumbnail(new File(url).getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
                            bitmapDrawable = new BitmapDrawable(getResources(), imgThumb);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                screenItemDescCopy.setBackground(bitmapDrawable);
                            } else {
                                screenItemDescCopy.setBackgroundDrawable(bitmapDrawable);
                            }
                            screenItemDescCopy.setText("");
                        }
                    }

                    // Same condition as the wrapper setup above. When it holds, the wrapper (tile
                    // plus overlay) goes into the row; otherwise the bare tile does.
                    if (HomeActivity.isDeleting == true || aScreenItemByUser.getAction().equals("file") && (aScreenItemByUser.getData().contains(".3gp") || aScreenItemByUser.getData().contains(".mpg") || aScreenItemByUser.getData().contains(".mpeg") || aScreenItemByUser.getData().contains(".mpe") || aScreenItemByUser.getData().contains(".mp4") || aScreenItemByUser.getData().contains(".avi"))) {
                        if (relativeLayoutOut != null && relativeLayoutIn != null) {
                            relativeLayoutOut.addView(screenItemDescCopy);
                            // The add tile never gets an overlay, so it stays tappable in delete
                            // mode and cannot be deleted.
                            if (!aScreenItemByUser.getAction().equals("add")) {
                                relativeLayoutOut.addView(relativeLayoutIn);
                            }
                            linearLayoutForViews.addView(relativeLayoutOut);
                        }
                    } else {
                        linearLayoutForViews.addView(screenItemDescCopy);
                    }

                    // Dispatches on the stored action: "app" launches a package or the guide,
                    // "web" opens a browser, "file" opens a viewer. Other actions do nothing here,
                    // and the add tile replaces this listener below.
                    screenItemDescCopy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (aScreenItemByUser.getAction().equals("app")) {
                                // This reserved data value marks the built-in guide entry that
                                // addItem stores when the last row of the app spinner is picked.
                                // It opens the Guide activity instead of a package.
                                if (aScreenItemByUser.getData().equals("dedalauncherpruvodce")) {
                                    Intent guideIntent = new Intent(rootView.getContext(), Guide.class);
                                    startActivity(guideIntent);
                                } else {
                                    Intent LaunchIntent = rootView.getContext().getPackageManager().getLaunchIntentForPackage(aScreenItemByUser.getData());
                                    // No launch intent once the app is uninstalled.
                                    if (LaunchIntent != null) {
                                        startActivity(LaunchIntent);
                                    } else {
                                        Toast.makeText(rootView.getContext(), HomeActivity.context.getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                                    }
                                }

                            } else if (aScreenItemByUser.getAction().equals("web")) {
                                String url = aScreenItemByUser.getData();
                                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                                    url = "http://" + url;
                                }
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(browserIntent);
                            } else if (aScreenItemByUser.getAction().equals("file")) {
                                String url = aScreenItemByUser.getData();
                                File file = new File(aScreenItemByUser.getData());
                                Uri uri = Uri.fromFile(file);
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // The first matching branch wins, so the order of the tests sets
                                // the type when a path contains several extensions. ".docx"
                                // already contains ".doc", so the first test alone matches both.
                                // Example: a path ending in ".mp3" gets "audio/x-wav", and ".png"
                                // gets "image/jpeg".
                                if (url.contains(".doc") || url.contains(".docx")) {
                                    intent.setDataAndType(uri, "application/msword");
                                } else if (url.contains(".pdf")) {
                                    intent.setDataAndType(uri, "application/pdf");
                                } else if (url.contains(".ppt") || url.contains(".pptx")) {
                                    intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
                                } else if (url.contains(".xls") || url.contains(".xlsx")) {
                                    intent.setDataAndType(uri, "application/vnd.ms-excel");
                                } else if (url.contains(".zip") || url.contains(".rar")) {
                                    // One branch covers both archives and picks the type by which
                                    // extension the path contains.
                                    intent.setDataAndType(uri, url.contains(".zip") ? "application/zip" : "application/vnd.rar");
                                } else if (url.contains(".rtf")) {
                                    intent.setDataAndType(uri, "application/rtf");
                                } else if (url.contains(".wav") || url.contains(".mp3")) {
                                    intent.setDataAndType(uri, "audio/x-wav");
                                } else if (url.contains(".gif")) {
                                    intent.setDataAndType(uri, "image/gif");
                                } else if (url.contains(".jpg") || url.contains(".jpeg") || url.contains(".png")) {
                                    intent.setDataAndType(uri, "image/jpeg");
                                } else if (url.contains(".txt")) {
                                    intent.setDataAndType(uri, "text/plain");
                                } else if (url.contains(".3gp") || url.contains(".mpg") || url.contains(".mpeg") || url.contains(".mpe") || url.contains(".mp4") || url.contains(".avi")) {
                                    intent.setDataAndType(uri, "video/*");
                                } else {
                                    intent.setDataAndType(uri, "*/*");
                                }
                                // NEW_TASK is added because this launch goes through the view's
                                // context rather than the fragment.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // If no installed app handles the chosen type, the error toast
                                // appears instead of a crash.
                                try {
                                    rootView.getContext().startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(rootView.getContext(), HomeActivity.context.getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                                }
                            }

                        }
                    });

                    // The add tile is set up last. Its plus background replaces any color or image
                    // set above, and its click listener replaces the dispatch listener, so it only
                    // opens the add popup.
                    if (aScreenItemByUser.getAction().equals("add")) {
                        if (HomeActivity.isDeleting == true) {
                            // In delete mode the add tile sits in a wrapper, so it takes the
                            // margin-less params, matching the placement chosen above.
                            screenItemDescCopy.setLayoutParams(layoutParamsRL);
                        } else {
                            screenItemDescCopy.setLayoutParams(layoutParams);
                        }
                        screenItemDescCopy.setGravity(Gravity.CENTER);
                        screenItemDescCopy.setMaxLines(3);
                        screenItemDescCopy.setEllipsize(TextUtils.TruncateAt.END);
                        screenItemDescCopy.setBackgroundResource(R.drawable.plus);
                        screenItemDescCopy.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showAddPopup(screenItemDescCopy);
                            }
                        });
                    }
                }
            }
        }

        // Returns the page. The same view also stays in the static rootView until another page is
        // created.
        return rootView;
    }

    /**
     * First step of adding an item: a full-screen popup with an action spinner and a color
     * spinner. It is recorded as HomeActivity.actualPopupWindow and stays open under the second
     * step until addItem or cancel dismisses it.
     */
    private void showAddPopup(final TextView screenItemDescCopy) {
        LayoutInflater layoutInflater
                = (LayoutInflater) HomeActivity.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The popup view is created fresh on each call, with no parent.
        View popupView = layoutInflater.inflate(R.layout.new_item_popup, null);
        addPopupWindow = new PopupWindow(
                popupView,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        HomeActivity.actualPopupWindow = addPopupWindow;
        addPopupWindow.showAtLocation(screenItemDescCopy, Gravity.CENTER, 0, 0);

        TextView windowTitle = (TextView) popupView.findViewById(R.id.addNewTitle);
        TextView chooseAction = (TextView) popupView.findViewById(R.id.coMaDelatTitle);
        final Spinner actionSpinner = (Spinner) popupView.findViewById(R.id.actionSpinner);
        TextView chooseColor = (TextView) popupView.findViewById(R.id.chooseColorTitle);
        final Spinner chooseColorSpinner = (Spinner) popupView.findViewById(R.id.chooseColorSpinner);
        TextView cancel = (TextView) popupView.findViewById(R.id.cancel);
        TextView continueButton = (TextView) popupView.findViewById(R.id.continueButton);

        windowTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
        chooseAction.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
        chooseColor.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
        continueButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);

        // A spinner's shown selection is its child 0. Each selection re-applies the launcher's
        // font size to it, so the closed spinner text matches the other popup text.
        AdapterView.OnItemSelectedListener oisl = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        };

        actionSpinner.setOnItemSelectedListener(oisl);
        chooseColorSpinner.setOnItemSelectedListener(oisl);

        // Spinner height is twice the font size, so the enlarged text fits.
        actionSpinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, HomeActivity.fontSize * 2));
        chooseColorSpinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, HomeActivity.fontSize * 2));


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addPopupWindow.dismiss();
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the selected indices are passed on. The second step reads action index 0, 1
                // or 2, and addItem maps the color index 0 to 7 to a color resource.
                showAddContinuePopup(screenItemDescCopy, actionSpinner.getSelectedItemPosition(), chooseColorSpinner.getSelectedItemPosition());
            }
        });
    }

    /**
     * Second step of adding an item. The popup layout holds app, web and file sections, and
     * actionNum decides which one stays visible and which continue path runs. The app and web
     * paths finish in addItem directly; the file path goes through a picker and onActivityResult.
     */
    private void showAddContinuePopup(final TextView screenItemDescCopy, final int actionNum, final int colorNum) {
        LayoutInflater layoutInflater
                = (LayoutInflater) HomeActivity.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popupView = layoutInflater.inflate(R.layout.new_item_continue_popup, null);
        addContinuePopupWindow = new PopupWindow(
                popupView,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        addContinuePopupWindow.showAtLocation(screenItemDescCopy, Gravity.CENTER, 0, 0);
        // The window is made focusable after showing and then updated. A PopupWindow needs focus
        // for its EditText fields to receive keyboard input.
        addContinuePopupWindow.setFocusable(true);
        addContinuePopupWindow.update();

        // Keeps only the section for the chosen action. An index outside 0 to 2 hides nothing, so
        // every section stays visible.
        switch (actionNum) {
            case 0:
                popupView.findViewById(R.id.webLL).setVisibility(View.GONE);
                popupView.findViewById(R.id.fileLL).setVisibility(View.GONE);
                break;
            case 1:
                popupView.findViewById(R.id.appLL).setVisibility(View.GONE);
                popupView.findViewById(R.id.fileLL).setVisibility(View.GONE);
                break;
            case 2:
                popupView.findViewById(R.id.appLL).setVisibility(View.GONE);
                popupView.findViewById(R.id.webLL).setVisibility(View.GONE);
                break;
            default:
                break;
        }

        if (actionNum == 0) {

            TextView addNewTitleApp = (TextView) popupView.findViewById(R.id.addNewTitleApp);
            TextView appList = (TextView) popupView.findViewById(R.id.appList);
            final Spinner appSpinner = (Spinner) popupView.findViewById(R.id.appSpinner);
            TextView appWhatAtribute = (TextView) popupView.findViewById(R.id.appWhatAtribute);
            RadioButton appName = (RadioButton) popupView.findViewById(R.id.appName);
            RadioButton appIcon = (RadioButton) popupView.findViewById(R.id.appIcon);

            addNewTitleApp.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
            appList.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
            appWhatAtribute.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
            appName.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
            appIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);

            appSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    ((TextView) parent.getChildAt(0)).setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
            appSpinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, HomeActivity.fontSize * 2));

            // Lists every activity with a launcher entry, one entry per activity, so an app with
            // two launcher activities appears twice.
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            final List<ResolveInfo> pkgAppsList = popupView.getContext().getPackageManager().queryIntentActivities(mainIntent, 0);
            // Sorted by visible label, ignoring case. addItem indexes this same sorted list, so
            // the spinner row and the list entry line up.
            Collections.sort(pkgAppsList, new Comparator<ResolveInfo>() {
                public int compare(ResolveInfo s1, ResolveInfo s2) {
                    return ((String) s1.loadLabel(HomeActivity.context.getPackageManager())).compareToIgnoreCase((String) s2.loadLabel(HomeActivity.context.getPackageManager()));
                }
            });
            ArrayList<String> appNames = new ArrayList<>();
            for (ResolveInfo aPkgAppsList : pkgAppsList) {
                appNames.add((String) aPkgAppsList.loadLabel(popupView.getContext().getPackageManager()));
            }

            // The guide entry is appended after all apps, at index pkgAppsList.size(). addItem
            // recognizes it by that index. Example: with 12 apps the guide is row 12.
            appNames.add(getResources().getString(R.string.guideTitle));

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(popupView.getContext(), android.R.layout.simple_spinner_item, appNames);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            appSpinner.setAdapter(adapter);

            TextView cancel = (TextView) popupView.findViewById(R.id.cancel);
            TextView continueButton = (TextView) popupView.findViewById(R.id.continueButton);

            cancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
            continueButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addContinuePopupWindow.dismiss();
                }
            });
            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the list and spinner so addItem can read both the package name and
                    // the name-or-icon radio choice from popupView.
                    addItem(popupView, actionNum, colorNum, pkgAppsList, appSpinner, null, null, null);
                }
            });

        } else if (actionNum == 1) {

            TextView addNewTitleWeb = (TextView) popupView.findViewById(R.id.addNewTitleWeb);
            TextView webEditTextTitle = (TextView) popupView.findViewById(R.id.webEditTextTitle);
            final EditText webEditText = (EditText) popupView.findViewById(R.id.webEditText);
            TextView webEditDescriptionTitle = (TextView) popupView.findViewById(R.id.webEditDescriptionTitle);
            final EditText webEditDescription = (EditText) popupView.findViewById(R.id.webEditDescription);

            addNewTitleWeb.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
            webEditTextTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
            webEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
            webEditDescriptionTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
            webEditDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);

            // While the description is shorter than the address, each edit of the address copies
            // it into the description. Example: typing "abc" with an empty description fills in
            // "abc". Once the user types a description longer than the address, copying stops
            // until the address grows longer than it.
            webEditText.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    if (webEditDescription.getText().length() < webEditText.getText().length()) {
                        webEditDescription.setText(webEditText.getText().toString());
                    }
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });

            TextView cancel = (TextView) popupView.findViewById(R.id.cancel);
            TextView continueButton = (TextView) popupView.findViewById(R.id.continueButton);

            cancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
            continueButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addContinuePopupWindow.dismiss();
                }
            });
            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only an empty field or a single space is rejected. Each rejected field turns
                    // red and shows warning type 3, and valid fields are reset to white.
                    if (webEditText.getText().toString().equals("") || webEditText.getText().toString().equals(" ") || webEditDescription.getText().toString().equals("") || webEditDescription.getText().toString().equals(" ")) {
                        if (webEditText.getText().toString().equals("") || webEditText.getText().toString().equals(" ")) {
                            webEditText.setBackgroundColor(getResources().getColor(R.color.red));
                            HomeActivity.showWarningPopup(3, null);
                        } else {
                            webEditText.setBackgroundColor(getResources().getColor(R.color.white));

                        }
                        if (webEditDescription.getText().toString().equals("") || webEditDescription.getText().toString().equals(" ")) {
                            webEditDescription.setBackgroundColor(getResources().getColor(R.color.red));
                            HomeActivity.showWarningPopup(3, null);
                        } else {
                            webEditDescription.setBackgroundColor(getResources().getColor(R.color.white));

                        }
                    } else {
                        // The description goes in as a string. addItem falls back to the address
                        // when it is one character or shorter.
                        addItem(popupView, actionNum, colorNum, null, null, webEditText, webEditDescription.getText().toString(), null);
                    }
                }
            });

        } else if (actionNum == 2) {
            if ("free".equals("pro") || "free".equals("defaultConfig")) {
                Log.i("Control", "PRO");
                TextView addNewTitleFile = (TextView) popupView.findViewById(R.id.addNewTitleFile);
                TextView fileTextTitle = (TextView) popupView.findViewById(R.id.fileTextTitle);
                TextView fileManager = (TextView) popupView.findViewById(R.id.fileManager);
                TextView gallery = (TextView) popupView.findViewById(R.id.gallery);
                TextView downloads = (TextView) popupView.findViewById(R.id.downloads);

                addNewTitleFile.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
                fileTextTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
                fileManager.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
                gallery.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
                downloads.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);

                fileManager.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getFileFromFileManager(popupView, actionNum, colorNum);
                    }

                });
                gallery.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getFileFromGallery(popupView, actionNum, colorNum);
                    }

                });
                downloads.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getFileFromLastDownloaded(popupView, actionNum, colorNum);
                    }

                });

                TextView cancel = (TextView) popupView.findViewById(R.id.cancel);
                TextView continueButton = (TextView) popupView.findViewById(R.id.continueButton);

                cancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
                continueButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addContinuePopupWindow.dismiss();
                    }
                });
                continueButton.setVisibility(View.GONE);
            } else {
                Log.i("Control", "DEMO");
                HomeActivity.showWarningPopup(5, null);
                addContinuePopupWindow.dismiss();

            }

        } else {

            // Fallback for any other action index: every section stays visible. Unlike the app
            // case, the app list here is neither sorted nor given the guide entry.
            TextView addNewTitleApp = (TextView) popupView.findViewById(R.id.addNewTitleApp);
            TextView appList = (TextView) popupView.findViewById(R.id.appList);
            final Spinner appSpinner = (Spinner) popupView.findViewById(R.id.appSpinner);
            TextView appWhatAtribute = (TextView) popupView.findViewById(R.id.appWhatAtribute);
            RadioButton appName = (RadioButton) popupView.findViewById(R.id.appName);
            RadioButton appIcon = (RadioButton) popupView.findViewById(R.id.appIcon);

            TextView addNewTitleWeb = (TextView) popupView.findViewById(R.id.addNewTitleWeb);
            TextView webEditTextTitle = (TextView) popupView.findViewById(R.id.webEditTextTitle);
            final EditText webEditText = (EditText) popupView.findViewById(R.id.webEditText);
            TextView webEditDescriptionTitle = (TextView) popupView.findViewById(R.id.webEditDescriptionTitle);
            final EditText webEditDescription = (EditText) popupView.findViewById(R.id.webEditDescription);

            TextView addNewTitleFile = (TextView) popupView.findViewById(R.id.addNewTitleFile);
            TextView fileTextTitle = (TextView) popupView.findViewById(R.id.fileTextTitle);
            TextView fileManager = (TextView) popupView.findViewById(R.id.fileManager);
            TextView gallery = (TextView) popupView.findViewById(R.id.gallery);
            TextView downloads = (TextView) popupView.findViewById(R.id.downloads);

            addNewTitleApp.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
            appList.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
            appWhatAtribute.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
            appName.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
            appIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);

            addNewTitleWeb.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
            webEditTextTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
            webEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
            webEditDescriptionTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
            webEditDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);

            addNewTitleFile.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
            fileTextTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
            fileManager.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
            gallery.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
            downloads.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);

            appSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    ((TextView) parent.getChildAt(0)).setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
            // Same two-line-height spinner sizing as in the app-only case.
            appSpinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, HomeActivity.fontSize * 2));

            // Same address-to-description mirroring as in the web-only case.
            webEditText.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    if (webEditDescription.getText().length() < webEditText.getText().length()) {
                        webEditDescription.setText(webEditText.getText().toString());
                    }
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });

            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            final List<ResolveInfo> pkgAppsList = popupView.getContext().getPackageManager().queryIntentActivities(mainIntent, 0);

            ArrayList<String> appNames = new ArrayList<>();
            for (ResolveInfo aPkgAppsList : pkgAppsList) {
                appNames.add((String) aPkgAppsList.loadLabel(popupView.getContext().getPackageManager()));
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(popupView.getContext(), android.R.layout.simple_spinner_item, appNames);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            appSpinner.setAdapter(adapter);

            // The file buttons store the popup state in fields before starting a picker, as in the
            // file-only path.
            fileManager.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFileFromFileManager(popupView, actionNum, colorNum);
                }

            });
            gallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFileFromGallery(popupView, actionNum, colorNum);
                }

            });
            downloads.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFileFromLastDownloaded(popupView, actionNum, colorNum);
                }

            });


            TextView cancel = (TextView) popupView.findViewById(R.id.cancel);
            TextView continueButton = (TextView) popupView.findViewById(R.id.continueButton);

            cancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
            continueButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addContinuePopupWindow.dismiss();
                }
            });
            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both the app and web inputs are passed; which of them addItem uses depends
                    // on actionNum.
                    addItem(popupView, actionNum, colorNum, pkgAppsList, appSpinner, webEditText, webEditDescription.getText().toString(), null);
                }
            });

        }
    }

    /**
     * Stores the popup state in fields, then opens FileExplorer in the public Downloads folder,
     * newest first, with directories not selectable. The chosen path comes back in
     * onActivityResult under FILE_MANAGER_REQUEST.
     */
    private void getFileFromLastDownloaded(View popupView, int actionNum, int colorNum) {
        this.popupView = popupView;
        this.actionNum = actionNum;
        this.colorNum = colorNum;
        Intent intent = new Intent(rootView.getContext(), FileExplorer.class);
        intent.putExtra("START_PATH", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString());
        intent.putExtra("ORDER_BY_LAST_MODIFY", true);
        intent.putExtra("CAN_SELECT_DIR", false);
        startActivityForResult(intent, FILE_MANAGER_REQUEST);
    }

    /**
     * Stores the popup state in fields, then asks any gallery app to pick an image from external
     * media. The result is a content URI that onActivityResult turns into a file path.
     */
    public void getFileFromGallery(View popupView, int actionNum, int colorNum) {
        this.popupView = popupView;
        this.actionNum = actionNum;
        this.colorNum = colorNum;
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        galleryIntent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(galleryIntent, GALLERY_REQUEST);
    }

    /**
     * Same as the downloads picker, but it starts at "/storage" in the default order.
     */
    public void getFileFromFileManager(View popupView, int actionNum, int colorNum) {
        this.popupView = popupView;
        this.actionNum = actionNum;
        this.colorNum = colorNum;
        Intent intent = new Intent(rootView.getContext(), FileExplorer.class);
        intent.putExtra("START_PATH", "/storage");
        intent.putExtra("CAN_SELECT_DIR", false);
        startActivityForResult(intent, FILE_MANAGER_REQUEST);
    }

    /**
     * Receives the picker results. A gallery result is resolved to a path through the MediaStore
     * DATA column, and a FileExplorer result carries its path in an extra. A cancelled pick, any
     * other request code or an empty path leaves filePath null or empty, and nothing is added.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String filePath = null;
        if (requestCode == GALLERY_REQUEST && resultCode == getActivity().RESULT_OK && data != null) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            // Asks the content resolver for just the DATA column of the picked image.
            Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            // Reads the path from the first row of the result and closes the cursor afterwards.
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            filePath = cursor.getString(columnIndex);
            cursor.close();
        } else if (requestCode == FILE_MANAGER_REQUEST && resultCode == getActivity().RESULT_OK) {
            filePath = data.getStringExtra("RESULT_PATH");
        }
        // The item is added only when a non-empty path was obtained.
        if (filePath != null && !filePath.equals("")) {
            // Uses the fields stored by getFileFrom*, because the picker result arrives long after
            // showAddContinuePopup returned.
            addItem(popupView, actionNum, colorNum, null, null, null, null, filePath);
        }
    }

    /**
     * Builds and stores a new screen item, places it in the add tile's slot, and moves the add
     * tile to the next free slot. It then dismisses both add popups and restarts the activity so
     * the new tile appears. Only the arguments that match actionNum are read.
     */
    private void addItem(View popupView, int actionNum, int colorNum, List<ResolveInfo> pkgAppsList, Spinner appSpinner, EditText webEditText, String webDescriptionText, String filePath) {
        DatabaseHandler dh = new DatabaseHandler(HomeActivity.context);
        // Leaves delete mode, so the rebuilt pages show normal tiles.
        HomeActivity.isDeleting = false;
        // Fallback values stored when actionNum or colorNum match no case.
        String actionForDB = "none";
        String dataForDB = "none";
        String descriptionForDB = "";
        int imgForDB = 0;
        int colorForDB = 0;
        // Next slot for the add tile. On the highest screen, a highest position above 6 means the
        // last of the eight slots (0 to 7) is taken, so it moves to position 0 of the next screen.
        // Otherwise it takes the next position. Example: highest position 3 gives slot 4.
        int screenPosition = dh.getMaxScreen();
        int positionInScreen;
        if (dh.getMaxPositionInScreen(screenPosition) > 6) {
            screenPosition++;
            positionInScreen = 0;
        } else {
            positionInScreen = dh.getMaxPositionInScreen(screenPosition) + 1;
        }

        Log.i("Control screen", screenPosition + "");

        if (!"free".equals("pro") && !"free".equals("defaultConfig") && screenPosition >= 2) {
            //free version
            Log.i("Control", "DEMO");
            HomeActivity.showWarningPopup(6, null);
            addPopupWindow.dismiss();
            addContinuePopupWindow.dismiss();
        } else {
            //pro version
            Log.i("Control", "PRO");

            switch (actionNum) {
                case (0):
                    //app
                    actionForDB = "app";
                    Log.i("Control guide", appSpinner.getSelectedItemPosition() + "");
                    Log.i("Control guide", pkgAppsList.size() + "");

                    // A selected row past the app list is the appended guide entry. Example: with
                    // 12 apps, row 12 gives 13 > 12, so the guide is stored with the guide title
                    // as its description.
                    if (appSpinner.getSelectedItemPosition() + 1 > pkgAppsList.size()) {
                        dataForDB = "dedalauncherpruvodce";
                        descriptionForDB = getResources().getString(R.string.guideTitle);
                    } else {
                        dataForDB = pkgAppsList.get(appSpinner.getSelectedItemPosition()).activityInfo.applicationInfo.packageName;
                        // The radio group decides what the tile shows. With the name option the
                        // app label becomes the description and the image stays 0; with any other
                        // choice the icon resource is stored and the description stays empty, so
                        // the tile shows only the icon.
                        RadioGroup whatAtributeGroup = (RadioGroup) popupView.findViewById(R.id.appAtributeRadio);
                        int attributeRadioNum = whatAtributeGroup.getCheckedRadioButtonId();
                        if (attributeRadioNum == R.id.appName) {
                            descriptionForDB = (String) pkgAppsList.get(appSpinner.getSelectedItemPosition()).loadLabel(HomeActivity.context.getPackageManager());
                        } else {
                            imgForDB = pkgAppsList.get(appSpinner.getSelectedItemPosition()).getIconResource();
                        }
                    }
                    break;
                case (1):
                    //web
                    actionForDB = "web";
                    dataForDB = webEditText.getText().toString();
                    // A description of one character or less is replaced by the address itself.
                    // Example: "x" stores the address, while "ab" is kept.
                    if (webDescriptionText.length() > 1) {
                        descriptionForDB = webDescriptionText;
                    } else {
                        descriptionForDB = dataForDB;
                    }
                    break;
                case (2):
                    //file
                    actionForDB = "file";
                    dataForDB = filePath;
                    // The description is the file name without its last extension. Example:
                    // "report.final.pdf" gives "report.final", and "notes" stays "notes".
                    File file = new File(filePath);
                    // file name without its extension, whole name when it has none
                    int dotIndex = file.getName().lastIndexOf(".");
                    descriptionForDB = dotIndex >= 0 ? file.getName().substring(0, dotIndex) : file.getName();
                    break;
                default:
                    break;
            }
            // Maps the color spinner index to a resource in spinner order: red, pink, purple,
            // blue, light blue, green, yellow, orange.
            switch (colorNum) {
                case (0):
                    //red
                    colorForDB = R.color.red;
                    break;
                case (1):
                    //pink
                    colorForDB = R.color.pink;
                    break;
                case (2):
                    //purple
                    colorForDB = R.color.purple;
                    break;
                case (3):
                    //blue
                    colorForDB = R.color.blue;
                    break;
                case (4):
                    //light blue
                    colorForDB = R.color.light_blue;
                    break;
                case (5):
                    //green
                    colorForDB = R.color.green;
                    break;
                case (6):
                    //yellow
                    colorForDB = R.color.yellow;
                    break;
                case (7):
                    //orange
                    colorForDB = R.color.orange;
                    break;
                default:
                    break;
            }

            // Record of the add tile. The new item takes over the add tile's current slot.
            ScreenItem screenItem = dh.getAddItemScreen();
            // 10000 is stored as the owner ID when no user is logged in.
            int userID = 10000;
            if (HomeActivity.loggedUser != null) {
                userID = HomeActivity.loggedUser.getID();
            }

            // The constructor takes its arguments in the order action, data, description, user ID,
            // image, color, position in screen, screen position. The slot comes from the add
            // tile's record.
            dh.createScreenItem(new ScreenItem(actionForDB, dataForDB, descriptionForDB, userID, imgForDB, colorForDB, screenItem.getPositionInScreen(), screenItem.getScreenPosition()));
            // The add tile then moves to the slot computed above, so it stays after the last item.
            screenItem.setScreenPosition(screenPosition);
            screenItem.setPositionInScreen(positionInScreen);
            dh.updateScreenItem(screenItem);

            // Both add popups close and the activity restarts, so the pages are rebuilt with the
            // new tile.
            addPopupWindow.dismiss();
            addContinuePopupWindow.dismiss();
            getActivity().finish();
            startActivity(getActivity().getIntent());
        }

    }


    /**
     * Wi-Fi popup. kontrolujStatusWIFI picks which of the zapnout, prepinam and vypnout views are
     * visible from the current Wi-Fi state. Tapping zapnout or vypnout goes through prepniWIFI,
     * which toggles Wi-Fi and re-reads the state later.
     */
    private void showWIFIPopup(final TextView positionView, final ImageView wifiImage) {
        LayoutInflater layoutInflater
                = (LayoutInflater) HomeActivity.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popupView = layoutInflater.inflate(R.layout.wifi_popup, null);
        wifiPopupWindow = new PopupWindow(
                popupView,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        HomeActivity.actualPopupWindow = wifiPopupWindow;
        wifiPopupWindow.showAtLocation(positionView, Gravity.CENTER, 0, 0);

        TextView turnWifiTitle = (TextView) popupView.findViewById(R.id.turnWIFITitle);
        final TextView statusWIFI = (TextView) popupView.findViewById(R.id.stavWIFI);
        final TextView zapnout = (TextView) popupView.findViewById(R.id.zapnoutWIFI);
        final TextView prepinam = (TextView) popupView.findViewById(R.id.prepinamWIFI);
        final TextView vypnout = (TextView) popupView.findViewById(R.id.vypnoutWIFI);
        TextView pokrocile = (TextView) popupView.findViewById(R.id.pokrocileWIFI);
        TextView cancel = (TextView) popupView.findViewById(R.id.cancel);

        turnWifiTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
        statusWIFI.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
        zapnout.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
        prepinam.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
        vypnout.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
        pokrocile.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);

        // Sets the popup's initial button state and status text from the live Wi-Fi state before
        // any listener is attached.
        kontrolujStatusWIFI(zapnout, prepinam, vypnout, statusWIFI, popupView, wifiImage);


        // One listener serves both buttons. prepniWIFI reads the current state to decide the
        // direction, so only one of the two is shown at a time.
        View.OnClickListener ocl = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prepniWIFI(zapnout, prepinam, vypnout, statusWIFI, popupView, wifiImage);
            }
        };
        zapnout.setOnClickListener(ocl);
        vypnout.setOnClickListener(ocl);

        pokrocile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses the popup before opening the system Wi-Fi settings.
                wifiPopupWindow.dismiss();
                startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wifiPopupWindow.dismiss();
            }
        });

    }

    /**
     * Enabled Wi-Fi shows only vypnout plus a status that tells connected from not connected;
     * disabled Wi-Fi shows only zapnout. prepinam, shown during a switch, is hidden in both cases.
     */
    private void kontrolujStatusWIFI(TextView zapnout, TextView prepinam, TextView vypnout, TextView status, View popupView, ImageView wifiImage) {
        WifiManager wifiManager = (WifiManager) popupView.getContext().getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager connManager = (ConnectivityManager) popupView.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);


        if (wifiManager.isWifiEnabled()) {
            zapnout.setVisibility(View.GONE);
            prepinam.setVisibility(View.GONE);
            vypnout.setVisibility(View.VISIBLE);
            status.setVisibility(View.VISIBLE);
            if (mWifi.isConnected()) {
                status.setText(getResources().getString(R.string.wifiStatusOnCon));
            } else {
                status.setText(getResources().getString(R.string.wifiStatusOn));
            }

        } else {
            zapnout.setVisibility(View.VISIBLE);
            prepinam.setVisibility(View.GONE);
            vypnout.setVisibility(View.GONE);
            status.setVisibility(View.VISIBLE);
            status.setText(getResources().getString(R.string.wifiStatusDefault));
            wifiImage.setImageResource(R.drawable.wifi);

        }
        // Keeps the settings tile icon in step with the popup state.
        kontrolujWIFIImage(popupView.getContext(), wifiImage);
    }

    /**
     * Picks one of three icons: connected, enabled but not connected, or disabled. It is static so
     * provedKontroluObrazku can call it without an instance.
     */
    private static void kontrolujWIFIImage(Context context, ImageView wifiImage) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiManager.isWifiEnabled()) {
            if (mWifi.isConnected()) {
                wifiImage.setImageResource(R.drawable.wifi_con);
            } else {
                wifiImage.setImageResource(R.drawable.wifi_on);
            }
        } else {
            wifiImage.setImageResource(R.drawable.wifi);
        }

    }

    /**
     * Hides every view but prepinam while switching, flips Wi-Fi to the opposite of its current
     * state, then re-reads the state after 3000 ms, since the change does not take effect at once.
     */
    private void prepniWIFI(final TextView zapnout, final TextView prepinam, final TextView vypnout, final TextView status, final View popupView, final ImageView wifiImage) {
        WifiManager wifiManager = (WifiManager) popupView.getContext().getSystemService(Context.WIFI_SERVICE);

        if (wifiManager.isWifiEnabled()) {
            zapnout.setVisibility(View.GONE);
            prepinam.setVisibility(View.VISIBLE);
            vypnout.setVisibility(View.GONE);
            status.setVisibility(View.GONE);
            wifiManager.setWifiEnabled(false);
        } else {
            zapnout.setVisibility(View.GONE);
            prepinam.setVisibility(View.VISIBLE);
            vypnout.setVisibility(View.GONE);
            status.setVisibility(View.GONE);
            wifiManager.setWifiEnabled(true);
        }

        // The Handler is bound to the looper of the calling thread, the UI thread for a click, so
        // the delayed check can touch the views.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                kontrolujStatusWIFI(zapnout, prepinam, vypnout, status, popupView, wifiImage);
            }
        }, 3000);
    }

    /**
     * Sound popup. It holds a volume slider and a ringer toggle that follows the same show,
     * toggle, re-check pattern as the Wi-Fi popup, with a 1000 ms delay.
     */
    private void showSoundPopup(final TextView positionView, final ImageView soundImage) {
        LayoutInflater layoutInflater
                = (LayoutInflater) HomeActivity.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popupView = layoutInflater.inflate(R.layout.sound_popup, null);
        soundPopupWindow = new PopupWindow(
                popupView,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        HomeActivity.actualPopupWindow = soundPopupWindow;
        soundPopupWindow.showAtLocation(positionView, Gravity.CENTER, 0, 0);

        TextView soundTitle = (TextView) popupView.findViewById(R.id.soundTitle);
        final TextView status = (TextView) popupView.findViewById(R.id.stavZvuku);
        final TextView zapnout = (TextView) popupView.findViewById(R.id.zapnoutZvuk);
        final TextView prepinam = (TextView) popupView.findViewById(R.id.prepinamZvuk);
        final TextView vypnout = (TextView) popupView.findViewById(R.id.vypnoutZvuk);
        TextView pokrocile = (TextView) popupView.findViewById(R.id.pokrocileZvuk);
        final TextView seekTitle = (TextView) popupView.findViewById(R.id.seekTitle);
        final SeekBar seekBar = (SeekBar) popupView.findViewById(R.id.seekBar);
        TextView cancel = (TextView) popupView.findViewById(R.id.cancel);

        soundTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
        status.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
        zapnout.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
        prepinam.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
        vypnout.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
        pokrocile.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
        seekTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);

        final AudioManager audioManager = (AudioManager) rootView.getContext().getSystemService(Context.AUDIO_SERVICE);
        // The slider is set to the music volume as a percentage of its maximum. Example: max 15
        // and current 5 give v = 3, so progress 33. A current volume of 0 makes v infinite, and
        // 100 / v gives progress 0.
        float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float v = maxVolume / currentVolume;

        seekBar.setProgress((int) (100 / v));

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release, the percentage maps back onto the music stream's maximum. Example:
                // max 15 at progress 50 gives 7.5, stored as 7. The same value, computed from the
                // music maximum, is also set on the notification, ring and system streams, and
                // only the music change plays a feedback sound.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / (float) 100 * seekBar.getProgress()), AudioManager.FLAG_PLAY_SOUND);
                audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / (float) 100 * seekBar.getProgress()), 0);
                audioManager.setStreamVolume(AudioManager.STREAM_RING, (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / (float) 100 * seekBar.getProgress()), 0);
                audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / (float) 100 * seekBar.getProgress()), 0);
            }
        });

        // Sets the initial button state, status text and slider visibility from the current ringer
        // mode.
        kontrolujStatusSound(zapnout, prepinam, vypnout, status, seekTitle, seekBar, popupView, soundImage);


        // Shared by both buttons; prepniSound reads the current ringer mode to choose the
        // direction.
        View.OnClickListener ocl = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prepniSound(zapnout, prepinam, vypnout, status, seekTitle, seekBar, popupView, soundImage);
            }
        };
        zapnout.setOnClickListener(ocl);
        vypnout.setOnClickListener(ocl);

        pokrocile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                soundPopupWindow.dismiss();
                startActivity(new Intent(android.provider.Settings.ACTION_SOUND_SETTINGS));

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                soundPopupWindow.dismiss();
            }
        });

    }

    /**
     * Shows vypnout, the status and the slider in normal ringer mode, or only zapnout and an "off"
     * status otherwise, then updates the tile icon.
     */
    private void kontrolujStatusSound(TextView zapnout, TextView prepinam, TextView vypnout, TextView status, TextView seekTitle, SeekBar seekBar, View popupView, ImageView soundImage) {
        AudioManager audioManager = (AudioManager) popupView.getContext().getSystemService(Context.AUDIO_SERVICE);

        // Vibrate and silent both count as sound off, and in that state the slider is hidden.
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            zapnout.setVisibility(View.GONE);
            prepinam.setVisibility(View.GONE);
            vypnout.setVisibility(View.VISIBLE);
            seekTitle.setVisibility(View.VISIBLE);
            seekBar.setVisibility(View.VISIBLE);
            status.setVisibility(View.VISIBLE);
            status.setText(getResources().getString(R.string.soundStatusDefault));
        } else {
            zapnout.setVisibility(View.VISIBLE);
            prepinam.setVisibility(View.GONE);
            vypnout.setVisibility(View.GONE);
            seekTitle.setVisibility(View.GONE);
            seekBar.setVisibility(View.GONE);
            vypnout.setVisibility(View.GONE);
            status.setVisibility(View.VISIBLE);
            status.setText(getResources().getString(R.string.soundStatusOff));

        }
        kontrolujSoundImage(popupView.getContext(), soundImage);
    }

    /**
     * Static so provedKontroluObrazku can call it. A null image view, for example when rootView
     * holds an item page, raises a NullPointerException that is ignored here.
     */
    private static void kontrolujSoundImage(Context context, ImageView soundImage) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                soundImage.setImageResource(R.drawable.sound);
            } else {
                soundImage.setImageResource(R.drawable.sound_mute);

            }
        }catch (NullPointerException e){
            //ignore
        }
    }

    /**
     * Normal mode switches to silent; silent or vibrate switches to normal. The views show only
     * prepinam until the state is read again after 1000 ms.
     */
    private void prepniSound(final TextView zapnout, final TextView prepinam, final TextView vypnout, final TextView status, final TextView seekTitle, final SeekBar seekBar, final View popupView, final ImageView soundImage) {
        AudioManager audioManager = (AudioManager) popupView.getContext().getSystemService(Context.AUDIO_SERVICE);

        zapnout.setVisibility(View.GONE);
        prepinam.setVisibility(View.VISIBLE);
        vypnout.setVisibility(View.GONE);
        status.setVisibility(View.GONE);

        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        } else {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        }

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                kontrolujStatusSound(zapnout, prepinam, vypnout, status, seekTitle, seekBar, popupView, soundImage);
            }
        }, 1000);
    }

    /**
     * Brightness popup for the system screen brightness. The automatic-mode toggle is offered only
     * when the device reports a light sensor; the slider writes the manual brightness value.
     */
    private void showJasPopup(final TextView positionView, final ImageView jasImage) {
        LayoutInflater layoutInflater
                = (LayoutInflater) HomeActivity.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popupView = layoutInflater.inflate(R.layout.jas_popup, null);
        jasPopupWindow = new PopupWindow(
                popupView,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        HomeActivity.actualPopupWindow = jasPopupWindow;
        jasPopupWindow.showAtLocation(positionView, Gravity.CENTER, 0, 0);

        TextView jasTitle = (TextView) popupView.findViewById(R.id.jasTitle);
        final TextView status = (TextView) popupView.findViewById(R.id.stavJasu);
        final TextView zapnout = (TextView) popupView.findViewById(R.id.zapnoutJas);
        final TextView prepinam = (TextView) popupView.findViewById(R.id.prepinamJas);
        final TextView vypnout = (TextView) popupView.findViewById(R.id.vypnoutJas);
        TextView pokrocile = (TextView) popupView.findViewById(R.id.pokrocileDisplay);
        final TextView seekTitle = (TextView) popupView.findViewById(R.id.seekTitle);
        final SeekBar seekBar = (SeekBar) popupView.findViewById(R.id.seekBar);
        TextView cancel = (TextView) popupView.findViewById(R.id.cancel);

        jasTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
        status.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
        zapnout.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
        prepinam.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
        vypnout.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
        pokrocile.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
        seekTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);

        SensorManager sensorManager = (SensorManager) rootView.getContext().getSystemService(Context.SENSOR_SERVICE);
        final boolean jeAutoJas;

        // Without a light sensor all three toggle views are hidden for good, and the popup offers
        // only the slider.
        if (sensorManager.getSensorList(Sensor.TYPE_LIGHT).size() > 0) {
            jeAutoJas = true;
        } else {
            jeAutoJas = false;
            zapnout.setVisibility(View.GONE);
            prepinam.setVisibility(View.GONE);
            vypnout.setVisibility(View.GONE);
        }

        // Sets the initial status, slider value and visibility from the current system brightness
        // settings.
        kontrolujStatusJas(zapnout, prepinam, vypnout, status, seekTitle, seekBar, popupView, jasImage, jeAutoJas);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Maps slider progress 0 to 100 onto the 0 to 255 brightness range. Example:
                // progress 50 gives 127.5, stored as 127.
                int brightness = (int) (2.55f * seekBar.getProgress());
                android.provider.Settings.System.putInt(popupView.getContext().getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, brightness);
                // Reading the value back refreshes the status text and slider. The round trip can
                // lose one step: 127 * 0.392 is 49.8, shown as 49%.
                kontrolujStatusJas(zapnout, prepinam, vypnout, status, seekTitle, seekBar, popupView, jasImage, jeAutoJas);
            }
        });

        // Shared by both toggle buttons; prepniJas reads the current mode to decide the direction.
        View.OnClickListener ocl = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepniJas(zapnout, prepinam, vypnout, status, seekTitle, seekBar, popupView, jasImage, jeAutoJas);

            }
        };
        zapnout.setOnClickListener(ocl);
        vypnout.setOnClickListener(ocl);


        pokrocile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jasPopupWindow.dismiss();
                startActivity(new Intent(android.provider.Settings.ACTION_DISPLAY_SETTINGS));

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jasPopupWindow.dismiss();
            }
        });

    }

    /**
     * Automatic mode with a light sensor hides the slider and shows only vypnout. In every other
     * case the slider and percentage are shown, and zapnout appears only when a sensor exists. The
     * tile icon is refreshed at the end.
     */
    private void kontrolujStatusJas(TextView zapnout, TextView prepinam, TextView vypnout, TextView status, TextView seekTitle, SeekBar seekBar, View popupView, ImageView jasImage, boolean isAutoJas) {

        // -1 is the fallback when the setting is missing; it converts to 0% below.
        int curBrightnessValue = android.provider.Settings.System.getInt(popupView.getContext().getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, -1);

        try {
            // Automatic mode on a device without a light sensor takes the else branch, so the
            // slider stays usable there.
            if (Settings.System.getInt(popupView.getContext().getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC && isAutoJas) {
                zapnout.setVisibility(View.GONE);
                prepinam.setVisibility(View.GONE);
                vypnout.setVisibility(View.VISIBLE);
                seekTitle.setVisibility(View.GONE);
                seekBar.setVisibility(View.GONE);
                status.setVisibility(View.VISIBLE);
                status.setText(getResources().getString(R.string.displayBrightnessStatusAutomatic));
            } else {
                if (isAutoJas) {
                    zapnout.setVisibility(View.VISIBLE);
                    prepinam.setVisibility(View.GONE);
                    vypnout.setVisibility(View.GONE);
                }
                seekTitle.setVisibility(View.VISIBLE);
                seekBar.setVisibility(View.VISIBLE);
                status.setVisibility(View.VISIBLE);
                // Converts 0 to 255 into a percentage, since 0.392... equals 100 / 255. Example:
                // 128 gives 50.19, shown as 50%.
                int jasProcenta = (int) (0.392156862745098f * curBrightnessValue);
                status.setText(getResources().getString(R.string.displayBrightnessStatus) + jasProcenta + "%");
                seekBar.setProgress(jasProcenta);
            }
        } catch (Settings.SettingNotFoundException e) {
            Toast.makeText(rootView.getContext(), HomeActivity.context.getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
        }

        kontrolujJasImage(popupView.getContext(), jasImage);


    }

    /**
     * Static so provedKontroluObrazku can call it; it shows one icon for automatic mode and
     * another for manual. The outer catch ignores a null image view or a null rootView.
     */
    private static void kontrolujJasImage(Context context, ImageView jasImage) {
        try {
            try {
                if (Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                    jasImage.setImageResource(R.drawable.jas_on);
                } else {
                    jasImage.setImageResource(R.drawable.jas_off);

                }
            } catch (Settings.SettingNotFoundException e) {
                Toast.makeText(rootView.getContext(), HomeActivity.context.getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
            }
        }catch (NullPointerException e){
            //ignore
        }

    }

    /**
     * Switches automatic to manual or manual to automatic, then re-reads the state after 1000 ms.
     */
    private void prepniJas(final TextView zapnout, final TextView prepinam, final TextView vypnout, final TextView status, final TextView seekTitle, final SeekBar seekBar, final View popupView, final ImageView jasImage, final boolean isAutoJas) {

        zapnout.setVisibility(View.GONE);
        prepinam.setVisibility(View.VISIBLE);
        vypnout.setVisibility(View.GONE);
        status.setVisibility(View.GONE);

        try {
            // Flips the brightness mode to its opposite, whatever the sensor check found.
            if (Settings.System.getInt(popupView.getContext().getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                Settings.System.putInt(popupView.getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            } else {
                Settings.System.putInt(popupView.getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
            }
        } catch (Settings.SettingNotFoundException e) {
            Toast.makeText(rootView.getContext(), HomeActivity.context.getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
        }

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                kontrolujStatusJas(zapnout, prepinam, vypnout, status, seekTitle, seekBar, popupView, jasImage, isAutoJas);
            }
        }, 1000);
    }

    /**
     * Users popup. The spinner lists all users and switches HomeActivity.loggedUser as soon as one
     * is selected. The edit and add buttons open showUniversalUsersPopup, and cancel restarts the
     * activity with the chosen user's ID.
     */
    private void showUsersPopup(final TextView positionView) {
        LayoutInflater layoutInflater
                = (LayoutInflater) HomeActivity.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popupView = layoutInflater.inflate(R.layout.users_popup, null);
        usersPopupWindow = new PopupWindow(
                popupView,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        HomeActivity.actualPopupWindow = usersPopupWindow;
        usersPopupWindow.showAtLocation(positionView, Gravity.CENTER, 0, 0);

        TextView usersTitle = (TextView) popupView.findViewById(R.id.usersTitle);
        TextView actualUserTitle = (TextView) popupView.findViewById(R.id.actualUserTitle);
        TextView editUser = (TextView) popupView.findViewById(R.id.editUser);
        TextView addUser = (TextView) popupView.findViewById(R.id.addUser);
        TextView cancel = (TextView) popupView.findViewById(R.id.cancel);
        Spinner actualUserSpinner = (Spinner) popupView.findViewById(R.id.actualUserSpinner);

        usersTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
        actualUserTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
        editUser.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
        addUser.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);

        DatabaseHandler dh = new DatabaseHandler(popupView.getContext());
        final ArrayList<String> usersNames = new ArrayList<>();

        // Preselected spinner row; it stays 0 when no user is logged in or the logged user is not
        // in the list.
        int userPosition = 0;
        final List<User> users = dh.getAllUsers();
        for (User aUser : users) {
            usersNames.add(aUser.getName());
            if (HomeActivity.loggedUser != null && aUser.getID() == HomeActivity.loggedUser.getID()) {
                // Spinner rows follow the order of the users list, so the list index is also the
                // row index.
                userPosition = users.indexOf(aUser);
            }
        }


        // With no users, a single placeholder row is shown and editing is hidden, since there is
        // nobody to edit.
        if (usersNames.size() < 1) {
            usersNames.add(getResources().getString(R.string.noUser));
            editUser.setVisibility(View.GONE);
        }

        // One-element array so the anonymous listeners can update the chosen user, since captured
        // locals must stay final.
        final User[] choosenUser = new User[1];
        ArrayAdapter<String> adapter = new ArrayAdapter<>(popupView.getContext(), android.R.layout.simple_spinner_item, usersNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        actualUserSpinner.setAdapter(adapter);
        actualUserSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
                // The guard keeps the placeholder row from indexing an empty users list. Otherwise
                // the selected user becomes the logged-in user immediately, before the popup is
                // closed.
                if (users.size() > 0) {
                    choosenUser[0] = users.get(position);
                    HomeActivity.loggedUser = users.get(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        actualUserSpinner.setSelection(userPosition, true);
        actualUserSpinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, HomeActivity.fontSize * 2));

        editUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showUniversalUsersPopup("edit", positionView, usersPopupWindow, choosenUser[0]);
            }
        });
        addUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showUniversalUsersPopup("add", positionView, usersPopupWindow, null);
            }
        });
        // Closing the popup restarts the activity with the current user's ID in the "User_ID"
        // extra, so the rebuilt pages show that user's items.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                usersPopupWindow.dismiss();
                Intent intent = getActivity().getIntent();
                if (HomeActivity.loggedUser != null) {
                    intent.putExtra("User_ID", HomeActivity.loggedUser.getID());
                }
                getActivity().finish();
                startActivity(intent);

            }
        });

    }

    /**
     * Shared add/edit popup for one user. Any action other than "add" is treated as edit, reads
     * user.getName(), and therefore needs a non-null user. Saving or deleting closes this popup
     * and the users popup, then restarts the activity.
     */
    private void showUniversalUsersPopup(final String action, final TextView positionView, final PopupWindow usersPopup, final User user) {
        LayoutInflater layoutInflater
                = (LayoutInflater) HomeActivity.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popupView = layoutInflater.inflate(R.layout.universal_user_popup, null);
        universalUsersPopupWindow = new PopupWindow(
                popupView,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // Made focusable before showing so the name field can receive keyboard input.
        universalUsersPopupWindow.setFocusable(true);
        universalUsersPopupWindow.update();
        universalUsersPopupWindow.showAtLocation(positionView, Gravity.CENTER, 0, 0);

        TextView editUserTitle = (TextView) popupView.findViewById(R.id.editUserTitle);
        TextView addUserTitle = (TextView) popupView.findViewById(R.id.addUserTitle);
        TextView userEditTextTitle = (TextView) popupView.findViewById(R.id.userEditTextTitle);
        TextView userEditEditTextTitle = (TextView) popupView.findViewById(R.id.userEditTextEditTitle);
        final EditText userEditText = (EditText) popupView.findViewById(R.id.userEditText);
        TextView deleteUser = (TextView) popupView.findViewById(R.id.deleteUser);
        TextView cancel = (TextView) popupView.findViewById(R.id.cancel);
        TextView continueButton = (TextView) popupView.findViewById(R.id.continueButton);

        editUserTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
        addUserTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
        userEditTextTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
        userEditEditTextTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
        userEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
        deleteUser.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
        continueButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);

        // Add mode hides the edit title, the edit prompt and the delete button. Edit mode shows
        // them and fills in the current name.
        if (action.equals("add")) {
            editUserTitle.setVisibility(View.GONE);
            addUserTitle.setVisibility(View.VISIBLE);
            userEditTextTitle.setVisibility(View.VISIBLE);
            userEditEditTextTitle.setVisibility(View.GONE);
            deleteUser.setVisibility(View.GONE);
        } else {
            editUserTitle.setVisibility(View.VISIBLE);
            addUserTitle.setVisibility(View.GONE);
            userEditTextTitle.setVisibility(View.GONE);
            userEditEditTextTitle.setVisibility(View.VISIBLE);
            deleteUser.setVisibility(View.VISIBLE);
            userEditText.setText(user.getName());
        }

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatabaseHandler dh = new DatabaseHandler(popupView.getContext());

                // Only an empty name or a single space is rejected; it turns the field red and
                // shows warning type 3.
                if (userEditText.getText().toString().equals("") || userEditText.getText().toString().equals(" ")) {
                    if (userEditText.getText().toString().equals("") || userEditText.getText().toString().equals(" ")) {
                        userEditText.setBackgroundColor(getResources().getColor(R.color.red));
                        HomeActivity.showWarningPopup(3, null);
                    } else {
                        userEditText.setBackgroundColor(getResources().getColor(R.color.white));

                    }
                } else {
                    if (action.equals("add")) {
                        // A new user is created with only a name; the other two constructor values
                        // are null.
                        dh.createUser(new User(userEditText.getText().toString(), null, null));
                        universalUsersPopupWindow.dismiss();
                        usersPopup.dismiss();
                        getActivity().finish();
                        startActivity(getActivity().getIntent());

                    } else {
                        user.setName(userEditText.getText().toString());
                        dh.updateUser(user);
                        universalUsersPopupWindow.dismiss();
                        usersPopup.dismiss();
                        getActivity().finish();
                        startActivity(getActivity().getIntent());
                    }
                }
            }
        });

        deleteUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatabaseHandler dh = new DatabaseHandler(popupView.getContext());

                // The user's screen items are deleted before the user, and the logged-in user is
                // cleared. The activity then restarts from a fresh HomeActivity intent rather than
                // the current one, so no earlier "User_ID" extra is carried over.
                if (!action.equals("add")) {
                    dh.deleteScreenItemsByUser(user);
                    dh.deleteUser(user.getID());
                    HomeActivity.loggedUser = null;
                    universalUsersPopupWindow.dismiss();
                    usersPopup.dismiss();
                    getActivity().finish();
                    startActivity(new Intent(rootView.getContext(), HomeActivity.class));
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                universalUsersPopupWindow.dismiss();
            }
        });
    }

    /**
     * Refreshes the three settings tile icons and the delete-mode label on the page held by
     * rootView. It is public and static so it can run without a fragment instance.
     */
    public static void provedKontroluObrazku() {
        try {
            ImageView wifiImage = (ImageView) rootView.findViewById(R.id.wifiImage);
            ImageView soundImage = (ImageView) rootView.findViewById(R.id.soundImage);
            ImageView jasImage = (ImageView) rootView.findViewById(R.id.jasImage);
                kontrolujWIFIImage(rootView.getContext(), wifiImage);
                kontrolujSoundImage(rootView.getContext(), soundImage);
                kontrolujJasImage(rootView.getContext(), jasImage);
        }catch (NullPointerException e){
            // If rootView is null or holds an item page, a lookup gives null and the resulting
            // NullPointerException ends the method before the label is touched.
            return;
        }
        try {
            TextView operationsPopisek = (TextView) rootView.findViewById(R.id.popisekOperaceVMenu);
            // The label offers the opposite of the current mode: disableDeleting text while delete
            // mode is on, enableDeleting text otherwise.
            if (HomeActivity.isDeleting == true) {
                operationsPopisek.setText(rootView.getContext().getResources().getString(R.string.disableDeleting));
            } else {
                operationsPopisek.setText(rootView.getContext().getResources().getString(R.string.enableDeleting));
            }
        }catch (NullPointerException e){
            //ignore
        }


    }

}
