/*
 * Acts as an uncaught-exception handler that turns a crash into a restart: it prints the stack
 * trace to standard error, starts ActivityMain with the trace attached under two extras, then
 * kills its own process and exits with status 10.
 */
package screen.capture.easy.screenshot.util;

import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

import screen.capture.easy.screenshot.activity.ActivityMain;

public class ForceCloseException implements
        java.lang.Thread.UncaughtExceptionHandler {
    private Context myContext;

    public ForceCloseException(Context context) {
        myContext = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        Log.d("ForceCloseException", "uncaughtException: ");
        StringWriter stackTrace = new StringWriter();
        exception.printStackTrace(new PrintWriter(stackTrace));
        System.err.println(stackTrace);
        Intent intent = new Intent(myContext, ActivityMain.class);
        //you can use this String to know what caused the exception and in which Activity
        intent.putExtra("uncaughtException", "Exception is: " + stackTrace.toString());
        intent.putExtra("stacktrace", stackTrace.toString());
        // The activity is started before the process is killed; in the reverse order the process
        // would end before the restart is requested.
        myContext.startActivity(intent);
        Process.killProcess(Process.myPid());
        System.exit(10);
    }
}
