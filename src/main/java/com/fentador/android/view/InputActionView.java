/*
 * Shows an order menu for a selected province and reports the player's choice. setup must run
 * first: it stores the director, looks up each button in the already inflated child layout, and
 * wires each button to play a click sound, pass its OrderAction to the listener and hide the menu.
 * display then picks which buttons appear from who owns the province: nobody, the director's
 * entity, or someone else. It enables each button from the entity's remaining moves and money, the
 * world setup flags, market costs and the actions already queued. The menu itself stays visible
 * only when at least one button was shown.
 */
package com.fentador.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fentador.androidlib.R;
import com.fentador.core.control.Director;
import com.fentador.core.model.action.Action;
import com.fentador.core.model.action.ActionList;
import com.fentador.core.model.action.BuildAction;
import com.fentador.core.model.action.DiplomacyAction;
import com.fentador.core.model.action.DisbandAction;
import com.fentador.core.model.action.EspionageAction;
import com.fentador.core.model.action.GatherAction;
import com.fentador.core.model.action.MessageAction;
import com.fentador.core.model.action.MoveAction;
import com.fentador.core.model.action.PurchaseAction;
import com.fentador.core.model.action.RecruitAction;
import com.fentador.core.model.action.SabotageAction;
import com.fentador.core.model.action.SupportAction;
import com.fentador.core.model.world.Building;
import com.fentador.core.model.world.Province;

public class InputActionView extends LinearLayout {

	/**
	 * Source of the current entity, world, market and queued actions; set in setup and read on
	 * every display call, so display before setup would fail on a null director.
	 */
	private Director director;
	
	private Button buttonMove;
	private Button buttonSupport;
	private Button buttonRecruit;
	private Button buttonGather;
	private Button buttonFortify;
	private Button buttonTower;
	private Button buttonDisband;

	private Button buttonMessage;
	private Button buttonDiplomacy;
	private Button buttonEspionage;
	private Button buttonSabotage;
	
	private Button buttonPurchase;
	
	
	/**
	 * Receives the chosen order; it must be set before any button is tapped, because each click
	 * handler calls it without a null check.
	 */
	private OnOrderActionListener listener;
	 
	
	public InputActionView(Context context) {
		super(context);
	}

