/*
 * Declares the single callback that carries a permission answer from activity to listener.
 */
package app.kast.shared.listeners;

/**
 * Receives the answer to a runtime permission request that its host activity made for it.
 */
public interface PermissionListener {
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
