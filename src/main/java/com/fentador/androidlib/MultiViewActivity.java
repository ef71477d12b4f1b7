/*
 * Lobby screen for one multiplayer game. It builds play, chat and wall tabs, reads realm and game
 * ids from the launching intent, and loads the game in an AndroidWorker task whose show step fills
 * the labels, buttons, wall and chat. Reset, start, disjoin and delete each run one manager call
 * in their own AndroidWorker task, then change button visibility or close the screen. onResume
 * starts a low-priority thread running run(), which refreshes the game about every ten seconds and
 * posts countdown updates through the Handler; onPause stops it by clearing the thread field. The
 * fields manager, game, gameManager, init and timeDifference are written by the load task and read
 * by the loop and the click handlers.
 */
package com.fentador.androidlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import com.fentador.android.control.Settings;
import com.fentador.android.view.AndroidWorker;
import com.fentador.android.view.ChatManagerView;
import com.fentador.android.view.SoundPlayer;
import com.fentador.android.view.WallManagerView;
import com.fentador.core.control.GameUtil;
import com.fentador.core.control.Texter;
import com.fentador.core.control.WorldUtil;
import com.fentador.core.model.World;
import com.elvovex.lib.base.type.BitGroup;
import com.elvovex.lib.comm.chat.control.ChatManager;
import com.elvovex.lib.comm.chat.model.ChatChannel;
import com.elvovex.lib.play.game.control.impl.turn.TurnManager;
import com.elvovex.lib.play.game.model.Game;
import com.elvovex.lib.play.mode.control.impl.direct.DirectManager;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The activity is its own Runnable, so the polling loop in run() uses the activity's fields
 * directly.
 */
public class MultiViewActivity extends Activity implements Runnable {

	private static Logger logger = Logger.getLogger("com.fentador.android");

	/**
	 * Set only by the load task in onCreate; every button handler and the polling loop use it
	 * after that.
	 */
	private DirectManager manager;
	private TurnManager gameManager;
	private Game game;
	private long gameId;
	private long realmId;
	/**
	 * Server clock minus local clock in milliseconds, with a 10 s allowance added. For example,
	 * server 1,000,000 becomes 1,010,000, and with a local time of 1,005,000 the difference is
	 * 5,000.
	 */
	private long timeDifference;

