/*
 * Each test launches MainActivity through Robolectric, then checks visible views, which sounds
 * MediaPlayer was asked for, hits in Google Analytics' dry-run log, toasts and "InterstitialAd"
 * log lines; the last tests drive OnSwipeListener and UniqueRandomNumbers directly. setUp makes
 * every sound 300 ms long and records each created player, so played() reads the sounds in the
 * order they were made. Timed rules are checked by moving the main looper's clock by set amounts,
 * and the session tests rely on each test starting with empty preferences.
 */
package com.obromex.mobile.animalsoundsgame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.shehabic.droppy.views.DroppyMenuItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Each feature through MainActivity as Android starts it, then the rules that they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AnimalSoundsGameTest {

    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // Hits are only logged under the GAv4 tag, not sent, which is what assertHit reads.
        GoogleAnalytics.getInstance(app).setDryRun(true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // Every player is kept from creation on; played() drains the list.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    private MainActivity launch() {
        // setup() runs the activity through create, start and resume, so anything done on resume
        // has happened.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The sounds played since the last call. */
    private List<Integer> played() {
        List<Integer> ids = new ArrayList<>();
        for (ShadowMediaPlayer player : players) {
            ids.add(player.getSourceResId());
        }
        // Clearing makes each call return only new sounds; tests call it once after launch to drop
        // launch sounds.
        players.clear();
        return ids;
    }

    /** Waits for GA's dry-run log of a hit holding all the given fields. */
    private static void assertHit(String... fields) throws InterruptedException {
        // Hits can be logged after the action returns, so this polls up to 100 times, 50 ms apart,
        // about five seconds.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
                boolean all = item.msg.startsWith("Dry run");
                for (String field : fields) {
                    // The leading space and trailing comma make "ea=Swipe" match " ea=Swipe," and
                    // not "ea=SwipeUp".
                    all &= item.msg.contains(" " + field + ",");
                }
                if (all) {
                    return;
                }
            }
            Thread.sleep(50);
        }
        fail("no hit with " + String.join(" ", fields));
    }

    private static void gesture(View view, float fromX, float fromY, float toX, float toY) {
        // Down, a move at the midpoint and up, 20 ms apart in event time; equal start and end
        // points make a tap.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    private static int flag(Activity activity) {
        // The resource id that the language button's drawable was made from.
        return shadowOf(((android.widget.ImageView) activity.findViewById(R.id.lang_btn)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Depth-first in child order, so the menu test's items.get(1) depends on that order.
     */
    private static void collect(View view, Class<?> type, List<View> found) {
        if (type.isInstance(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    @Test
    public void startShowsFirstAnimalPageAndSendsScreenView() throws Exception {
        MainActivity activity = launch();
        // Twelve pages, and the indicator holds one child for each.
        assertEquals(12, activity.pager.getAdapter().getCount());
        assertEquals(0, activity.pager.getCurrentItem());
        assertEquals("Cat", ((Button) activity.findViewById(R.id.cat_button)).getText().toString());
        assertEquals(12, ((ViewGroup) activity.findViewById(R.id.indicator)).getChildCount());
        assertEquals(R.drawable.us, flag(activity));
        assertHit("cd=Image~First screen", "t=screenview");
    }

    @Test
    public void flagFollowsLocale() {
        // Locale qualifier then flag drawable name; Portuguese is expected to show "br", looked up
        // by name.
        String[][] cases = {{"en-rUS", "us"}, {"de", "de"}, {"pt", "br"}, {"ru", "ru"}};
        for (String[] c : cases) {
            RuntimeEnvironment.setQualifiers(c[0]);
            int expected = app.getResources().getIdentifier(c[1], "drawable", app.getPackageName());
            assertEquals(c[0], expected, flag(launch()));
        }
    }

    @Test
    public void arrowsTurnPagesAndSwipesOnPagerDoNot() throws Exception {
        MainActivity activity = launch();
        played();
        activity.btn_left.performClick();
        // On the first page left stays at 0 yet still plays a click, as the next assertions count.
        assertEquals(0, activity.pager.getCurrentItem());
        activity.btn_right.performClick();
        assertEquals(1, activity.pager.getCurrentItem());
        assertEquals(List.of(R.raw.click, R.raw.click), played());
        assertHit("ec=Button", "ea=Arrow", "el=Right");

        // Paging is expected to be off, so a drag across the pager moves neither the page nor its
        // scroll.
        int scrollX = activity.pager.getScrollX();
        gesture(activity.pager, 300, 100, 10, 100);
        assertEquals(1, activity.pager.getCurrentItem());
        assertEquals(scrollX, activity.pager.getScrollX());
    }

    @Test
    public void nameButtonSaysNameThenRestsFor700ms() throws Exception {
        MainActivity activity = launch();
        Button cat = activity.findViewById(R.id.cat_button);
        played();
        cat.performClick();
        assertEquals(List.of(R.raw.cat_n), played());
        // The label is the button's full resource name.
        assertHit("ec=Button", "ea=Human Voice", "el=" + app.getPackageName() + ":id/cat_button");
        cat.performClick();
        // Within the rest a second click plays nothing; after 700 ms of looper time it plays
        // again.
        assertEquals(List.of(), played());
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        cat.performClick();
        assertEquals(List.of(R.raw.cat_n), played());
    }

    @Test
    public void headAnswersSwipeAndTapThenRestsFor500ms() throws Exception {
        MainActivity activity = launch();
        View frame = activity.findViewById(R.id.cat_frame);
        played();
        // y falls from 250 to 50, an angle of 90, so OnSwipeListener reads it as up.
        gesture(frame, 100, 250, 100, 50);
        assertEquals(List.of(R.raw.cat), played());
        assertHit("ec=Animal", "ea=Swipe", "el=" + app.getPackageName() + ":id/cat_head");
        // A tap inside the 500 ms rest plays nothing.
        gesture(frame, 100, 100, 100, 100);
        assertEquals(List.of(), played());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        gesture(frame, 100, 100, 100, 100);
        assertEquals(List.of(R.raw.cat), played());
        assertHit("ec=Animal", "ea=SingleTap");
    }

    @Test
    public void languageMenuRecreatesActivityInChosenLanguage() {
        MainActivity activity = launch();
        played();
        activity.findViewById(R.id.lang_btn).performClick();
        assertEquals(List.of(R.raw.click), played());
        List<View> items = new ArrayList<>();
        // The popup's items join the decor view tree; item 1 is the one that gives the German
        // texts below.
        collect(activity.getWindow().getDecorView().getRootView(), DroppyMenuItemView.class, items);
        assertEquals(4, items.size());
        items.get(1).performClick();
        // Set before recreating, so the next MyRatingDialog.show skips counting and clears it.
        assertTrue(app.getSharedPreferences("lang_change", 0).getBoolean("LANG_JUST_CHANGED", false));
        ShadowLooper.idleMainLooper();

        // Recreation makes a new instance, found as the one now resumed.
        MainActivity german = (MainActivity) ActivityLifecycleMonitorRegistry.getInstance()
                .getActivitiesInStage(Stage.RESUMED).iterator().next();
        assertNotSame(activity, german);
        assertEquals("Katze", ((Button) german.findViewById(R.id.cat_button)).getText().toString());
        assertEquals(R.drawable.de, flag(german));
        german.onBackPressed();
        assertEquals("Zum Beenden erneut Zurück drücken", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backTwiceWithin1500msExits() {
        MainActivity activity = launch();
        activity.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // After 1500 ms the first press has lapsed, so the next press only shows a second toast; a
        // third press soon after finishes.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        activity.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adsShowAfter35sThenEvery60s() {
        MainActivity activity = launch();
        activity.btn_right.performClick();
        // Each show logs one line under this tag; clicks before 35 s log none.
        assertEquals(0, ShadowLog.getLogsForTag("InterstitialAd").size());
        ShadowLooper.idleMainLooper(35, TimeUnit.SECONDS);
        activity.btn_right.performClick();
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
        // Showing closes the ad at once and restarts the interval, so 59 s later no ad shows and
        // at 60 s the second one does.
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        activity.btn_right.performClick();
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        activity.btn_left.performClick();
        assertEquals(2, ShadowLog.getLogsForTag("InterstitialAd").size());
    }

    @Test
    public void ratingDialogOnThirdSessionTakesFeedback() throws Exception {
        // Counted launches one and two stay hidden.
        assertFalse(launch().ratingDialog.isShowing());
        MainActivity second = launch();
        assertFalse(second.ratingDialog.isShowing());
        // This recreation is skipped by the language flag, which show clears, so the next launch
        // is counted third and shows.
        second.changeLanguage("en");
        ShadowLooper.idleMainLooper();
        assertFalse(app.getSharedPreferences("lang_change", 0).getBoolean("LANG_JUST_CHANGED", true));
        MyRatingDialog dialog = launch().ratingDialog;
        assertTrue(dialog.isShowing());

        ((RatingBar) dialog.findViewById(R.id.rating_bar)).setRating(2);
        // 2 is below the threshold, so the form opens instead of the store.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.feedback_form).getVisibility());
        EditText feedback = dialog.findViewById(R.id.feedback);
        dialog.findViewById(R.id.submit).performClick();
        // Empty text sets an error and leaves the dialog open.
        assertEquals("Please write a few words", feedback.getError().toString());
        assertTrue(dialog.isShowing());
        feedback.setText("too loud");
        dialog.findViewById(R.id.submit).performClick();
        assertFalse(dialog.isShowing());
        // The form listener is expected to send the feedback as an event.
        assertHit("ec=feedback", "ea=negative", "el=too loud");
    }

    @Test
    public void highRatingOpensStorePage() {
        launch();
        launch();
        // The third launch shows the dialog; setRating reaches onRatingChanged because fromUser is
        // ignored.
        MyRatingDialog dialog = launch().ratingDialog;
        ((RatingBar) dialog.findViewById(R.id.rating_bar)).setRating(5);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), intent.getDataString());
        assertFalse(dialog.isShowing());
        // DONE is now set, so a fourth launch neither counts nor shows.
        assertFalse(launch().ratingDialog.isShowing());
    }

    @Test
    public void flingTurnsIntoDirection() {
        final List<OnSwipeListener.Direction> seen = new ArrayList<>();
        OnSwipeListener listener = new OnSwipeListener() {
            @Override
            public boolean onSwipe(Direction direction) {
                seen.add(direction);
                return true;
            }
        };
        // Rows are fromX, fromY, toX, toY: (0,100) to (10,0) is about 84°, up; to (-10,100) about
        // 264°, down; (100,0) to (0,10) about 186°, left; (0,0) to (100,-10) about 6°, right.
        float[][] flings = {{0, 100, 10, 0}, {0, 0, -10, 100}, {100, 0, 0, 10}, {0, 0, 100, -10}};
        for (float[] f : flings) {
            listener.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, f[0], f[1], 0),
                    MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, f[2], f[3], 0), 1000, 1000);
        }
        assertEquals(List.of(OnSwipeListener.Direction.up, OnSwipeListener.Direction.down,
                OnSwipeListener.Direction.left, OnSwipeListener.Direction.right), seen);
        // The base onSwipe returns false, here for a downward fling.
        assertFalse(new OnSwipeListener().onFling(MotionEvent.obtain(0, 0, 0, 0, 0, 0),
                MotionEvent.obtain(0, 20, 1, 0, 100, 0), 0, 1000));
    }

    @Test
    public void uniqueRandomNumbersAreDistinctAndInRange() {
        // Five of five must be exactly 0 to 4, each once.
        List<Integer> numbers = UniqueRandomNumbers.getUniqueRandomNumbers(5, 5);
        assertEquals(new HashSet<>(List.of(0, 1, 2, 3, 4)), new HashSet<>(numbers));
        try {
            // Asking for more than the range holds must throw IndexOutOfBoundsException.
            UniqueRandomNumbers.getUniqueRandomNumbers(6, 5);
            fail("more numbers than available");
        } catch (IndexOutOfBoundsException expected) {
        }
    }
}
