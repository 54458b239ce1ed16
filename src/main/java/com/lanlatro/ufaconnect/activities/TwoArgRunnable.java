package com.lanlatro.ufaconnect.activities;

/**
 * Captures id and value so setLocalKeyValue on the listener's activity runs when posted.
 */
class TwoArgRunnable implements Runnable
{
    final PreviewKastListener activity;
    final String id;
    final String value;

    TwoArgRunnable(PreviewKastListener activity, String id, String value)
    {
        this.activity = activity;
        this.id = id;
        this.value = value;
    }

    @Override
    public void run()
    {
        activity.activity.setLocalKeyValue(id, value);
    }
}
