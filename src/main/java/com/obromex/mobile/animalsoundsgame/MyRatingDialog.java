/*
 * The Builder gathers threshold, session count and feedback listener, and build() hands itself to
 * the private constructor, which opens the "rating_dialog" preferences. show() settles whether
 * this launch prompts; onCreate then binds the rating bar and the submit button to this dialog.
 * onRatingChanged splits on the threshold, and onClick takes the written feedback, so the DONE
 * flag is set on only those two paths.
 */
package com.obromex.mobile.animalsoundsgame;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

/**
 * Asks for a rating on every session-th launch until the user has rated or sent feedback. A
 * rating at or above the threshold opens the app's store page; a lower one asks for feedback.
 */
public class MyRatingDialog extends AppCompatDialog
        implements RatingBar.OnRatingBarChangeListener, View.OnClickListener {

    /**
     * Keys in the "rating_dialog" file, so the count and DONE outlive the dialog, which is built
     * anew on each launch.
     */
    private static final String SESSION_COUNT = "session_count";
    private static final String DONE = "done";

    private final Builder builder;
    private final SharedPreferences prefs;
    private View feedbackForm;
    private EditText feedback;

    private MyRatingDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        prefs = builder.context.getSharedPreferences("rating_dialog", Context.MODE_PRIVATE);
        setTitle(R.string.rating_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The form views exist only after this, so feedbackForm and feedback stay null until the
        // dialog is first shown; both listeners fire only from those views.
        setContentView(R.layout.rating_dialog);
        ((RatingBar) findViewById(R.id.rating_bar)).setOnRatingBarChangeListener(this);
        feedbackForm = findViewById(R.id.feedback_form);
        feedback = findViewById(R.id.feedback);
        findViewById(R.id.submit).setOnClickListener(this);
    }

    /**
     * Counts this launch and shows the dialog when its turn has come. The launch that
     * MainActivity.changeLanguage makes by recreating itself is no new session.
     */
    @Override
    public void show() {
        SharedPreferences langChange = getContext().getSharedPreferences("lang_change", Context.MODE_PRIVATE);
        // This check comes before DONE, so the flag is cleared even after rating is done, and only
        // the one relaunch skips counting.
        if (langChange.getBoolean("LANG_JUST_CHANGED", false)) {
            langChange.edit().putBoolean("LANG_JUST_CHANGED", false).apply();
            return;
        }
        if (prefs.getBoolean(DONE, false)) {
            return;
        }
        // With session 3, counted launches 1 and 2 stay hidden and 3 and 6 show; session must be
        // at least 1, since 0 makes the modulo throw ArithmeticException.
        int sessions = prefs.getInt(SESSION_COUNT, 0) + 1;
        // The count is saved whether or not the dialog shows.
        prefs.edit().putInt(SESSION_COUNT, sessions).apply();
        if (sessions % builder.session == 0) {
            super.show();
        }
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // fromUser is ignored, so setRating from code lands here too; with threshold 4, ratings of
        // 4 and 4.5 open the store and 3.5 opens the form.
        if (rating >= builder.threshold) {
            prefs.edit().putBoolean(DONE, true).apply();
            getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + getContext().getPackageName())));
            dismiss();
        } else {
            // The form stays up, and a later high rating still takes the store path.
            feedbackForm.setVisibility(View.VISIBLE);
        }
    }

    /** The feedback form's submit button. */
    @Override
    public void onClick(View v) {
        // Trimmed, so spaces alone count as empty.
        String text = feedback.getText().toString().trim();
        if (text.isEmpty()) {
            feedback.setError(getContext().getString(R.string.rating_feedback_empty));
            return;
        }
        // DONE is set only after non-empty text, so closing the dialog without submitting keeps
        // the prompt for later sessions.
        prefs.edit().putBoolean(DONE, true).apply();
        if (builder.formListener != null) {
            builder.formListener.onFormSubmitted(text);
        }
        dismiss();
    }

    public static class Builder {

        private final Context context;
        /**
         * Left at 0, any rating counts as high.
         */
        private int threshold;
        /**
         * 1 means every counted launch.
         */
        private int session = 1;
        private RatingDialogFormListener formListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder threshold(int threshold) {
            this.threshold = threshold;
            return this;
        }

        /** Shows the dialog on every session-th launch. */
        public Builder session(int session) {
            this.session = session;
            return this;
        }

        public Builder onRatingBarFormSumbit(RatingDialogFormListener formListener) {
            this.formListener = formListener;
            return this;
        }

        public MyRatingDialog build() {
            return new MyRatingDialog(this);
        }

        public interface RatingDialogFormListener {
            void onFormSubmitted(String feedback);
        }
    }
}
