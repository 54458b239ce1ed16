package com.lanlatro.ufaconnect.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import app.feed.ChatMessage;

import com.lanlatro.ufaconnect.FreshStart;
import com.lanlatro.ufaconnect.OtherDevice;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.UserPath;
import com.lanlatro.ufaconnect.activities.ChatMediaPlayerActivity;
import com.lanlatro.ufaconnect.activities.FullScreenImageAMainActivity;
import com.lanlatro.ufaconnect.activities.GalleryActivity;
import com.lanlatro.ufaconnect.activities.KastChatActivity;
import com.lanlatro.ufaconnect.activities.ReaderViewActivity;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * A chat's media, from the launcher: device B sends two pictures, an audio clip, a PDF and a video; each
 * downloads from the API stand-in on a tap of its row (the video after its preview); in the chat reopened
 * the PDF opens on a tap and a picture opens the pager of the pictures; the chat's gallery shows the
 * thumbnail, shares it full screen and plays the audio.
 */
@RunWith(FreshStart.class)
public class MediaTest {
    @Rule
    public final UserPath user = new UserPath();

    @Test
    public void aChatsMediaDownloadOnATapAndTheGalleryShowsSharesAndPlaysThem() throws Exception {
        String a = user.launchToHome();
        OtherDevice b = new OtherDevice(user, "ABCdevice-b");
        byte[] pdf = "%PDF-1.4 minutes of the meeting".getBytes(StandardCharsets.US_ASCII);
        byte[] video = new byte[64]; // no frame to take a thumbnail from
        send(b, a, 0, "Minutes+attached", "");
        send(b, a, 1, "", user.api.publishMedia("b.jpeg", "image/jpeg", picture("jpeg")));
        send(b, a, 1, "", user.api.publishMedia("c.jpeg", "image/jpeg", picture("jpeg")));
        send(b, a, 3, "", user.api.publishMedia("b.wav", "audio/wav", new byte[44]));
        send(b, a, 4, "", user.api.publishMedia("minutes.pdf", "application/pdf", pdf));
        send(b, a, 2, "", user.api.publishMedia("clip.mp4", "video/mp4", video));
        user.waitFor("B's chat on the home list", () -> user.text().contains("Bea"));
        user.tapItem(R.id.fsc_subchnlList, user.position(R.id.fsc_subchnlList, "Bea"));
        ListView list = user.next(KastChatActivity.class).findViewById(R.id.chat_msglist);
        user.waitFor("B's media in the chat", () -> list.getAdapter().getCount() == 6);
        ChatMessage[] media = new ChatMessage[5]; // by content type: 1 picture (the later), 2 video, 3 audio, 4 PDF
        ChatMessage firstPicture = (ChatMessage) list.getAdapter().getItem(1);
        for (int i = 0; i < 6; i++) { // a tap on each media row's download button
            ChatMessage message = (ChatMessage) list.getAdapter().getItem(i);
            media[message.mediaType] = message;
            int button = message.mediaType <= 2 ? R.id.ip_download : message.mediaType == 3 ? R.id.ap_download : R.id.pp_download;
            if (message.mediaType != 0) {
                list.getAdapter().getView(i, null, list).findViewById(button).performClick();
            }
        }
        user.waitFor("the downloads", () -> firstPicture.downloadStatus == 2 && media[1].downloadStatus == 2 && media[3].downloadStatus == 2 && media[4].downloadStatus == 2);
        assertArrayEquals(pdf, Files.readAllBytes(file(media[4]).toPath()));
        user.waitFor("the video after its preview", () -> file(media[2]).length() == video.length);
        b.stop();

        // the chat reopened: the PDF shows as downloaded and opens in the reader on a tap
        user.back();
        user.tapItem(R.id.fsc_subchnlList, user.position(R.id.fsc_subchnlList, "Bea"));
        ListView reopened = user.next(KastChatActivity.class).findViewById(R.id.chat_msglist);
        user.waitFor("the chat's rows", () -> reopened.getAdapter().getCount() == 6);
        View pdfRow = reopened.getAdapter().getView(4, null, reopened);
        assertEquals(View.GONE, pdfRow.findViewById(R.id.pp_download).getVisibility());
        pdfRow.findViewById(R.id.pdf_player).performClick();
        assertEquals(file(media[4]).getPath(), user.next(ReaderViewActivity.class).getIntent().getStringExtra("mediaurl"));
        user.back();
        // a picture opens the pager of the chat's pictures, without the clip or the PDF
        reopened.getAdapter().getView(1, null, reopened).findViewById(R.id.ip_Msgimage).performClick();
        ViewPager pictures = user.next(ChatMediaPlayerActivity.class).findViewById(R.id.vp);
        assertEquals(2, pictures.getAdapter().getCount());
        user.back();

        user.menu(R.id.action_thread_gellary);
        GalleryActivity gallery = user.next(GalleryActivity.class);
        ViewGroup thumb = user.current().findViewById(R.id.country_photo);
        user.waitFor("the thumbnail", () -> ((ImageView) thumb.getChildAt(0)).getDrawable() != null);
        user.tap(R.id.country_photo);
        user.next(FullScreenImageAMainActivity.class);
        user.tap(R.id.share);
        Intent share = shadowOf(user.app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String stream = share.getParcelableExtra(Intent.EXTRA_STREAM).toString(); // either picture may come first
        assertTrue(stream, stream.endsWith("/" + file(media[1]).getName()) || stream.endsWith("/" + file(firstPicture).getName()));
        user.back();

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file(media[3]).getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        user.tap("Audios");
        ViewPager pager = gallery.findViewById(R.id.viewpager);
        ViewGroup clip = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView().findViewById(R.id.country_photo);
        clip.performClick();
        assertEquals(View.VISIBLE, clip.getChildAt(6).getVisibility()); // the playback's progress
    }

    /** The downloaded file of B's message. */
    private static File file(ChatMessage message) {
        return new File(AppContext.instance.getFilesDir(), "LK/Chat/" + message.chatId + "/" + message.fileName);
    }

    /** A one-to-one message of B (content type cmct, its media at url) to device a, as the app sends one. */
    private static void send(OtherDevice b, String a, int type, String text, String url) throws Exception {
        Thread.sleep(2); // uids, as the app makes them, hold their ms time
        String uid = System.currentTimeMillis() + "_" + b.device;
        String media = url.isEmpty() ? "" : "<cmurl>" + url + "</cmurl><cms>44</cms>";
        b.send("<lkkast><mtype>26</mtype><deviceid>" + b.device + "</deviceid><kastid>0</kastid><channelid>0</channelid><ctid>" + a
                + "</ctid><ct>5</ct><cmct>" + type + "</cmct><cmc>" + text + "</cmc>" + media + "<cmfn>Bea</cmfn><cmfp>+447700900123</cmfp><cmdid>" + b.device
                + "</cmdid><cmtdid>" + a + "</cmtdid><cmdt>" + AppContext.instance.coreManager.getCurrentUtcTime() + "</cmdt><cmuid>" + uid + "</cmuid></lkkast>");
    }

    /** A small real picture in an ImageIO format ("png", "jpeg"). */
    public static byte[] picture(String format) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), format, out);
        return out.toByteArray();
    }
}
