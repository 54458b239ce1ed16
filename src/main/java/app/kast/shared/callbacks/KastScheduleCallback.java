/*
 * Declares the two outcomes of the schedule dialog: a choice, or a cancellation that carries no
 * values.
 */
package app.kast.shared.callbacks;

import java.util.Date;

/**
 * Hears the choice made in the kast schedule dialog: now, a date and time, or nothing.
 */
public interface KastScheduleCallback {

    /** isNow is true for "now"; otherwise scheduledTime holds the chosen date and time. */
    void onScheduleSelected(boolean isNow, Date scheduledTime);

    void onScheduleCancelled();
}
