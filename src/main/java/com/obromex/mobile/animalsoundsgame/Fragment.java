/*
 * Runs one page of a twelve-animal sound game, picked by the index in the fragment's arguments.
 * That index selects the page's layout, views and sounds from parallel arrays. Touches on a square
 * frame go through a GestureDetector to MySwipeListener, which plays the animal sound, runs a head
 * animation and logs an analytics event. A tap on the name button plays that button's sound and
 * bounces the button. onCreateView must run before onActivityCreated, which reads pos, rootView
 * and ctx. After each handled gesture or press, the listener is removed and re-attached after a
 * short delay.
 */
package com.obromex.mobile.animalsoundsgame;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class Fragment extends android.support.v4.app.Fragment implements View.OnClickListener {

    private static final String TAG = "MyActivity";

    /**
     * Each page fills and reads slot 0 only, holding the views found for pos.
     */
    ImageView[] headViews = new ImageView[3];
    Button[] buttons = new Button[3];

    FrameLayout[] frameLayouts = new FrameLayout[3];



    /**
     * Index 0..11 into every per-animal array below, read from the "pos" argument; if the argument
     * is missing, getInt returns -1 and the layout lookup in onCreateView throws.
     */
    Integer pos;

    View rootView;

    /**
     * Screen width in pixels, used as both width and height of the frame.
     */
    Integer pWidth;

    Context ctx;

    /**
     * Built in onActivityCreated and fed every touch event the frame's touch listener receives.
     */
    GestureDetector gdt;

    /**
     * Replaced on each animation, so only the most recently started set is referenced.
     */
    AnimatorSet animatorSet;
    Integer animRandomNumber;

    Tracker mTracker;

    /**
     * This array and the four after it are parallel: index i means the same animal in each, and
     * all have 12 entries to match MyPagerAdapter.getCount. Adding an animal means extending every
     * array at the same index.
     */
    Integer[] animalSoundIds = {
            R.raw.cat,
            R.raw.dog,
            R.raw.horse,
            R.raw.cow,
            R.raw.sheep,
            R.raw.goat,
            R.raw.fox,
            R.raw.bear,
            R.raw.wolf,
            R.raw.tiger,
            R.raw.lion,
            R.raw.black_panther
    };

    Integer[] buttonSoundIds = {
            R.raw.cat_n,
            R.raw.dog_n,
            R.raw.horse_n,
            R.raw.cow_n,
            R.raw.sheep_n,
            R.raw.goat_n,
            R.raw.fox_n,
            R.raw.bear_n,
            R.raw.wolf_n,
            R.raw.tiger_n,
            R.raw.lion_n,
            R.raw.black_panther_n
    };

    Integer[] buttonIds = {
      R.id.cat_button,
      R.id.dog_button,
      R.id.horse_button,
      R.id.cow_button,
      R.id.sheep_button,
      R.id.goat_button,
      R.id.fox_button,
      R.id.bear_button,
      R.id.wolf_button,
      R.id.tiger_button,
      R.id.lion_button,
      R.id.black_panther_button
    };

    Integer[] frameIds = {
            R.id.cat_frame,
            R.id.dog_frame,
            R.id.horse_frame,
            R.id.cow_frame,
            R.id.sheep_frame,
            R.id.goat_frame,
            R.id.fox_frame,
            R.id.bear_frame,
            R.id.wolf_frame,
            R.id.tiger_frame,
            R.id.lion_frame,
            R.id.black_panther_frame
    };

    Integer[] headViewIds = {
            R.id.cat_head,
            R.id.dog_head,
            R.id.horse_head,
            R.id.cow_head,
            R.id.sheep_head,
            R.id.goat_head,
            R.id.fox_head,
            R.id.bear_head,
            R.id.wolf_head,
            R.id.tiger_head,
            R.id.lion_head,
            R.id.black_panther_head
    };

    Integer[] layoutResIds = {
            R.layout.fragment1,
            R.layout.fragment2,
            R.layout.fragment3,
            R.layout.fragment4,
            R.layout.fragment5,
            R.layout.fragment6,
            R.layout.fragment7,
            R.layout.fragment8,
            R.layout.fragment9,
            R.layout.fragment10,
            R.layout.fragment11,
            R.layout.fragment12
    };

    Integer[] animatorResIds = {
            R.animator.chin_up_left_set,
            R.animator.chin_up_right_set,
            R.animator.nod_left_set,
            R.animator.nod_right_set,
            R.animator.nope_set
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reads pos written by newInstance, then inflates that animal's layout with attachToRoot
        // false, because the fragment manager attaches the returned view itself.
        Bundle b = getArguments();
        pos = b.getInt("pos", -1);
        rootView = inflater.inflate(layoutResIds[pos], container, false);
        // The application context is kept for playSound and for loading animators.
        ctx = getActivity().getApplicationContext();


        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        DisplayMetrics displayMetrics = ctx.getResources().getDisplayMetrics();
        pWidth = displayMetrics.widthPixels;

        // Views are looked up from rootView with the ids at pos, so each page binds only its own
        // animal's button, head and frame.
        buttons[0] = rootView.findViewById(buttonIds[pos]);
        buttons[0].setOnClickListener(this);

        headViews[0] = rootView.findViewById(headViewIds[pos]);

        frameLayouts[0] = rootView.findViewById(frameIds[pos]);
        gdt = new GestureDetector(new MySwipeListener());
        frameLayouts[0].setOnClickListener(null);
        // Returning true consumes every event, including ACTION_DOWN, which GestureDetector needs
        // in order to recognise the later tap or fling.
        frameLayouts[0].setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                gdt.onTouchEvent(event);
                return true;
            }
        });
        // Width and height both set to pWidth make the frame a square as wide as the screen, e.g.
        // 1080 x 1080 px on a 1080 px wide display.
        frameLayouts[0].getLayoutParams().width = pWidth;
        frameLayouts[0].getLayoutParams().height = pWidth;

        // Logs a third of the width, e.g. 360 for 1080.
        Log.i(TAG, Integer.toString(pWidth/3));


        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: the frame id plays the animal sound with the nope head animation,
        // and the button id plays the button sound, bounces the button and logs an event.
        int id = v.getId();

        if (id == frameIds[pos]){
            playSound(animalSoundIds[pos]);

                playAnimation(headViews[0], R.animator.nope_set);


        } else if (id == buttonIds[pos]){

            playSound(buttonSoundIds[pos]);
            playButtonAnimation(v);

            // Build and send an Event.
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Button")
                    .setAction("Human Voice")
                    .setLabel(getResources().getResourceName(id))
                    .build());

            // Removing the listener makes taps ignored for 700 ms; Fragment.this is needed because
            // a bare this inside the Runnable refers to the Runnable.
            buttons[0].setOnClickListener(null);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable(){
                                    @Override
                                    public void run() {
                                        buttons[0].setOnClickListener(Fragment.this);
                                    }
                                }
                    , 700);

        }
    }

    /**
     * Stores pos in the arguments bundle, which the system keeps when it recreates the fragment,
     * so onCreateView can always read it.
     */
    public static Fragment newInstance(int pos) {
        Fragment myFragment = new Fragment();

        Bundle b = new Bundle();
        b.putInt("pos", pos);
        myFragment.setArguments(b);
        return myFragment;
    }

    private void playSound(Integer soundResId) {
        try {
            // A new MediaPlayer per call lets sounds overlap, and each player releases itself when
            // done. If create returns null, the next line throws, the catch prints it and no sound
            // plays.
            MediaPlayer mp =  MediaPlayer.create(ctx, soundResId);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    Log.i(TAG, "mp released");
                    mp.release();
                }
            });
            mp.start();
        }catch (Exception e) {e.printStackTrace();}
    }

    private void playAnimation(View target, Integer animatorResId) {


        // getUniqueRandomNumbers(1, 5) yields one value in 0..4, stored in animRandomNumber; the
        // animator loaded is the one passed in.
        animRandomNumber = UniqueRandomNumbers.getUniqueRandomNumbers(1, 5).get(0);
        // Each call inflates a fresh set from XML, and the cast expects the resource's root to be
        // a set. An earlier set still running on the same target is not stopped.
        animatorSet =  (AnimatorSet) AnimatorInflater.loadAnimator(ctx, animatorResId);

        animatorSet.setTarget(target);
        animatorSet.start();

    }

    private void playButtonAnimation(View target) {


        // Same pattern as playAnimation, always with button_set on the pressed view.
        animatorSet =  (AnimatorSet) AnimatorInflater.loadAnimator(ctx, R.animator.button_set);

        animatorSet.setTarget(target);
        animatorSet.start();

    }

    /**
     * Receives gestures from gdt: onSwipe gets a Direction and onSingleTapUp gets a tap.
     */
    class MySwipeListener extends OnSwipeListener {
        @Override
        public boolean onSwipe(Direction direction) {
            // Up maps to chin_up_left, down to nod_right, and both left and right to nope; every
            // branch plays the same animal sound.
            if (direction == Direction.up){
                Log.i(TAG, "up");
                playAnimation(headViews[0], R.animator.chin_up_left_set );
                playSound(animalSoundIds[pos]);
            }
            else if (direction == Direction.down){
                Log.i(TAG, "down");
                playAnimation(headViews[0], R.animator.nod_right_set );
                playSound(animalSoundIds[pos]);
            }

            else if (direction == Direction.left) {
                Log.i(TAG, "left");
                playAnimation(headViews[0], R.animator.nope_set );
                playSound(animalSoundIds[pos]);
            }

            else if (direction == Direction.right) {
                Log.i(TAG, "right");
                playAnimation(headViews[0], R.animator.nope_set );
                playSound(animalSoundIds[pos]);
            }
            // Build and send an Event.
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Animal")
                    .setAction("Swipe")
                    .setLabel(getResources().getResourceName(headViewIds[pos]))
                    .build());


            // Touches are dropped for 500 ms, then a new but identical listener forwarding to the
            // same gdt is attached.
            frameLayouts[0].setOnTouchListener(null);

            Handler handler = new Handler();
            handler.postDelayed(new Runnable(){
                                    @Override
                                    public void run() {
                                        frameLayouts[0].setOnTouchListener(new View.OnTouchListener() {
                                            public boolean onTouch(View v, MotionEvent event) {
                                                gdt.onTouchEvent(event);
                                                return true;
                                            }
                                        });
                                    }
                                }
                    , 500);


            // Returning true marks the swipe as handled.
            return true;
        }


        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Log.i(TAG, "SINGLE TAP");
            // A tap uses chin_up_right and the same animal sound, with the same 500 ms lockout as
            // a swipe.
            playAnimation(headViews[0], R.animator.chin_up_right_set );
            playSound(animalSoundIds[pos]);

            frameLayouts[0].setOnTouchListener(null);
            // ignore touches for a short while, then re-attach the listener
            Handler handler = new Handler();
            handler.postDelayed(new Runnable(){
                                    @Override
                                    public void run() {
                                        frameLayouts[0].setOnTouchListener(new View.OnTouchListener() {
                                            public boolean onTouch(View v, MotionEvent event) {
                                                gdt.onTouchEvent(event);
                                                return true;
                                            }
                                        });
                                    }
                                }
                    , 500);

            // Build and send an Event.
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Animal")
                    .setAction("SingleTap")
                    .setLabel(getResources().getResourceName(headViewIds[pos]))
                    .build());
            return true;
        }

    }






}
