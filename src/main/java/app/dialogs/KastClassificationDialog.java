/*
 * Lets the user change the status of one item under one classification and queues the change as an
 * outgoing XML message. The constructor loads the classification's statuses and title from the
 * database once. showStatusDialog shows them as a single-choice list, or an unavailable notice
 * when there are none. ClassificationChoiceListener writes the tapped row into selectedIndex.
 * ClassificationButtonListener reads it back on Update and validates it before calling
 * sendStatusUpdate. selectedIndex is the state shared by these three, with -1 meaning no choice.
 */
package app.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppDatabase;

import app.feed.ClassificationState;

public class KastClassificationDialog {
    Activity activity;
    long classId;
    long kastId;
    ClassificationState[] statuses;
    String title = "";
    /**
     * -1 means no row is chosen, and validateSelection refuses to send while it holds this value.
     */
    int selectedIndex = -1;
    DialogInterface.OnClickListener clickListener = new ClassificationButtonListener(this);

    public KastClassificationDialog(Activity activity, long classId, long kastId) {
        this.activity = activity;
        this.classId = classId;
        this.kastId = kastId;
        AppDatabase db = new MessageSender(activity);
        // May come back null or empty. showStatusDialog treats both cases alike and shows the
        // unavailable notice.
        this.statuses = db.getClassificationStates(classId);
        this.title = db.getClassificationText(classId);
    }

    /**
     * Builds the message body by plain concatenation, so ids appear as decimal text. For example,
     * kastId 7, classId 3 and statusId 12 give
     * ...<kastid>7</kastid><clsid>3</clsid><stateid>12</stateid></lkkast>.
     */
    String buildStatusXml(long statusId) {
        StringBuilder xml = new StringBuilder();
        xml.append("<lkkast>");
        xml.append("<mtype>").append("36").append("</mtype>");
        xml.append("<deviceid>").append(AppContext.instance.coreManager.deviceId).append("</deviceid>");
        xml.append("<kastid>").append(this.kastId).append("</kastid>");
        xml.append("<clsid>").append(this.classId).append("</clsid>");
        xml.append("<stateid>").append(statusId).append("</stateid>");
        xml.append("</lkkast>");
        return xml.toString();
    }

    void sendStatusUpdate(long statusId) {
        // The tag includes kastId, so updates for different items get distinct tags. For example,
        // kastId 7 gives ClassificationStatusUpdate7.
        String tag = "ClassificationStatusUpdate" + this.kastId;
        AppContext.instance.coreManager.queueOutgoingMessage(buildStatusXml(statusId), 36, tag, true, "");
        AppContext.instance.coreManager.showToast(this.activity.getString(R.string.kast_status_update_requested), Toast.LENGTH_SHORT);
    }

    public void showStatusDialog(long statusId) {
        if (this.statuses != null && this.statuses.length != 0) {
            String[] options = new String[this.statuses.length];
            // Reset before the scan, so a statusId that matches no row leaves nothing preselected.
            // If ids repeat, the last matching row wins.
            this.selectedIndex = -1;
            for (int i = 0; i < this.statuses.length; ++i) {
                if (this.statuses[i].id == statusId) {
                    this.selectedIndex = i;
                }
                options[i] = this.statuses[i].label;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity, R.style.AlertDialogLight);
            builder.setTitle(this.title);
            // Preselects the current status row, or none when selectedIndex is -1. Taps then
            // update selectedIndex through ClassificationChoiceListener.
            builder.setSingleChoiceItems(options, this.selectedIndex, new ClassificationChoiceListener(this));
            builder.setPositiveButton(this.activity.getString(R.string.update), this.clickListener);
            builder.setNegativeButton(this.activity.getString(R.string.close), this.clickListener);
            // Not cancelable, so back and outside taps do not close it. Only the Update and Close
            // buttons do.
            builder.setCancelable(false);
            builder.create().show();
        } else {
            this.showUnavailableDialog();
        }
    }

    void showUnavailableDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity, R.style.MyAlertDialogStyle);
        builder.setTitle(R.string.unavailable);
        builder.setMessage(R.string.classification_not_found_error);
        builder.setNegativeButton(R.string.close, null);
        builder.create().show();
    }

    /**
     * Returns whether a row is chosen and shows an error toast otherwise. It makes no other check
     * on the selection.
     */
    boolean validateSelection() {
        if (this.selectedIndex != -1) {
            return true;
        } else {
            AppContext.instance.coreManager.showToast(this.activity.getString(R.string.kast_status_update_error), Toast.LENGTH_SHORT);
            return false;
        }
    }
}
