package com.fentador.androidlib;

import android.app.Application;

import com.fentador.android.control.Configuration;
import com.fentador.android.control.Settings;
import com.fentador.core.control.Coordinator;

/**
 * The application: holds the coordinator that joins the multiplayer screens to the game server.
 * The server's address and port are settings; unset, they point at this machine.
 */
public class MainApp extends Application {

	/**
	 * Keys of the server settings in the app's preferences.
	 */
	public static final String SERVER_ADDRESS = "server_address";
	public static final String SERVER_PORT = "server_port";

	private Coordinator coordinator;

	@Override
	public void onCreate() {
		super.onCreate();
		// Configuration is created first; hasSubscription() reads it.
		Configuration.create(this);
		// Unset keys fall back to the test server. The port must be stored as an int, because
		// getInt throws a ClassCastException for a value stored with another type.
		String address = Settings.getPreferences(this).getString(SERVER_ADDRESS, Coordinator.TEST_SERVER_ADDRESS);
		int port = Settings.getPreferences(this).getInt(SERVER_PORT, Coordinator.TEST_SERVER_PORT);
		coordinator = Coordinator.create(address, port, false);
	}

	public Coordinator getCoordinator() {
		return coordinator;
	}

	/**
	 * @return True while a user is signed in to the server, which the multiplayer screens need.
	 */
	public boolean isValid() {
		// True once a user has signed in; the multiplayer screens close without it.
		return coordinator.getUserManager().getAccount() != null;
	}

	public boolean hasSubscription() {
		return Configuration.hasSubscription();
	}
}