	private Button playButton;
	private Button resetButton;
	private Button disjoinButton;
	private Button startButton;
	private Button deleteButton;
	private TextView nextTurnView;
	private Handler handler;
	/**
	 * The loop in run() keeps going only while this field still points to the thread running it.
	 * onResume replaces it and onPause clears it.
	 */
	private Thread thread;
	private TabHost tabHost;
	/**
	 * Set as the last step of the load task. Until then the polling loop only sleeps.
	 */
	private boolean init;
	/**
	 * A new player is made for each "now playable" notification, and the current one is released
	 * in onPause.
	 */
	private SoundPlayer soundPlayer;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// full screen flag?
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Settings.isFullScreen(this)) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		setContentView(R.layout.activity_multi_view);

		tabHost = (TabHost) findViewById(R.id.game_view_tabhost);
		// A TabHost found by id, outside a TabActivity, must be set up before tabs are added.
		tabHost.setup();
	
		// create a tab for game
		String name = getResources().getString(R.string.label_play);
		tabHost.addTab(tabHost.newTabSpec("tab_spec1")
				  .setIndicator(name)
				  .setContent(R.id.tab_play)
		  );

		// create a tab for chat.
		name = getResources().getString(R.string.label_chat);
		tabHost.addTab(tabHost.newTabSpec("tab_spec2")
				  .setIndicator(name)
				  .setContent(R.id.chat_panel)
		  );
		
		// create a tab for the wall
		name = getResources().getString(R.string.label_wall);
		// The tabs are indexed in the order added: 0 is play, 1 is chat and 2 is wall. The load
		// task uses index 1 to open chat.
		tabHost.addTab(tabHost.newTabSpec("tab_spec3")
				.setIndicator(name)
				.setContent(R.id.wall_panel)
		);
	
		// The extra keys are the package name plus a suffix. A missing extra yields 0.
		realmId = getIntent().getLongExtra(MultiViewActivity.class.getPackage().getName() + ".Manager", 0);
		gameId = getIntent().getLongExtra(MultiViewActivity.class.getPackage().getName() + ".Game", 0);

		playButton = (Button) findViewById(R.id.button_play);
		resetButton = (Button) findViewById(R.id.button_reset);
		disjoinButton = (Button) findViewById(R.id.button_disjoin);
		startButton = (Button) findViewById(R.id.button_start);
		deleteButton = (Button) findViewById(R.id.button_delete);
		nextTurnView = (TextView) findViewById(R.id.text_view_time);
		nextTurnView.setVisibility(View.GONE);
		
		playButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The turn manager is handed over through a static field, set before this screen
				// finishes and the game screen starts.
				GameActivity.manager = manager.getGameManager(game);

				// done with the lobby
				finish(); 

				// launch game
				Intent intent = new Intent(MultiViewActivity.this, GameActivity.class);
		        startActivity(intent);
			}

		});

		resetButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// make sure user aware of this
				new AlertDialog.Builder(MultiViewActivity.this)
			        .setTitle(R.string.confirm_reset_orders_title)
			        .setMessage(R.string.confirm_reset_orders_text)
			        .setPositiveButton(R.string.button_reset_text, new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) { 
							// reset turn man
			            	AndroidWorker resetTask = new AndroidWorker(MultiViewActivity.this) {
				        		public Object work() throws Exception {
				        			TurnManager gameManager = manager.getGameManager(game);
				        			gameManager.reset();
				        			return null;
				        		}
				        		public void show(Object data) {
				        			// reset the state
				        			playButton.setVisibility(View.VISIBLE);
				        			// Same end state that updateButtons gives a running game when
				        			// the playing bit is on.
				        			resetButton.setVisibility(View.GONE);
				        		}
								@Override
								public void onError() {
								}
				        	};
				        	resetTask.start();
			            }
			         })
			        .setNegativeButton(R.string.button_cancel_text, new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) { 
			                // do nothing...
			            }
			         })
			         .show();
	
				
			}

		});

		disjoinButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// disjoin game
				AndroidWorker disjoinTask = new AndroidWorker(MultiViewActivity.this) {
	        		public Object work() throws Exception {
	        			// Nothing is changed on screen after leaving the game; the lobby just
	        			// closes.
	        			manager.disjoinGame(game);
	        			return null;
	        		}
	        		public void show(Object data) {
	        			// close the lobby
	    				finish();

	        		}
					@Override
					public void onError() {
					}
	        	};
	        	disjoinTask.start();
				
			}

		});

		startButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// start the game
				AndroidWorker startTask = new AndroidWorker(MultiViewActivity.this) {
	        		public Object work() throws Exception {
	        			TurnManager gameManager = manager.getGameManager(game);
	        			gameManager.start();
	        			// The game is fetched again after start, so updateButtons and the timer
	        			// see the started game rather than the turn-0 copy.
	        			game = manager.getGame(game.getId());
	        			return null;
	        		}
	        		public void show(Object data) {
	        			// Leaves only play visible, in place of the pre-start host controls.
	        			playButton.setVisibility(View.VISIBLE);
	        			resetButton.setVisibility(View.GONE);
	        			startButton.setVisibility(View.GONE);
	        			deleteButton.setVisibility(View.GONE);
	        		}
					@Override
					public void onError() {
					}
	        	};
	        	startTask.start();
			
			}

		});

		deleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// make sure user aware of this
				new AlertDialog.Builder(MultiViewActivity.this)
			        .setTitle(R.string.confirm_delete_game_title)
			        .setMessage(R.string.confirm_delete_game_text)
			        .setPositiveButton(R.string.button_delete_text, new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) { 
			            	// delete game
			            	AndroidWorker deleteTask = new AndroidWorker(MultiViewActivity.this) {
				        		public Object work() throws Exception {
				        			// Once the game is deleted the lobby closes, since nothing is
				        			// left to show.
				        			manager.deleteGame(game);
				        			return null;
				        		}
				        		public void show(Object data) {
				        			// leave lobby
				    				finish();
				        		}
								@Override
								public void onError() {
								}
				        	};
				        	deleteTask.start();
							
			            }
			         })
			        .setNegativeButton(R.string.button_cancel_text, new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) { 
			                // do nothing...
			            }
			         })
			         .show();
			}

		});

		AndroidWorker task = new AndroidWorker(this) {
    		public Object work() throws Exception {
    			
				// The coordinator on the application object supplies the mode manager for realmId
				// and the chat manager.
				MainApp app = (MainApp) getApplicationContext();
    			
				// login to the manager
				manager = (DirectManager) app.getCoordinator().getModeManager(realmId);

				// get game
				game = manager.getGame(gameId);

				// go on
		    	gameManager = manager.getGameManager(game);

				World world = (World) gameManager.getWorld();
				// Status bits for this user's account; updateButtons reads the playing bit from
				// them.
				BitGroup status = manager.getStatus(game, manager.getAccount());

				long serverTime = manager.getTime();
				
				// increase by 10sec as an estimate of the time to get here
				serverTime = serverTime + 10000;
				long currentTime = System.currentTimeMillis();
				// Three values in a fixed order: world, status and time difference. show reads
				// them back by index 0, 1 and 2.
				return new Object[]{
						world, 
						status,
						new Long(serverTime - currentTime)
				};
    		}

    		public void show(Object data) {
    			World world = (World) ((Object[])data)[0];
    			BitGroup status = (BitGroup) ((Object[])data)[1];
    			
    			// time difference to the server
    			timeDifference = (Long) ((Object[])data)[2];

    			// init
    			nextTurnView.setText("");
    			// The countdown view stays hidden until the load succeeds. The updater then fills
    			// its text.
    			nextTurnView.setVisibility(View.VISIBLE);
    			
    			// set them labels
    			TextView name = (TextView) findViewById(R.id.activity_title);
    			name.setText(getResources().getString(R.string.title_game_lobby) + ": " + game.getName());

    			name = (TextView) findViewById(R.id.label_name);
    			name.setText(world.getName());

    			name = (TextView) findViewById(R.id.label_map);
    			name.setText(world.getSetup().getMap());

    			name = (TextView) findViewById(R.id.label_scenario);
    			name.setText(world.getSetup().getScenario());

    			name = (TextView) findViewById(R.id.label_type);
    			name.setText(world.getGoal().getName());

    			name = (TextView) findViewById(R.id.label_options);
    			name.setText(WorldUtil.getOptions(world));

    			name = (TextView) findViewById(R.id.label_turn_time);
    			name.setText(Texter.turnTimeText(world.getSetup().getTurnConstraint().getDuration()));

    			name = (TextView) findViewById(R.id.label_player_count);
    			// Shown as accounts over total entities; 3 accounts among 5 entities gives "3/5".
    			name.setText("" + world.getEntityList().getAccounts().size() + "/" + world.getEntityList().size());

    			// update buttons
    			updateButtons(game, status);

        		// show content now
            	findViewById(R.id.content).setVisibility(View.VISIBLE);
            	
            	// init wall
        		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.account_icon);
            	WallManagerView wallView = (WallManagerView) MultiViewActivity.this.findViewById(R.id.wall_panel);
            	// The wall view gets this game's wall manager and a shared account icon, then
            	// loads its content.
            	wallView.setup(manager.getWallManager(game), bitmap);
            	wallView.refresh();
            	
            	// init chat
        		MainApp mainApp = (MainApp) MultiViewActivity.this.getApplicationContext();
        		ChatManagerView chatComponent = (ChatManagerView) findViewById(R.id.chat_panel);
    			ChatManager chatManager = mainApp.getCoordinator().getChatManager();
    			ChatChannel chatChannel = mainApp.getCoordinator().getChatChannelForGame(game);
    			chatComponent.setup(chatManager, chatChannel);
    			
    			// A game with no turns yet and a turn duration of at most 3600, in the units
    			// getDuration returns, opens on the chat tab.
    			if (world.getTurn() == 0 && world.getSetup().getTurnConstraint().getDuration() <= 3600) {
    				tabHost.setCurrentTab(1);
    			}
    			
    			// start timer
    			init = true;
    		}
			@Override
			public void onError() {
			}
    	};
    	task.start();
	}
    
	protected void onResume() {
	    super.onResume();
	    
	    // check session
		if (!((MainApp) this.getApplicationContext()).isValid()) {
	        finish();
	        return;
		}
	    
		// create handler
	    handler = new Handler();
	    
	    // start refresh loop
		thread = new Thread(this);
		// A new thread each resume. Because run() checks the field, a thread left over from a
		// pause exits once it sees the field replaced.
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();

		// start chat
		((ChatManagerView) findViewById(R.id.chat_panel)).start();
	}

	/**
	 * A game past turn 0 shows either play, when the playing bit is on, or reset, when it is off.
	 * A game not yet started shows start and delete to its host and disjoin to anyone else.
	 */
	private void updateButtons(Game game, BitGroup status) {
		// is game started yet?
		if (GameUtil.getTurn(game) > 0) {
			// running
			playButton.setVisibility(status.isOn(GameUtil.PLAYER_STATUS_BIT_PLAYING) ? View.VISIBLE : View.GONE);
			resetButton.setVisibility(status.isOn(GameUtil.PLAYER_STATUS_BIT_PLAYING) ? View.GONE : View.VISIBLE);
			disjoinButton.setVisibility(View.GONE);
			startButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
		} else {
			// not started yet
			playButton.setVisibility(View.GONE);
			resetButton.setVisibility(View.GONE);

			// depending on us being host?
			if (game.getHost().equals(((MainApp) getApplicationContext()).getCoordinator().getUserManager().getAccount())) {
				// show start and delete buttons
				startButton.setVisibility(View.VISIBLE);
				deleteButton.setVisibility(View.VISIBLE);
				disjoinButton.setVisibility(View.GONE);
			} else {
				// show disjoin button (leave game)
				startButton.setVisibility(View.GONE);
				deleteButton.setVisibility(View.GONE);
				disjoinButton.setVisibility(View.VISIBLE);
			}
		}
	}

	public void run() {
		// Posted to the UI thread on each loop pass, so it may touch views. It reads game, which
		// the loop may have replaced since.
		final Runnable updater = new Runnable() {
			public void run() {
				// update turn timer
				if (game != null) {
					// calculate
					String nextTurn = null;
					int turn = GameUtil.getTurn(game);
					
					if (turn == 0) {
						// not started
						nextTurn = getResources().getString(R.string.label_not_available);
					} else {
						if (game.getCondition().isOn(GameUtil.CONDITION_BIT_ENDED)) {
							// game has ended
							nextTurn = getResources().getString(R.string.label_status_ended);
						} else {
							// render local time as server time using the time difference
							long timeLeft = GameUtil.getNextTurn(game).getTimestamp() - (System.currentTimeMillis() + timeDifference);
							
							// Overdue by up to 120,000 ms shows "updating"; beyond that shows
							// "ready". For example, −150,000 gives ready.
							if (timeLeft >= 0) {
								nextTurn = Texter.timeLeftText(timeLeft);
							} else if (timeLeft < -120000) {
								// turn overdue by more than two minutes, put as ready...
								nextTurn = getResources().getString(R.string.label_status_ready);
								
								// make sure this is set
								playButton.setVisibility(View.VISIBLE);
								// Forces the playing layout even before the next refresh reports
								// the new status.
								resetButton.setVisibility(View.GONE);
							} else {
								// do not display the negative time
								nextTurn = getResources().getString(R.string.label_updating);
							}
						}
					}
					
					// set on ui thread
					nextTurnView.setText(getResources().getString(R.string.label_time) + ": " + nextTurn);
				}
			}
		};

    	// start refresh loop
		long previousRefresh = System.currentTimeMillis();
		Thread thisThread = Thread.currentThread();
		// Exits once onPause or a later onResume changes the field. Checking happens only between
		// sleeps.
		while (thread == thisThread) {
			// Nothing is polled until the initial load has filled gameManager and set init, so the
			// timer never reads a half-built state; after a resume, polling goes on at once.
			if (init && gameManager != null) {
				// update game about every 10s
				if (previousRefresh < System.currentTimeMillis() - 10000) {
					// get update unblocking way
					try {
						gameManager.refresh();
						game = gameManager.getGame();
			
						// try to fetch status (if not in list = not playing)
						BitGroup status = manager.getStatus(game, manager.getAccount());
			
						// update ui
					    handler.post(new Runnable() {
							public void run() {
								// update (only if newly able to play)
								boolean oldPlayStatus = playButton.getVisibility() == View.VISIBLE;
								updateButtons(game, status);
								
								// play audio if newly able to play
								if (!oldPlayStatus && playButton.getVisibility() == View.VISIBLE) {
									// play
									soundPlayer = new SoundPlayer(MultiViewActivity.this);
									soundPlayer.playAudio(R.raw.audio_time_notify);
								}

							}
						});
			
						// done
						previousRefresh = System.currentTimeMillis();
					} catch (Exception e) {
						// only log unable to update game
						logger.log(Level.WARNING, "Cannot update game object.", e);
					}
				}

				// update timers
		        handler.post(updater);
			}

			// wait 900ms
			try {
				// The 900 ms sleep sets the countdown tick and limits how fast the loop reacts to
				// a changed thread field.
				Thread.sleep(900);
			} catch (InterruptedException e) {
				logger.log(Level.WARNING, "Threading problem.", e);
			}
		}
	}

	protected void onPause() {
	    super.onPause();

	    // The thread is not interrupted; it ends after its current sleep when it sees the field no
	    // longer matches.
	    thread = null;
	    
	    // stop chat
	    ((ChatManagerView) findViewById(R.id.chat_panel)).stop();
	    
		// cleanup sound
		if (soundPlayer != null) {
			soundPlayer.release();
			soundPlayer = null;
		}
	}

    /**
     * Takes a View, matching the signature used by layout onClick attributes, and just closes the
     * lobby.
     */
    public void onClickBack(View view) {
    	finish();
    }

}
