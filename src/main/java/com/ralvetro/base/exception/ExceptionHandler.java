package com.ralvetro.base.exception;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;

import com.ralvetro.base.platform.LogManager;
import com.ralvetro.base.utils.C;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Uncaught exception handler of the screens: logs the trace, sets the didAppCrash flag that Home
 * reads on its next start, and ends the process.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

	private final Activity activity;

	public ExceptionHandler(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable exception) {
		StringWriter trace = new StringWriter();
		exception.printStackTrace(new PrintWriter(trace));
		LogManager.getInstance().writeToLog("Uncaught exception in " + activity.getClass().getSimpleName() + ": " + trace);

		SharedPreferences.Editor editor = activity.getSharedPreferences(C.PREFS_CRASH, Context.MODE_PRIVATE).edit();
		editor.putString("didAppCrash", C.YES);
		editor.commit();

		Process.killProcess(Process.myPid());
	}
}
