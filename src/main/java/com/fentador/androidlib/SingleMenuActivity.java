/*
 * Runs the single-player menu screen. onResume shows one of two panels depending on whether
 * Storage holds a saved game, and it shows the played and won counts from StatisticLoader. The
 * button handlers build a new game, continue or delete the saved one, open SingleCreateActivity,
 * or open external links. The demo, random and create paths follow one sequence: load a map asset,
 * create the World, set its options, call WorldMachine.setup, then create and start a
 * TurnMemoryManager. That manager is placed in GameActivity.manager before GameActivity launches.
 * Lite builds get a demo button, and their campaign and random buttons open an upgrade dialog
 * instead.
 */
package com.fentador.androidlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentador.android.control.Configuration;
import com.fentador.android.control.Settings;
import com.fentador.android.control.Statistic;
import com.fentador.android.control.StatisticLoader;
import com.fentador.android.control.Storage;
import com.fentador.core.control.WorldMachine;
import com.fentador.core.model.World;
import com.fentador.core.model.map.Map;
import com.fentador.core.model.player.Difficulty;
import com.fentador.core.model.player.Entity;
import com.fentador.core.store.MapLoader;
import com.elvovex.lib.base.io.Input;
import com.elvovex.lib.play.game.control.impl.turn.impl.TurnMemoryManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SingleMenuActivity extends Activity {
	
	private static Logger logger = Logger.getLogger("com.fentador.android");
	

	/**
	 * Exactly one of these two panels is visible at a time: the first when a saved game exists,
	 * the second otherwise.
	 */
	private LinearLayout gameExistingPanel;
	private LinearLayout gameNonExistingPanel;
	
	/**
	 * Filled in onResume from the persisted statistic.
	 */
	private TextView gamesPlayed;
	private TextView gamesWon;
	
	/**
	 * Looked up once in onCreate; each one gets its listener there, except the demo button in
	 * non-lite builds.
	 */
	private Button continueButton;
	private Button deleteButton;
	private Button demoButton;
	private Button campaignButton;
	private Button randomButton;
	private Button forumsButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Settings.isFullScreen(this)) {
        	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);	
        }
        setContentView(R.layout.activity_single_menu);
        
        gameExistingPanel = (LinearLayout)findViewById(R.id.menu_panel_game_existing);
        gameNonExistingPanel = (LinearLayout)findViewById(R.id.menu_panel_game_non_existing);
        
        gamesPlayed = (TextView)findViewById(R.id.menu_statistic_played);
        gamesWon = (TextView)findViewById(R.id.menu_statistic_won);
        
        continueButton = (Button)findViewById(R.id.menu_button_continue);
        deleteButton = (Button)findViewById(R.id.menu_button_delete);
        demoButton = (Button)findViewById(R.id.menu_button_demo);
        campaignButton = (Button)findViewById(R.id.menu_button_campaign);
        randomButton = (Button)findViewById(R.id.menu_button_random);
        forumsButton = (Button)findViewById(R.id.menu_button_forums);
        
        // show demo button if we're on lite
        if (Configuration.isLite()) {
        	demoButton.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View view) {
    				// start new game!
    		        System.gc();
    		        System.runFinalization();
    		        System.gc();
    		        try {
    		            // The map, scenario and entity all come from the tutorial settings in
    		            // Configuration; for example, map id 5 reads "map_5/map.dat".
    		            long mapId = Configuration.getTutorialMap();
    		            
    		            String resource = "map_" + mapId + "/map.dat";
    		            InputStream in = getAssets().open(resource);
    		            Map map = MapLoader.load(in);
    		            in.close();
    		            
    		            World world = map.createWorld(mapId, map.getScenarioList().get(Configuration.getTutorialScenario()));
    		            // The demo disables management, diplomacy and messaging, leaving the other
    		            // setup options unchanged.
    		            world.getSetup().setNoManagement(true);
    		            world.getSetup().setNoDiplomacy(true);
    		            world.getSetup().setNoMessaging(true);
    		            
    		            Entity entity = world.getEntityList().get(Configuration.getTutorialEntity()); 
    		            // Uses a fixed difficulty constant instead of a user choice.
    		            WorldMachine.setup(world, entity, Difficulty.简单的);
    		            TurnMemoryManager manager = new TurnMemoryManager(world, new WorldMachine());

    		            manager.start();
    		            
    		            // save the manager
    		            GameActivity.manager = manager;

		            	// update statistic...
			            Statistic statistic = StatisticLoader.getStatistic(SingleMenuActivity.this);
			            statistic.setGamesPlayed(statistic.getGamesPlayed() + 1);
			            StatisticLoader.persistStatistic(SingleMenuActivity.this, statistic);
    		            
    		            // go to game
    		            startActivity(new Intent(SingleMenuActivity.this, GameActivity.class));
    		        } catch (Exception e) {
    		        	logger.log(Level.SEVERE, "Demo error.", e);
    		        }
    			}
            });
        } else {
        	demoButton.setVisibility(View.GONE);
        }
        
        continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// continue saved game
		        System.gc();
		        System.runFinalization();
		        System.gc();
		        try {
		            // read game
		            Input in = Storage.getInput(SingleMenuActivity.this);
		            TurnMemoryManager manager = new TurnMemoryManager(in, new WorldMachine());
		            in.close();
		            
		            // save the manager
		            GameActivity.manager = manager;
		            
		            // go to game
		            startActivity(new Intent(SingleMenuActivity.this, GameActivity.class));
		        } catch (Exception e) {
		        	logger.log(Level.SEVERE, "Demo error.", e);
		        }
			}
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only the positive button changes anything; cancelling leaves the saved game in
				// place.
				new AlertDialog.Builder(SingleMenuActivity.this)
					.setTitle(R.string.confirm_delete_game_title)
					.setMessage(R.string.confirm_delete_game_text)
					.setPositiveButton(R.string.button_delete_text, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Storage.clear(SingleMenuActivity.this);
							
								// The panels are swapped right away because onResume does not run
								// while the dialog closes over this screen.
								gameExistingPanel.setVisibility(View.GONE);
								gameNonExistingPanel.setVisibility(View.VISIBLE);
						}
					})
					.setNegativeButton(R.string.button_cancel_text, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// nothing here...
						}
					})
					.show();
			}
        });
        
        campaignButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Lite builds cannot create custom games and see the upgrade dialog instead.
				if (!Configuration.isLite()) {
					startActivity(new Intent(SingleMenuActivity.this, SingleCreateActivity.class));
				} else {
					// show upgrade dialog
					showUpgradeDialog();
				}
			}
        });

        randomButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!Configuration.isLite()) {
					// start new random game!
			        System.gc();
			        System.runFinalization();
			        System.gc();
			        try {
			            // Unseeded, so each click gives a different game.
			            Random random = new Random();
			            
			            long mapId = Configuration.getTutorialMap();
			            
			            String resource = "map_" + mapId + "/map.dat";
			            InputStream in = getAssets().open(resource);
			            Map map = MapLoader.load(in);
			            in.close();
			            
			            // Picks a scenario index uniformly in [0, size); for example, 3 scenarios
			            // give 0, 1 or 2.
			            World world = map.createWorld(mapId, map.getScenarioList().get(random.nextInt(map.getScenarioList().size())));
			            world.getSetup().setRandomPlacement(true);
			            // nextInt(4) == 0 holds for one of four values, so random fill and see-all
			            // are each on with a 1 in 4 chance, independently.
			            world.getSetup().setRandomFill(random.nextInt(4) == 0);
			            world.getSetup().setSeeAll(random.nextInt(4) == 0);
			
			            // Random games turn off every optional feature regardless of the chance
			            // rolls above.
			            world.getSetup().setNoManagement(true);
			            world.getSetup().setNoDiplomacy(true);
			            world.getSetup().setNoMessaging(true);
			            world.getSetup().setTransactions(false);
			            world.getSetup().setNoExtendedActions(true);
			            world.getSetup().setNoLegacy(true);
			
			            // fork the world into the game
			            Entity entity = world.getEntityList().get(random.nextInt(world.getEntityList().size())); 
			            // Passes a null difficulty, the same value the create screen uses for its
			            // extra final difficulty entry.
			            WorldMachine.setup(world, entity, null);
			            TurnMemoryManager manager = new TurnMemoryManager(world, new WorldMachine());
			
			            manager.start();
			            
			            // save the manager
			            GameActivity.manager = manager;
			            
			            // update statistic...
			            Statistic statistic = StatisticLoader.getStatistic(SingleMenuActivity.this);
			            statistic.setGamesPlayed(statistic.getGamesPlayed() + 1);
			            StatisticLoader.persistStatistic(SingleMenuActivity.this, statistic);
			            
			            // go to game
			            startActivity(new Intent(SingleMenuActivity.this, GameActivity.class));
			        } catch (Exception e) {
			        	logger.log(Level.SEVERE, "Random game error.", e);
			        }
				} else {
					// show upgrade dialog
					showUpgradeDialog();
				}
			}
        });
        
        forumsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the forums URL in whatever app handles ACTION_VIEW for it.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Configuration.getForumsURL())));
			}
        });
        
        // load text
        if (Configuration.getAppStore() == Configuration.AppStore.GOOGLE_PLAY) {
	        TextView text1 = (TextView)findViewById(R.id.ad_singleplayer_title);
	        text1.setText(Html.fromHtml(getString(R.string.ad_singleplayer_title)));
	        text1.setMovementMethod(LinkMovementMethod.getInstance());
	        text1 = (TextView)findViewById(R.id.ad_singleplayer_text);
	        text1.setText(Html.fromHtml(getString(R.string.ad_singleplayer_text)));
	        text1.setMovementMethod(LinkMovementMethod.getInstance());
	        text1 = (TextView)findViewById(R.id.ad_multiplayer_title);
	        text1.setText(Html.fromHtml(getString(R.string.ad_multiplayer_title)));
	        text1.setMovementMethod(LinkMovementMethod.getInstance());
	        text1 = (TextView)findViewById(R.id.ad_multiplayer_text);
	        text1.setText(Html.fromHtml(getString(R.string.ad_multiplayer_text)));
	        text1.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
	        TextView text1 = (TextView)findViewById(R.id.ad_singleplayer_title);
	        text1.setText(Html.fromHtml("Age of Conquest III"));
	        text1.setMovementMethod(LinkMovementMethod.getInstance());
	        text1 = (TextView)findViewById(R.id.ad_singleplayer_text);
	        text1.setText(Html.fromHtml(getString(R.string.ad_singleplayer_text_3rd)));
	        text1.setMovementMethod(LinkMovementMethod.getInstance());
	        text1 = (TextView)findViewById(R.id.ad_multiplayer_title);
	        text1.setText(Html.fromHtml("Age of Conquest ONLINE"));
	        text1.setMovementMethod(LinkMovementMethod.getInstance());
	        text1 = (TextView)findViewById(R.id.ad_multiplayer_text);
	        text1.setText(Html.fromHtml(getString(R.string.ad_multiplayer_text_3rd)));
	        text1.setMovementMethod(LinkMovementMethod.getInstance());
        }
	}
	
	/**
	 * Offers a purchase button only when a purchase URL is configured; otherwise it shows the same
	 * message with just an OK button.
	 */
	private void showUpgradeDialog() {
		if (Configuration.getSinglePlayerPurchaseURL() != null) {
			new AlertDialog.Builder(SingleMenuActivity.this)
				.setTitle(R.string.upgrade_to_full_title)
				.setMessage(R.string.upgrade_to_full_text)
				.setPositiveButton(R.string.button_purchase_text, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Configuration.getSinglePlayerPurchaseURL())));
					}
				})
				.setNegativeButton(R.string.button_cancel_text, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// nothing here...
					}
				})
				.show();						
		} else {
			new AlertDialog.Builder(SingleMenuActivity.this)
				.setTitle(R.string.upgrade_to_full_title)
				.setMessage(R.string.upgrade_to_full_text)
				.setPositiveButton(R.string.button_ok_text, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// nothing here...
					}
				}).show();
		}		
	}
	
	/**
	 * Runs on every return to this screen, so a game saved, finished or deleted elsewhere is
	 * reflected in the panels and counts.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
        // update menu
        if (Storage.hasInput(this)) {
        	gameExistingPanel.setVisibility(View.VISIBLE);
    		gameNonExistingPanel.setVisibility(View.GONE);
        } else {
        	gameExistingPanel.setVisibility(View.GONE);
    		gameNonExistingPanel.setVisibility(View.VISIBLE);        	
        }
        
        // update statistics
        try {
			Statistic statistic = StatisticLoader.getStatistic(SingleMenuActivity.this);
	        gamesPlayed.setText(String.valueOf(statistic.getGamesPlayed()));
	        gamesWon.setText(String.valueOf(statistic.getGamesWon()));
		} catch (IOException e) {
			logger.log(Level.SEVERE, "Activity resume error.", e);
		}
	}
	
	
	/* Click events */

	public void onClickBack(View view) {
		finish();
	}
}
