package com.fentador.android.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.fentador.androidlib.R;
import com.elvovex.lib.text.translate.Translator;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs work() off the UI thread and hands its result to show(), or its exception to showError(),
 * on the UI thread (which by default shows it, then calls onError()). A progress dialog shows
 * meanwhile unless the worker is made without one.
 */
public abstract class AndroidWorker {

	private static Logger logger = Logger.getLogger("com.fentador.android");

	private final Activity activity;
	private final boolean progress;
	/**
	 * Bound to the thread that builds the worker. Results are posted there, so that must be the UI
	 * thread.
	 */
	private final Handler handler = new Handler();

	public AndroidWorker(Activity activity) {
		this(activity, true);
	}

	public AndroidWorker(Activity activity, boolean progress) {
		this.activity = activity;
		this.progress = progress;
	}

	/**
	 * The work, run on a thread of its own.
	 */
	public abstract Object work() throws Exception;

	/**
	 * Shows the result of the work, on the UI thread.
	 */
	public abstract void show(Object result);

	/**
	 * Shows the error that the work threw, on the UI thread, then calls onError().
	 */
	public void showError(Exception exception) {
		logger.log(Level.WARNING, "Work failed.", exception);
		// No dialog is shown for a finishing activity. A BadTokenException still means its window
		// has gone.
		if (!activity.isFinishing()) {
			try {
				new AlertDialog.Builder(activity)
					.setTitle(R.string.error_title)
					.setMessage(Translator.getString(exception.getMessage()))
					.setPositiveButton(R.string.button_ok_text, null)
					.show();
			} catch (WindowManager.BadTokenException e) {
				logger.log(Level.WARNING, "Activity is gone; error not shown.", e);
			}
		}
		// Called whether or not the dialog showed.
		onError();
	}

	/**
	 * What is left to do after a failed work, once the error shows.
	 */
	public void onError() {
		// nothing by default
	}

	/**
	 * Starts the work; may be called again to retry.
	 */
	public void start() {
		final Dialog dialog;
		// Skipped once the activity finishes, leaving dialog null.
		if (progress && !activity.isFinishing()) {
			dialog = new Dialog(activity);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_progress);
			dialog.setCancelable(false);
			dialog.show();
		} else {
			dialog = null;
		}
		// Each start() runs work() on a new thread. Only Exception is caught, so an Error ends the
		// thread, and neither show() nor showError() runs.
		new Thread(new Runnable() {
			public void run() {
				Object result = null;
				Exception error = null;
				try {
					result = work();
				} catch (Exception e) {
					error = e;
				}
				final Object finalResult = result;
				final Exception finalError = error;
				handler.post(new Runnable() {
					public void run() {
						// The dialog may already be detached with its window. Dismissing it then
						// throws, which is logged and ignored.
						if (dialog != null && dialog.isShowing()) {
							try {
								dialog.dismiss();
							} catch (IllegalArgumentException e) {
								logger.log(Level.FINE, "Progress dialog already detached.", e);
							}
						}
						// A null result with no error still goes to show().
						if (finalError == null) {
							show(finalResult);
						} else {
							showError(finalError);
						}
					}
				});
			}
		}).start();
	}
}