	public InputActionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Needs the child buttons to exist already, because findViewById searches this view's own
	 * hierarchy; soundPlayer is final so the anonymous handlers can capture it.
	 */
	public void setup(Director director, final SoundPlayer soundPlayer) {
		// save director
		this.director = director;
		
		// move
		buttonMove = (Button)findViewById(R.id.game_button_move);
		// Non-focusable, so key navigation skips the button while a touch still reaches its click
		// handler.
		buttonMove.setFocusable(false);
		// Every handler keeps the same order: sound, then the listener, then hiding the menu, so
		// the menu is still visible while the listener reacts.
		buttonMove.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				soundPlayer.playButtonClick();
				
				// trigger move action
				listener.onOrderAction(OrderAction.MOVE);
				
				// close menu
				setVisibility(View.GONE);				
			}
		});
		
		buttonRecruit = (Button)findViewById(R.id.game_button_recruit);
		buttonRecruit.setFocusable(false);
		buttonRecruit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				soundPlayer.playButtonClick();
				
				// trigger recruit action
				listener.onOrderAction(OrderAction.RECRUIT);

				// close menu
				setVisibility(View.GONE);				
			}
		});

		buttonGather = (Button)findViewById(R.id.game_button_gather);
		buttonGather.setFocusable(false);
		buttonGather.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				soundPlayer.playButtonClick();

				// trigger gather action
				listener.onOrderAction(OrderAction.GATHER);
				
				// close menu
				setVisibility(View.GONE);				
			}
		});
		
		buttonFortify = (Button)findViewById(R.id.game_button_fortify);
		buttonFortify.setFocusable(false);
		buttonFortify.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				soundPlayer.playButtonClick();
				
				// trigger fortify action
				listener.onOrderAction(OrderAction.BUILD_FORTIFY);

				// close menu
				setVisibility(View.GONE);				
			}
		});

		buttonTower = (Button)findViewById(R.id.game_button_tower);
		buttonTower.setFocusable(false);
		buttonTower.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				soundPlayer.playButtonClick();
				
				// trigger tower action
				listener.onOrderAction(OrderAction.BUILD_TOWER);

				// close menu
				setVisibility(View.GONE);				
			}
		});

		buttonDisband = (Button)findViewById(R.id.game_button_disband);
		buttonDisband.setFocusable(false);
		buttonDisband.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				soundPlayer.playButtonClick();
				
				// trigger disband action
				listener.onOrderAction(OrderAction.DISBAND);

				// close menu
				setVisibility(View.GONE);				
			}
		});

		buttonDiplomacy = (Button)findViewById(R.id.game_button_diplomacy);
		buttonDiplomacy.setFocusable(false);
		buttonDiplomacy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				soundPlayer.playButtonClick();
				
				// trigger action
				listener.onOrderAction(OrderAction.DIPLOMACY);

				// close menu
				setVisibility(View.GONE);				
			}
		});

		buttonMessage = (Button)findViewById(R.id.game_button_message);
		buttonMessage.setFocusable(false);
		buttonMessage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				soundPlayer.playButtonClick();
				
				// trigger action
				listener.onOrderAction(OrderAction.MESSAGE);

				// close menu
				setVisibility(View.GONE);				
			}
		});
		
		buttonSupport = (Button)findViewById(R.id.game_button_support);
		buttonSupport.setFocusable(false);
		buttonSupport.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				soundPlayer.playButtonClick();
				
				// trigger action
				listener.onOrderAction(OrderAction.SUPPORT);

				// close menu
				setVisibility(View.GONE);				
			}
		});
		
		buttonEspionage = (Button)findViewById(R.id.game_button_espionage);
		buttonEspionage.setFocusable(false);
		buttonEspionage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				soundPlayer.playButtonClick();
				
				// trigger action
				listener.onOrderAction(OrderAction.ESPIONAGE);

				// close menu
				setVisibility(View.GONE);				
			}
		});

		buttonSabotage = (Button)findViewById(R.id.game_button_sabotage);
		buttonSabotage.setFocusable(false);
		buttonSabotage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				soundPlayer.playButtonClick();
				
				// trigger action
				listener.onOrderAction(OrderAction.SABOTAGE);

				// close menu
				setVisibility(View.GONE);				
			}
		});
		
		buttonPurchase = (Button)findViewById(R.id.game_button_purchase);
		buttonPurchase.setFocusable(false);
		buttonPurchase.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				soundPlayer.playButtonClick();
				
				// trigger action
				listener.onOrderAction(OrderAction.PURCHASE);

				// close menu
				setVisibility(View.GONE);				
			}
		});
	}
	
	/**
	 * Rebuilds the menu for one province, and a null province only hides it. Each branch sets the
	 * visibility of all twelve buttons, so nothing shown for a previous province stays on screen.
	 */
	public void display(Province province) {
		if (province != null) {
			// Set to true wherever a button is made visible, and decides at the end whether the
			// whole menu is shown.
			boolean order = false;

			// which buttons do we need?
			int currentMoves = director.getEntity().getMoves();
			long currentMoney = director.getEntity().getMoney();
			
			// Unowned land allows only a purchase, and only when the world setup allows
			// transactions.
			if (province.getOwner() == null) {
				// no owner
				buttonMove.setVisibility(GONE);
				buttonFortify.setVisibility(GONE);
				buttonTower.setVisibility(GONE);
				buttonRecruit.setVisibility(GONE);
				buttonDisband.setVisibility(GONE);
				buttonGather.setVisibility(GONE);
				buttonDiplomacy.setVisibility(GONE);
				buttonMessage.setVisibility(GONE);
				buttonSupport.setVisibility(GONE);
				buttonEspionage.setVisibility(GONE);
				buttonSabotage.setVisibility(GONE);

				// purchase land
				if (director.getWorld().getSetup().isTransactions()) {
					// Needs the purchase move cost and enough money for the market's future price
					// of a province with this population, economy and military.
					boolean enabled = currentMoves >= PurchaseAction.MOVES && currentMoney >= director.getWorld().getMarket().getProvinceCostFuture(province.getPopulation(), province.getEconomy(), province.getMilitary());
					
					// no duplicate purchase actions per province!
					ActionList actions = director.actions();
					// Provinces are compared by reference, so this matches only when the queued
					// action resolves to this same Province object; one queued purchase here
					// disables the button.
					for (int i=0; i<actions.size(); i++) {
						Action action = actions.get(i);
						if (action instanceof PurchaseAction) {
							PurchaseAction purchaseAction = (PurchaseAction)action;
							if (purchaseAction.getProvince(director.getWorld()) == province) enabled = false;
						} 
					}
					
					// The button stays visible while disabled, so the option is seen even without
					// moves or money.
					buttonPurchase.setVisibility(VISIBLE);
					buttonPurchase.setEnabled(enabled);
					order = true;
				} else {
					buttonPurchase.setVisibility(GONE);
				}
			} else if (province.getOwner() == director.getEntity()) {
				ActionList actions = director.actions();

				// we set the order buttons as needed
				order = true;
				boolean enabled;
				
				// Move needs the move cost and at least one unit, plus either money for shipping
				// one unit or at least one neighbor. For example, 3 units, no neighbors and money
				// below the one-unit shipping cost leave it disabled.
				enabled = currentMoney >= director.getWorld().getMarket().getShippingCost(1);
				buttonMove.setVisibility(VISIBLE);
				buttonMove.setEnabled(currentMoves >= MoveAction.MOVES && province.getMilitary() > 0 && (enabled || province.getNeighbors().size() > 0));
				
				// Fortify needs at least 5 moves, an unfortified province and the fortify cost,
				// and is then blocked by any queued fortification build for this same province.
				enabled = currentMoves >= 5 && !province.isFortified() && currentMoney >= director.getWorld().getMarket().getFortifyCost();
				// no duplicate fortifications per province!
				for (int i=0; i<actions.size(); i++) {
					Action action = actions.get(i);
					if (action instanceof BuildAction) {
						BuildAction buildAction = (BuildAction)action;
						if (buildAction.getProvince(director.getWorld()) == province && buildAction.getBuilding() == Building.FORTIFICATION) enabled = false;
					} 
				}
				buttonFortify.setVisibility(VISIBLE);
				buttonFortify.setEnabled(enabled);

				// The tower button appears only when the setup does not reveal the whole map. It
				// needs at least 3 moves, so with 4 moves a tower can be enabled while fortify is
				// not.
				if (!director.getWorld().getSetup().isSeeAll()) {
					enabled = currentMoves >= 3 && !province.isTower() && currentMoney >= director.getWorld().getMarket().getTowerCost();
					// no duplicate towers per province!
					for (int i=0; i<actions.size(); i++) {
						Action action = actions.get(i);
						if (action instanceof BuildAction) {
							BuildAction buildAction = (BuildAction)action;
							if (buildAction.getProvince(director.getWorld()) == province && buildAction.getBuilding() == Building.TOWER) enabled = false;
						} 
					}
					buttonTower.setVisibility(VISIBLE);
					buttonTower.setEnabled(enabled);
				} else {
					buttonTower.setVisibility(GONE);
				}
				
				// Checked against the cost of recruiting one unit, the smallest possible order.
				enabled = currentMoves >= RecruitAction.MOVES && currentMoney >= director.getWorld().getMarket().getRecruitingCost(1);
				buttonRecruit.setVisibility(VISIBLE);
				buttonRecruit.setEnabled(enabled);
				
				// Disband needs no money, only the move cost and at least one unit to remove.
				enabled = currentMoves >= DisbandAction.MOVES && province.getMilitary() > 0;
				buttonDisband.setVisibility(VISIBLE);
				buttonDisband.setEnabled(enabled);

				// gather?
				if (director.getWorld().getSetup().isNoLegacy()) {
					buttonGather.setVisibility(GONE);
				} else {
					enabled = (currentMoves >= GatherAction.MOVES) && (currentMoney > 0);
					buttonGather.setVisibility(VISIBLE);
					buttonGather.setEnabled(enabled);
				}

				// no interaction for own land
				buttonDiplomacy.setVisibility(GONE);
				buttonMessage.setVisibility(GONE);
				buttonSupport.setVisibility(GONE);
				buttonEspionage.setVisibility(GONE);
				buttonSabotage.setVisibility(GONE);
				
				// no transactions for own land
				buttonPurchase.setVisibility(GONE);
			} else {
				// no operations
				buttonMove.setVisibility(GONE);
				buttonFortify.setVisibility(GONE);
				buttonTower.setVisibility(GONE);
				buttonRecruit.setVisibility(GONE);
				buttonDisband.setVisibility(GONE);
				buttonGather.setVisibility(GONE);
				
				// diplomatic?				
				if (director.getWorld().getSetup().isNoDiplomacy()) {
					buttonDiplomacy.setVisibility(GONE);
				} else {
					// Uses the minimum move count, since the full cost of a diplomacy action is
					// not known yet.
					boolean enabled = currentMoves >= DiplomacyAction.MIN_MOVES;
					buttonDiplomacy.setVisibility(VISIBLE);
					buttonDiplomacy.setEnabled(enabled);
					order = true;
				}
				
				// messaging?				
				if (director.getWorld().getSetup().isNoMessaging()) {
					buttonMessage.setVisibility(GONE);
				} else {
					boolean enabled = currentMoves >= MessageAction.MOVES;
					buttonMessage.setVisibility(VISIBLE);
					buttonMessage.setEnabled(enabled);
					order = true;
				}
				
				// support?				
				if (director.getWorld().getSetup().isTransactions()) {
					// Support follows the same transactions flag as purchase and needs money
					// strictly above zero.
					boolean enabled = (currentMoves >= SupportAction.MOVES) && (currentMoney > 0);
					buttonSupport.setVisibility(VISIBLE);
					buttonSupport.setEnabled(enabled);
					order = true;
				} else {
					buttonSupport.setVisibility(GONE);
				}
				
				// espionage?				
				if (director.getWorld().getSetup().isNoExtendedActions()) {
					buttonEspionage.setVisibility(GONE);
				} else {
					// Espionage and sabotage share the extended-actions flag; their money floor
					// comes from getMinMoney for the current world and the moves left.
					boolean enabled = (currentMoves >= EspionageAction.MIN_MOVES) && (currentMoney >= EspionageAction.getMinMoney(director.getWorld(), currentMoves));
					buttonEspionage.setVisibility(VISIBLE);
					buttonEspionage.setEnabled(enabled);
					order = true;
				}

				// sabotage? extended
				if (director.getWorld().getSetup().isNoExtendedActions()) {
					buttonSabotage.setVisibility(GONE);
				} else {
					boolean enabled = (currentMoves >= SabotageAction.MIN_MOVES) && (currentMoney >= SabotageAction.getMinMoney(director.getWorld(), currentMoves));
					buttonSabotage.setVisibility(VISIBLE);
					buttonSabotage.setEnabled(enabled);
					order = true;
				}
				
				// no transactions for foreign land
				buttonPurchase.setVisibility(GONE);
			}
			
			// set visibility
			if (order) {
				// show order menu
				setVisibility(VISIBLE);
			} else {
				// hide order menu when no action applies
				setVisibility(GONE);
			}
		} else {
			// hide order menu without selection
			setVisibility(GONE);
			return;
		}
	}
	

	/**
	 * One value per menu button, passed unchanged to OnOrderActionListener when that button is
	 * tapped.
	 */
	public static enum OrderAction {
		MOVE,
		RECRUIT,
		GATHER,
		BUILD_FORTIFY,
		BUILD_TOWER,
		DISBAND,
		DIPLOMACY,
		MESSAGE,
		SUPPORT,
		ESPIONAGE,
		SABOTAGE,
		PURCHASE;
	}
	
	/**
	 * Called from the click handlers on the UI thread, after the click sound and before the menu
	 * is hidden.
	 */
	public static interface OnOrderActionListener {
		public void onOrderAction(OrderAction order);
	}
	
	public OnOrderActionListener getOrderActionListener() {
		return listener;
	}

	public void setOrderActionListener(OnOrderActionListener listener) {
		this.listener = listener;
	}
	
}
