package com.fentador.android.control;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.IOException;

/**
 * How this build of the game is set up: its app store, lite or full, single or multi player, the
 * tutorial map and the purchase links. The values come from the meta-data of the manifest's
 * application element.
 */
public final class Configuration {

	/**
	 * The store the app is sold through.
	 */
	public enum AppStore {
		GOOGLE_PLAY,
		JOY_MOA,
		DARK_GAME
	}

	/**
	 * The configured values; the defaults hold until create() has read the manifest.
	 */
	private static AppStore appStore = AppStore.GOOGLE_PLAY;
	/**
	 * Static state, so there is one configuration per process, shared by all callers. Each call to
	 * create replaces all of it.
	 */
	private static boolean lite;
	private static boolean singlePlayer = true;
	private static String joyMoaAID;
	private static long tutorialMap;
	private static int tutorialScenario;
	private static int tutorialEntity;
	private static String forumsURL;
	private static String subscriptionPurchaseURL;
	private static String singlePlayerPurchaseURL;
	private static boolean subscription;

	private Configuration() {
		// not used
	}

	/**
	 * Reads the configuration from the manifest.
	 */
	public static void create(Context context) {
		Bundle data = null;
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			data = info.metaData;
		} catch (PackageManager.NameNotFoundException e) {
			// keep the defaults
		}
		// With an empty bundle, every read below falls back to its default. Values from an earlier
		// create are therefore reset, not kept.
		if (data == null) {
			data = new Bundle();
		}
		// valueOf throws IllegalArgumentException for a name outside AppStore. app_store must
		// match an enum name exactly, in upper case.
		appStore = AppStore.valueOf(data.getString("app_store", AppStore.GOOGLE_PLAY.name()));
		lite = data.getBoolean("lite", false);
		singlePlayer = data.getBoolean("single_player", true);
		// Null when the key is absent. This also applies to the three URLs below.
		joyMoaAID = data.getString("joymoa_aid");
		// Read as an int and widened to long, so a map id beyond the int range cannot be set here.
		tutorialMap = data.getInt("tutorial_map", 0);
		tutorialScenario = data.getInt("tutorial_scenario", 0);
		tutorialEntity = data.getInt("tutorial_entity", 0);
		forumsURL = data.getString("forums_url");
		subscriptionPurchaseURL = data.getString("subscription_purchase_url");
		singlePlayerPurchaseURL = data.getString("single_player_purchase_url");
		// Runs last, so the subscription state is loaded even when the manifest could not be read.
		updateSubscription(context);
	}

	/**
	 * Makes sure the game data is there: the tutorial map, which every new game starts from.
	 *
	 * @throws IOException If the map cannot be read.
	 */
	public static void initialize(Context context) throws IOException {
		// Opens and closes the asset only to check that it exists. With tutorial map 3, this opens
		// "map_3/map.dat".
		context.getAssets().open("map_" + tutorialMap + "/map.dat").close();
	}

	/**
	 * Reloads the cached subscription state from the app's preferences.
	 */
	public static void updateSubscription(Context context) {
		// Uses the same preferences file as Settings. "subscription" is not one of the Settings
		// keys.
		subscription = context.getSharedPreferences(Settings.PREFERENCES, Context.MODE_PRIVATE).getBoolean("subscription", false);
	}

	public static boolean hasSubscription() {
		return subscription;
	}

	public static AppStore getAppStore() {
		return appStore;
	}

	public static boolean isLite() {
		return lite;
	}

	public static boolean isSinglePlayer() {
		return singlePlayer;
	}

	public static String getJoyMoaAID() {
		return joyMoaAID;
	}

	public static long getTutorialMap() {
		return tutorialMap;
	}

	public static int getTutorialScenario() {
		return tutorialScenario;
	}

	public static int getTutorialEntity() {
		return tutorialEntity;
	}

	public static String getForumsURL() {
		return forumsURL;
	}

	public static String getSubscriptionPurchaseURL() {
		return subscriptionPurchaseURL;
	}

	public static String getSinglePlayerPurchaseURL() {
		return singlePlayerPurchaseURL;
	}
}
