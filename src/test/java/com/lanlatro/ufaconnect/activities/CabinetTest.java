package com.lanlatro.ufaconnect.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.ChatConnection;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.stub.ApiServer;
import com.lanlatro.ufaconnect.utils.ZipHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** A cabinet channel's folders, stored as the FOLDER_SYNC message stores them, one level at a time. */
@RunWith(RobolectricTestRunner.class)
public class CabinetTest {

    @Test
    public void theCabinetShowsItsTopFoldersAndOpeningOneShowsItsChildren() {
        Application app = RuntimeEnvironment.getApplication();
        MessageSender db = new MessageSender(app);
        Bundle channel = new Bundle();
        channel.putLong("serverChannelID", 501);
        channel.putString("channelName", "Library");
        channel.putInt("ChannelType", 6);
        long local = db.insertChannel(channel, true);
        db.saveFolder(10, 0, 0, 501, "Minutes", "2024-01-01 10:00:00", 1, "", 1);
        db.saveFolder(11, 0, 0, 501, "Budgets", "2024-01-02 10:00:00", 0, "", 1);
        db.saveFolder(20, 10, 0, 501, "2023", "2024-01-03 10:00:00", 0, "", 1);
        db.saveFolder(30, 0, 0, 777, "Another channel's", "2024-01-04 10:00:00", 0, "", 1);

        Intent open = new Intent(app, CabinetListActivity.class).putExtra("title", "Library").putExtra("channelid", local);
        CabinetListActivity screen = Robolectric.buildActivity(CabinetListActivity.class, open).setup().get();
        ListView list = screen.findViewById(R.id.cab_list);
        assertEquals("[Minutes, Budgets]", rows(list).toString());

        shadowOf(list).performItemClick(0);
        assertEquals("[2023]", rows(list).toString());
        assertEquals("Minutes", ((TextView) screen.findViewById(R.id.a_h_toolbar_title)).getText().toString());

        screen.onBackPressed();
        assertEquals("[Minutes, Budgets]", rows(list).toString());
    }

    /** The bulk sync: a zip of FOLDER_SYNC messages from the server's media address, stored as the live messages are. */
    @Test
    public void aCabinetZipFromTheServerStoresItsFoldersWithTheirDefaultState() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
            zip.putNextEntry(new ZipEntry("501/folders.txt"));
            zip.write(("<lkkast><msgtype>FOLDER_SYNC</msgtype><channelid>501</channelid><folderid>10</folderid><parentid>0</parentid>"
                    + "<foldername>Minutes</foldername><updatedon>2024-01-01 10:00:00</updatedon><haschild>0</haschild>"
                    + "<iconurl></iconurl><defaultstate>1</defaultstate></lkkast>\n").getBytes(StandardCharsets.UTF_8));
        }
        ApiServer api = new ApiServer(5222);
        api.start(0);
        try {
            new ZipHandler(app, 501, 7, api.publishMedia("ch501.zip", "application/zip", zipped.toByteArray()));
            MessageSender db = new MessageSender(app);
            for (int i = 0; i < 200 && db.getItems(0L, 0L, 0).getCount() == 0; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            }
            Cursor folder = db.getItems(0L, 0L, 0);
            assertTrue(folder.moveToFirst());
            assertEquals("Minutes", folder.getString(folder.getColumnIndexOrThrow("ItemName")));
            assertEquals(1, folder.getInt(folder.getColumnIndexOrThrow("defaultState")));
            folder.close();
        } finally {
            api.stop();
            ChatConnection.instance = null; // made by the import's parser; the next test starts without it
        }
    }

    /** The view button names the cabinet view the same way on opening as after the Home button. */
    @Test
    public void theViewButtonShowsTheCabinetViewLabelOnOpening() {
        Application app = RuntimeEnvironment.getApplication();
        CabinetListActivity screen = Robolectric.buildActivity(CabinetListActivity.class,
                new Intent(app, CabinetListActivity.class).putExtra("title", "Library")).setup().get();
        TextView button = screen.findViewById(R.id.item_view);
        String onOpening = button.getText().toString();
        screen.findViewById(R.id.cab_home).performClick();
        assertEquals(button.getText().toString(), onOpening);
    }

    static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.cabNameTxt)).getText().toString());
        }
        return names;
    }
}
