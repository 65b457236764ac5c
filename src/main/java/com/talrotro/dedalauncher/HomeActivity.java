package com.talrotro.dedalauncher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrotro.dedalauncher.Database.DatabaseHandler;
import com.talrotro.dedalauncher.Database.ScreenItem;
import com.talrotro.dedalauncher.Database.User;
import com.talrotro.dedalauncher.ScreenSlider.ScreenSlidePageFragment;

/**
 * The launcher's home screen: a pager of item pages, one per stored screen, and the settings page
 * last. The static fields are shared with the pages, their popups and the Guide.
 */
public class HomeActivity extends FragmentActivity {

    public static Context context;
    public static Activity activity;
    public static Handler taskHandler;
    /**
     * Text size in pixels for every tile, popup and guide step, taken from the display size.
     */
    public static int fontSize;
    public static int displayWidth;
    public static int displayHeight;
    public static User loggedUser;
    public static boolean isDeleting;
    public static PopupWindow warningPopupWindow;
    /**
     * The popup opened last, which Back closes.
     */
    public static PopupWindow actualPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;
        taskHandler = new Handler(Looper.getMainLooper());
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        displayWidth = displayMetrics.widthPixels;
        displayHeight = displayMetrics.heightPixels;
        fontSize = Math.min(displayWidth, displayHeight) / 15;

        DatabaseHandler dh = new DatabaseHandler(this);
        // The users popup restarts home with the chosen user's id.
        if (getIntent().hasExtra("User_ID")) {
            loggedUser = dh.getUserByID(getIntent().getIntExtra("User_ID", 0));
        }

        // The add tile, shared by all users, is the only way to add tiles, so a new store gets one.
        boolean hasAddItem = false;
        for (ScreenItem screenItem : dh.getAllScreenItems()) {
            if (screenItem.getAction().equals("add")) {
                hasAddItem = true;
            }
        }
        if (!hasAddItem) {
            dh.createScreenItem(new ScreenItem("add", "", getResources().getString(R.string.addTile), 10000, 0, R.color.white, 0, 0));
        }

        setContentView(R.layout.home_activity);
        // Item pages for screens 0 to the highest one, then the settings page.
        final int numPages = dh.getMaxScreen() + 2;
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                ScreenSlidePageFragment page = new ScreenSlidePageFragment();
                Bundle arguments = new Bundle();
                arguments.putInt("position", position);
                arguments.putInt("num_pages", numPages);
                page.setArguments(arguments);
                return page;
            }

            @Override
            public int getCount() {
                return numPages;
            }
        });

        SharedPreferences sharedPreferences = getSharedPreferences("com.talrotro.dedalauncher", MODE_PRIVATE);
        if (!sharedPreferences.getBoolean("guideCompleted", false)) {
            startActivity(new Intent(this, Guide.class));
        }
    }

    /**
     * Settings may have changed outside the launcher, so the settings icons are read again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ScreenSlidePageFragment.provedKontroluObrazku();
    }

    /**
     * Back closes the open popup and never leaves the home screen.
     */
    @Override
    public void onBackPressed() {
        if (actualPopupWindow != null && actualPopupWindow.isShowing()) {
            actualPopupWindow.dismiss();
        }
    }

    /**
     * Shows a full-screen warning of the given type over anchor, or over the home window when
     * anchor is null. Types: 0 confirm an action, 2 confirm deleting a tile, 3 empty field, 4 skip
     * the guide, 5 only in the full edition, 6 no more room in the free edition. Cancel and, until
     * the caller sets its own listener, continue close it. Returns the continue view.
     */
    public static TextView showWarningPopup(int type, View anchor) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.warning_popup, null);
        warningPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        actualPopupWindow = warningPopupWindow;

        TextView text = (TextView) layout.findViewById(R.id.warningText);
        TextView cancel = (TextView) layout.findViewById(R.id.cancel);
        TextView continueButton = (TextView) layout.findViewById(R.id.continueButton);
        switch (type) {
            case 0:
                text.setText(R.string.warning0);
                break;
            case 2:
                text.setText(R.string.warning2);
                break;
            case 3:
                text.setText(R.string.warning3);
                break;
            case 4:
                text.setText(R.string.warning4);
                break;
            case 5:
                text.setText(R.string.warning5);
                break;
            case 6:
                text.setText(R.string.warning6);
                break;
            default:
                break;
        }
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        continueButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

        final PopupWindow popupWindow = warningPopupWindow;
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        };
        cancel.setOnClickListener(close);
        continueButton.setOnClickListener(close);

        if (anchor == null) {
            anchor = activity.getWindow().getDecorView();
        }
        // Focused, so that Back goes to the warning and not to a form beneath it.
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        return continueButton;
    }
}
