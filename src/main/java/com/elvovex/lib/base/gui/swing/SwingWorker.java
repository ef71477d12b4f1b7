package com.elvovex.lib.base.gui.swing;

import javax.swing.SwingUtilities;

/**
 * Runs {@link #construct()} in its own thread, then {@link #finished()} in the event dispatch
 * thread, so slow work does not hold the GUI.
 */
public abstract class SwingWorker {

	private Object value;
	private Thread thread;

	/**
	 * Does the work (in the worker's thread).
	 * @return the result that {@link #get()} returns.
	 */
	public abstract Object construct();

	/**
	 * Called in the event dispatch thread once {@link #construct()} returned.
	 */
	public void finished() {
		// nothing by default
	}

	/**
	 * Returns the result of {@link #construct()}, waiting for it if needed (null if interrupted).
	 */
	public Object get() {
		Thread t = thread;
		// Called from the worker thread itself, joining would wait forever, so in that case value
		// is returned as it stands.
		if ((t != null) && (t != Thread.currentThread())) {
			try {
				t.join();
			} catch (InterruptedException e) {
				// Restores the interrupt flag for the caller, since catching the exception clears
				// it.
				Thread.currentThread().interrupt();
				return null;
			}
		}
		return value;
	}

	/**
	 * Starts the worker.
	 */
	public void start() {
		thread = new Thread(new Runnable() {
			public void run() {
				value = construct();
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						finished();
					}
				});
			}
		});
		thread.start();
	}

}
