/*
 * Builds the image editor directly on a picture written to the cache. It then runs the crop
 * library's screen from the intent the editor starts and feeds the result back. Finally it sends
 * the picture and compares the size of the uploaded image with the cropped file. AppOnServers
 * brings up the servers, and the finally block always stops them.
 */
package com.lanlatro.ufaconnect.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.lanlatro.ufaconnect.AppOnServers;
import com.lanlatro.ufaconnect.FreshStart;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.utils.MediaTest;
import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

@RunWith(FreshStart.class)
public class ImageEditorTest {

    /** The image editor of a form: its crop control crops the picture, and Send uploads the cropped one. */
    @Test
    public void theImageEditorCropsAndUploads() throws Exception {
        AppOnServers servers = new AppOnServers();
        try {
            Application app = servers.app;
            // The picture is written into the app's cache directory so that the editor can read it
            // by path.
            File picked = new File(app.getCacheDir(), "picked.png");
            Files.write(picked.toPath(), MediaTest.picture("png"));
            // The extras are the picked file's path, form id 5 and the session's device id; setup
            // takes the activity through its lifecycle to resumed.
            ImageEditorActivity editor = Robolectric.buildActivity(ImageEditorActivity.class, new Intent(app, ImageEditorActivity.class)
                    .putExtra("selectedmedia", picked.getPath()).putExtra("formId", 5L).putExtra("deviceId", servers.session.deviceId)).setup().get();
            editor.findViewById(R.id.ip_imgcroper).performClick();
            // Robolectric records the intent the crop control starts instead of launching it, so
            // the test builds the cropper from that same intent.
            Intent crop = shadowOf(app).getNextStartedActivity();
            CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
            // Done takes effect once the crop frame is up (the library sets it up in the background)
            AppOnServers.runUntil(() -> cropper.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick() && cropper.isFinishing());
            // Hands the cropper's result code and data back to the editor as onActivityResult
            // would, with the original crop intent as the request.
            shadowOf(editor).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
            assertEquals(Crop.getOutput(shadowOf(cropper).getResultIntent()).getPath(), editor.mediaPath); // the cropped copy
            assertTrue(new File(editor.mediaPath).exists());

            editor.findViewById(R.id.image_editor_send).performClick();
            // Send uploads in the background; the editor finishing is the sign that the upload has
            // answered.
            AppOnServers.runUntil(editor::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
            // the server serves the cropped picture (compressed for the upload) at the address it answered
            BufferedImage cropped = ImageIO.read(new File(editor.mediaPath));
            BufferedImage served = ImageIO.read(new URL(shadowOf(editor).getResultIntent().getStringExtra("url")));
            // Sizes are compared as WIDTHxHEIGHT strings so that a failure shows both sides;
            // pixels are not compared because the upload is compressed.
            assertEquals(cropped.getWidth() + "x" + cropped.getHeight(), served.getWidth() + "x" + served.getHeight());
        } finally {
            servers.stop();
        }
    }

}
