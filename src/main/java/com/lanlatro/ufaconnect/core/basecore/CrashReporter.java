/*
 * Logs an uncaught exception, then hands it to the handler that was installed before this one. The
 * report holds the exception text and stack frames, then its direct cause with that cause's
 * frames; deeper causes are left out. An exception raised while logging is swallowed, so it does
 * not stop the hand-off to the previous handler.
 */
package com.lanlatro.ufaconnect.core.basecore;

import com.lanlatro.ufaconnect.core.MessageSender;

class CrashReporter implements Thread.UncaughtExceptionHandler {
    final AppContext app;

    CrashReporter(AppContext app) {
        this.app = app;
    }

    @Override


    public void uncaughtException(Thread t, Throwable e) {
        StackTraceElement[] stack = e.getStackTrace();
        String tx = e.toString() + "\n\n";
        tx += "--------- Stack trace ---------\n\n";
        int i = 0;
        for (i = 0; i < stack.length; i++) {
            tx += "    " + stack[i].toString() + "\n";
        }
        tx += "-------------------------------\n\n";

        tx += "--------- Cause ---------\n\n";
        Throwable cause = e.getCause();
        if (cause != null) {
            tx += cause.toString() + "\n\n";
            stack = cause.getStackTrace();
            for (i = 0; i < stack.length; i++) {
                tx += "    " + stack[i].toString() + "\n";
            }
        }
        tx += "-------------------------------\n\n";

        try {
            MessageSender repository = new MessageSender(AppContext.instance);
            String str = "Exception Report : " + tx;
            repository.addLog(str, 3);
        } catch (Exception ex) {
        }
        app.defaultExceptionHandler.uncaughtException(t, e);
    }
}
