/*
 * Drives the app's screens under Robolectric with native graphics, as a user taps them: the splash
 * leading to the main menu, settings, manual, credits, a refused licence check and an unpaid
 * purchase. Store services are faked by registering a component and an intent filter with the
 * shadow package manager and binding a stub AIDL implementation to it. The static helper
 * nextStarted polls the main looper until an activity is started, and screen saves a PNG and the
 * visible texts under target/screen, for these tests and others.
 */
package com.fentador.androidlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentador.android.control.Configuration;
import com.fentador.android.control.Settings;
import com.android.vending.billing.IInAppBillingService;
import com.skt.arm.aidl.IArmService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's jobs as a user taps them, under Robolectric. start() also writes the main screen
 * (PNG and visible texts) to target/screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTest {

	@Test
	public void start() throws Exception {
		// setup() runs the activity through create, start and resume.
		LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		// The splash starts the next screen later, so this polls for up to 5000 ms instead of
		// reading once.
		Intent next = nextStarted(load, 5000);
		assertNotNull("the splash opens the main menu", next);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		// Passing the captured intent lets MainActivity see any extras the splash put into it.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertNull("the game data loads", ShadowDialog.getLatestDialog());
		for (int id: new int[] {R.id.main_button_menu, R.id.main_button_manual, R.id.main_button_settings, R.id.main_button_information}) {
			assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
		}
		screen(main, "main");
	}

	@Test
	public void settings() {
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric gives each test a fresh application, so these are the defaults before any
		// click.
		assertTrue(Settings.isFullScreen(app));
		assertTrue(Settings.isConfirmEndTurn(app));
		OptionActivity option = Robolectric.buildActivity(OptionActivity.class).setup().get();
		// Each click toggles a preference and stores it at once, as the Settings reads below show.
		option.findViewById(R.id.settings_full_screen).performClick();
		option.findViewById(R.id.settings_confirm_end_turn).performClick();
		assertFalse(Settings.isFullScreen(app));
		assertFalse(Settings.isConfirmEndTurn(app));
		assertTrue(Settings.isPlayMusic(app));

		// a new screen shows the stored settings
		option = Robolectric.buildActivity(OptionActivity.class).setup().get();
		assertFalse(((android.widget.CheckBox) option.findViewById(R.id.settings_full_screen)).isChecked());
		assertTrue(((android.widget.CheckBox) option.findViewById(R.id.settings_play_music)).isChecked());
	}

	@Test
	public void manual() {
		// Built without an intent, the main screen is opened directly rather than through the
		// splash.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_button_manual).performClick();
		// getNextStartedActivity hands out the recorded intent once; a second call would not
		// return it again.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ManualActivity.class.getName(), intent.getComponent().getClassName());
		ManualActivity manual = Robolectric.buildActivity(ManualActivity.class, intent).setup().get();
		String text = ((TextView) manual.findViewById(R.id.manual_text)).getText().toString();
		assertTrue(text, text.contains("End Turn"));
	}

	@Test
	public void credits() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_button_information).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(CreditActivity.class.getName(), intent.getComponent().getClassName());
		CreditActivity credit = Robolectric.buildActivity(CreditActivity.class, intent).setup().get();
		String text = ((TextView) credit.findViewById(R.id.information_text)).getText().toString();
		assertTrue(text, text.contains("Information:"));
		// The text must hold at least 100 characters beyond the heading, not just the heading.
		assertTrue(text, text.length() > "Information:".length() + 100);
	}

	/**
	 * A build for the JOY_MOA store checks its licence; the store's service refuses it, so the
	 * splash shows the licence error and the game does not start.
	 */
	@Test
	public void licenceRefused() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The meta-data is changed before Configuration.create so that the configuration reads
		// JOY_MOA.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString("app_store", "JOY_MOA");
		Configuration.create(app);
		assertEquals(Configuration.AppStore.JOY_MOA, Configuration.getAppStore());
		// the store's licence service is installed
		ComponentName service = new ComponentName("store.licence", IArmService.class.getName());
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
		// The filter's action is the interface's class name, and the app's bind intent must match
		// it.
		shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter(IArmService.class.getName()));
		shadowOf(app).setComponentNameAndServiceForBindService(service, new IArmService.Stub());

		LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		// Idling the main looper delivers the service connection and the licence answer to the
		// splash.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("the licence error shows", dialog);
		assertEquals(app.getString(R.string.drm_err_unknown), shadowOf(dialog).getMessage());
		// A short poll confirms that no next screen was started after the error.
		assertNull(nextStarted(load, 500));
	}

	/**
	 * Buying through Google Play: the store's billing service answers unpaid, so the buy flow
	 * does not start, the failed result is reported and no subscription is granted.
	 */
	@Test
	public void purchaseUnpaid() {
		Application app = RuntimeEnvironment.getApplication();
		ComponentName service = new ComponentName("com.android.vending", IInAppBillingService.class.getName());
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
		// The action is the billing BIND action, so the app's bind intent resolves to this
		// component.
		shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
		shadowOf(app).setComponentNameAndServiceForBindService(service, new IInAppBillingService.Stub());

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		BillingManager billing = new BillingManager(main);
		// The binding is delivered on the main looper, which must run before isBillingSupported is
		// asked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(billing.isBillingSupported());
		assertFalse("the store answers unpaid", billing.purchase("subscription", "payload"));
		// RESULT_CANCELED is 0, which the returned message reports as the result code.
		assertEquals("Wrong result code during purchase: 0.", billing.onActivityResult(BillingManager.GDX_PAY_GOOGLE_ANDROID_REQUEST_CODE, Activity.RESULT_CANCELED, null));
		assertFalse(((MainApp) main.getApplication()).hasSubscription());
		billing.dispose();
	}

	/**
	 * Sleeps 100 ms and idles the main looper on each round, so delayed posts and posts from
	 * worker threads run. It runs at least one round even when wait is 0, may overrun the deadline
	 * by one round, and returns null if no activity was started.
	 */
	static Intent nextStarted(Activity activity, long wait) throws InterruptedException {
		long end = System.currentTimeMillis() + wait;
		Intent next;
		do {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(activity).getNextStartedActivity();
		} while (next == null && System.currentTimeMillis() < end);
		return next;
	}

	/**
	 * Writes the activity's screen to target/screen/NAME.png and its visible texts to NAME.txt.
	 */
	static void screen(Activity activity, String name) throws Exception {
		File folder = new File("target/screen");
		folder.mkdirs();
		View decor = activity.getWindow().getDecorView();
		// createBitmap rejects a zero width or height, which an unlaid-out window can have, so
		// each side is at least 1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(new File(folder, name + ".png"))) {
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		StringBuilder texts = new StringBuilder();
		texts(decor, texts);
		Files.write(new File(folder, name + ".txt").toPath(), texts.toString().getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Walks the view tree depth-first, parent before children, and appends one line for each shown
	 * TextView with text; buttons count too, being TextViews. isShown also checks the ancestors'
	 * visibility.
	 */
	private static void texts(View view, StringBuilder texts) {
		if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
