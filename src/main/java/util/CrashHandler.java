/*
 * A single shared instance becomes the process-wide default handler once init runs. When a thread
 * dies, it appends a timestamp, the thread name and the stack trace to the log file. It then
 * passes the throwable on to the handler that was installed before it.
 */
package util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The app's uncaught-exception handler: it writes the crash to crash.log in the app's files and
 * hands on to the handler it replaced.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final CrashHandler INSTANCE = new CrashHandler();

	private Thread.UncaughtExceptionHandler previous;
	private File logFile;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		logFile = new File(context.getFilesDir(), "crash.log");
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Skipping itself means a second init can't make this handler its own previous handler,
		// which would recurse forever.
		if (current != this) previous = current;
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// Opened in append mode, so the log keeps growing across crashes.
			PrintWriter out = new PrintWriter(new FileWriter(logFile, true));
			try {
				out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + thread.getName());
				ex.printStackTrace(out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			Log.e("CrashHandler", "can't write " + logFile, e);
		}
		// Without an earlier handler, nothing more is done after logging.
		if (previous != null) previous.uncaughtException(thread, ex);
	}
}
