package com.lanlatro.ufaconnect.activities;

/**
 * Captures the four strings so bindFormField on the listener's activity can run whenever this
 * Runnable is posted.
 */
class FourArgRunnable implements Runnable
{
    final PreviewKastListener activity;
    final String id;
    final String value;
    final String channelId;
    final String mediaUrl;

    FourArgRunnable(PreviewKastListener activity, String id, String value, String channelId, String mediaUrl)
    {
        this.activity = activity;
        this.id = id;
        this.value = value;
        this.channelId = channelId;
        this.mediaUrl = mediaUrl;
    }

    @Override
    public void run()
    {
        activity.activity.bindFormField(id, value, channelId, mediaUrl);
    }
}
