/*
 * Starts a reply to the first selected chat message. It focuses the message box, raises the
 * keyboard, and shows the reply header and cancel button. It then fills the activity's reply state
 * from messages[0]: messageReplyFrom, messageReplyText, messageReplyType and messageReplyId. The
 * preview text and thumbnail depend on mediaType; the labels set in each case show that 0 is text,
 * 1 image, 2 video, 3 audio, 4 PDF and 5 location.
 */
package com.lanlatro.ufaconnect.activities;

import android.graphics.Color;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.joanzapata.iconify.widget.IconTextView;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

import java.io.File;

class KastChatReplyClickListener implements View.OnClickListener {
    final KastChatActivity activity;

    KastChatReplyClickListener(KastChatActivity kastChatActivity) {
        this.activity = kastChatActivity;
    }

    @Override
    public void onClick(View view) {
        // The click does nothing when the array is null. When it is not null, it must hold at
        // least one entry, because messages[0] is read throughout.
        if (this.activity.messages != null) {
            TextView textView = (TextView) this.activity.findViewById(R.id.msgfrm);
            TextView textView2 = (TextView) this.activity.findViewById(R.id.msgtxt);
            TextView textView3 = (IconTextView) this.activity.findViewById(R.id.mediatxt);
            ImageView imageView = (ImageView) this.activity.findViewById(R.id.a_rplymedia);
            TextView textView4 = (IconTextView) this.activity.findViewById(R.id.cancelbtn);
            EditText editText = (EditText) this.activity.findViewById(R.id.chat_msg);
            editText.requestFocus();
            ((InputMethodManager) this.activity.getSystemService("input_method")).showSoftInput(editText, 1);
            textView.setVisibility(View.VISIBLE);
            textView4.setVisibility(View.VISIBLE);
            // Builds a masked sender label: the name, two spaces, then the phone with its first
            // four and last two characters kept and every letter or digit between them replaced by
            // X. For example, +15551234567 gives +155XXXXXX67. The phone needs at least six
            // characters, or substring throws.
            this.activity.messageReplyFrom = this.activity.messages[0].creatorName + "  " + this.activity.messages[0].creatorPhone.substring(0, 4) + this.activity.messages[0].creatorPhone.substring(4, this.activity.messages[0].creatorPhone.length() - 2).replaceAll("[[a-z][0-9]]", "X") + this.activity.messages[0].creatorPhone.substring(this.activity.messages[0].creatorPhone.length() - 2, this.activity.messages[0].creatorPhone.length());
            // Replies to this device's own messages show "You" in one highlight color. Other
            // messages show the masked sender label, with a second color on both the name and the
            // border.
            if (this.activity.messages[0].fromDid.equals(AppContext.instance.coreManager.deviceId)) {
                textView.setTextColor(Color.parseColor("#FFA500"));
                this.activity.findViewById(R.id.rp_border).setBackgroundColor(Color.parseColor("#FFA500"));
                textView.setText("You");
            } else {
                textView.setText(this.activity.messageReplyFrom);
                textView.setTextColor(Color.parseColor("#800080"));
                this.activity.findViewById(R.id.rp_border).setBackgroundColor(Color.parseColor("#800080"));
            }
            textView3.setVisibility(View.VISIBLE);
            // str becomes the image source for Glide: the local file when fileName is set,
            // otherwise the remote mediaUrl.
            String str = "";
            switch (this.activity.messages[0].mediaType) {
                // For a text message there is no thumbnail, and the message text is both the
                // preview and the reply text.
                case 0:
                    imageView.setVisibility(View.GONE);
                    textView3.setText(this.activity.messages[0].text);
                    KastChatActivity kastChatActivity = this.activity;
                    kastChatActivity.messageReplyText = kastChatActivity.messages[0].text;
                    KastChatActivity kastChatActivity2 = this.activity;
                    kastChatActivity2.messageReplyType = kastChatActivity2.messages[0].mediaType;
                    break;
                case 1:
                    imageView.setVisibility(View.VISIBLE);
                    textView3.setText("{fa-camera} Image");
                    // The local copy at filesDir/LK/Chat/<chatId>/<fileName> is used when fileName
                    // is not empty; fileName must not be null here.
                    if (!this.activity.messages[0].fileName.isEmpty()) {
                        str = this.activity.getFilesDir() + "/LK/Chat/" + this.activity.messages[0].chatId + "/" + this.activity.messages[0].fileName;
                    } else {
                        str = this.activity.messages[0].mediaUrl;
                    }
                    KastChatActivity kastChatActivity3 = this.activity;
                    // For media, the reply text is the remote URL, even when the thumbnail comes
                    // from the local file.
                    kastChatActivity3.messageReplyText = kastChatActivity3.messages[0].mediaUrl;
                    KastChatActivity kastChatActivity4 = this.activity;
                    kastChatActivity4.messageReplyType = kastChatActivity4.messages[0].mediaType;
                    Glide.with(this.activity.getApplicationContext()).load(str).into(imageView);
                    break;
                case 2:
                    imageView.setVisibility(View.VISIBLE);
                    textView3.setText("{fa-video-camera} Video");
                    if (!this.activity.messages[0].fileName.isEmpty()) {
                        // A video thumbnail is the preview image pv<id>.jpeg. The upper-case .JPEG
                        // name is used when the lower-case file is missing, without checking that
                        // it exists.
                        str = this.activity.getFilesDir() + "/LK/Chat/" + this.activity.messages[0].chatId + "/pv" + this.activity.messages[0].id + ".jpeg";
                        if (!new File(str).exists()) {
                            str = this.activity.getFilesDir() + "/LK/Chat/" + this.activity.messages[0].chatId + "/pv" + this.activity.messages[0].id + ".JPEG";
                        }
                    } else {
                        str = this.activity.messages[0].mediaUrl;
                    }
                    // For video, the reply text is the media URL with pv appended.
                    this.activity.messageReplyText = this.activity.messages[0].mediaUrl + "pv";
                    KastChatActivity kastChatActivity5 = this.activity;
                    kastChatActivity5.messageReplyType = kastChatActivity5.messages[0].mediaType;
                    Glide.with(this.activity.getApplicationContext()).load(str).into(imageView);
                    break;
                case 3:
                    // Audio carries its media URL as the reply text.
                    this.activity.messageReplyText = this.activity.messages[0].mediaUrl;
                    // The audio and PDF cases show the media-type icon view with a matching glyph
                    // instead of loading a thumbnail.
                    textView3.setText("{fa-headphones} Audio");
                    this.activity.findViewById(R.id.rpl_mediatypeicon).setVisibility(View.VISIBLE);
                    ((IconTextView) this.activity.findViewById(R.id.rpl_mediatypeicon)).setText("{fa-headphones}");
                    KastChatActivity kastChatActivity6 = this.activity;
                    kastChatActivity6.messageReplyType = kastChatActivity6.messages[0].mediaType;
                    break;
                case 4:
                    textView3.setText("{fa-file-pdf-o} Pdf");
                    this.activity.findViewById(R.id.rpl_mediatypeicon).setVisibility(View.VISIBLE);
                    ((IconTextView) this.activity.findViewById(R.id.rpl_mediatypeicon)).setText("{fa-file-pdf-o}");
                    KastChatActivity kastChatActivity7 = this.activity;
                    kastChatActivity7.messageReplyText = kastChatActivity7.messages[0].mediaUrl;
                    KastChatActivity kastChatActivity8 = this.activity;
                    kastChatActivity8.messageReplyType = kastChatActivity8.messages[0].mediaType;
                    break;
                // A location uses the same local-or-remote source rule as an image.
                case 5:
                    imageView.setVisibility(View.VISIBLE);
                    textView3.setText("{fa-map-marker} Location");
                    if (!this.activity.messages[0].fileName.isEmpty()) {
                        str = this.activity.getFilesDir() + "/LK/Chat/" + this.activity.messages[0].chatId + "/" + this.activity.messages[0].fileName;
                    } else {
                        str = this.activity.messages[0].mediaUrl;
                    }
                    KastChatActivity kastChatActivity9 = this.activity;
                    kastChatActivity9.messageReplyText = kastChatActivity9.messages[0].mediaUrl;
                    KastChatActivity kastChatActivity10 = this.activity;
                    kastChatActivity10.messageReplyType = kastChatActivity10.messages[0].mediaType;
                    Glide.with(this.activity.getApplicationContext()).load(str).into(imageView);
                    break;
            }
            // A mediaType outside 0 to 5 leaves the reply text and type as they were, but the
            // reply id is still set.
            this.activity.messageReplyId = this.activity.messages[0].messageUid;
            // Each click attaches a new cancel listener, which replaces the previous one.
            textView4.setOnClickListener(new KastChatCancelReplyClickListener(this));
        }
    }
}
