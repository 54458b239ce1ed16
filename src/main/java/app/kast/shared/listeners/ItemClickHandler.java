/*
 * Declares one method through which a host forwards a control's view id.
 */
package app.kast.shared.listeners;

/**
 * A kast page that takes the clicks of its host's edit controls, passed on by view id.
 */
public interface ItemClickHandler {
    void onFormClosed(int clickId);
}
