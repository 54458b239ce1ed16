/*
 * Runnable that the handler posts 100 ms after construction so that startDownload runs on the main
 * looper.
 */
package com.lanlatro.ufaconnect.utils;

class DescStarter implements Runnable{ final DescDownloadHandler handler; DescStarter(DescDownloadHandler handler){this.handler=handler;} @Override public void run(){ handler.startDownload(); } }
