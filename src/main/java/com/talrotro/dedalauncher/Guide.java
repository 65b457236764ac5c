/*
 * Runs a first-launch walkthrough: ten full-screen popup pages of guide text, then up to four
 * setup pages, all layered over this activity's start_guide layout. Each page method inflates its
 * own layout, sizes its texts from HomeActivity.fontSize, shows a MATCH_PARENT PopupWindow
 * anchored on the start screen's text view, and wires its back and continue buttons to the
 * neighbouring page method. The page being left is dismissed 300 ms later through
 * HomeActivity.taskHandler, so the next page is already on screen when the old one goes. The setup
 * pages may offer the paid edition, raise the system font scale or copy the free edition's
 * database, and the last one records guideCompleted and restarts HomeActivity. The class reads
 * HomeActivity's static context, handler, font size, warning popup and activity, so those must be
 * set before this activity opens.
 */
package com.talrotro.dedalauncher;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.talrotro.dedalauncher.Database.DatabaseHandler;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Activity that hosts the guide; its own layout is only the start screen, and every later page is
 * a popup stacked above it.
 */
public class Guide extends Activity {
    /**
     * Copied from the static HomeActivity.fontSize once, when this object is constructed; later
     * changes to the static are not seen through this field.
     */
    int fontSize = HomeActivity.fontSize;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The start screen must contain firstText, backButton and continueButton, because onCreate
        // looks all three up by these ids and uses them without null checks.
        setContentView(R.layout.start_guide);


        // Records a screen view named "Guide" with the application's Google Analytics tracker;
        // advertising ID collection is switched on for this tracker before the hit is sent.
        Tracker t = ((MyApplication) getApplication()).getTracker(
                MyApplication.TrackerName.APP_TRACKER);
        t.enableAdvertisingIdCollection(true);
        t.setScreenName("Guide");
        t.send(new HitBuilders.AppViewBuilder().build());

        // firstText is final because the click listeners capture it, and it is also the anchor
        // view that every later popup page is shown against.
        final TextView firstText = (TextView) findViewById(R.id.firstText);
        final TextView backButton = (TextView) findViewById(R.id.backButton);
        final TextView continueButton = (TextView) findViewById(R.id.continueButton);

