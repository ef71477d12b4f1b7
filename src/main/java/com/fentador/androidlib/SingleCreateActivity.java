/*
 * Lets the player configure and start a new single-player game on one bundled map. onCreate takes
 * the map id from the launching intent, falling back to the tutorial map, and reads that map from
 * the assets. It then fills four spinners with the map's scenarios, the selected scenario's entity
 * names, the difficulties and the goals. Picking a scenario stores its position and refills the
 * entity spinner through updateEmpires. The play button builds a World from the selected items and
 * checkboxes, starts a TurnMemoryManager, hands it to GameActivity through a static field, counts
 * the game in the statistics and switches screens.
 */
package com.fentador.androidlib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.fentador.android.control.Configuration;
import com.fentador.android.control.Settings;
import com.fentador.android.control.Statistic;
import com.fentador.android.control.StatisticLoader;
import com.fentador.core.control.WorldMachine;
import com.fentador.core.model.World;
import com.fentador.core.model.goal.DominationGoal;
import com.fentador.core.model.goal.Goal;
import com.fentador.core.model.goal.GoalList;
import com.fentador.core.model.map.Map;
import com.fentador.core.model.map.Scenario;
import com.fentador.core.model.map.ScenarioList;
import com.fentador.core.model.player.Difficulty;
import com.fentador.core.model.player.Entity;
import com.fentador.core.store.MapLoader;
import com.elvovex.lib.play.game.control.impl.turn.impl.TurnMemoryManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SingleCreateActivity extends Activity { 
	
	private static Logger logger = Logger.getLogger("com.fentador.android");
	
	/**
	 * Set once in onCreate; used both for the asset path and as the id passed to createWorld when
	 * the game starts.
	 */
	private long mapId;
	private Map map;
	/**
	 * Position selected in the scenario spinner; updateEmpires reads it to pick the scenario whose
	 * entity names to list.
	 */
	private int scenarioIndex;
	
	/**
	 * Kept as fields so updateScenarios and updateEmpires can refill them after onCreate has built
	 * the spinners.
	 */
	private ArrayAdapter<CharSequence> scenarioAdapter;
	private ArrayAdapter<CharSequence> empireAdapter;
	private ArrayAdapter<CharSequence> difficultyAdapter;
	private ArrayAdapter<CharSequence> goalAdapter;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Settings.isFullScreen(this)) {
        	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);	
        }
        setContentView(R.layout.activity_single_create);
        
        // load map
        try {
        	// The extra key is this package's name plus ".MapId"; for example, id 3 leads to the
        	// asset "map_3/map.dat".
        	mapId = getIntent().getLongExtra(SingleCreateActivity.class.getPackage().getName() + ".MapId", Configuration.getTutorialMap());
        	
        	String resource = "map_" + mapId + "/map.dat";
        	InputStream in = getAssets().open(resource);
        	this.map = MapLoader.load(in);
        	in.close();
        	// Starts at the first scenario, so the first updateEmpires call lists scenario 0's
        	// entities.
        	this.scenarioIndex = 0;
        } catch (IOException e) {
        	logger.log(Level.SEVERE, "Map loading error.", e);
        }

        // build the spinner
        final Spinner scenarioSpinner = (Spinner) findViewById(R.id.spinner_scenario);
        scenarioAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item);
        scenarioAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        scenarioSpinner.setAdapter(scenarioAdapter);
        scenarioSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        	@Override
        	public void onItemSelected(AdapterView parent, View view, int position, long id) {
        		// load empires...
        		scenarioIndex = position;
        		// Replaces the entity list with the chosen scenario's names, so entity spinner
        		// positions follow that scenario's order.
        		updateEmpires();
        	}

        	@Override
        	public void onNothingSelected(AdapterView parent) {}
        });
        
        // build the spinner
        final Spinner entitySpinner = (Spinner) findViewById(R.id.spinner_entity);
        empireAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item);
        empireAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        entitySpinner.setAdapter(empireAdapter);

        // build the spinner
        final Spinner difficultySpinner = (Spinner) findViewById(R.id.spinner_difficulty);
        difficultyAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item);
        difficultyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Adds one entry per Difficulty constant in declaration order, so spinner position i maps
        // back to Difficulty.values()[i] in the play handler.
        for (int i = 0; i < Difficulty.values().length; i++) {
        	String name = null;
        	if (Configuration.getAppStore() == Configuration.AppStore.DARK_GAME) {
	        	switch (Difficulty.values()[i]) {
				case 简单的: name = "Fácil"; break;
				case 普通的: name = "普通的"; break;
				case 难的: name = "Difícil"; break;
				case 极端: name = "Extremo"; break;
				default: name = Difficulty.values()[i].getName();;
	        	}
        	} else {
        		name = Difficulty.values()[i].getName();
        	}
        	difficultyAdapter.add(name);
        }
        // Adds one extra final entry at position Difficulty.values().length; the play handler
        // turns that position into a null difficulty.
        if (Configuration.getAppStore() == Configuration.AppStore.DARK_GAME) {
        	difficultyAdapter.add("Mixto (Todo lo anterior)");
        } else {
        	difficultyAdapter.add("混合（以上所有）");
        }
        difficultySpinner.setAdapter(difficultyAdapter);
        difficultySpinner.setSelection(0);

        // build the spinner
        final Spinner goalSpinner = (Spinner) findViewById(R.id.spinner_goal);
        goalAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item);
        goalAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Final so the play handler can look up the goal at the same index the spinner shows.
        final GoalList goals = GoalList.create();
        int def = 0;
        for (int i = 0; i < goals.size(); i++) {
        	Goal goal = goals.get(i);
        	String name;
        	if (Configuration.getAppStore() == Configuration.AppStore.DARK_GAME) {
        		if (goal.getName().equals("Standard (Default)")) name = "Estándar (Defecto)";
        		else if (goal.getName().equals("Domination")) name = "Dominación";
        		else name = goal.getName(); 
        	} else {
        		name = goal.getName();
        	}
        	goalAdapter.add(name);
        	// Preselects a DominationGoal; if several match, the last one wins, and with none the
        	// default stays at 0. For example, goals [standard, domination] give def = 1.
        	if (goal.getClass().equals(DominationGoal.class)) def = i;
        }
        goalSpinner.setAdapter(goalAdapter);
        goalSpinner.setSelection(def);
        
        // add the button event
        Button button = (Button)findViewById(R.id.button_play);
        button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// start new game!
		        System.gc();
		        System.runFinalization();
		        System.gc();
		        try {
		            // Uses the spinner position directly as the scenario index, since
		            // updateScenarios added the names in scenario list order.
		            World world = map.createWorld(mapId, map.getScenarioList().get(scenarioSpinner.getSelectedItemPosition()));
		            world.setGoal(goals.get(goalSpinner.getSelectedItemPosition()));
		            world.getSetup().setRandomPlacement(((CheckBox)findViewById(R.id.checkbox_random_placement)).isChecked());
		            world.getSetup().setRandomFill(((CheckBox)findViewById(R.id.checkbox_random_fill)).isChecked());
		            world.getSetup().setSeeAll(((CheckBox)findViewById(R.id.checkbox_see_all)).isChecked());

		            // These three checkboxes enable a feature when checked, while the setup stores
		            // "no" flags, hence the negation.
		            world.getSetup().setNoManagement(!((CheckBox)findViewById(R.id.checkbox_management)).isChecked());
		            world.getSetup().setNoDiplomacy(!((CheckBox)findViewById(R.id.checkbox_diplomacy)).isChecked());
		            // Messaging is disabled exactly when diplomacy is disabled; it has no checkbox
		            // of its own.
		            world.getSetup().setNoMessaging(world.getSetup().isNoDiplomacy());
		            world.getSetup().setTransactions(((CheckBox)findViewById(R.id.checkbox_transactions)).isChecked());
		            world.getSetup().setNoExtendedActions(!((CheckBox)findViewById(R.id.checkbox_extended_actions)).isChecked());
		            world.getSetup().setNoLegacy(true);

		            // fork the world into the game
		            Entity entity = world.getEntityList().get(entitySpinner.getSelectedItemPosition()); 
		            Difficulty difficulty = null;
		            // The extra mixed entry is past the enum range, so it leaves difficulty null.
		            // For example, with four constants, position 4 gives null.
		            if (difficultySpinner.getSelectedItemPosition() < Difficulty.values().length) {
		            	difficulty = Difficulty.values()[difficultySpinner.getSelectedItemPosition()]; 
		            }
		            // Setup must happen before the manager wraps the world, and the manager is
		            // started before GameActivity receives it.
		            WorldMachine.setup(world, entity, difficulty);
		            TurnMemoryManager manager = new TurnMemoryManager(world, new WorldMachine());

		            manager.start();
		            
		            // save the manager
		            GameActivity.manager = manager;
		            
		            // update statistic...
		            Statistic statistic = StatisticLoader.getStatistic(SingleCreateActivity.this);
		            // The count is read back by the menu's onResume to show games played.
		            statistic.setGamesPlayed(statistic.getGamesPlayed() + 1);
		            StatisticLoader.persistStatistic(SingleCreateActivity.this, statistic);
		            
		            // go to game
		            finish();
		            startActivity(new Intent(SingleCreateActivity.this, GameActivity.class));
		        } catch (Exception e) {
		        	logger.log(Level.SEVERE, "Activity creation error.", e);
		        }
			}
        });
        
        // Runs last, after the adapters and the scenario listener exist.
        updateScenarios();
	}
	
	/**
	 * Appends without clearing, so it is meant to run once, from onCreate.
	 */
	private void updateScenarios() {
		ScenarioList scenarios = map.getScenarioList();
		for (int i = 0; i < scenarios.size(); i++) {
			scenarioAdapter.add(scenarios.get(i).getName());
		}
		updateEmpires();
	}
	
	private void updateEmpires() {
		// Clears first so names from the previously selected scenario do not remain.
		empireAdapter.clear();
		Scenario scenario = map.getScenarioList().get(scenarioIndex);
		for (int i = 0; i < scenario.getEntityNames().size(); i++) {
			empireAdapter.add(scenario.getEntityNames().get(i));
		}
	}

	/* Click events */
	
	public void onClickBack(View view) {
		finish();
	}
}
