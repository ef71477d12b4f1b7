/*
 * Main menu screen. onCreate wires five buttons: four open other activities, and the tutorial
 * button builds and starts a tutorial game directly. onResume reloads Configuration, shows the
 * tutorial button unless a single-player game already has stored input, and starts the intro music
 * on a background thread; onPause stops it. The generation counter, guarded by this activity's
 * monitor, ties each music thread to the resume that launched it, so a player created after a
 * pause is discarded.
 */
package com.fentador.androidlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.fentador.android.control.Configuration;
import com.fentador.android.control.Settings;
import com.fentador.android.control.Statistic;
import com.fentador.android.control.StatisticLoader;
import com.fentador.android.control.Storage;
import com.fentador.android.control.Tutorial;
import com.fentador.core.control.WorldMachine;
import com.fentador.core.model.World;
import com.fentador.core.model.map.Map;
import com.fentador.core.model.player.Difficulty;
import com.fentador.core.model.player.Entity;
import com.fentador.core.store.MapLoader;
import com.elvovex.lib.play.game.control.impl.turn.impl.TurnMemoryManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MainActivity extends Activity {
    private static Logger logger = Logger.getLogger("com.fentador.android");
	private Button tutorialButton;
	private Button menuButton;
	private Button manualButton;
	private Button settingsButton;
	private Button informationButton;
	private MediaPlayer player;
	/**
	 * onResume and onPause each increment it; a music thread may publish its player only if the
	 * value is still the one it captured.
	 */
	private int generation;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Settings.isFullScreen(this)) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
        setContentView(R.layout.activity_main);
        
        tutorialButton = (Button)findViewById(R.id.main_button_tutorial);
        menuButton = (Button)findViewById(R.id.main_button_menu);
        manualButton = (Button)findViewById(R.id.main_button_manual);
        settingsButton = (Button)findViewById(R.id.main_button_settings);
        informationButton = (Button)findViewById(R.id.main_button_information);
        
        tutorialButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
		         // game from tutorial
		        System.gc();
		        System.runFinalization();
		        System.gc();
				try {
					// load map
					long tutorialMap = Configuration.getTutorialMap();
					// The map id selects the asset folder; for example, tutorial map 3 reads
					// "map_3/map.dat".
					InputStream map = getAssets().open("map_" + tutorialMap + "/map.dat");
					Map template = MapLoader.load(map);
					map.close();
					
					// Configuration supplies the index into the map's scenario list. Management,
					// diplomacy and messaging are switched off for the tutorial world.
					World world = template.createWorld(tutorialMap, template.getScenarioList().get(Configuration.getTutorialScenario()));
					world.getSetup().setNoManagement(true);
					world.getSetup().setNoDiplomacy(true);
					world.getSetup().setNoMessaging(true);
					
					Entity tutorialEntity = world.getEntityList().get(Configuration.getTutorialEntity());
					WorldMachine.setup(world, tutorialEntity, Difficulty.简单的);
					
					// The manager is started and handed to GameActivity through its static field
					// before the activity is launched; the intent itself carries only the tutorial
					// flag.
					TurnMemoryManager turnManager = new TurnMemoryManager(world, new WorldMachine());
					turnManager.start();
					GameActivity.manager = turnManager;
					
					// increase statistic
					Statistic statistic = StatisticLoader.getStatistic(MainActivity.this);
					// The tutorial counts as a played game: the count is read, incremented and
					// persisted, so 4 becomes 5.
					statistic.setGamesPlayed(statistic.getGamesPlayed() + 1);
					StatisticLoader.persistStatistic(MainActivity.this, statistic);
					
					// start tutorial...
					Intent intent = new Intent(MainActivity.this, GameActivity.class);
					intent.putExtra(Tutorial.class.getName(), true);
					startActivity(intent);

				} catch (Exception e) {
					// Any failure while loading or starting is only logged; the menu stays and no
					// game activity opens.
					logger.log(Level.SEVERE, "Activity error.", e);
				}
			}			
        });
        
        menuButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (Configuration.isSinglePlayer()) {
					startActivity(new Intent(MainActivity.this, SingleMenuActivity.class));
				} else {
					startActivity(new Intent(MainActivity.this, MultiMenuActivity.class));
				}
			}			
        });
       
        manualButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(MainActivity.this, ManualActivity.class));
			}			
        });
       
        settingsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(MainActivity.this, OptionActivity.class));
			}			
        });
        
        informationButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(MainActivity.this, CreditActivity.class));
			}			
        });
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
    	try {
			// Runs on every resume. An IOException shows an error dialog, but the rest of onResume
			// still runs.
			Configuration.initialize(MainActivity.this);
		} catch (IOException e) {
			MainActivity.logger.log(Level.SEVERE, "Error Initializing", e);
			new AlertDialog.Builder(MainActivity.this)
				.setTitle(R.string.error_title)
				.setMessage(R.string.error_text_initializing)
				.setPositiveButton(R.string.button_ok_text, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// nothing to do -> maybe next time...
					}
				})
				.show();
		}
		
		if (Configuration.isSinglePlayer()) {
			if (Storage.hasInput(this)) {
				// only available if tutorial not already done
				tutorialButton.setVisibility(View.GONE);
			} else {
				tutorialButton.setVisibility(View.VISIBLE);
			}
		} else {
			// multi player "tutorial" -> shall be always available
			tutorialButton.setVisibility(View.VISIBLE);
		}

		// The setting is read on the UI thread and captured for the music thread.
		final boolean playMusic = Settings.isPlayMusic(this);
		final int current;
		synchronized (this) {
			// For example, a resume sets 1; if onPause raises it to 2 before MediaPlayer.create
			// returns, the thread releases its player instead of starting it.
			current = ++generation;
		}
		
	    Thread thread = new Thread(new Runnable() {
	    	public void run() {
	    		if (playMusic) {
		    		// MediaPlayer.create prepares synchronously and returns null on failure, in
		    		// which case nothing plays.
		    		MediaPlayer created = MediaPlayer.create(MainActivity.this, R.raw.music_intro_song);
		    		if (created != null) {
		    			// The generation check and the publishing of player happen under one lock.
		    			// So onPause either sees this player and releases it, or raises the
		    			// generation first and makes this thread release it.
		    			synchronized (MainActivity.this) {
		    				if (current != generation) {
		    					created.release();
		    					return;
		    				}
		    				player = created;
		    				player.setLooping(true);
		    				player.start();
		    			}
		    		}
	    		}
	    	}
	    });
	    thread.start();
	}
	
    @Override
    protected void onPause() {
        super.onPause();
        
        final MediaPlayer old;
        // Detaches the current player under the lock and invalidates any pending music thread.
        synchronized (this) {
        	generation++;
        	old = player;
        	player = null;
        }
        // The release runs off the UI thread. player is already null, so a quick resume cannot
        // touch the old instance.
        Thread thread = new Thread(new Runnable() {
	    	public void run() {
	    		if (old != null) {
	    			old.release();
	    		}
	    	}
	    });
	    thread.start();
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu); 


		// Adds one menu item with id 1; setIntent makes choosing it start a view intent for a web
		// address.
		MenuItem item1 = menu.add(0, 1, 0, R.string.about_noble_master);
		item1.setIcon(R.drawable.icon_noble_master);
		item1.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.gamestudio.example")));
				
		return true;
	}
}
