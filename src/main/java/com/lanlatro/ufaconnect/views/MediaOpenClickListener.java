/*
 * Opens a chat media item in a screen chosen by its mediaType. Type 1 goes to
 * ChatMediaPlayerActivity with the thread, item, channel and kast ids. Type 5 opens a map query
 * for the item's coordinates in whatever app handles the view intent. Any other type opens
 * VideoFullWindowActivity with the file path under the app's files directory.
 */
package com.lanlatro.ufaconnect.views;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import app.feed.ChatMessage;

import com.lanlatro.ufaconnect.activities.ChatMediaPlayerActivity;
import com.lanlatro.ufaconnect.activities.VideoFullWindowActivity;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

class MediaOpenClickListener implements View.OnClickListener {
    final MediaItemView owner;
    final ChatMessage item;

    MediaOpenClickListener(MediaItemView owner, ChatMessage item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        if (item.mediaType == 1) {
            Intent in = new Intent(owner.context, ChatMediaPlayerActivity.class);
            in.putExtra("threadid", item.chatId);
            in.putExtra("id", item.id);
            in.putExtra("channelid", owner.channelId);
            in.putExtra("kastid", owner.kastId);
            owner.context.startActivity(in);
        }
        else {
            if (item.mediaType == 5) {
                String latStr = item.latitude;
                String longStr = item.longitude;
                // The coordinates are stored as strings and parsed here; only the case where both
                // are null is turned away.
                if (latStr == null && longStr == null)
                    return;
                Double latitude = Double.parseDouble(latStr);
                Double longitude = Double.parseDouble(longStr);
                // The lookup may use the network, so it runs off the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String address = "";
                        Geocoder geocoder;
                        List<Address> addresses;
                        // The geocoder uses the device's default locale, so the address line comes
                        // back in that locale's language.
                        geocoder = new Geocoder(owner.context, Locale.getDefault());
                        try {
                            // On failure the address label stays empty.
                            addresses = geocoder.getFromLocation(latitude, longitude, 1);
                            // Only the first address line of the single best match is used as the
                            // label.
                            if (addresses != null && addresses.size() > 0)
                                address = addresses.get(0).getAddressLine(0);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // The label follows the coordinates in parentheses; for example, latitude
                        // 12.5 and longitude 77.25 with no address found end in "loc:12.5,77.25
                        // ()".
                        String uri = "http://maps.google.com/maps?q=loc:" + latitude + "," + longitude + " (" + address + ")";
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                        owner.context.startActivity(intent);
                    }
                }).start();
            }
            else {
                Bundle bun = new Bundle();
                bun.putInt("isotherapp", 1);
                // For example, chat 7 and file "a.mp4" give the files directory plus
                // "/LK/Chat/7/a.mp4"; the activity receives it, with isotherapp set to 1, inside a
                // bundle stored under "intentparam".
                bun.putString("filepathname", owner.context.getFilesDir() + "/LK/Chat/" + item.chatId + "/" + item.fileName);
                Intent videoplayer = new Intent(owner.context, VideoFullWindowActivity.class);
                videoplayer.putExtra("intentparam", bun);
                owner.context.startActivity(videoplayer);
            }
        }
    }
}
