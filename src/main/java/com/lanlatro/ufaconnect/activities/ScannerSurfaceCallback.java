/*
 * Ties the scanner's camera source to the surface's lifecycle, starting it when the surface is
 * created and stopping it when the surface is destroyed.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.pm.PackageManager;
import android.util.Log;
import android.view.SurfaceHolder;

import com.lanlatro.ufaconnect.core.basecore.AppContext;

import java.io.IOException;

class ScannerSurfaceCallback
        implements SurfaceHolder.Callback
{
    final ScannerActivity activity;


    ScannerSurfaceCallback(ScannerActivity sa)
    {
        this.activity = sa;
    }


    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder)
    {
        try
        {
            // Without the CAMERA permission the camera is not started and no error is raised.
            if (android.support.v4.content.ContextCompat.checkSelfPermission(AppContext.instance, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED)
            {
                return;
            }
            // Starts on the activity's surfaceView holder rather than the holder passed in; an
            // IOException from start is only logged.
            this.activity.cameraSource.start(this.activity.surfaceView.getHolder());
        }
        catch (IOException e)
        {
            Log.e("CAMERA SOURCE", e.getMessage());
        }
    }


    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height)
    {
        // do nothing
    }


    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder)
    {
        // stop is called whether or not the earlier start ran.
        this.activity.cameraSource.stop();
    }

}
