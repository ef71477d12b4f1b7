/*
 * Shows a form for setting up a new multiplayer game from a map read out of the app's assets, then
 * creates that game and hands off to the next screen. onCreate loads the map, fills each spinner
 * and wires the checkboxes that show or hide their dependent fields. updateScenarios and
 * updateScenario keep the description field and the team-count choices in step with the selected
 * scenario. When the create button is pressed with an active subscription, a background worker
 * copies every form value into a new World, registers the game under the game name and can mail
 * invitations to friends. The new game's id is then passed to MultiSelectActivity.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fentador.android.control.Configuration;
import com.fentador.android.control.Settings;
import com.fentador.android.view.AndroidWorker;
import com.fentador.core.control.Realm;
import com.fentador.core.control.Texter;
import com.fentador.core.control.WorldUtil;
import com.fentador.core.model.World;
import com.fentador.core.model.goal.Goal;
import com.fentador.core.model.goal.GoalList;
import com.fentador.core.model.goal.StandardGoal;
import com.fentador.core.model.map.Map;
import com.fentador.core.model.map.Scenario;
import com.fentador.core.model.map.ScenarioList;
import com.fentador.core.model.player.Team;
import com.fentador.core.model.player.TeamList;
import com.fentador.core.model.setup.TurnConstraint;
import com.fentador.core.store.MapLoader;
import com.elvovex.lib.comm.mail.control.MailManager;
import com.elvovex.lib.play.game.model.Game;
import com.elvovex.lib.play.mode.control.impl.direct.DirectManager;
import com.elvovex.lib.role.bond.control.BondManager;
import com.elvovex.lib.role.user.model.AccountList;
import com.elvovex.lib.text.translate.Translator;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MultiCreateActivity extends Activity {
	/**
	 * Static and shared by all instances; used only to record map loading failures.
	 */
	private static Logger logger = Logger.getLogger("com.fentador.android");
	
	/**
	 * Fixed to the mobile realm in onCreate; it picks the mode manager and goes into the extras
	 * for the next activity.
	 */
	private long realmId;
	private long mapId;
	/**
	 * Set from the asset file in onCreate and read by updateScenarios, updateScenario and the
	 * create worker.
	 */
	private Map map;
	private ArrayAdapter<CharSequence> scenarioAdapter;
	private ArrayAdapter<CharSequence> goalAdapter;
	private ArrayAdapter<CharSequence> durationAdapter;
	private ArrayAdapter<CharSequence> maxTurnsAdapter;
	private ArrayAdapter<CharSequence> teamAdapter;
	private ArrayAdapter<CharSequence> clanAdapter;
	private Spinner scenarioSpinner;
	private Spinner teamSpinner;
	private Spinner clanSpinner;

	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this call
        // must come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Settings.isFullScreen(this)) {
        	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_multi_create);
        
        // we always use the mobile game mode
        realmId = Realm.MOBILE.getId();
        
		// get subscription panel
		final LinearLayout subscriptionPanel = (LinearLayout)findViewById(R.id.panel_subscription);
		
		// check subscription status
		final MainApp app = (MainApp)getApplicationContext();
		// Without a subscription, a clickable purchase link is shown. With one, the panel is
		// removed from the layout. The same check is repeated on every create click.
		if (!app.hasSubscription()) {
			// set subscription label and link
			TextView subscriptionField = (TextView)findViewById(R.id.label_subscription);
			TextView purchaseField = (TextView)findViewById(R.id.label_purchase);
			subscriptionField.setText(getString(R.string.label_subscription_expired) + ": ");
			// 0xff0000d0 is an ARGB value with full alpha, so the colour is fully opaque.
			subscriptionField.setTextColor(0xff0000d0);
			String link = getString(R.string.label_click_to_purchase);
			String url = Configuration.getSubscriptionPurchaseURL();
			// The label is wrapped in an HTML anchor, and the LinkMovementMethod on the next line
			// is what makes it open the URL when tapped.
			purchaseField.setText(Html.fromHtml("<a href=\"" + url + "\">" + link + "</a>"));
			purchaseField.setMovementMethod(LinkMovementMethod.getInstance());
			purchaseField.setTextColor(0xff0000d0);
			purchaseField.setLinkTextColor(0xff0000d0);
			subscriptionPanel.setVisibility(View.VISIBLE);
		} else {
			subscriptionPanel.setVisibility(View.GONE);
		}
        
        // get map id to display
        Intent intent = getIntent();
        try {
        	// load map
        	mapId = intent.getLongExtra(MultiCreateActivity.class.getPackage().getName() + ".MapId", 1);
			InputStream map_in = this.getAssets().open("map_" + mapId + "/map.dat");
			map = MapLoader.load(map_in);
			map_in.close();
		} catch (IOException e) {
			logger.log(Level.SEVERE, "Map loading error.", e);
		}
		
		// setup scenario spinner
		scenarioSpinner = (Spinner)findViewById(R.id.spinner_scenario);
		scenarioAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item);
		scenarioAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		scenarioSpinner.setAdapter(scenarioAdapter);
		scenarioSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView adapter, View view, int index, long id) {
				updateScenario();
			}
			@Override
			public void onNothingSelected(AdapterView adapter) {
				// nothing to do
			}	
		});
		// The adapter is still empty here; updateScenarios fills it at the end of onCreate.
		scenarioSpinner.setSelection(0);
		
		// setup goal spinner
		Spinner goalSpinner = (Spinner)findViewById(R.id.spinner_goal);
		goalAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item);
		goalAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		GoalList goals = GoalList.create();
		int goalIndex = 0;
		for (int i=0; i<goals.size(); i++) {
			Goal goal = goals.get(i);
			goalAdapter.add(goal.getName());
			// Exact class comparison, so subclasses of StandardGoal do not match. If several goals
			// match, the last one wins; if none match, the first goal is preselected.
			if (goal.getClass().equals(StandardGoal.class)) {
				goalIndex = i;
			}
		}
		goalSpinner.setAdapter(goalAdapter);
		goalSpinner.setSelection(goalIndex);
		
		// setup turn duration spinner
		Spinner durationSpinner = (Spinner)findViewById(R.id.spinner_duration);
		durationAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item);
		durationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		int durationIndex = 0;
		for (int i=0; i<TurnConstraint.DURATIONS.length; i++) {
			int duration = TurnConstraint.DURATIONS[i];
			durationAdapter.add(Texter.turnTimeText(duration));
			// Preselects the entry equal to 60*60*24 (86400). If no entry matches, index 0 stays
			// selected.
			if (duration == (60*60*24)) {
				durationIndex = i;
			}
		}
		durationSpinner.setAdapter(durationAdapter);
		durationSpinner.setSelection(durationIndex);
		
		// setup max turns spinner
		Spinner maxTurnsSpinner = (Spinner)findViewById(R.id.spinner_max_turns);
		maxTurnsAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item);
		maxTurnsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Position 0 means no turn limit, and positions 1 to 97 hold the values 4 to 100; the
		// create worker maps them back.
		maxTurnsAdapter.add(getString(R.string.label_not_available));
		for (int i=4; i<=100; i++) {
			maxTurnsAdapter.add(String.valueOf(i));
		}
		maxTurnsSpinner.setAdapter(maxTurnsAdapter);
		
		// setup auto-add teams checkbox to hiding the team spinner
		CheckBox teamCheckbox = (CheckBox)findViewById(R.id.checkbox_team);
		teamCheckbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				// A checked box means team play, so the team-count spinner is shown only then.
				teamSpinner.setVisibility(checked ? View.VISIBLE : View.GONE);
			}
		});
		teamCheckbox.setChecked(false);
		
		// setup team number spinner
		teamSpinner = (Spinner)findViewById(R.id.spinner_team);
		teamAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item);
		teamAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		teamSpinner.setAdapter(teamAdapter);
		// Hidden here explicitly, matching the unchecked team box, whatever the listener did.
		teamSpinner.setVisibility(View.GONE);
		
		// setup max clan checkbox to hiding the max clan spinner
		final CheckBox clanCheckbox = (CheckBox)findViewById(R.id.checkbox_clan);
		clanCheckbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				// Inverted logic: checked means no clan size limit, so the limit spinner is
				// hidden.
				clanSpinner.setVisibility(checked ? View.GONE : View.VISIBLE);
			}
		});
		
		// setup max clans spinner
		clanSpinner = (Spinner)findViewById(R.id.spinner_clan);
		clanAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item);
		clanAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		for (int i=1; i<=10; i++) {
			// Label i sits at position i-1, so the worker adds 1 to the position to get the member
			// limit.
			clanAdapter.add("Max. " + i + " Member(s)/Clan");
		}
		clanSpinner.setAdapter(clanAdapter);
		clanSpinner.setVisibility(View.GONE);
		// Starts with no clan limit, and the spinner stays hidden.
		clanCheckbox.setChecked(true);
		
		// setup password field
		final EditText passwordField = (EditText)findViewById(R.id.field_password);
		
		// setup public game checkbox to hide the password field
		CheckBox publicCheckbox = (CheckBox)findViewById(R.id.checkbox_public);
		publicCheckbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				passwordField.setVisibility(checked ? View.GONE : View.VISIBLE);
			}
		});
		// Public by default, which hides the password field; a public game gets a null password.
		publicCheckbox.setChecked(true);
		
		// setup confirmation button
		final CheckBox publicCheckboxFinal = publicCheckbox;
		Button button = (Button)findViewById(R.id.button_create);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// check subscription
				if (app.hasSubscription()) {
				
					// work builds and registers the game; show expects the Long game id that work
					// returns.
					AndroidWorker worker = new AndroidWorker(MultiCreateActivity.this) {
						@Override
						public Object work() throws Exception { 
							// get game name
					    	String name = ((EditText)findViewById(R.id.field_name)).getText().toString();
					    	
					    	// get game password
					    	String password = null;
							// Only private games get a password; otherwise it stays null when
							// passed to createGame and the invitation.
							if (!publicCheckboxFinal.isChecked()) {
					    		password = passwordField.getText().toString();
					    	}		
					    	
							// create world
							World world = map.createWorld(mapId, map.getScenarioList().get(scenarioSpinner.getSelectedItemPosition()));
							world.setName(name);
							world.setGoal(goals.get(goalSpinner.getSelectedItemPosition()));
							// Position 0 gives 0, meaning no limit. Otherwise the value is
							// position + 3, so position 1 gives 4 and position 97 gives 100,
							// matching the labels.
							world.getGoal().setMaxTurn(maxTurnsSpinner.getSelectedItemPosition() == 0 ? 0 : maxTurnsSpinner.getSelectedItemPosition() + 4 - 1);
							world.getSetup().setDescription(((EditText)findViewById(R.id.field_description)).getText().toString());
							world.getSetup().setRated(((CheckBox)findViewById(R.id.checkbox_rated)).isChecked());
							world.getSetup().setRandomPlacement(((CheckBox)findViewById(R.id.checkbox_random_placement)).isChecked());
							world.getSetup().setRandomFill(((CheckBox)findViewById(R.id.checkbox_random_fill)).isChecked());
							world.getSetup().setSeeAll(((CheckBox)findViewById(R.id.checkbox_see_all)).isChecked());
							world.getSetup().setNoManagement(((CheckBox)findViewById(R.id.checkbox_no_management)).isChecked());
							world.getSetup().setNoDiplomacy(((CheckBox)findViewById(R.id.checkbox_no_diplomacy)).isChecked());
							world.getSetup().setDeclareWar(((CheckBox)findViewById(R.id.checkbox_declare_war)).isChecked());
							world.getSetup().setTransactions(((CheckBox)findViewById(R.id.checkbox_transactions)).isChecked());
							// Inverted: checking extended actions sets NoExtendedActions to false.
							world.getSetup().setNoExtendedActions(!((CheckBox)findViewById(R.id.checkbox_extended_actions)).isChecked());
							// A checked clan box stores -1 for no limit. Otherwise the limit is
							// position + 1, so position 0 gives 1 member per clan.
							world.getSetup().setMaxClanPlayers((byte)(clanCheckbox.isChecked() ? -1 : clanSpinner.getSelectedItemPosition() + 1));
							world.getSetup().setNoLegacy(true);
							
							// set turn duration
							int turnDuration = TurnConstraint.DURATIONS[durationSpinner.getSelectedItemPosition()];
							TurnConstraint turnConstraint = new TurnConstraint();
							turnConstraint.setDuration(turnDuration);
							world.getSetup().setTurnConstraint(turnConstraint);
							world.getSetup().setUpdateEarly(((CheckBox)findViewById(R.id.checkbox_update_early)).isChecked());
							
							// setup teams
							world.getSetup().setTeamPlay(((CheckBox)findViewById(R.id.checkbox_team)).isChecked());
							if (world.getSetup().isTeamPlay()) {
								// Team options start at 2, so position 0 gives 2 teams and
								// position 2 gives 4.
								int teams = teamSpinner.getSelectedItemPosition() + 2;
								TeamList teamList = world.getTeamList();
								// Teams are only added, never removed, until the list reaches the
								// chosen count. Each new team is named from the size before it is
								// added, so names follow indices 0, 1, 2.
								while (teamList.size() < teams) {
									Team team = new Team();
									team.setName(Texter.teamText(teamList.size()));
									teamList.add(team);
								}
							}
							
							// create game (with password and without player)
							MainApp app = (MainApp)getApplicationContext();
							// The manager for the mobile realm is assumed to be a DirectManager;
							// any other type would fail the cast inside the worker.
							DirectManager manager = (DirectManager)app.getCoordinator().getModeManager(realmId);
							manager.createGame(name, password, world);
							// The game is looked up again by name after creation to get its id, so
							// the lookup depends on the name just used.
							Game game = manager.getGame(name);
							
							// invite?
							if (((CheckBox)findViewById(R.id.checkbox_invite_friends)).isChecked()) {
								// get mail and bond managers (from app's coordinator)
								MailManager mailManager = app.getCoordinator().getMailManager();
								BondManager bondManager = app.getCoordinator().getBondManager();
								
								// get invited accounts (friends)
								AccountList accounts = bondManager.getFriendList(0, 100);
								
								// send invitations
								String subject = "Join " + name;
								// The body is built from the sender's account, the realm name, the
								// game name, the optional password and the world settings.
								String body = WorldUtil.getInvitation(mailManager.getAccount(), Realm.find(realmId).toString(), name, password, world);
								mailManager.sendMessages(accounts, subject, body);
							}
							
							// return
							return new Long(game.getId());
						}
						
						// Finishing before starting the next activity removes this form from the
						// back stack.
						public void show(Object object) {
							// get created game's id
							long gameId = ((Long)object).longValue();
							
							// we're done
							finish();
							
							// show team selector
							Intent intent = new Intent(MultiCreateActivity.this, MultiSelectActivity.class);
							// Extra keys are prefixed with MultiSelectActivity's package name and
							// carry the realm id and the new game id.
							intent.putExtra(MultiSelectActivity.class.getPackage().getName() + ".Manager", realmId);
							intent.putExtra(MultiSelectActivity.class.getPackage().getName() + ".Game", gameId);
							startActivity(intent);
						}
						
						// Left empty, so a failed creation keeps the form open with its values.
						public void onError() {
						}
						
					};
					worker.start();
					
				} else {
						// show with prompt to upgrade
						new AlertDialog.Builder(MultiCreateActivity.this)
				        .setTitle(R.string.title_no_subscription)
				        .setMessage(R.string.text_no_subscription)
				        .setPositiveButton(R.string.button_purchase_text, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Opens the purchase URL in whatever app handles ACTION_VIEW for
								// it.
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Configuration.getSubscriptionPurchaseURL())));
							}
				        })
				        .setNegativeButton(R.string.button_cancel_text, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// ignored
							}
				        })
				        .show();
				}
			}
		});
		
		// set scenario descriptions
		updateScenarios();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// Closes the screen whenever the app reports its state is not valid, including on return
    	// from the background.
    	if (!((MainApp)getApplicationContext()).isValid()) {
            // we need valid login
        	finish();
        }
    }
	
	/**
	 * Called once, after teamAdapter and teamSpinner exist, because updateScenario clears and
	 * refills them.
	 */
	private void updateScenarios() {
		ScenarioList list = map.getScenarioList();
		for (int i=0; i<list.size(); i++) {
			scenarioAdapter.add(list.get(i).getName());
		}
		updateScenario();
	}
	
	private void updateScenario() {
		// Reads the scenario at the current spinner position; position 0 is the first scenario
		// until the user picks another.
		Scenario scenario = map.getScenarioList().get(scenarioSpinner.getSelectedItemPosition());
		EditText scenarioText = (EditText)findViewById(R.id.field_description);
		// Overwrites any description the user typed each time the scenario changes.
		scenarioText.setText(scenario.getDescription());
		teamAdapter.clear();
		// Offers 2 up to the number of entity names. For example, 4 names give the choices 2, 3
		// and 4 teams, and fewer than 2 names leave the list empty.
		for (int i=2; i<=scenario.getEntityNames().size(); i++) {
			teamAdapter.add(i + " " + Translator.getString("label.Teams[i18n]: 团队"));
		}
		// Resets to 2 teams each time the scenario changes.
		teamSpinner.setSelection(0);
	}
    
	/**
	 * Public with a single View parameter, the signature that a layout's onClick attribute can
	 * bind to.
	 */
	public void onClickBack(View view) {
    	finish();
    }

}
