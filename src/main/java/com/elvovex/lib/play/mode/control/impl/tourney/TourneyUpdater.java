package com.elvovex.lib.play.mode.control.impl.tourney;

import com.elvovex.lib.play.mode.control.ModeException;
import com.elvovex.lib.play.mode.control.ModeUpdater;
import com.elvovex.lib.play.mode.model.tourney.Tourney;
import com.elvovex.lib.play.mode.model.tourney.TourneyList;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The updater lists all currently open tourneys on a regular
 * basis and updates the tourneys if necessary.
 */
public class TourneyUpdater implements ModeUpdater, Runnable {
	
	private static Logger logger = Logger.getLogger("com.elvovex.lib");
	
	private TourneyLogic logic;	
	private Thread thread;

	public TourneyUpdater(TourneyLogic logic) {
		this.logic = logic;
		
		// start thread and then quit
		thread = new Thread(this);
		// The thread starts inside the constructor, so updates begin as soon as the updater
		// exists.
		thread.start();		
	}

	/**
	 * @see com.elvovex.lib.play.mode.control.ModeUpdater#close()
	 */
	public void close() {
		// once the thread is null, the updater will quit
		thread = null;
	}
	
	/**
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		// The loop keeps going only while the field still points to this thread; close() clears
		// it, and the loop stops at its next check.
		Thread currentThread = Thread.currentThread();
		while (thread == currentThread) {
			// get tourney list
			TourneyList tourneys = null;
			try {
				tourneys = logic.getTourneyUpdateList();
			}
			catch (Exception e) {
				// A failed fetch leaves the list null, so the update loop is skipped and the
				// inactive pass still runs.
				logger.log(Level.SEVERE, "Error obtaining update list.", e);
			}
			
			// run through list and update tourneys
			for (int i=0; tourneys != null && i<tourneys.size(); i++) {
				Tourney tourney = tourneys.get(i);
				try {
					// update using the freshly loaded tourney
					logic.update(logic.getTourney(tourney.getId()));
				}
				catch (ModeException e) {
					// log exceptions
					try {
						logger.log(Level.INFO, "Exception updating tourney (" + logic.getName() + ", " + tourney.getId() + ", " + tourney.getName() + ").", e);
						logic.getRecordAdapter().recordError(logic.getName(), e.getMessage());
					}
					catch (IOException e2) {
						// Logs the original exception, not the one thrown by the error record.
						logger.log(Level.SEVERE, "Error logging error (" + logic.getName() + ", " + tourney.getId() + ", " + tourney.getName() + ").", e);
					}
				}
				catch (Exception e) {
					// Any other failure is logged, so one tourney cannot stop the loop.
					logger.log(Level.SEVERE, "General update tourney error (" + logic.getName() + ", " + tourney.getId() + ", " + tourney.getName() + ").", e);
				}
			}

			// get inactive tourney list
			TourneyList inactives = null;
			try {
				inactives = logic.getTourneyInactiveList();
			}
			catch (Exception e) {
				logger.log(Level.SEVERE, "Error obtaining inactive list.", e);
			}
			
			// run through list and delete inactive tourneys
			for (int i=0; inactives != null && i<inactives.size(); i++) {
				Tourney inactive = inactives.get(i);
				try {
					// delete silently without a requesting account
					logic.deleteTourney(inactive, null);
				}
				catch (ModeException e) {
					// log exceptions
					try {
						logger.log(Level.INFO, "Exception deleting tourney.", e);
						logic.getRecordAdapter().recordError(logic.getName(), e.getMessage());
					}
					catch (IOException e2) {
						logger.log(Level.SEVERE, "Error logging error.", e);
					}
				}
				catch (IOException e) {
					// log exceptions
					try {
						logger.log(Level.SEVERE, "I/O error for deleting tourney.", e);
						logic.getRecordAdapter().recordError(logic.getName(), e.getMessage());
					}
					catch (IOException e2) {
						logger.log(Level.SEVERE, "Error logging error.", e);
					}
				}
				catch (Exception e) {
					logger.log(Level.SEVERE, "General delete tourney error.", e);
				}
			}
			
			// pause for 2 minutes
			try {
				// Waits 120000 ms, that is 2 minutes, so close() can take up to one full pause
				// plus a pass to take effect.
				Thread.sleep(120000);
			}
			catch (InterruptedException e) {
				// An interrupt does not stop the loop; only close() does.
				logger.log(Level.SEVERE, "Sleep error.", e);
			}
		}
	}

}
