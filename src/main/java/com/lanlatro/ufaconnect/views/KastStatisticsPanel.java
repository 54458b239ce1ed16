/*
 * Drives the slide-up delivery statistics panel for one kast. show() queues a stat request through
 * the shared DataStore, then fills the panel from the locally stored row for statId. hide() and
 * hideImmediately() remove the panel with or without animation, and expanded records which state
 * it is in. While the stored row still reports zero sent, the load waits and retries on a 5-second
 * delay. Once counts exist, they become percentages of the sent count drawn on progress bars,
 * optionally animated by ProgressCountdownTimer.
 */
package com.lanlatro.ufaconnect.views;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import app.kast.shared.callbacks.ActionCallback;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.DataStore;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

public class KastStatisticsPanel
{
	/**
	 * Key passed to getKastStats to find the statistics row.
	 */
	public long statId;
	/**
	 * Kast id sent to the server inside the stat request.
	 */
	public long kastId;
	public DataStore sender;
	/**
	 * Compared against 10 in loadStatistics to choose between another delayed attempt and giving
	 * up with a toast.
	 */
	public int retryCount=0;
	public View rootView;
	/**
	 * True from show() until either hide method runs.
	 */
	public boolean expanded=false;
    public Context context;
	/**
	 * The hosting context, cast in the constructor; that cast throws unless the context implements
	 * ActionCallback.
	 */
	ActionCallback host;

	public Typeface fontAwesome;

	/**
	 * Reads coreManager from AppContext.instance, which must already be set. The click listener is
	 * bound last because it looks up the panel inside rootView.
	 */
	public KastStatisticsPanel(Context context, View layout,long statId,long kastId)
	{
		sender= AppContext.instance.coreManager;
        this.context=context;
        this.host=(ActionCallback)context;

		this.rootView=layout;
		this.statId=statId;
		this.kastId=kastId;
		this.fontAwesome =  Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");

		bindClickListener();
	}



	/**
	 * The no-argument Handler binds to the calling thread's looper, so this must run on a looper
	 * thread such as the UI thread; HideDelayedRunnable runs 400 ms later.
	 */
	public void hideDelayed()
	{
		Handler handler= new Handler();
		handler.postDelayed(new HideDelayedRunnable(this),400);
	}
	/**
	 * Starts the down animation and marks the panel invisible at once, then schedules the delayed
	 * follow-up.
	 */
	public void hide()
	{
		AnimationSet setAnimation = (AnimationSet) AnimationUtils.loadAnimation(context, R.anim.statisticsdown);
		rootView.findViewById(R.id.kaststatistics).setAnimation(setAnimation);
		rootView.findViewById(R.id.kaststatistics).setVisibility(View.INVISIBLE);
		this.expanded=false;
		hideDelayed();
	}
	/**
	 * The request is queued first, then whatever is already stored locally is drawn with animated
	 * bars, and only then is the panel made visible and slid up.
	 */
	public void show()
	{
		this.expanded=true;
        sendStatRequest();
		loadStatistics(true);

		rootView.findViewById(R.id.kaststatistics).setVisibility(View.VISIBLE);
		AnimationSet setAnimation = (AnimationSet) AnimationUtils.loadAnimation(context, R.anim.statisticsup);
		rootView.findViewById(R.id.kaststatistics).setAnimation(setAnimation);

	}
	/**
	 * Clearing the animation first stops any running slide, so the panel disappears without
	 * animating down.
	 */
	public void hideImmediately()
	{
		rootView.findViewById(R.id.kaststatistics).clearAnimation();
		rootView.findViewById(R.id.kaststatistics).setVisibility(View.INVISIBLE);
		this.expanded=false;
	}

	/**
	 * Builds a message of type 12 carrying this device's id and kastId, and queues it on the
	 * DataStore together with 12 and "KAST_STAT".
	 */
	public void sendStatRequest()
	{
		String xml = "<lkkast><mtype>12</mtype><deviceid>" + sender.deviceId + "</deviceid><kastid>"+kastId+"</kastid></lkkast>";
		sender.queueOutgoingMessage(xml, 12,"KAST_STAT",true,"");
	}



