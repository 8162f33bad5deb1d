package com.mivovia;

import com.mivovia.factory.AppFactory;
import com.mivovia.net.NetAccess;
import com.mivovia.utils.AndroidUtil;

public class TaoNanExceptionHandler implements
		Thread.UncaughtExceptionHandler {
	private Thread.UncaughtExceptionHandler handler;

	public TaoNanExceptionHandler() {
		handler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		int uid = AppFactory.getTNSharedPreferences().getInt("userid", 0);
		final StringBuffer buffer = AndroidUtil.getMobileInfo();
		buffer.append("<br>");
		if (uid != 0) {
			buffer.append("用户:").append(uid).append("<br>");
		}
		StackTraceElement[] ex_stack_traces;

		Throwable cause = ex.getCause();
		if (cause != null) {
			ex_stack_traces = cause.getStackTrace();
			buffer.append(cause.getClass()).append(":").append(cause.getMessage())
					.append("<br>");
		} else {
			ex_stack_traces = ex.getStackTrace();
			buffer.append(ex.getClass()).append(":").append(ex.getMessage())
					.append("<br>");
		}

		for (StackTraceElement stack_trace : ex_stack_traces) {
			buffer.append(stack_trace).append("<br>");
		}
		Thread report = new Thread(new Runnable() {
			public void run() {
				NetAccess.submitBug(buffer.toString());
			}
		});
		report.start();
		// The default handler ends the process, so the report is given a few seconds first.
		try {
			report.join(5000);
		} catch (InterruptedException e) {
		}
		if (handler != null) {
			handler.uncaughtException(thread, ex);
		}
	}
}