        // COMPLEX_UNIT_PX makes the size raw pixels, so the value from HomeActivity is used as is
        // and the system font scale does not enlarge it again.
        firstText.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
        continueButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);

        // On the start screen the back button is the skip path: it asks for confirmation in a
        // warning popup instead of leaving the activity.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // showWarningPopup returns the popup's confirm view; the listener set on it below
                // replaces whatever click handling that view already had.
                final TextView continueSkip = HomeActivity.showWarningPopup(4,backButton);
                continueSkip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming the skip jumps straight to the tenth page with isSkiped true,
                        // bypassing pages one to nine, and only afterwards removes the warning
                        // popup.
                        guideTenth(firstText,true);
                        try {
                            // The popup is dismissed only if it exists and is still showing; an
                            // IllegalArgumentException from dismissing, for example when its
                            // window is already detached, is caught and ignored so the skip still
                            // goes ahead.
                            if (HomeActivity.warningPopupWindow != null) {
                                if (HomeActivity.warningPopupWindow.isShowing()) {
                                    HomeActivity.warningPopupWindow.dismiss();
                                }
                            }
                        } catch (IllegalArgumentException e){}
                    }
                });

            }
        });


        // Continue on the start screen opens page one; the start screen stays underneath and is
        // never dismissed.
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGuide(firstText);
            }
        });


    }


    /**
     * Page one of the guide. Unlike the later pages, its back button only dismisses this popup,
     * which reveals the start screen again rather than opening another page.
     */
    private void startGuide(final View token) {
        LayoutInflater inflater = (LayoutInflater) HomeActivity.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent means the layout's root layout parameters are not applied;
        // the PopupWindow size set below decides the page size instead.
        View layout = inflater.inflate(R.layout.first_guide,
                null);
        final PopupWindow first = new PopupWindow(layout,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // showAtLocation needs the anchor to be attached to a window, so this must run only after
        // the activity's window exists, as it does from a click handler.
        first.showAtLocation(token, Gravity.CENTER, 0, 0);
        TextView text = (TextView) layout.findViewById(R.id.firstText);
        TextView backButton = (TextView) layout.findViewById(R.id.backButton);
        TextView continueButton = (TextView) layout.findViewById(R.id.continueButton);

        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
        continueButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                first.dismiss();
            }
        });

        // Opens page two first and dismisses this page 300 ms later, so there is no moment when
        // neither page covers the screen.
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideSecond(token);

                // The delayed dismiss runs on HomeActivity's shared handler, so it fires even if
                // this page is no longer in front by then.
                HomeActivity.taskHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        first.dismiss();
                    }
                }, 300);
            }
        });
    }

    /**
     * Page two. Back rebuilds page one from scratch and forward opens page three; every move
     * creates a new popup rather than reusing an earlier one.
     */
    private void guideSecond(final View token) {
        LayoutInflater inflater = (LayoutInflater) HomeActivity.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.second_guide,
                null);
        final PopupWindow second = new PopupWindow(layout,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        second.showAtLocation(token, Gravity.CENTER, 0, 0);


        TextView text = (TextView) layout.findViewById(R.id.firstText);
        TextView backButton = (TextView) layout.findViewById(R.id.backButton);
        TextView continueButton = (TextView) layout.findViewById(R.id.continueButton);

        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
        continueButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back calls startGuide again, which inflates and shows a fresh page one,
                // then this page is dismissed after the same 300 ms delay used for moving forward.
                startGuide(token);
                HomeActivity.taskHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        second.dismiss();
                    }
                }, 300);
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideThird(token);
                HomeActivity.taskHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        second.dismiss();
                    }
                }, 300);
            }
        });
    }

    /**
     * Page three, with back leading to page two and continue to page four, using the same
     * show-then-delayed-dismiss pattern.
     */
    private void guideThird(final View token) {
        LayoutInflater inflater = (LayoutInflater) HomeActivity.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.third_guide,
                null);
        final PopupWindow third = new PopupWindow(layout,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        third.showAtLocation(token, Gravity.CENTER, 0, 0);
        TextView text = (TextView) layout.findViewById(R.id.firstText);
        TextView backButton = (TextView) layout.findViewById(R.id.backButton);
        TextView continueButton = (TextView) layout.findViewById(R.id.continueButton);

        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
        continueButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideSecond(token);
                HomeActivity.taskHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        third.dismiss();
                    }
                }, 300);
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideFourth(token);
                HomeActivity.taskHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        third.dismiss();
                    }
                }, 300);
            }
        });
    }

    /**
     * Page four, linking back to page three and forward to page five.
     */
    private void guideFourth(final View token) {
        LayoutInflater inflater = (LayoutInflater) HomeActivity.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.fourth_guide,
                null);
        final PopupWindow fourth = new PopupWindow(layout,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        fourth.showAtLocation(token, Gravity.CENTER, 0, 0);

        TextView text = (TextView) layout.findViewById(R.id.firstText);
        TextView backButton = (TextView) layout.findViewById(R.id.backButton);
        TextView continueButton = (TextView) layout.findViewById(R.id.continueButton);

        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
        continueButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideThird(token);
                HomeActivity.taskHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fourth.dismiss();
                    }
                }, 300);

            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideFifth(token);
                HomeActivity.taskHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fourth.dismiss();
                    }
                }, 300);
            }
        });

    }

    /**
     * Page five, linking back to page four and forward to page six.
     */
    private void guideFifth(final View token) {
        LayoutInflater inflater = (LayoutInflater) HomeActivity.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.fifth_guide,
                null);
        final PopupWindow fifth = new PopupWindow(layout,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        fifth.showAtLocation(token, Gravity.CENTER, 0, 0);

        TextView text = (TextView) layout.findViewById(R.id.firstText);
        TextView backButton = (TextView) layout.findViewById(R.id.backButton);
        TextView continueButton = (TextView) layout.findViewById(R.id.continueButton);

        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
        continueButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideFourth(token);
                HomeActivity.taskHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fifth.dismiss();
                    }
                }, 300);

            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideSixth(token);
                HomeActivity.taskHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fifth.dismiss();
                    }
                }, 300);
            }
        });

    }

    /**
     * Page six, linking back to page five and forward to page seven.
     */
    private void guideSixth(final View token) {
        LayoutInflater inflater = (LayoutInflater) HomeActivity.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.sixth_guide,
                null);
        final PopupWindow sixth = new PopupWindow(layout,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        sixth.showAtLocation(token, Gravity.CENTER, 0, 0);

        TextView text = (TextView) layout.findViewById(R.id.firstText);
        TextView backButton = (TextView) layout.findViewById(R.id.backButton);
        TextView continueButton = (TextView) layout.findViewById(R.id.continueButton);

        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
        continueButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideFifth(token);
                HomeActivity.taskHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sixth.dismiss();
                    }
                }, 300);

            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideSeventh(token);
                HomeActivity.taskHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sixth.dismiss();
                    }
                }, 300);
            }
        });

    }

    /**
     * Page seven, linking back to page six and forward to page eight.
     */
    private void guideSeventh(final View token) {
        LayoutInflater inflater = (LayoutInflater) HomeActivity.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.seventh_guide,
                null);
        final PopupWindow seventh = new PopupWindow(layout,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        seventh.showAtLocation(token, Gravity.CENTER, 0, 0);

        TextView text = (TextView) layout.findViewById(R.id.firstText);
        TextView backButton = (TextView) layout.findViewById(R.id.backButton);
        TextView continueButton = (TextView) layout.findViewById(R.id.continueButton);

        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
        continueButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideSixth(token);
                HomeActivity.taskHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        seventh.dismiss();
                    }
                }, 300);

            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideEighth(token);
                HomeActivity.taskHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        seventh.dismiss();
                    }
                }, 300);
            }
        });

    }

    /**
     * Page eight, linking back to page seven and forward to page nine.
     */
    private void guideEighth(final View token) {
        LayoutInflater inflater = (LayoutInflater) HomeActivity.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.eighth_guide,
                null);
        final PopupWindow eighth = new PopupWindow(layout,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        eighth.showAtLocation(token, Gravity.CENTER, 0, 0);

        TextView text = (TextView) layout.findViewById(R.id.firstText);
        TextView backButton = (TextView) layout.findViewById(R.id.backButton);
        TextView continueButton = (TextView) layout.findViewById(R.id.continueButton);

        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
        continueButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideSeventh(token);
                HomeActivity.taskHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        eighth.dismiss();
                    }
                }, 300);

            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideNinth(token);
                HomeActivity.taskHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        eighth.dismiss();
                    }
                }, 300);
            }
        });

    }

    /**
     * Page nine, linking back to page eight and forward to page ten in its normal, non-skipped
     * form.
     */
    private void guideNinth(final View token) {
        LayoutInflater inflater = (LayoutInflater) HomeActivity.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.ninth_guide,
                null);
        final PopupWindow ninth = new PopupWindow(layout,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        ninth.showAtLocation(token, Gravity.CENTER, 0, 0);

        TextView text = (TextView) layout.findViewById(R.id.firstText);
        TextView backButton = (TextView) layout.findViewById(R.id.backButton);
        TextView continueButton = (TextView) layout.findViewById(R.id.continueButton);

        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
        continueButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideEighth(token);
                HomeActivity.taskHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ninth.dismiss();
                    }
                }, 300);

            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isSkiped is false here, so page ten keeps its own text and both buttons; only
                // the skip confirmation on the start screen passes true.
                guideTenth(token,false);
                HomeActivity.taskHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ninth.dismiss();
                    }
                }, 300);
            }
        });

    }

    /**
     * Last guide page, reached either from page nine or from the skip confirmation. isSkiped
     * changes the text and hides back, because a user who skipped has no page nine to return to.
     */
    private void guideTenth(final View token, boolean isSkiped) {
        LayoutInflater inflater = (LayoutInflater) HomeActivity.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.tenth_guide,
                null);
        final PopupWindow tenth = new PopupWindow(layout,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        tenth.showAtLocation(token, Gravity.CENTER, 0, 0);

        TextView text = (TextView) layout.findViewById(R.id.firstText);
        TextView backButton = (TextView) layout.findViewById(R.id.backButton);
        TextView continueButton = (TextView) layout.findViewById(R.id.continueButton);

        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
        continueButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);


        // In the skipped case the text is replaced with the guide11_2 string and the back button
        // is removed from the layout, not just made invisible.
        if (isSkiped){
            text.setText(getResources().getString(R.string.guide11_2));

            backButton.setVisibility(View.GONE);

            // With back GONE, a width of MATCH_PARENT and a weight of 1 let continue take the
            // whole row. These are LinearLayout parameters, so the button's parent must be a
            // LinearLayout for them to apply.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    1
            );

            DisplayMetrics metrics = getResources().getDisplayMetrics();
            float dp = metrics.density;
            // Converts 5 dp to pixels and truncates; at density 2.0 the margin is 10 px, and at
            // 1.5 it is 7 px, since 7.5 is cut down to 7.
            int sidePadding = (int) (5*dp);
            lp.setMargins(sidePadding, sidePadding,sidePadding, sidePadding);

            // Setting new layout params replaces any margins and weight the XML gave this button,
            // which is why the margins are set again just above.
            continueButton.setLayoutParams(lp);
        }



        // Back still leads to page nine; in the skipped case it cannot be pressed because the
        // button is GONE.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideNinth(token);
                HomeActivity.taskHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tenth.dismiss();
                    }
                }, 300);

            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chooses the next setup page by comparing fixed string literals: the PRO branch
                // goes directly to the font-size step, and the FREE branch first shows the page
                // offering the paid edition.
                if ("free".equals("pro") || "free".equals("defaultConfig")) {
                    Log.i("Control", "PRO");
                    initialSettingSecond(token);
                }else {
                    Log.i("Control", "FREE");
                    initialSettingFirst(token);
                }
                // The tenth page is dismissed after whichever setup page was opened, using the
                // same 300 ms delay as the guide pages.
                HomeActivity.taskHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tenth.dismiss();
                    }
                }, 300);

            }
        });
    }

    /**
     * First setup page, reached only through the FREE branch. Continue opens the paid edition's
     * store listing and keeps this page showing, while back moves forward to the font-size step.
     */
    private void initialSettingFirst(final View token) {
        LayoutInflater inflater = (LayoutInflater) HomeActivity.context

                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.first_is,
                null);
        final PopupWindow isfirst = new PopupWindow(layout,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        isfirst.showAtLocation(token, Gravity.CENTER, 0, 0);
        TextView text = (TextView) layout.findViewById(R.id.firstText);
        TextView backButton = (TextView) layout.findViewById(R.id.backButton);
        TextView continueButton = (TextView) layout.findViewById(R.id.continueButton);

        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
        continueButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);


        // Despite its name this button advances to setup page two, so it acts as a way to decline
        // the offer and carry on.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initialSettingSecond(token);
                HomeActivity.taskHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isfirst.dismiss();
                    }
                }, 300);
            }
        });

        // This page is not dismissed when the store opens, so it is still on screen if the user
        // comes back to the app.
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The market: scheme is tried first; if no installed app handles it,
                    // startActivity throws ActivityNotFoundException and the handler below retries
                    // with the web address of the same listing.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.talrotro.dedalauncher.pro")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.talrotro.dedalauncher.pro")));
                }

            }
        });
    }

    /**
     * Second setup page, about text size. Continue raises the system font scale and back skips
     * that change; both then move on to page three or four.
     */
    private void initialSettingSecond(final View token) {
        LayoutInflater inflater = (LayoutInflater) HomeActivity.context

                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.second_is,
                null);
        final PopupWindow issecond = new PopupWindow(layout,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        issecond.showAtLocation(token, Gravity.CENTER, 0, 0);
        TextView text = (TextView) layout.findViewById(R.id.firstText);
        TextView backButton = (TextView) layout.findViewById(R.id.backButton);
        TextView continueButton = (TextView) layout.findViewById(R.id.continueButton);

        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
        continueButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page three, which copies data across editions, is shown only when the free
                // package is installed and the literal comparison holds; otherwise setup goes
                // straight to the final page.
                if (isAppInstalled("com.talrotro.dedalauncher.free") && "free".equals("pro")) {
                    initialSettingThird(token);
                } else {
                    initialSettingFourth(token);
                }
                HomeActivity.taskHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        issecond.dismiss();
                    }
                }, 300);
            }
        });

        // Continue accepts the larger text before moving on; the next page is chosen the same way
        // as on back.
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the device-wide font scale to 1.5 through Settings.System, so it affects
                // text in other apps as well. Writing system settings requires the WRITE_SETTINGS
                // permission on the device.
                Settings.System.putFloat(getContentResolver(), Settings.System.FONT_SCALE, 1.5f);
                if (isAppInstalled("com.talrotro.dedalauncher.free") && "free".equals("pro")) {
                    initialSettingThird(token);
                } else {
                    initialSettingFourth(token);
                }
                HomeActivity.taskHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        issecond.dismiss();
                    }
                }, 300);
            }
        });
    }

    /**
     * Third setup page, which offers to bring over the free edition's data. Back skips the copy
     * and goes to the final page; continue tries the copy and then goes there.
     */
    private void initialSettingThird(final View token) {
        LayoutInflater inflater = (LayoutInflater) HomeActivity.context

                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.third_is,
                null);
        final PopupWindow isthird = new PopupWindow(layout,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        isthird.showAtLocation(token, Gravity.CENTER, 0, 0);
        TextView text = (TextView) layout.findViewById(R.id.firstText);
        TextView backButton = (TextView) layout.findViewById(R.id.backButton);
        TextView continueButton = (TextView) layout.findViewById(R.id.continueButton);

        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
        continueButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initialSettingFourth(token);
                HomeActivity.taskHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isthird.dismiss();
                    }
                }, 300);
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The copy is attempted only in the PRO branch; in the FREE branch nothing is
                // copied and control goes straight on to the final page.
                if ("free".equals("pro") || "free".equals("defaultConfig")) {
                    Log.i("Control", "PRO");
                    try {
                        // The handler is created before the copy but opened only after it, so the
                        // database it opens is the copied file.
                        DatabaseHandler dh = new DatabaseHandler(HomeActivity.context);

                        // Copy the database of the free edition into this one
                        Context free_context = HomeActivity.context.createPackageContext("com.talrotro.dedalauncher.free", Context.MODE_WORLD_READABLE);

                        // Both paths come from getDatabasePath with the same database name, so the
                        // parent directories are the databases folders of the two packages.
                        File full_db = HomeActivity.context.getDatabasePath(DatabaseHandler.DATABASE_NAME);
                        File full_db_dir = full_db.getParentFile();
                        File free_db = free_context.getDatabasePath(DatabaseHandler.DATABASE_NAME);
                        File free_db_dir = free_db.getParentFile();

                        // With no database in the free package, the handler returns at once,
                        // before the final page is opened and before this page is dismissed.
                        if (!free_db.exists()) {
                            return;
                        } else {

                            // Makes sure the destination directory and file exist before copying
                            // into them.
                            if (!full_db_dir.exists()) {
                                full_db_dir.mkdir();
                            }

                            if (!full_db.exists()) {
                                full_db.createNewFile();
                            }

                            // Copies the whole databases directory of the free package, not only
                            // the named file, and files with the same names in this app's
                            // directory are overwritten.
                            FileUtils.copyDirectory(free_db_dir, full_db_dir);
                            // Opening the database for writing after the copy makes the handler
                            // work with the copied file straight away.
                            dh.getWritableDatabase();

                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        Log.w("mytag", "No Lite version found");
                    } catch (IOException e1) {
                        Log.w("mytag", "No File found");
                        // A failed copy shows the generic error string as a long toast but does
                        // not stop setup; the code after the try still opens the final page.
                        Toast.makeText(Guide.this, HomeActivity.context.getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Log.i("Control", "FREE");
                }
                // Reached after a successful copy or a caught exception, but not after the early
                // return above.
                initialSettingFourth(token);
                HomeActivity.taskHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isthird.dismiss();
                    }
                }, 300);
            }
        });
    }

    /**
     * Final setup page. It records the guide as complete as soon as it is shown, before the user
     * presses anything.
     */
    private void initialSettingFourth(final View token) {
        SharedPreferences sharedPreferences = getSharedPreferences("com.talrotro.dedalauncher", MODE_PRIVATE);
        // apply writes the flag asynchronously; the edit is visible to readers of the same
        // preferences file in this process at once, even before it reaches disk.
        sharedPreferences.edit().putBoolean("guideCompleted",true).apply();

        LayoutInflater inflater = (LayoutInflater) HomeActivity.context

                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.fourth_is,
                null);
        final PopupWindow isfourth = new PopupWindow(layout,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        isfourth.showAtLocation(token, Gravity.CENTER, 0, 0);
        // This page has no back button; its layout is only asked for the text and the continue
        // button, so there is no way to return to earlier steps.
        TextView text = (TextView) layout.findViewById(R.id.firstText);

        TextView continueButton = (TextView) layout.findViewById(R.id.continueButton);

        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);
        continueButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeActivity.fontSize);


        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses this last page before leaving, because a popup still attached to a
                // finishing activity's window would otherwise be left behind.
                isfourth.dismiss();
                // Finishes the existing HomeActivity instance kept in the static field, starts a
                // new one, then finishes the guide, so the home screen is created again after
                // setup and the guide is removed from the back stack.
                HomeActivity.activity.finish();
                startActivity(new Intent(Guide.this, HomeActivity.class));
                finish();
            }
        });
    }

    /**
     * Reports whether a package is installed by asking the PackageManager for its info: a
     * successful lookup means installed, and NameNotFoundException means not installed.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = this.getPackageManager();
        boolean installed ;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Swallows the menu, recent-apps and back keys on key-up by returning true, so none of them
     * leaves the guide; every other key gets the default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }else if(keyCode == KeyEvent.KEYCODE_APP_SWITCH) {
            return true;
        }else if(keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        // Returning the superclass result keeps standard key-up behaviour for all keys not handled
        // above.
        return super.onKeyUp(keyCode, event);
    }
}
