/*
 * Lists up to 100 games of the mobile realm and sends a tapped game to its view or to joining.
 * onCreate builds the screen and wires the list listener and the create and chat buttons. onResume
 * reloads the list each time the screen comes back, unless the application reports it is not
 * valid. onGame asks for the signed-in account's status in the tapped game before picking the next
 * screen. Each server call goes through an AndroidWorker: work fetches the data and show applies
 * it to the screen.
 */
package com.fentador.androidlib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fentador.android.control.Settings;
import com.fentador.android.view.AndroidWorker;
import com.fentador.android.view.JoinListView;
import com.fentador.core.control.Realm;
import com.elvovex.lib.play.game.model.Game;
import com.elvovex.lib.play.game.model.GameFilter;
import com.elvovex.lib.play.game.model.GameList;
import com.elvovex.lib.play.mode.control.ModeManager;

/**
 * The list of the realm's games; a game opens for joining or, once joined, its view, and new games
 * are made from here.
 */
public class MultiJoinActivity extends Activity implements JoinListView.OnGameListener {

	/**
	 * The realm of the games, and how many are listed.
	 */
	private static final long REALM = Realm.MOBILE.getId();
	/**
	 * Passed to getGameList after a 0 in onResume, so at most this many games are asked for.
	 */
	private static final long GAMES = 100;

	private JoinListView joinList;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, which it does here; Android refuses window features
		// requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Settings.isFullScreen(this)) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.activity_multi_join);
		((TextView)findViewById(R.id.title_text)).setText(R.string.title_open_games);

		joinList = (JoinListView)findViewById(R.id.join_list);
		// The list is set up before the listener is attached, so taps only reach onGame once the
		// list is ready.
		joinList.setup();
		joinList.setOnGameListener(this);

		findViewById(R.id.button_create).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				startActivity(new Intent(MultiJoinActivity.this, MultiMapsActivity.class));
			}
		});
		findViewById(R.id.button_chat).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				startActivity(new Intent(MultiJoinActivity.this, MultiChatActivity.class));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When the application is not valid, the screen closes, and the return keeps the worker
		// from starting a fetch.
		if (!((MainApp)getApplicationContext()).isValid()) {
			finish();
			return;
		}
		// Reloading on every resume means games made through the create screen appear when the
		// user comes back.
		new AndroidWorker(this) {
			public Object work() throws Exception {
				ModeManager manager = ((MainApp)getApplicationContext()).getCoordinator().getModeManager(REALM);
				return manager.getGameList(new GameFilter(), 0, GAMES);
			}
			public void show(Object result) {
				joinList.update((GameList)result);
			}
		}.start();
	}

	/**
	 * A tapped game opens its view when the user plays in it (has a status there), else for joining.
	 */
	@Override
	public void onGame(final Game game) {
		new AndroidWorker(this) {
			public Object work() throws Exception {
				ModeManager manager = ((MainApp)getApplicationContext()).getCoordinator().getModeManager(REALM);
				// A null status means the account plays no part in the game, and show then opens
				// the joining screen.
				return manager.getStatus(game, manager.getAccount());
			}
			public void show(Object status) {
				// Finishing first removes this list from the back stack, so Back from the next
				// screen does not return here.
				finish();
				Intent intent = new Intent(MultiJoinActivity.this, status != null ? MultiViewActivity.class : MultiSelectActivity.class);
				// Both target screens get the same two extras, the realm id and the game id, under
				// keys built from the package name.
				intent.putExtra(MultiSelectActivity.class.getPackage().getName() + ".Manager", REALM);
				intent.putExtra(MultiSelectActivity.class.getPackage().getName() + ".Game", game.getId());
				startActivity(intent);
			}
		}.start();
	}

	/**
	 * Closes this screen and returns to the activity that started it.
	 */
	public void onClickBack(View target) {
		finish();
	}
}
