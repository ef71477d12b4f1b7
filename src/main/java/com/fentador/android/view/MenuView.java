/*
 * setup() builds the game menu's tabs from the game's setup flags and an optional wall manager.
 * refresh() then reloads them from the Director, and display(true) calls it each time the menu
 * opens. The messages tab lists the notices addressed to the player, last first. Opening one marks
 * it read and shows either a reply box or accept and decline buttons; these pass the choice to the
 * Director and hide the controls only when it returns true. The diplomacy tab is a table of every
 * other living entity with the player's relation to it.
 */
package com.fentador.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fentador.androidlib.R;
import com.fentador.core.control.Director;
import com.fentador.core.control.Texter;
import com.fentador.core.model.World;
import com.fentador.core.model.action.MessageAction;
import com.fentador.core.model.player.Entity;
import com.fentador.core.model.player.EntityList;
import com.fentador.core.model.player.Relation;
import com.fentador.core.model.talk.Inquiry;
import com.fentador.core.model.talk.Notice;
import com.fentador.core.model.talk.NoticeList;
import com.elvovex.lib.comm.wall.control.WallManager;
import com.elvovex.lib.text.translate.Translator;

import java.util.ArrayList;
import java.util.List;

/**
 * The game menu over the map, in tabs: the empire's taxes and spending, the notices received
 * (messages to reply to, requests to accept or decline), the relations to the other entities and,
 * in a multiplayer game, the game's wall. A tab shows only where the game's setup allows it.
 */
public class MenuView extends LinearLayout {

	/**
	 * Set by setup() and nulled by cleanup(); refresh() and every handler use it.
	 */
	private Director director;
	private AdjustView adjustView;
	private WallManagerView wallView;
	/**
	 * The listed notices in list order, so a tapped position picks its notice.
	 */
	private final List<Notice> notices = new ArrayList<Notice>();
	/**
	 * The notice opened last; the reply, accept and decline buttons act on it.
	 */
	private Notice notice;
	/**
	 * True once setup() has added any tab; hasContent() reports it.
	 */
	private boolean content;

	public MenuView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public MenuView(Context context) {
		super(context);
	}

