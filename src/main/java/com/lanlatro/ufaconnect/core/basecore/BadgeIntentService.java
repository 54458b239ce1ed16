/*
 * IntentService that shows an unread count on the launcher icon. For each intent it cancels the
 * previous badge notification and moves to a new id. It then builds an empty notification, lets
 * ShortcutBadger attach the badgeCount extra to it, and posts it.
 */
package com.lanlatro.ufaconnect.core.basecore;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;

import com.lanlatro.ufaconnect.R;

import me.leolin.shortcutbadger.ShortcutBadger;

public class BadgeIntentService extends IntentService {
	/**
	 * Static, so the id keeps rising across service instances for as long as the process lives.
	 */
	private static int notificationId;
	private NotificationManager notificationManager;
	
	public BadgeIntentService() {
		super("BadgeIntentService");
	}
	
	@TargetApi(value=26)
	private void createChannel() {
		String channelId = this.getString(R.string.config_appcode);
		String channelName = this.getString(R.string.config_appname);
		// Importance 3 is NotificationManager.IMPORTANCE_DEFAULT. Creating a channel with an
		// existing id does not add a second channel, so calling this for every intent is harmless.
		NotificationChannel channel = new NotificationChannel(channelId, ((CharSequence)channelName), 3);
		this.notificationManager.createNotificationChannel(channel);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// onCreate runs before onHandleIntent, so the manager is set before any intent is handled.
		this.notificationManager = (NotificationManager)this.getSystemService("notification");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent != null) {
			// A missing extra counts as 0.
			int badgeCount = intent.getIntExtra("badgeCount", 0);
			// The previous notification is cancelled before the id is incremented, so only the
			// newest badge notification stays posted.
			this.notificationManager.cancel(this.notificationId);
			++this.notificationId;
			Notification.Builder builder = new Notification.Builder(this.getApplicationContext()).setContentTitle("").setContentText("").setSmallIcon(R.drawable.ic_launcher);
			// From API 26 a notification must name a channel; the channel id matches the one
			// created just above.
			if(Build.VERSION.SDK_INT >= 26) {
				this.createChannel();
				builder.setChannelId(this.getString(R.string.config_appcode));
			}
			
			Notification notification = builder.build();
			ShortcutBadger.applyNotification(this.getApplicationContext(), notification, badgeCount);
			this.notificationManager.notify(this.notificationId, notification);
		}
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
}
