/*
 * Runnable that the handler posts 100 ms after construction to call startDownload on the main
 * looper.
 */
package com.lanlatro.ufaconnect.utils;

class ZipStartTask implements Runnable{ final ZipHandler handler; ZipStartTask(ZipHandler handler){this.handler=handler;} @Override public void run(){ handler.startDownload(); } }
