/*
 * A one-method interface that lets its holders stop a download without knowing the task's type.
 */
package app.events;

/**
 * A running media download that can be stopped (the download tasks of MediaHelper). Rows and
 * buttons that show a download keep it under this type.
 */
public interface ActionHandler {
    void cancelDownload();
}
