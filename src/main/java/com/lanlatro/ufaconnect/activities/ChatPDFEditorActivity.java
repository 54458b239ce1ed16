/*
 * Previews a PDF the user picked and sends it either as a chat message or as a comment on a kast.
 * onCreate copies the intent extras into fields, wires the cancel and send buttons to listener
 * objects that hold this activity, and shows the preview. sendMedia then takes one of two
 * branches. On the chat branch it makes sure a thread row exists, inserts a message row, copies
 * the file under the app's files directory named by the new message id, rebuilds a ChatMessage
 * from that row for MediaHelper, and finishes with result 5. On the comment branch it uploads the
 * file with a JSON request through ServerRequest.
 */
package com.lanlatro.ufaconnect.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.base.BaseActivity;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;
import com.lanlatro.ufaconnect.utils.MediaHelper;
import com.lanlatro.ufaconnect.views.PdfAttachmentView;
import app.feed.ChatMessage;
import app.kast.core.net.request.ServerRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatPDFEditorActivity extends BaseActivity{

    /**
     * Path of the chosen PDF from the "selectedmedia" extra; the preview, the size check, the copy
     * and the upload all read this same path.
     */
    public String mediaPath;
    public long kastId;
    public String threadId;
    public int threadType;
    /**
     * Local thread row id from the "pthreadid" extra; 0 means no thread yet, in which case
     * sendMedia inserts one and stores the new id here so finishWithResult returns it.
     */
    public long pThreadId;
    public long serverKastId;
    public long serverChannelId;
    public long channelId;
    public Typeface iconTypeface;
    public String oneToOneDestDid;
    /**
     * Set to this in onCreate; copyMediaToChatFolder and sendMedia use it for the files directory
     * and MessageSender, so they depend on onCreate having run.
     */
    public Activity activity;
    /**
     * Row id returned by insertChatMessage; it also becomes the base name of the copied file, e.g.
     * 345 gives "345.pdf".
     */
    public long messageId;
    public String fileExtension;
    public long fileSize;

    /**
     * These defaults are replaced in onCreate by getStringExtra, which yields null when the caller
     * sent no reply extras.
     */
    String messageReplyFrom = "";
    String messageReplyText = "";
    String messageReplyId = "";
    int messageReplyType;

    /**
     * From the "kastcomment" extra; chooses which branch sendMedia takes.
     */
    boolean isKastComment;


    /**
     * Builds <filesDir>/LK, then LK/Chat, then LK/Chat/<pThreadId> one level at a time, because
     * File.mkdir makes only the last level. It then copies mediaPath there under filename, e.g.
     * thread 12 and "345.pdf" give <filesDir>/LK/Chat/12/345.pdf. Returns false if any step
     * throws, true otherwise.
     */
    public boolean copyMediaToChatFolder(String filename, Long pThreadId){

        boolean status = true;
        try {

            File filesDirLK = new File(activity.getFilesDir() + "/LK");
            if(!filesDirLK.exists()){
                filesDirLK.mkdir();
            }

            File filesDirChat = new File(activity.getFilesDir()+"/LK/Chat");

            if(!filesDirChat.exists())
                filesDirChat.mkdir();

            // Uses the pThreadId parameter, which shadows the field of the same name.
            File filesDirChatThread = new File(activity.getFilesDir()+"/LK/Chat/"+pThreadId);

            if(!filesDirChatThread.exists())
                filesDirChatThread.mkdir();

            String targetFileName = activity.getFilesDir()+"/LK/Chat/"+pThreadId+"/"+filename;

            File targetFile = new File(targetFileName);
            //LK/Chat/threadid/pdffname.pdf

            if(targetFile.exists())
                targetFile.delete();

            // The streams are opened only after all three directory levels exist, since
            // FileOutputStream cannot create a missing parent folder.
            FileInputStream inputStream = new FileInputStream(mediaPath);

            FileOutputStream outPut = new FileOutputStream(targetFileName);

            int length;

            //copy the file content in bytes
            byte[] buffer = new byte[1024];
            // read returns -1 at end of file, which ends the loop; each pass writes only the count
            // just read, so a short final chunk is written without stale bytes from the earlier
            // pass.
            while ((length = inputStream.read(buffer)) > 0) {
                outPut.write(buffer, 0, length);
            }

            inputStream.close();

            //write the output file (You have now copied the file)
            outPut.flush();
            outPut.close();


        }
        catch (Exception ex){

            status = false;

        }

        return status;

    }

    /**
     * With refresh it returns result code 5 and the current pThreadId, which may be the thread id
     * just created, so the caller can reload that thread. Without refresh it finishes without
     * calling setResult.
     */
    public void  finishWithResult(boolean refresh){

        if(refresh){

            Intent returnIntent = new Intent();
            returnIntent.putExtra("pthreadid", pThreadId);
            setResult(5, returnIntent);

            finish();

        }
        else {
            finish();
        }

    }

    /**
     * Must run after mediaPath is set. It makes the player container visible, hands it and the
     * path to a PdfAttachmentView marked as available, and labels it with the file's base name.
     */
    public void showPdfPlayer(){

        findViewById(R.id.pdf_player).setVisibility(View.VISIBLE);

        final PdfAttachmentView pdf = new PdfAttachmentView(ChatPDFEditorActivity.this,findViewById(R.id.pdf_player),mediaPath);
        pdf.markAvailable();

        TextView name = (TextView)findViewById(R.id.file_Name);

        name.setText(new File(mediaPath).getName());

    }

    /**
     * The chat branch writes the database and the files directory synchronously, then finishes the
     * activity. The comment branch only starts an upload; the activity stays open and the response
     * is handed to ChatPdfResponseCallback with this activity.
     */
    public void sendMedia(){

        if(!isKastComment){

        findViewById(R.id.bg_progress).setVisibility(View.VISIBLE);

            // Only creates a thread when none was passed in, using the kast, channel, one-to-one
            // target and thread type from the intent.
            if(pThreadId == 0)
                pThreadId = new MessageSender(activity).insertChatThread(kastId, channelId, oneToOneDestDid, threadType);


            // Unique-ish id built as "<current millis>_<userId>", e.g. "<millis>_42".
            String destGuid = System.currentTimeMillis()+"_"+AppContext.instance.coreManager.userId;

            messageId = new MessageSender(activity).insertChatMessage(pThreadId, new File(mediaPath).getName(), 4, 2, 0, destGuid, 0, "", "", messageReplyFrom, messageReplyText, messageReplyId, messageReplyType, "", "");

            File file = new File(mediaPath);
            fileSize =  file.length();
            // Takes the text after the last dot: "report.final.pdf" splits into [report, final,
            // pdf] and gives "pdf". A name with no dot yields the whole name.
            fileExtension = file.getName().split("\\.")[file.getName().split("\\.").length - 1];

            copyMediaToChatFolder(Long.toString(messageId)+"."+fileExtension, pThreadId);

            // Stores the copied file's name, "<messageId>.<ext>", and its byte size on the message
            // row just inserted.
            new MessageSender(activity).updateMediaFile(messageId+"."+fileExtension, fileSize, messageId);

            // The row is read back so the ChatMessage carries every stored column, including ones
            // not passed to insertChatMessage.
            Cursor cursor = new MessageSender(activity).getMessageCursor(messageId);

            ChatMessage ping = new ChatMessage(
                    cursor.getInt(cursor.getColumnIndex("_id")),
                    cursor.getLong(cursor.getColumnIndex("PThreadID")),
                    cursor.getInt(cursor.getColumnIndex("MessageContentType")),
                    cursor.getString(cursor.getColumnIndex("MessageContent")),
                    cursor.getString(cursor.getColumnIndex("MessageReplyFrom")),
                    cursor.getString(cursor.getColumnIndex("MessageReplyText")),
                    cursor.getString(cursor.getColumnIndex("MessageReplyId")),
                    cursor.getInt(cursor.getColumnIndex("MessageTextType")),
                    cursor.getInt(cursor.getColumnIndex("ReplyMediaDownloadStatus")),
                    cursor.getString(cursor.getColumnIndex("MsgFromName")),
                    cursor.getString(cursor.getColumnIndex("MsgFromNo")),
                    cursor.getString(cursor.getColumnIndex("MsgFromPhoto")),
                    cursor.getString(cursor.getColumnIndex("CreatedDate")),
                    cursor.getString(cursor.getColumnIndex("ReceivedDate")),
                    cursor.getString(cursor.getColumnIndex("MediaPath")),
                    cursor.getInt(cursor.getColumnIndex("FromUserType")),
                    cursor.getInt(cursor.getColumnIndex("IsRead")),
                    cursor.getString(cursor.getColumnIndex("MessageUID")),
                    cursor.getInt(cursor.getColumnIndex("MessageDelveryStatus")),
                    cursor.getInt(cursor.getColumnIndex("IsMyMsg")),
                    cursor.getInt(cursor.getColumnIndex("SysMsgType")),

                    cursor.getInt(cursor.getColumnIndex("MediaDLStatus")),
                    cursor.getInt(cursor.getColumnIndex("IsPreviewMedia")),
                    cursor.getInt(cursor.getColumnIndex("MediaSize")),
                    cursor.getInt(cursor.getColumnIndex("MediaStreamingType")),
                    cursor.getInt(cursor.getColumnIndex("ThreadType")),
                    cursor.getInt(cursor.getColumnIndex("MediaUploadStatus")),
                    cursor.getString(cursor.getColumnIndex("MediaURL")),
                    cursor.getLong(cursor.getColumnIndex("MediaDuration")),
                    cursor.getString(cursor.getColumnIndex("MsgFromDID")),
                    cursor.getInt(cursor.getColumnIndex("ChatDeleteType")),
                    cursor.getString(cursor.getColumnIndex("ChatDeleteBy")),
                    cursor.getString(cursor.getColumnIndex("ShareLocationLatitude")),
                    cursor.getString(cursor.getColumnIndex("ShareLocationLongitude")));

            cursor.close();

            MediaHelper mediaHelper = new MediaHelper(activity);
            // Passes the new message to MediaHelper with no attachment view, since this screen has
            // none for the sent row.
            mediaHelper.loadPdfRow(ping, (PdfAttachmentView) null);

            finishWithResult(true);

        }
        else{
            // Builds {"_mob_command": "CommentsInsertKastComments", "MobParam": {...}} with
            // comment type 4, no parent and empty text, and sends it with the PDF file. A
            // JSONException silently skips the upload.
            try {
                File srcFile = new File(mediaPath);
                JSONObject pdfRequest = new JSONObject();

                pdfRequest.put("commenttype", 4);
                pdfRequest.put("kastid", kastId);
                pdfRequest.put("commentedbytype", 1);
                pdfRequest.put("commentedby", AppContext.instance.coreManager.userId);
                pdfRequest.put("parentid", 0);
                pdfRequest.put("commentcontent", "");

                JSONObject request = new JSONObject();
                request.put("_mob_command", "CommentsInsertKastComments");
                request.put("MobParam", pdfRequest);

                ServerRequest uploadServerRequest = new ServerRequest(getApplicationContext(), false, request.toString(), srcFile,
                        new ChatPdfResponseCallback(this));
                uploadServerRequest.execute();
            }
            catch (JSONException e){

            }

        }

    }

    /**
     * Both buttons get view style 3; the click listeners receive this activity so they can call
     * back into it.
     */
    public void setupSendButton(){

        ViewUtils.applyViewStyle(findViewById(R.id.pdf_editor_send), 3);
        findViewById(R.id.pdf_editor_send).setOnClickListener(new ChatPdfSendListener(this));
    }

    public void setupCancelButton(){


        ViewUtils.applyViewStyle(findViewById(R.id.pdf_editor_cancel), 3);

        findViewById(R.id.pdf_editor_cancel).setOnClickListener(new ChatPdfEditClickListener(this));

    }

    /**
     * Returns true only when the file exists and is at most 10 × 1048576 = 10485760 bytes; a
     * 10485761-byte file fails. An oversize file shows toast_maxsize plus " 10Mb". An empty path
     * or a missing file leaves error empty, which shows the generic error_media_sending toast
     * instead.
     */
    public boolean validateMedia(){

        String error = "";

        if (mediaPath.isEmpty()) {
            error = "";
        } else {
            File file = new File(mediaPath);

            if (file.exists()) {
                if (file.length() > (1048576 * 10)) {
                    error = getString(R.string.toast_maxsize) + " 10Mb";
                } else {
                    return true;
                }



            } else {
                error = "";
            }
        }

        if (error.isEmpty()) {
            AppContext.instance.coreManager.showToast(getString(R.string.error_media_sending), Toast.LENGTH_LONG);
        } else {
            AppContext.instance.coreManager.showToast(error, Toast.LENGTH_LONG);
        }


        return false;
    }

    /**
     * Back leaves without a result, so the caller does not refresh.
     */
    @Override
    public void onBackPressed() {
        finishWithResult(false);
    }

    /**
     * Order matters: activity must be set before any helper uses it, and the extras must be read
     * before showPdfPlayer, which needs mediaPath.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_pdfeditor);

        activity = this;

        iconTypeface = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");

        // Set up the action bar.
        final Toolbar toolbar = (Toolbar)findViewById(R.id.a_chat_pdfeditor_toolbar);
        setSupportActionBar(toolbar);

        if(getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(0);
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        TextView titleTextView = (TextView)findViewById(R.id.a_chat_pdfeditor_toolbar_title);
        titleTextView.setText(getString(R.string.title_activity_pdfeditor));

        ViewUtils.applyToolbarBackground(toolbar);
        ViewUtils.applyToolbarNavigationTint(toolbar);
        ViewUtils.styleTextAsHeading(findViewById(R.id.a_chat_pdfeditor_toolbar_title));

        // For these two app codes the toolbar's background drawable is replaced.
        if(getString(R.string.config_appcode).equals("USTR") || getString(R.string.config_appcode).equals("USTE")){

            toolbar.setBackground(getResources().getDrawable(R.drawable.uster));
        }


        Intent intent = getIntent();

        // When screenshotDisabled is 1, FLAG_SECURE blocks screenshots and screen recording of
        // this window.
        if(AppSettings.screenshotDisabled == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        mediaPath = intent.getStringExtra("selectedmedia");
        kastId = intent.getLongExtra("kastid", 0);
        threadId = intent.getStringExtra("threadid");
        threadType = intent.getIntExtra("threadtype", 0);
        pThreadId = intent.getLongExtra("pthreadid", 0);
        serverKastId = intent.getLongExtra("serverkastid", 0);
        serverChannelId = intent.getLongExtra("serverchannelid", 0);
        oneToOneDestDid = intent.getStringExtra("onetoonedestdid");
        channelId = intent.getLongExtra("channelID", 0);

        //reply
        messageReplyFrom = intent.getStringExtra("messagereplyfrom");
        messageReplyText = intent.getStringExtra("messagereplytext");
        messageReplyId = intent.getStringExtra("messagereplyid");
        messageReplyType = intent.getIntExtra("messagereplytype", 0);
        isKastComment = intent.getBooleanExtra("kastcomment", false);

        setupCancelButton();

        setupSendButton();

        showPdfPlayer();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_pdfeditor, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Home finishes without a result; the call still falls through to the later checks and
        // super.
        if(item.getItemId() == android.R.id.home){
            finishWithResult(false);
        }

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
