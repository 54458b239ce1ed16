package com.lanlatro.ufaconnect.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import app.feed.ChatMessage;

import com.lanlatro.ufaconnect.FreshStart;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.FullScreenImageAMainActivity;
import com.lanlatro.ufaconnect.activities.GalleryActivity;
import com.lanlatro.ufaconnect.activities.ReaderViewActivity;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.stub.ApiServer;
import com.lanlatro.ufaconnect.views.ThumbMediaPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** A chat attachment fetched from the API stand-in's media address through the app's download queue. */
@RunWith(FreshStart.class)
public class MediaTest {
    private ApiServer api;

    @Before
    public void startServer() throws Exception {
        api = new ApiServer(5222);
        api.start(0);
    }

    @After
    public void stopServer() {
        api.stop();
    }

    @Test
    public void aChatPdfIsDownloadedIntoTheThreadsFolderAndRecordedOnTheMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        byte[] pdf = "%PDF-1.4 minutes of the meeting".getBytes(StandardCharsets.US_ASCII);
        String url = api.publishMedia("minutes.pdf", "application/pdf", pdf);
        MessageSender db = new MessageSender(app);
        long thread = db.insertChatThread(0, 0, "ABCdevice-b", 5);
        long id = db.insertChatMessage(thread, "", 4, 1, 0, "m1", 0, url, "", "", "", "", 0, "", "");
        ChatMessage message = message(id, thread, url);

        new MediaHelper(app).startPdfTask(true, null, message);
        runUntil(() -> message.downloadStatus == 2);

        assertEquals(2, message.downloadStatus);
        assertArrayEquals(pdf, Files.readAllBytes(new File(app.getFilesDir(), "LK/Chat/" + thread + "/" + id + ".pdf").toPath()));
        Cursor row = db.getMessageCursor(id);
        assertEquals(id + ".pdf", row.getString(row.getColumnIndexOrThrow("MediaPath")));
        row.close();
    }

    /**
     * The gallery of a chat thread, opened as the chat screen opens it: its two images show their
     * pictures and open full screen, where Share offers the file and Delete removes it; its audio
     * plays.
     */
    @Test
    public void aChatThreadsGalleryShowsAndOpensItsMedia() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MessageSender db = new MessageSender(app);
        long thread = db.insertChatThread(0, 0, "ABCdevice-b", 5);
        File folder = new File(app.getFilesDir(), "LK/Chat/" + thread);
        folder.mkdirs();
        long[] ids = new long[3];
        for (int i = 0; i < 3; i++) {
            String ext = i < 2 ? ".png" : ".wav";
            ids[i] = db.insertChatMessage(thread, "", i < 2 ? 1 : 3, 1, 0, "m" + i, 0, "http://x/" + i + ext, "", "", "", "", 0, "", "");
            db.sendAttachment(ids[i] + ext, ids[i], 2);
            Files.write(new File(folder, ids[i] + ext).toPath(), i < 2 ? png() : new byte[44]);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(folder, ids[2] + ".wav").getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                new Intent(app, GalleryActivity.class).putExtra("Chat_Thread_ID", thread)).setup().get();
        List<ThumbMediaPlayer> images = cells(gallery);
        runUntil(() -> ((ImageView) images.get(1).getChildAt(0)).getDrawable() != null);
        assertEquals(2, images.size());
        for (ThumbMediaPlayer image : images) {
            assertNotNull(((ImageView) image.getChildAt(0)).getDrawable());
        }
        images.get(1).performClick();
        Intent full = shadowOf(app).getNextStartedActivity();
        assertEquals(FullScreenImageAMainActivity.class.getName(), full.getComponent().getClassName());

        ((ViewPager) gallery.findViewById(R.id.viewpager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        ThumbMediaPlayer audio = cells(gallery).get(0);
        audio.performClick();
        assertEquals(View.VISIBLE, audio.getChildAt(6).getVisibility()); // the playback's progress

        FullScreenImageAMainActivity screen = Robolectric.buildActivity(FullScreenImageAMainActivity.class, full).setup().get();
        screen.findViewById(R.id.share).performClick();
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(ids[0] + ".png"));
        screen.findViewById(R.id.delete).performClick();
        assertEquals(1, db.getChatMediaItems(-1, thread, "1").size());
        screen.findViewById(R.id.back).performClick();
        assertTrue(screen.isFinishing());
    }

    /** The reader shows the PDF that its opener names. */
    @Test
    public void theReaderShowsTheGivenPdf() {
        Application app = RuntimeEnvironment.getApplication();
        File pdf = new File(app.getFilesDir(), "LK/Chat/3/9.pdf");
        AppContext.instance.openReader(Robolectric.buildActivity(Activity.class).setup().get(), pdf.getPath());
        ReaderViewActivity reader = Robolectric.buildActivity(ReaderViewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(Uri.fromFile(pdf).toString(), shadowOf((WebView) reader.findViewById(R.id.reader_view)).getLastLoadedUrl());
    }

    /** The cells of the gallery's shown tab. */
    static List<ThumbMediaPlayer> cells(GalleryActivity gallery) {
        shadowOf(Looper.getMainLooper()).idle();
        List<ThumbMediaPlayer> found = new ArrayList<>();
        ViewPager pager = gallery.findViewById(R.id.viewpager);
        Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        RecyclerView list = page.getView().findViewById(R.id.galleryList);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            found.add(list.getChildAt(i).findViewById(R.id.country_photo));
        }
        return found;
    }

    /** A small real PNG. */
    public static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** A received PDF message (content type 4) of a one-to-one thread, as the chat list builds it from its row. */
    static ChatMessage message(long id, long thread, String url) {
        return new ChatMessage(id, thread, 4, "", "", "", "", 0, 0, "B", "", "", "2024-01-01 10:00:00",
                "2024-01-01 10:00:00", "", 0, 0, "m1", 1, 0, 0, 0, 0, 0, 0, 5, 0, url, 0, "ABCdevice-b", 0, "", "", "");
    }

    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