	public void bindClickListener()
	{
		View panel = rootView.findViewById(R.id.kaststatistics);
		panel.setOnClickListener(new SyncClickListener(this));
	}

	/**
	 * Schedules a SyncPollTask five seconds later on the calling thread's looper.
	 */
	public void retryLoad()
	{
		Handler handler= new Handler();
		handler.postDelayed(new SyncPollTask(this),5000);

	}


	/**
	 * Only the first row is read; with no row nothing on screen changes. The cursor is closed
	 * after either outcome.
	 */
	public void loadStatistics(boolean animateView) {
		MessageSender Db = new MessageSender(this.context);
		Cursor kastCursor = Db.getKastStats(statId);

		if (kastCursor.getCount() > 0) {
			kastCursor.moveToFirst();


			int sentCount = kastCursor.getInt(kastCursor.getColumnIndexOrThrow("SentCount"));
			int deliveredCount = kastCursor.getInt(kastCursor.getColumnIndexOrThrow("DeliveredCount"));
			int readCount = kastCursor.getInt(kastCursor.getColumnIndexOrThrow("ReadCount"));
			kastCursor.getInt(kastCursor.getColumnIndexOrThrow("CallBackCount"));
			kastCursor.getInt(kastCursor.getColumnIndexOrThrow("LocationViewCount"));
			kastCursor.getInt(kastCursor.getColumnIndexOrThrow("URLViewCount"));
			kastCursor.getInt(kastCursor.getColumnIndexOrThrow("MediaPlayedCount"));
			// Bars are drawn only for a positive sent count, which also keeps updateBar from
			// dividing by zero; e.g. sent 8, delivered 6 and read 3 give 75% and 37% after integer
			// division.
			if (sentCount > 0)
			{
				rootView.findViewById(R.id.ks_progress).setVisibility(View.GONE);
				((TextView) rootView.findViewById(R.id.ks_sentcount)).setText(context.getResources().getString(R.string.sent) + " : " + sentCount);
				rootView.findViewById(R.id.line0).setVisibility(View.VISIBLE);
				updateBar(1, sentCount, deliveredCount, context.getResources().getString(R.string.read) + " : " + deliveredCount, animateView);
				updateBar(2, sentCount, readCount, context.getResources().getString(R.string.ack) + " : " + readCount, animateView);

			} else
			{

				//we need to wait for the packet to be sent successfully
				if(retryCount<10) {
					// Below 10, the spinner stays visible and retryLoad schedules the next
					// attempt; from 10 on, the spinner is hidden and a short toast is shown
					// instead.
					rootView.findViewById(R.id.ks_progress).setVisibility(View.VISIBLE);
					retryLoad();
				}
				else
				{
					rootView.findViewById(R.id.ks_progress).setVisibility(View.GONE);
					sender.showToast(context.getString(R.string.toast_statunable), Toast.LENGTH_SHORT);
				}

			}


		}
		kastCursor.close();

	}



	/**
	 * The timer runs for finalProgress × 50 ms with a 1 ms interval, so a 75% target runs for 3750
	 * ms.
	 */
	public void animateProgress(LKTextProgressBar bar,int finalProgress )
	{
		new ProgressCountdownTimer(this,finalProgress*50,1,finalProgress,bar).start();


	}





