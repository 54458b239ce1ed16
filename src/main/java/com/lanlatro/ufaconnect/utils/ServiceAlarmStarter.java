/*
 * Service that keeps LimeKastService running and schedules kast auto-deletion. onStartCommand
 * scans the running services for LimeKastService's class name and starts that service only if no
 * match is found, then calls LKKastAutoDelete.scheduleDeletion. It returns START_NOT_STICKY, so
 * the system does not recreate this service after killing it. onBind returns null, so the service
 * cannot be bound.
 */
package com.lanlatro.ufaconnect.utils;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.lanlatro.ufaconnect.core.LimeKastService;
import com.lanlatro.ufaconnect.receivers.LKKastAutoDelete;

//this is to start LimeKast service
public class ServiceAlarmStarter extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean LimeKastServiceRunning = false;


        ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
        {
            if(LimeKastService.class.getName().equals(service.service.getClassName()))
            {
                LimeKastServiceRunning = true;
            }
        }

        if(!LimeKastServiceRunning)
        {
            Intent serviceIntent=new Intent(getApplicationContext(), LimeKastService.class);
            getApplicationContext().startService(serviceIntent);
        }
        // the same repeating alarm drops the kasts older than their channel's auto-delete age
        new LKKastAutoDelete().scheduleDeletion();


        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
