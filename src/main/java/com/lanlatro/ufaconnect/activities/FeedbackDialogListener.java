/*
 * Button handler for a feedback dialog: it reads the subject and message typed into two text
 * fields, builds an email intent addressed to the configured feedback address, and launches it
 * through a chooser from the setting list's activity.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.lanlatro.ufaconnect.core.basecore.AppSettings;

class FeedbackDialogListener implements DialogInterface.OnClickListener {

    final EditText subjectField;
    final EditText messageField;
    /**
     * One-element holder shared with the creator; each click writes the new intent into slot 0, so
     * the array needs length of at least 1.
     */
    final Intent[] intents;
    final SettingListItemClickListener outer;

    FeedbackDialogListener(SettingListItemClickListener cl, EditText subjectField, EditText messageField, Intent[] intents) {
        this.outer = cl;
        this.subjectField = subjectField;
        this.messageField = messageField;
        this.intents = intents;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Both fields are trimmed, so surrounding whitespace never reaches the email; an empty
        // field gives an empty subject or body.
        String subject = this.subjectField.getText().toString().trim();
        String message = this.messageField.getText().toString().trim();
        intents[0] = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + AppSettings.feedbackEmail));
        intents[0].putExtra(Intent.EXTRA_SUBJECT, subject);
        intents[0].putExtra(Intent.EXTRA_TEXT, message);
        // The chooser lets the user pick among apps that handle the mailto intent instead of using
        // a default one.
        this.outer.activity.startActivity(Intent.createChooser(intents[0], "Send Feedback"));
    }
}
