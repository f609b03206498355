/*
 * Installs one shared handler for uncaught exceptions. It logs each exception, writes its stack
 * trace to its own file in the logs folder, and then passes the exception on to whichever default
 * handler was in place before. Nothing is caught until init has run, and the earlier handler is
 * kept in m_defaultHandler.
 */
package com.activity;

import android.content.Context;

import com.alrario.MaApplication;
import com.tech.util.LogUtil;

import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Default uncaught-exception handler (release builds): writes the stack trace under getLogsPath(),
 * then hands the exception to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final CrashHandler m_instance = new CrashHandler();
	private Thread.UncaughtExceptionHandler m_defaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return m_instance;
	}

	public void init(Context context) {
		// This check prevents installing twice. If this handler were saved as m_defaultHandler, it
		// would end up passing every exception to itself.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			m_defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		LogUtil.e("uncaught in " + thread.getName() + ": " + ex);
		try {
			// The file name carries the crash time in milliseconds, so each crash gets its own
			// file. A failure to write is only logged, so the earlier handler below still runs.
			PrintWriter pw = new PrintWriter(new FileWriter(MaApplication.getLogsPath() + "/crash_" + System.currentTimeMillis() + ".log"));
			ex.printStackTrace(pw);
			pw.close();
		} catch (Exception e) {
			LogUtil.e("crash log: " + e);
		}
		if (null != m_defaultHandler) {
			m_defaultHandler.uncaughtException(thread, ex);
		}
	}
}
