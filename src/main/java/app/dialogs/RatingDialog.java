/*
 * Builds a rating dialog that either shows a stored rating read-only or asks the user for a
 * whole-star rating. show() builds the dialog in one of those two modes and replaces the positive
 * button's handling after showing it. Cancel and Submit then pass their outcome to the caller
 * through notifyResult().
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

public class RatingDialog {
    public interface RatingCallback {
        void onResult(boolean ok, String value);
    }
    Activity activity;
    RatingCallback callback;
    AlertDialog dialog;
    TextView label;
    boolean readOnly;
    RatingBar ratingBar;
    DialogInterface.OnClickListener negativeListener = new RatingCancelListener(this);
    int mode, participants;
    String ratingValue;

    public RatingDialog(Activity activity, boolean readOnly, int mode, String ratingValue, int participants, RatingCallback callback) {
        this.activity = activity;
        this.readOnly = readOnly;
        this.callback = callback;
        this.mode = mode;
        this.ratingValue = ratingValue;
        this.participants = participants;
    }
    /**
     * ratingValue must parse as a float; the bar is made indicator-only so the user cannot change
     * it.
     */
    private void applyReadOnlyRating() {
        ratingBar.setRating(Float.parseFloat(ratingValue));
        ratingBar.setIsIndicator(true);
    }
    /**
     * A rating of 0 means no star was chosen; a toast asks for one and submission is refused.
     */
    final boolean hasRating() {
        if(ratingBar.getRating() == 0) {
            AppContext.instance.coreManager.showToast("Select Rating", Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }
    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
        View view = LayoutInflater.from(activity).inflate(R.layout.rating_layout, null);
        label = (TextView) view.findViewById(R.id.tv_rating_label);
        ratingBar = (RatingBar) view.findViewById(R.id.rb_rating);
        builder.setView(view);


        // Read-only mode builds a custom title instead of the cancel button.
        if(readOnly) {

            String modeText = "My Rating";
            String users = "";
            // Mode 1 shows an average with a participant count on a second line.
            if(mode == 1)
            {
                modeText = "Average Rating ";
                users = "\n(" + participants + " users participated)";
            }
            modeText = modeText + " " + users;

            SpannableString newlabel = new SpannableString(modeText.trim());
            // The bold span covers the heading without the trailing space or the count line. "My
            // Rating " gives 10 - 0 - 1 = 9 bold characters, and "Average Rating  " plus the count
            // line gives 16 - 1 = 15.
            newlabel.setSpan(new StyleSpan(Typeface.BOLD), 0, modeText.length() - users.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            TextView titleView = new TextView(activity);
            titleView.setText(newlabel);
            titleView.setPadding(50, 30, 0, 5);
            titleView.setTextSize(18);
            titleView.setTextColor(Color.BLACK);

            builder.setCustomTitle(titleView);
            builder.setPositiveButton("OK", null);
            applyReadOnlyRating();
        }
        else {
            // Step size 1 keeps submitted ratings to whole stars.
            ratingBar.setStepSize(1);
            builder.setTitle("Provide Your Rating");
            builder.setNegativeButton("Cancel", negativeListener);
            builder.setPositiveButton("Submit", null);
        }
        // Not cancellable, so only the buttons can close it.
        builder.setCancelable(false);
        dialog = builder.create();
        dialog.show();
        // Set after show() because the button exists only then; the dialog then stays open until
        // the listener dismisses it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new RatingSubmitListener(this));
    }
    final void notifyResult(boolean ok, String value) {
        if(callback != null)
            callback.onResult(ok, value);
    }
}
