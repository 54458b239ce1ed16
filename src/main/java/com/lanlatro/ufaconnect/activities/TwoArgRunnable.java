package com.lanlatro.ufaconnect.activities;

/**
 * Captures id and value so putPref on the listener's activity stores them when posted.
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
        activity.activity.putPref(id, value);
    }
}
