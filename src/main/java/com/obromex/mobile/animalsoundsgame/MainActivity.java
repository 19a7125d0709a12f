/*
 * Hosts the twelve animal pages in a CustomViewPager whose own touch paging is turned off. The
 * left and right arrow buttons move between pages, each playing a click sound, bouncing the button
 * and logging an analytics event. At start it sends a screen view, goes full screen and shows a
 * flag for the current locale. It also wires the page indicator, asks the ad helper to show an ad
 * at start and on each page change, and shows the rating dialog. The language button opens a popup
 * menu whose choice changes the locale, stores a flag in shared preferences and recreates the
 * activity, so onCreate runs again with the new locale.
 */
package com.obromex.mobile.animalsoundsgame;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.shehabic.droppy.DroppyClickCallbackInterface;
import com.shehabic.droppy.DroppyMenuPopup;
import com.shehabic.droppy.animations.DroppyFadeInAnimation;

import java.util.Locale;

import me.relex.circleindicator.CircleIndicator;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    CustomViewPager pager;
    private static final String TAG = "MyActivity";



    /**
     * Created near the end of onCreate and also used by the page-change listener registered
     * earlier.
     */
    AdHelper adHelper;



    /**
     * Built and shown on every onCreate, including after recreate from a language change.
     */
    MyRatingDialog ratingDialog;


    Button btn_left, btn_right;
    ImageView lang_btn;

    AnimatorSet animatorSet;

    Context ctx;

    public Tracker mTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "HELLO");

        ctx = getApplicationContext();

        // [START shared_tracker]
        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
        //[END shared_tracker]
        
        Log.i(TAG, "Присвоение названия экрану: First screen");
        // The screen name is set on the tracker before the screen view is sent, so that hit
        // carries it; later hits from this tracker carry it as well.
        mTracker.setScreenName("Image~First screen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Full-screen flags are set before setContentView so the layout is first drawn without the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        //to keep vol button behavior as we need it

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        lang_btn = findViewById(R.id.lang_btn);
        lang_btn.setOnClickListener(this);

        // String.valueOf(Locale) gives forms such as "ru" or "ru_RU", and both are matched for
        // each language. A locale such as "de_AT" matches none and falls through to the US flag;
        // systemLocStr is only logged.
        String locStr = String.valueOf(getCurrentLocale());
        String systemLocStr = String.valueOf(Resources.getSystem().getConfiguration().locale);
        Log.i(TAG, locStr);
        Log.i(TAG, systemLocStr);
        if (locStr.equals("ru") || locStr.equals("ru_RU") ){
            Log.i(TAG, "Current locale is RUSSIAN");
            lang_btn.setImageResource(R.drawable.ru);
        }

        else if (locStr.equals("pt") || locStr.equals("pt_BR")) {
            Log.i(TAG, "Current locale is PORTUGESE");
            lang_btn.setImageResource(R.drawable.br);
        }
        else if (locStr.equals("de") || locStr.equals("de_DE")) {
            Log.i(TAG, "Current locale is deutsch");
            lang_btn.setImageResource(R.drawable.de);
        }

        else {
            lang_btn.setImageResource(R.drawable.us);
            Log.i(TAG, "Current locale is default - US");
        }

        pager = findViewById(R.id.viewPager);
        // Together with the touch listener below, this leaves the arrow buttons as the way to
        // change pages.
        pager.setPagingEnabled(false);
        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        // true draws pages in reverse order while ZoomOutPageTransformer changes each page as it
        // scrolls.
        pager.setPageTransformer(true, new ZoomOutPageTransformer());
        
        // Returning true stops ViewPager.onTouchEvent from running on the pager's own touches, so
        // a drag does not turn pages.
        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });


        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Fires for every page change, including arrow moves; AdHelper decides whether an
                // ad actually shows.
                adHelper.tryToShowAd();
            }
        });

        btn_left = findViewById(R.id.btn_left);
        btn_right = findViewById(R.id.btn_right);

        btn_left.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                playSound();
                playButtonAnimation(v);
                // ViewPager clamps the target to 0..11, so Left on page 0 stays on page 0, yet the
                // click sound and event still happen.
                pager.setCurrentItem(pager.getCurrentItem() - 1, true);
                // Build and send an Event.
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Button")
                        .setAction("Arrow")
                        .setLabel("Left")
                        .build());
            }
        });

        btn_right.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                playSound();
                playButtonAnimation(v);
                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                // Build and send an Event.
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Button")
                        .setAction("Arrow")
                        .setLabel("Right")
                        .build());
            }
        });

        CircleIndicator indicator = findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        // Registering the indicator's observer lets it redraw its dots if the adapter reports a
        // data change.
        adapter.registerDataSetObserver(indicator.getDataSetObserver());


        // The ad helper is configured with its unit id, listener and two interval values in
        // milliseconds before the first attempt to show an ad.
        adHelper = new AdHelper(this).setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX").setAdListener()
                .setFirstTimeInterval(35000L)
                .setSecondTimeInterval(60000L);
        adHelper.tryToShowAd();

        ratingDialog = buildRatingDialog();
        ratingDialog.show();


    }


    /**
     * FragmentPagerAdapter keeps fragments it has created in the FragmentManager and calls getItem
     * only for a page that has no fragment yet.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Must equal the length of Fragment's per-animal arrays; a larger count would make a
            // page index past their end.
            return 12;
        }

        @Override
        public android.support.v4.app.Fragment  getItem(int pos) {
            android.support.v4.app.Fragment fragment = null;
            // Every case does the same thing, passing its own index; a position outside 0..11
            // returns null.
            switch (pos) {

                case 0:
                    fragment = Fragment.newInstance(pos);
                break;
                case 1:
                    fragment = Fragment.newInstance(pos);
                break;
                case 2:
                    fragment = Fragment.newInstance(pos);
                break;
                case 3:
                    fragment = Fragment.newInstance(pos);
                break;
                case 4:
                    fragment = Fragment.newInstance(pos);
                    break;
                case 5:
                    fragment = Fragment.newInstance(pos);
                    break;
                case 6:
                    fragment = Fragment.newInstance(pos);
                    break;
                case 7:
                    fragment = Fragment.newInstance(pos);
                break;
                case 8:
                    fragment = Fragment.newInstance(pos);
                break;
                case 9:
                    fragment = Fragment.newInstance(pos);
                break;
                case 10:
                    fragment = Fragment.newInstance(pos);
                break;
                case 11:
                    fragment = Fragment.newInstance(pos);
                break;

            }
            return fragment;
        }
    }

    Boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onBackPressed() {

        // The first press shows a toast and arms the flag for 1500 ms, and a second press inside
        // that window exits. Presses at 0 and 1000 ms exit; presses at 0 and 2000 ms just show the
        // toast twice.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
        }
        else {
            doubleBackToExitPressedOnce = true;
            Toast.makeText(this, R.string.exit, Toast.LENGTH_SHORT).show();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 1500);

        }
    }

    /**
     * The form listener sends submitted feedback text as the label of a "feedback"/"negative"
     * event.
     */
    MyRatingDialog buildRatingDialog (){
        MyRatingDialog ratingDialog = new MyRatingDialog.Builder(this)
                .threshold(4)
                .session(3)
                .onRatingBarFormSumbit(new MyRatingDialog.Builder.RatingDialogFormListener() {
                    @Override
                    public void onFormSubmitted(String feedback) {
                        // send feedback somewhere
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("feedback")
                                .setAction("negative")
                                .setLabel(feedback)
                                .build());
                    }
                })
                .build();
        return ratingDialog;
    }

    //способ, который гарантированно отработает для всех версий и уникальный для разных версий Android

    @TargetApi(Build.VERSION_CODES.N)

    public Locale getCurrentLocale(){
        // API 24 and later read the first entry of the configuration's locale list, while older
        // versions read the single locale field; @TargetApi silences lint for the newer call.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? getResources().getConfiguration().getLocales().get(0) : getResources().getConfiguration().locale;
    }



    @Override
    public void onClick(View v) {

        // Only the language button uses this listener, so the menu is anchored to lang_btn. A new
        // popup is built on each click.
        DroppyMenuPopup dropMenu = new DroppyMenuPopup.Builder(this, lang_btn)
                .fromMenu(R.menu.droppy)
                .triggerOnAnchorClick(false)
                .setOnClick(new DroppyClickCallbackInterface() {
                    @Override
                    public void call(View v, int id) {
                        // Each of the four items plays a click, switches language and sets its
                        // flag on this instance; the recreated activity picks its flag again in
                        // onCreate. Any other id is only logged.
                        if(id == R.id.en){
                            playSound();
                            changeLanguage("en");
                            lang_btn.setImageResource(R.drawable.us);
                        }
                        else if(id == R.id.de) {
                            playSound();
                            changeLanguage("de");
                            lang_btn.setImageResource(R.drawable.de);
                        }
                        else if(id == R.id.pt) {
                            playSound();
                            changeLanguage("pt");
                            lang_btn.setImageResource(R.drawable.br);
                        }
                        else if(id == R.id.ru) {
                            playSound();
                            changeLanguage("ru");
                            lang_btn.setImageResource(R.drawable.ru);
                        }

                        Log.i(TAG, String.valueOf(id));
                    }
                })
                .setOnDismissCallback(new DroppyMenuPopup.OnDismissCallback() {
                    @Override
                    public void call() {
                    }
                })
                .setPopupAnimation(new DroppyFadeInAnimation())
                .setXOffset(5)
                .setYOffset(5)
                .build();
        dropMenu.show();
        // The click sound plays when the menu opens, separate from the one played on choosing an
        // item.
        playSound();
    }

    public void changeLanguage(String lang)
    {
        // Sets both the default Locale and the resources' configuration, so string lookups after
        // recreate use the chosen language.
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        Resources resources = getResources();
        resources.updateConfiguration(config, resources.getDisplayMetrics());

        SharedPreferences sharedpreferences = getSharedPreferences("lang_change", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putBoolean("LANG_JUST_CHANGED", true);
        // commit writes synchronously, so the flag is stored before recreate.
        editor.commit();
        // Tears down and rebuilds the activity, running onCreate again with the updated resources.
        recreate();
    }

    private void playSound() {
        try {
            // Same self-releasing MediaPlayer pattern as Fragment.playSound, always with the click
            // sound.
            MediaPlayer mp =  MediaPlayer.create(ctx, R.raw.click);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    Log.i(TAG, "mp released");
                    mp.release();
                }
            });
            mp.start();
        }catch (Exception e) {e.printStackTrace();}
    }

    private void playButtonAnimation(View target) {


        // Loads a fresh button_set each time and replaces animatorSet with it.
        animatorSet =  (AnimatorSet) AnimatorInflater.loadAnimator(ctx, R.animator.button_set);

        animatorSet.setTarget(target);
        animatorSet.start();

    }


}