	/**
	 * Picks bar 1 to 6 by barNo and computes currentValue*100/maxValue with integer division, so
	 * maxValue must be non-zero; e.g. 5 of 6 gives 83. animateView chooses between the countdown
	 * animation and setting the progress directly, and any other barNo changes nothing.
	 */
	public void updateBar(int barNo, int maxValue, int currentValue, String label,boolean animateView)
	{
		int actualProgress;
		switch(barNo)
		{

			case 1:
                actualProgress  =  (currentValue*100)/maxValue;
                ((LKTextProgressBar) rootView.findViewById(R.id.ks_pb1)).setText(label);
                if(animateView)
                animateProgress((LKTextProgressBar) rootView.findViewById(R.id.ks_pb1),actualProgress);
                else
                    ((LKTextProgressBar) rootView.findViewById(R.id.ks_pb1)).setProgress(actualProgress);

                ((TextView) rootView.findViewById(R.id.ks_pb1text)).setText(actualProgress + "%");
                rootView.findViewById(R.id.ks_pb1).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.ks_pb1text).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.line1).setVisibility(View.VISIBLE);
                break;

			case 2:
                actualProgress  =  (currentValue*100)/maxValue;
                ((LKTextProgressBar) rootView.findViewById(R.id.ks_pb2)).setText(label);
                if(animateView)
                animateProgress((LKTextProgressBar) rootView.findViewById(R.id.ks_pb2),actualProgress);
                else
                ((LKTextProgressBar) rootView.findViewById(R.id.ks_pb2)).setProgress(actualProgress);
                ((TextView) rootView.findViewById(R.id.ks_pb2text)).setText(actualProgress + "%");
                rootView.findViewById(R.id.ks_pb2).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.ks_pb2text).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.line2).setVisibility(View.VISIBLE);
                break;

			case 3:
                actualProgress  =  (currentValue*100)/maxValue;
                ((LKTextProgressBar) rootView.findViewById(R.id.ks_pb3)).setText(label);
                if(animateView)
                animateProgress((LKTextProgressBar) rootView.findViewById(R.id.ks_pb3),actualProgress);
                else
                ((LKTextProgressBar) rootView.findViewById(R.id.ks_pb3)).setProgress(actualProgress);
                ((TextView) rootView.findViewById(R.id.ks_pb3text)).setText(actualProgress + "%");
                rootView.findViewById(R.id.ks_pb3).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.ks_pb3text).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.line3).setVisibility(View.VISIBLE);
                break;

			case 4:

                actualProgress  =  (currentValue*100)/maxValue;
                ((LKTextProgressBar) rootView.findViewById(R.id.ks_pb4)).setText(label);
                if(animateView)
                animateProgress((LKTextProgressBar) rootView.findViewById(R.id.ks_pb4),actualProgress);
                else
                ((LKTextProgressBar) rootView.findViewById(R.id.ks_pb4)).setProgress(actualProgress);
                ((TextView) rootView.findViewById(R.id.ks_pb4text)).setText(actualProgress + "%");
                rootView.findViewById(R.id.ks_pb4).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.ks_pb4text).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.line4).setVisibility(View.VISIBLE);

                break;

			case 5:

                actualProgress  =  (currentValue*100)/maxValue;

                ((LKTextProgressBar) rootView.findViewById(R.id.ks_pb5)).setText(label);
                if(animateView)
                animateProgress((LKTextProgressBar) rootView.findViewById(R.id.ks_pb5),actualProgress);
                else
                ((LKTextProgressBar) rootView.findViewById(R.id.ks_pb5)).setProgress(actualProgress);
                ((TextView) rootView.findViewById(R.id.ks_pb5text)).setText(actualProgress + "%");
                rootView.findViewById(R.id.ks_pb5).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.ks_pb5text).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.line5).setVisibility(View.VISIBLE);

                break;

			case 6:
				actualProgress  =  (currentValue*100)/maxValue;

                ((LKTextProgressBar) rootView.findViewById(R.id.ks_pb6)).setText(label);
                if(animateView)
                animateProgress((LKTextProgressBar) rootView.findViewById(R.id.ks_pb6),actualProgress);
                else
                ((LKTextProgressBar) rootView.findViewById(R.id.ks_pb6)).setProgress(actualProgress);
                ((TextView) rootView.findViewById(R.id.ks_pb6text)).setText(actualProgress + "%");
                rootView.findViewById(R.id.ks_pb6).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.ks_pb6text).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.line6).setVisibility(View.VISIBLE);

                break;


		}

	}
}
