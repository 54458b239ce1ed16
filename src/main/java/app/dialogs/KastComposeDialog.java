/*
 * Lets the user pick a classification and then one of its statuses for an item, and reports the
 * pair to a SelectionCallback. The constructor inflates the layout once. show loads
 * classifications from the database into the first spinner. That spinner's listener refills the
 * status spinner with the picked classification's states on every pick. The Next button runs
 * submitSelection through ConfirmClickListener, and cancelling calls onCancelled. When no
 * classifications exist, show skips the dialog and reports 0 and 0 at once.
 */
package app.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.MessageSender;

import app.feed.ChoiceItem;
import app.feed.ClassificationState;
import app.ui.adapter.ItemSpinnerAdapter;
import app.ui.adapter.OptionSpinnerAdapter;

public class KastComposeDialog {
    Activity activity;
    SelectionCallback callback;
    View contentView;
    long kastId = 0L;

    public KastComposeDialog(Activity activity, long kastId, SelectionCallback callback) {
        this.activity = activity;
        this.kastId = kastId;
        this.callback = callback;
        // The view must exist before show, because loadClassifications, populateStatuses and
        // submitSelection all look up spinners inside contentView.
        this.createView();
    }

    View createView() {
        // Inflated with a null parent, because the AlertDialog attaches it later through setView.
        this.contentView = this.activity.getLayoutInflater()
                .inflate(R.layout.composekastclassificationdialog_layout, null);
        return this.contentView;
    }

    boolean submitSelection() {
        Spinner classificationSpinner = (Spinner) this.contentView.findViewById(R.id.classification_spinner);
        ChoiceItem classification = (ChoiceItem) classificationSpinner.getSelectedItem();
        long choosedClassificationId = classification.id;
        Spinner state_spinner = (Spinner) this.contentView.findViewById(R.id.status_spinner);
        // The position is -1 when the status spinner has no selection, which leaves the status id
        // at 0.
        int choosedpositon = state_spinner.getSelectedItemPosition();
        long choosedstatusid = 0L;
        if (choosedpositon >= 0) {
            // Relies on the status adapter being built from this same classification's states, as
            // populateStatuses does on each pick, so the position indexes the right array.
            ClassificationState status = classification.states[choosedpositon];
            choosedstatusid = status.id;
        }
        this.notifyResult(choosedClassificationId, choosedstatusid);
        // Always true, so ConfirmClickListener always dismisses after notifying.
        return true;
    }

    boolean loadClassifications() {
        MessageSender database = new MessageSender(this.activity);
        ChoiceItem[] classifications = database.getClassifications(this.kastId);
        if (classifications != null && classifications.length != 0) {
            ItemSpinnerAdapter spinnerAdapter = new ItemSpinnerAdapter(this.activity, classifications);
            Spinner classificationSpinner = (Spinner) this.contentView.findViewById(R.id.classification_spinner);
            classificationSpinner.setAdapter(spinnerAdapter);
            ClassificationSpinnerListener listener = new ClassificationSpinnerListener(this);
            classificationSpinner.setOnItemSelectedListener(listener);
            return true;
        } else {
            return false;
        }
    }

    public void show() {
        // With no classifications, the caller still gets onSelected with 0 for both ids instead of
        // a dialog.
        if (!this.loadClassifications()) {
            this.notifyResult(0L, 0L);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity, R.style.MyAlertDialogStyle);
            builder.setTitle(R.string.kast_clasification_titile);
            builder.setView(this.contentView);
            // A null listener here, plus a click listener set on the button itself after show,
            // replaces AlertDialog's automatic dismiss. ConfirmClickListener then decides when the
            // dialog closes.
            builder.setPositiveButton(this.activity.getString(R.string.next_txt), null);
            AlertDialog dlg = builder.create();
            dlg.show();
            // getButton returns the button only after show has created it, so this line must
            // follow dlg.show().
            Button buttonok = dlg.getButton(DialogInterface.BUTTON_POSITIVE);
            ConfirmClickListener onClickListener = new ConfirmClickListener(this, dlg);
            buttonok.setOnClickListener(onClickListener);
            dlg.setOnCancelListener(new DialogCancelListener(this));
        }
    }

    void populateStatuses(ClassificationState[] statuses) {
        Spinner statusSpinner = (Spinner) this.contentView.findViewById(R.id.status_spinner);
        OptionSpinnerAdapter spinnerAdapter = new OptionSpinnerAdapter(this.activity, statuses);
        statusSpinner.setAdapter(spinnerAdapter);
        // Resets to the first status each time the classification changes, so a position from the
        // previous list is not carried over.
        statusSpinner.setSelection(0);
        statusSpinner.setEnabled(true);
    }

    void notifyResult(long classificationId, long statusId) {
        if (this.callback != null) {
            this.callback.onSelected(classificationId, statusId);
        }

    }

    /**
     * onSelected receives 0 for any id that was not chosen, including both ids when nothing was
     * available.
     */
    public interface SelectionCallback {
        void onCancelled();

        void onSelected(long classificationId, long statusId);
    }
}