	public void setup(final Director director, WallManager wallManager, ItemResource itemResource, FlagResource flagResource, final SoundPlayer soundPlayer) {
		this.director = director;
		World world = director.getWorld();

		TabHost tabHost = (TabHost) findViewById(R.id.game_menu_tabhost);
		// A TabHost found by id needs setup() before any tab is added.
		tabHost.setup();
		if (!world.getSetup().isNoManagement()) {
			tabHost.addTab(tabHost.newTabSpec("empire").setIndicator(getResources().getString(R.string.tab_empire)).setContent(R.id.game_menu_tab_entity));
			// Takes the entity tab's first child as the AdjustView, so the layout must keep it
			// there.
			adjustView = (AdjustView) ((ViewGroup) findViewById(R.id.game_menu_tab_entity)).getChildAt(0);
			adjustView.setup(director, itemResource, flagResource, soundPlayer);
			content = true;
		}
		if (!world.getSetup().isNoMessaging()) {
			tabHost.addTab(tabHost.newTabSpec("messages").setIndicator(getResources().getString(R.string.tab_messages)).setContent(R.id.game_menu_tab_messages));
			setupMessages(soundPlayer);
			content = true;
		}
		if (!world.getSetup().isNoDiplomacy()) {
			tabHost.addTab(tabHost.newTabSpec("diplomacy").setIndicator(getResources().getString(R.string.tab_diplomacy)).setContent(R.id.game_menu_tab_diplomacy));
			content = true;
		}
		if (wallManager != null) {
			// Inflated against the tab content for its layout parameters but not attached, then
			// added by hand, so that the wall tab spec below can find R.id.wall_panel among the
			// tab contents.
			wallView = (WallManagerView) LayoutInflater.from(getContext()).inflate(R.layout.include_wall_panel, (ViewGroup) findViewById(android.R.id.tabcontent), false);
			((ViewGroup) findViewById(android.R.id.tabcontent)).addView(wallView);
			tabHost.addTab(tabHost.newTabSpec("wall").setIndicator(getResources().getString(R.string.tab_wall)).setContent(R.id.wall_panel));
			wallView.setup(wallManager, null);
			content = true;
		}

		// prevent touch from leaking out to the map...
		setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	private void setupMessages(final SoundPlayer soundPlayer) {
		ListView list = (ListView) findViewById(R.id.game_view_message_list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				soundPlayer.playButtonClick();
				showNotice(notices.get(position));
			}
		});
		((Button) findViewById(R.id.game_button_reply)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				soundPlayer.playButtonClick();
				EditText reply = (EditText) findViewById(R.id.game_message_reply);
				// The reply box closes and clears only when the Director accepts the message; on
				// false the text stays for another try.
				if (director.enterMessage(notice.getSender(), reply.getText().toString())) {
					reply.setText("");
					findViewById(R.id.game_message_answer).setVisibility(View.GONE);
				}
			}
		});
		((Button) findViewById(R.id.game_button_accept)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				soundPlayer.playButtonClick();
				answer(true);
			}
		});
		((Button) findViewById(R.id.game_button_decline)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				soundPlayer.playButtonClick();
				answer(false);
			}
		});
		((TextView) findViewById(R.id.game_message_reply_cost_text)).setText(Texter.movesText(-MessageAction.MOVES));
	}

	/**
	 * The inquiry buttons show only for an Inquiry (see showNotice()), so the cast holds; the
	 * buttons hide only when the Director takes the answer.
	 */
	private void answer(boolean confirm) {
		if (director.enterInquiry((Inquiry) notice, confirm)) {
			findViewById(R.id.game_inquiry_reply).setVisibility(View.GONE);
		}
	}

	/**
	 * Shows a notice with what can be done about it, and marks it read.
	 */
	private void showNotice(Notice notice) {
		this.notice = notice;
		// Marks the notice read before showing it; the star in the list goes away only at the next
		// refresh(), when the lines are rebuilt.
		director.markRead(notice);
		((TextView) findViewById(R.id.game_view_message_text)).setText(notice.getSender().getName() + " (" + getResources().getString(R.string.label_turn) + " " + notice.getTurn() + "):\n" + Translator.getString(notice.getText()));
		boolean inquiry = notice instanceof Inquiry;
		// A message gets the reply box and an inquiry gets the accept and decline buttons, never
		// both.
		findViewById(R.id.game_message_answer).setVisibility(inquiry ? View.GONE : View.VISIBLE);
		findViewById(R.id.game_inquiry_reply).setVisibility(inquiry ? View.VISIBLE : View.GONE);
		findViewById(R.id.game_view_message_detail).setVisibility(View.VISIBLE);
	}

	/**
	 * Loads the menu's content anew from the game.
	 */
	public void refresh() {
		Entity player = director.getEntity();
		if (!director.getWorld().getSetup().isNoMessaging()) {
			notices.clear();
			NoticeList all = player.getNoticeList();
			List<String> lines = new ArrayList<String>();
			// Walks the notice list from its end, so the last notice in it is listed first.
			for (int i = all.size() - 1; i >= 0; i--) {
				Notice notice = all.get(i);
				// Compares by identity: only notices addressed to this very player object are
				// listed.
				if (notice.getRecipient() == player) {
					notices.add(notice);
					// An unread notice from turn 12 gives a line such as "* Name (12)".
					lines.add((director.isRead(notice) ? "" : "* ") + notice.getSender().getName() + " (" + notice.getTurn() + ")");
				}
			}
			((ListView) findViewById(R.id.game_view_message_list)).setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, lines));
			findViewById(R.id.game_view_message_none).setVisibility(notices.isEmpty() ? View.VISIBLE : View.GONE);
			// Closes any open notice, since the rebuilt list may no longer match it.
			findViewById(R.id.game_view_message_detail).setVisibility(View.GONE);
		}
		if (!director.getWorld().getSetup().isNoDiplomacy()) {
			TableLayout table = (TableLayout) findViewById(R.id.game_view_diplomacy_view);
			// Emptied each time, so rows from earlier refreshes do not pile up.
			table.removeAllViews();
			EntityList entities = director.getWorld().getEntityList();
			for (int i = 0; i < entities.size(); i++) {
				Entity entity = entities.get(i);
				// Leaves out the player itself and every entity no longer alive.
				if (entity != player && entity.isAlive()) {
					Relation relation = player.getDiplomacy().getRelation(entity);
					TableRow row = new TableRow(getContext());
					row.addView(text(entity.getName()));
					row.addView(text(Translator.getString(relation.geti18n())));
					table.addView(row);
				}
			}
		}
		if (wallView != null) {
			wallView.refresh();
		}
	}

	private TextView text(String text) {
		TextView view = new TextView(getContext());
		view.setText(text);
		view.setPadding(0, 0, 12, 0);
		view.setTextColor(getResources().getColor(R.color.menu_label_color, null));
		return view;
	}

	/**
	 * Shows the menu, loaded anew with the game as it is, or hides it.
	 */
	public void display(boolean show) {
		if (show) {
			// Reloads before the menu becomes visible, so it opens with the game as it now is.
			refresh();
		}
		setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public boolean isDisplayed() {
		return getVisibility() == View.VISIBLE;
	}

	/**
	 * @return True if the game's setup leaves any tab to show.
	 */
	public boolean hasContent() {
		return content;
	}

	/**
	 * Releases the AdjustView and the touch handler and drops the Director; the wall view and the
	 * message handlers stay in place, and they need the Director when they run.
	 */
	public void cleanup() {
		if (adjustView != null) {
			adjustView.cleanup();
			adjustView = null;
		}
		setOnTouchListener(null);
		director = null;
	}
}
