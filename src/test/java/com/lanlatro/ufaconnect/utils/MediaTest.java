package com.lanlatro.ufaconnect.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Looper;

import app.feed.ChatMessage;

import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.stub.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** A chat attachment fetched from the API stand-in's media address through the app's download queue. */
@RunWith(RobolectricTestRunner.class)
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

    /** A received PDF message (content type 4) of a one-to-one thread, as the chat list builds it from its row. */
    static ChatMessage message(long id, long thread, String url) {
        return new ChatMessage(id, thread, 4, "", "", "", "", 0, 0, "B", "", "", "2024-01-01 10:00:00",
                "2024-01-01 10:00:00", "", 0, 0, "m1", 1, 0, 0, 0, 0, 0, 0, 5, 0, url, 0, "ABCdevice-b", 0, "", "", "");
    }

    static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
