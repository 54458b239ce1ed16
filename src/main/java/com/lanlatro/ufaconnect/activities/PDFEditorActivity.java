/*
 * Activity that previews a selected PDF and uploads it for a channel form, returning the resulting
 * URL to its caller. onCreate reads the file path, channel, form and device ids from the intent,
 * binds the cancel and send buttons, and shows the preview. uploadMedia sends an AppMediaUpload
 * request through ServerRequest, which reports back through the ImageUploadCallback methods.
 * handleUploadResult sets the activity result from the reply and always finishes; back and the up
 * arrow call it with null, which finishes without setting a result.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.base.BaseActivity;
import com.lanlatro.ufaconnect.core.DataStore;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;
import com.lanlatro.ufaconnect.views.PdfAttachmentView;

import java.io.File;

import org.json.JSONObject;

import app.kast.core.net.callback.ImageUploadCallback;
import app.kast.core.net.request.ServerRequest;

public class PDFEditorActivity extends BaseActivity implements ImageUploadCallback {

	/**
	 * Read when the activity object is created, so AppContext.instance must be set up by then.
	 */
	public DataStore manager = AppContext.instance.coreManager;
	public String mediaPath;
	public long channelId;
	long formId;
	String deviceId;
	public Typeface fontTypeface;

	/**
	 * A reply counts as success only when status_value is exactly 1. Then its data field is
	 * returned as the url extra with RESULT_OK; any other value gives RESULT_CANCELED. The
	 * server's status_text is shown as a toast in both cases.
	 */
	public void handleUploadResult(JSONObject result){
		if (result!=null){
			AppContext.instance.coreManager.showToast(result.optString("status_text"), Toast.LENGTH_SHORT);
			if(result.optInt("status_value", 0)==1){
				//success
				Intent data = new Intent();
				data.putExtra("url", result.optString("data"));
				setResult(RESULT_OK, data);
			} else{
				//failed
				setResult(RESULT_CANCELED);
			}
		}
		// Runs for null results too, so every call closes the screen.
		finish();
	}

	public void showPreview(){

		findViewById(R.id.pdf_player).setVisibility(View.VISIBLE);
		// Needs a non-null mediaPath, so the launching intent must carry selectedmedia.
		PdfAttachmentView pdfAttachmentView = new PdfAttachmentView(this, findViewById(R.id.pdf_player), mediaPath);
		pdfAttachmentView.markAvailable();
		TextView tvfile = findViewById(R.id.file_Name);
		tvfile.setText(new File(mediaPath).getName());
	}

	public void bindCancelButton(){
		findViewById(R.id.pdf_editor_cancel).setOnClickListener(new PdfEditorClickListener(this));
	}

	public void bindSendButton(){
		findViewById(R.id.pdf_editor_send).setOnClickListener(new PdfEditorClickListener2(this));
	}

	/**
	 * The progress overlay shown here is hidden in onError; on success, handleUploadResult
	 * finishes the activity instead. Exceptions while building the request are caught and ignored.
	 */
	public void uploadMedia(){
		//show progress
		findViewById(R.id.bg_progress).setVisibility(View.VISIBLE);
		File file = new File(mediaPath);
		try {
			JSONObject params = new JSONObject();
			params.put("deviceid", deviceId);
			params.put("filetype", 4);
			params.put("uploadtype", 3);
			params.put("channelid", channelId);
			params.put("formid", formId);


			JSONObject request = new JSONObject();
			request.put("_mob_command", "AppMediaUpload");
			request.put("MobParam", params);
			// This activity is the callback, so the reply arrives in onResponse or onError.
			ServerRequest r = new ServerRequest(PDFEditorActivity.this, false, request.toString(), file, this);
			r.execute();
		} catch (Exception e){}
	}

	/**
	 * Accepts the file only if the path is non-empty, the file exists and it is at most 10485760
	 * bytes (10 x 1024 x 1024). For example, a 10485761-byte file gets the max-size toast, while a
	 * missing file gets the generic error toast. Returns whether the media may be sent.
	 */
	public boolean validateMedia(){
		boolean isValid = false;
		String msg = "";
		if(!mediaPath.isEmpty()) {
			//check if file exists
			File file = new File(mediaPath);
			if (file.exists()) {
				//check size
				if(file.length() > 10485760L) msg = getString(R.string.toast_maxsize)+" 10Mb";
				else isValid = true;
			}
		}

		if(!isValid){
			if (msg.isEmpty()) manager.showToast("Error or sending media", Toast.LENGTH_LONG);
			else manager.showToast(msg, Toast.LENGTH_LONG);
		}
		return isValid;
	}

	/**
	 * Backing out passes null to handleUploadResult, so no result is set and the activity
	 * finishes.
	 */
	@Override
	public void onBackPressed() {
		JSONObject result = null;
		handleUploadResult(result);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pdfeditor);

		fontTypeface = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
		Toolbar toolbar =  findViewById(R.id.a_chat_videoeditor_toolbar);
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		// Passing 0 uses the theme's default up indicator.
		actionBar.setHomeAsUpIndicator(0);
		actionBar.setTitle("");

		ViewUtils.applyToolbarBackground(toolbar);
		ViewUtils.applyToolbarNavigationTint(toolbar);
		TextView title =  findViewById(R.id.a_chat_videoeditor_toolbar_title);
		title.setText(getString(R.string.title_activity_chat_video_editor));

		Intent intent = getIntent();
		// Missing channel and form ids default to 0.
		mediaPath = intent.getStringExtra("selectedmedia");
		channelId = intent.getLongExtra("channelId", 0);
		formId = intent.getLongExtra("formId", 0);
		deviceId = intent.getStringExtra("deviceId");
		bindCancelButton();
		bindSendButton();
		showPreview();
		if(AppSettings.screenshotDisabled == 1){
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {

				getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
						WindowManager.LayoutParams.FLAG_SECURE);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.menu_pdfeditor, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The up arrow closes the screen like back; the method then still falls through to the
		// checks below.
		if(item.getItemId() == android.R.id.home){
			JSONObject result = null;
			handleUploadResult(result);
		}

		if(id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStart(){
		super.onStart();
	}

	@Override
	public void onProgress(String filename, long total, long loaded) {
	}

	/**
	 * Unlike onResponse, errors do not finish the activity. The overlay is hidden, a toast is
	 * shown and the result is set to cancelled for whenever the screen closes.
	 */
	@Override
	public void onError(String filename, int respCode, String respMessage, String errorMessage) {
		findViewById(R.id.bg_progress).setVisibility(View.GONE);
		manager.showToast("Error or sending media", Toast.LENGTH_LONG);
		setResult(RESULT_CANCELED);
	}

	@Override
	public void onResponse(String guid, JSONObject result, String statusMessage) {
		handleUploadResult(result);

	}

	@Override
	public void onCancel() {

	}
}
