/*
 * Shows the details of one multiplayer game and lets the user join it as a free entity and, in
 * team play, on a team that is not full. onCreate reads the realm and game ids from the intent and
 * builds the two spinners. It then starts a loading worker whose work step resolves the manager,
 * the game and the world. Its show step fills the labels and both spinners together with their
 * index-mapping lists. The join button's worker reads those same fields, calls joinGame, then
 * opens MultiViewActivity; the back key or the back button opens MultiJoinActivity instead.
 */
package com.fentador.androidlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fentador.android.control.Configuration;
import com.fentador.android.control.Settings;
import com.fentador.android.view.AndroidWorker;
import com.fentador.core.control.WorldUtil;
import com.fentador.core.model.World;
import com.fentador.core.model.player.Entity;
import com.fentador.core.model.player.EntityList;
import com.fentador.core.model.player.Team;
import com.fentador.core.model.player.TeamList;
import com.elvovex.lib.play.game.control.impl.turn.TurnManager;
import com.elvovex.lib.play.game.model.Game;
import com.elvovex.lib.play.mode.control.impl.direct.DirectManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MultiSelectActivity extends Activity {

	private static Logger logger = Logger.getLogger("com.fentador.android");
	
	/**
	 * Id from the ".Manager" extra, 0 when absent; it selects the mode manager and is passed on to
	 * MultiViewActivity.
	 */
	private long realmId;
	private DirectManager manager;
	
	private long gameId;
	private Game game;
	
	private ArrayAdapter<CharSequence> entityAdapter;
	private Spinner entitySpinner;
	/**
	 * Maps a spinner position to an index in the world's entity list; only free, alive entities
	 * are listed, so if entity 0 has an account and entity 1 is free, position 0 maps to 1.
	 */
	private List<Integer> entityIndexMapping;
	
	private ArrayAdapter<CharSequence> teamAdapter;
	private Spinner teamSpinner;
	/**
	 * Maps a spinner position to a team index; without team play it holds a single -1 to match the
	 * one empty adapter entry.
	 */
	private List<Integer> teamIndexMapping;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this precedes the layout
		// call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		if (Settings.isFullScreen(this)) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,      
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	
		setContentView(R.layout.activity_multi_select);
		
		// get manager and game
		realmId = getIntent().getLongExtra(MultiSelectActivity.class.getPackage().getName() + ".Manager", 0);
		gameId = getIntent().getLongExtra(MultiSelectActivity.class.getPackage().getName() + ".Game", 0);
		
		final LinearLayout subscriptionPanel = (LinearLayout)findViewById(R.id.panel_subscription);
		
		final MainApp app = (MainApp)getApplicationContext();
		// The panel state is decided once here; the join click checks the subscription again on
		// its own.
		if (!app.hasSubscription()) {
			TextView subscriptionField = (TextView)findViewById(R.id.label_subscription);
			TextView purchaseField = (TextView)findViewById(R.id.label_purchase);
			
			subscriptionField.setText(getString(R.string.label_subscription_expired) + ": ");
			subscriptionField.setTextColor(0xFF0000D0);
			
			String text = getString(R.string.label_click_to_purchase);
			String url = Configuration.getSubscriptionPurchaseURL();
			purchaseField.setText(Html.fromHtml("<a href=\"" + url + "\">" + text + "</a>"));
			// Without LinkMovementMethod the HTML anchor would render but not respond to taps.
			purchaseField.setMovementMethod(LinkMovementMethod.getInstance());
			
			purchaseField.setTextColor(0xFF0000D0);
			purchaseField.setLinkTextColor(0xFF0000D0);
			subscriptionPanel.setVisibility(View.VISIBLE);
		} else {
			subscriptionPanel.setVisibility(View.GONE);
		}
		
		entitySpinner = (Spinner)findViewById(R.id.spinner_entity);
		entityAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item);
		entityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		entitySpinner.setAdapter(entityAdapter);
		
		teamSpinner = (Spinner)findViewById(R.id.spinner_team);
		teamAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item);
		teamAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		teamSpinner.setAdapter(teamAdapter);
		
		Button button = (Button)findViewById(R.id.button_join);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked at click time, so a subscription gained or lost after onCreate still
				// decides between joining and the purchase dialog.
				if (app.hasSubscription()) {
					AndroidWorker worker = new AndroidWorker(MultiSelectActivity.this) {
						public Object work() throws Exception {
							// access password field
							String password = null;
							// A password is sent only for protected games; otherwise null is
							// passed to joinGame.
							if (game.isPassword()) {
								EditText passwordField = (EditText)findViewById(R.id.field_password);
								password = passwordField.getText().toString();
							}
							
							// find joining entity and team
							Integer[] entityTeamIndices = { 
									new Integer(entityIndexMapping.get(entitySpinner.getSelectedItemPosition())),
									new Integer(teamIndexMapping.get(teamSpinner.getSelectedItemPosition()))
									};
		
							// join, then return
							manager.joinGame(game, password, entityTeamIndices);
							// The result is ignored; show navigates using realmId and the game's
							// own id.
							return null;
						}
						// Finishes this screen before opening the game view, so back from there
						// does not return here.
						public void show(Object object) {
							// return to game match
							MultiSelectActivity.this.finish();
							Intent intent = new Intent(MultiSelectActivity.this, MultiViewActivity.class);
							intent.putExtra(MultiViewActivity.class.getPackage().getName() + ".Manager", realmId);
							intent.putExtra(MultiViewActivity.class.getPackage().getName() + ".Game", game.getId());
							MultiSelectActivity.this.startActivity(intent);
						}
						// Empty, so a failed join leaves this screen open with the current
						// selections.
						public void onError() {  }
					};
					worker.start();
				} else {
					// Without a subscription, the purchase button opens the purchase URL through
					// an ACTION_VIEW intent.
					new AlertDialog.Builder(MultiSelectActivity.this)
						.setTitle(R.string.title_no_subscription)
						.setMessage(R.string.text_no_subscription)
						.setPositiveButton(R.string.button_purchase_text, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								MultiSelectActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Configuration.getSubscriptionPurchaseURL())));
							}
						})
						.setNegativeButton(R.string.button_cancel_text, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// do nothing
							}
						})
						.show();
				}
			}
		});		
		
		// The work step fills manager and game, which the join worker depends on; show then
		// renders the world it returns.
		AndroidWorker worker = new AndroidWorker(this) {
			public Object work() throws Exception {
				// access game data
				MainApp app = (MainApp)getApplicationContext();
				// The cast assumes the mode manager registered for this realm is a DirectManager.
				manager = (DirectManager)app.getCoordinator().getModeManager(realmId);
				game = manager.getGame(gameId);
				TurnManager gameManager = manager.getGameManager(game);
				World world = (World)gameManager.getWorld();
				return world;
			}
			public void show(Object object) {
				World world = (World)object;
				long mapId = world.getMap();
				
				((TextView)findViewById(R.id.label_name)).setText(world.getName());
				((TextView)findViewById(R.id.label_map)).setText(world.getSetup().getMap());
				((TextView)findViewById(R.id.label_scenario)).setText(world.getSetup().getScenario());
				((TextView)findViewById(R.id.label_type)).setText(world.getGoal().getName());
				((TextView)findViewById(R.id.label_options)).setText(WorldUtil.getOptions(world));				
				
				((TextView)findViewById(R.id.label_player_count)).setText(world.getEntityList().getAccounts().size() + "/" + world.getEntityList().size());
				
				// Usernames of entities with an account, separated by spaces; an empty builder
				// means no one has joined, and a highlighted empty label is shown instead.
				StringBuilder players = new StringBuilder();
				EntityList entityList = world.getEntityList();
				for (int i=0; i<world.getEntityList().size(); i++) {
					// add players
					Entity entity = entityList.get(i);
					if (entity.getAccount() != null) {
						players.append(entity.getAccount().getUsername()).append(' ');
					}
				}
				TextView playersView = (TextView)findViewById(R.id.label_players);
				if (players.length() > 0) {
					playersView.setText(players.toString());
				} else {
					playersView.setText(getResources().getString(R.string.label_empty));
					playersView.setTextColor(0xFFD07070);
				}

				ImageView mapThumb = (ImageView)findViewById(R.id.thumb_map);
				try {
					// The thumbnail path is built from the map id, e.g. map 3 gives
					// "map_3/map_thumb.png"; a missing asset is logged and the image is left
					// unset.
					mapThumb.setImageBitmap(BitmapFactory.decodeStream(getAssets().open("map_" + mapId + "/map_thumb.png")));
				} catch (IOException e) {
					logger.log(Level.WARNING, "Cannot load map thumb", e);
				}
				
				((TextView)findViewById(R.id.label_description)).setText(world.getSetup().getDescription());			
				
				// add entities
				entityIndexMapping = new ArrayList<Integer>();
				for (int i=0; i<world.getEntityList().size(); i++) {
					// add free entities
					Entity entity = entityList.get(i);
					// Only entities with no account that are still alive can be joined.
					if (entity.getAccount() == null && entity.isAlive()) {
						entityAdapter.add(entity.getName());
						entityIndexMapping.add(i);
					}
				}
				
				// add teams if teams are used
				if (world.getSetup().isTeamPlay()) {
					TeamList teamList = world.getTeamList();
					// Ceiling of entities over teams: 5 entities and 2 teams give (4/2)+1 = 3,
					// while 4 entities and 2 teams give (3/2)+1 = 2.
					final int maxPlayersPerTeam = ((entityList.size() - 1) / teamList.size()) + 1;
					teamIndexMapping = new ArrayList<Integer>();
					for (int i=0; i<teamList.size(); i++) {
						// add teams which are not full
						Team team = teamList.get(i);
						// Teams already at the cap are left out, so the join can only target a
						// team with room.
						if (world.getEntities(team).size() < maxPlayersPerTeam) {
							teamAdapter.add(team.getName());
							teamIndexMapping.add(i);
						}
					}
					teamSpinner.setVisibility(View.VISIBLE);
					teamSpinner.setSelection(0);
				} else {
					// The hidden one-entry spinner keeps the join code uniform: position 0 always
					// exists and maps to -1.
					teamIndexMapping = new ArrayList<Integer>();
					teamIndexMapping.add(-1);
					teamAdapter.add("");
					teamSpinner.setVisibility(View.GONE);
					teamSpinner.setSelection(0);
				}
					
				// displays password input field
				if (game.isPassword()) {
					((TextView)findViewById(R.id.label_password)).setVisibility(View.VISIBLE);
					((EditText)findViewById(R.id.field_password)).setVisibility(View.VISIBLE);
				}

				
				// Content stays hidden until every field above has been filled.
				findViewById(R.id.content).setVisibility(View.VISIBLE);				
			}
			public void onError() {
				// A failed load sends the user back to the join list.
				MultiSelectActivity.this.progress();
			}
		};
		worker.start();
	}
	
    @Override
	protected void onResume() {
		super.onResume();
		
		// check if still valid (subscription, etc.)
		if (!((MainApp)getApplicationContext()).isValid()) {
			// Closes the screen whenever the app reports it is no longer valid.
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Only the first press is handled; key repeats from a held back key fall through to the
		// default handler.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			MultiSelectActivity.this.progress();		
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	public void onClickBack(View view) { this.progress(); }
	
	/**
	 * Opens MultiJoinActivity explicitly instead of relying on the back stack.
	 */
	private void progress() {
		finish();
		startActivity(new Intent(this, MultiJoinActivity.class));				
	}
	
}
