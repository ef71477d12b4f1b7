package com.elvovex.lib.base.net.http;

import com.elvovex.lib.base.app.Environment;
import com.elvovex.lib.base.mail.Mailer;
import com.elvovex.lib.base.mail.Sender;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Web server monitor to check for a failure and restart if so.
 * 
 * It considers a failure when a 4x 60 sec timer expires for getting pulse data
 * on the server at a HTTP request.  When detecting a failure it tries a server restart. 
 * 
 */
public final class HttpMonitor implements Runnable {

	private static HttpMonitor instance;

	private static Logger logger = Logger.getLogger("com.elvovex.lib");
	
	/**
	 * Return the singleton instance of this class.
	 */
	private static synchronized HttpMonitor getInstance() {
		// lazy init
		if (instance == null) {
			instance = new HttpMonitor();
		}
		
		return instance;
	}
	
	/**
	 * Starts up the HTTP monitor without any notification upon restart.
	 * @param monitored is the url that is monitored to determine if server is running (e.g. "http://localhost/monitor")
	 */
	public synchronized static void startup(String monitored) {
		startup(monitored, null, null);
	}

	/**
	 * Starts up the HTTP monitor with notification upon restart to the specified email address.
	 * @param monitored is the url that is monitored to determine if server is running (e.g. "http://localhost/monitor")
	 * @param email is the admin to which an email should be sent to notify of system shut down.
	 * @param sender is the {@link Sender} to use for this email. If the sender or the email is null,
	 * no notification is sent.
	 */
	public synchronized static void startup(String monitored, Sender sender, String email) {
		HttpMonitor instance = getInstance();
		
		// make sure monitor is not already running
		if (instance.thread != null) {
			throw new IllegalStateException("Monitor is already running.");
		}
		
		// start monitor
		instance.url = monitored;
		instance.sender = sender;
		instance.adminEmail = email;
		instance.thread = new Thread(instance);
		instance.thread.setPriority(Thread.MIN_PRIORITY);
		instance.thread.start();
	}

	/**
	 * Shuts down the HTTP monitor; the thread stops after its current cycle.
	 */
	public synchronized static void shutdown() {
		// tell thread not to loop
		getInstance().thread = null;
	}

	/**
	 * Returns true if HTTP monitor is running.
	 */
	public static boolean active() {
		// Not synchronized, so the value read may be stale relative to startup or shutdown in
		// other threads.
		return (getInstance().thread != null);
	}
	
	/**
	 * Constructor is private. Use public static methods!
	 */
	private HttpMonitor() {
		// no initialization
	}
	
	// email address notified if the server needs to be restarted due to connection failure
	private String adminEmail;
	private Sender sender;
	private String url;

	private Thread thread;

	// javadoc is inherited
	public void run() {
		logger.log(Level.INFO, "HTTP monitor up & running.");
		Thread t = Thread.currentThread();
		// Counts consecutive failed checks; any good response resets it to zero.
		int times = 0;
		// The loop runs only while this thread is the one recorded in the field; shutdown clears
		// the field, so the thread ends after its current cycle, and a later startup gets a fresh
		// thread while the old one exits.
		while (thread == t) {
			// sleep first
			try {
				// Sleeping before the first check gives the server a minute to come up. An
				// interrupt only logs and goes on to the check.
				Thread.sleep(60000); // 60 seconds
			}
			catch (InterruptedException e) {
				logger.log(Level.WARNING, "Error during sleep.", e);
				// continue...
			}
			
			// check the server now
	    	InputStream in = null;
			try {
		    	URL url = new URL(this.url);
		        URLConnection c = url.openConnection();
	            BufferedReader reader = new BufferedReader(new InputStreamReader(c.getInputStream()));
	            StringBuilder b = new StringBuilder();
	            String line;
	            while ((line = reader.readLine()) != null) {
	                b.append(line).append("\n");
	            }
			    
	            // we are good as we got something...
	            reader.close();

	            // check if we are what we expect...
	            if (b.toString().startsWith(HttpPulse.RESPONSE)) {
	            	times = 0;
	            } else {
	            	times++;
	    			logger.log(Level.WARNING, "Server check failed.");
	            }
		    }
	        catch (Exception e) {
	        	times++;
				logger.log(Level.WARNING, "Server not responding.", e);
	        }
	    	finally {
	    		if (in != null) {
	    			try { in.close(); } catch (Exception e) { }
	    		}
	    	}

	    	// check if it is time to shut down
			if (times >= 4) {
				logger.log(Level.SEVERE, "Server not responding, initiating restart.");
				
		    	// send email to notify them
		        if (adminEmail != null && sender != null) {
		    		try {
		    			// send mail	
		    			String subject = "Server Failure";
		    			String message = "The server appears down and fails to respond to queries:\nURL: " + url + "\n\nA server restart has been initiated.";
		    			Mailer.send(adminEmail, "Server Admin", subject, message, sender);
		    		} catch (Exception e) {
		    			// couldn't send to administrator...
		    			logger.log(Level.WARNING, "Error sending shutdown information.", e);
		    		}
		        }
		        
				// shut down / restart
		        try {
		        	// If the restart call returns without an exception, the counter is not reset,
		        	// so the next failed check triggers another restart.
		        	Environment.restart();
		        }
				catch (IOException e) {
	    			logger.log(Level.SEVERE, "Error shutting down the system.", e);
	    			// stop monitoring
	    			return;
				}
			}
		}
	}
}
