/*
 * Shows a list of accounts by username, with buttons to write and to add one. setup() wires the
 * list and the buttons to the OnBondListener, and shows the add-friend button for the friends list
 * or the add-block button otherwise. setAccountList() fills the list and shows the empty note when
 * it holds no account. Each tap goes straight to the listener, which setOnBondListener() must have
 * set beforehand, and setup() needs the child views already inflated.
 */
package com.fentador.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fentador.androidlib.R;
import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.model.AccountList;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of users: the friends or the blocked ones, with buttons to write and to add one.
 */
public class BondManagerView extends LinearLayout {

	/**
	 * Receives the view's taps: either a tapped account or one of the three buttons.
	 */
	public interface OnBondListener {
		public void onUser(Account user);
		public void onWrite();
		public void onAddFriend();
		public void onAddBlock();
	}

	private AccountList accountList = new AccountList();
	private OnBondListener listener;

	public BondManagerView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public BondManagerView(Context context) {
		super(context);
	}

	/**
	 * @param friends True for the friends, false for the blocked users.
	 */
	public void setup(boolean friends) {
		findViewById(R.id.bond_button_add_friend).setVisibility(friends ? View.VISIBLE : View.GONE);
		findViewById(R.id.bond_button_add_block).setVisibility(friends ? View.GONE : View.VISIBLE);
		((ListView) findViewById(R.id.bond_list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions match accountList's order because setAccountList() builds the
				// adapter's names in that order, so position 2 is the third account.
				listener.onUser(accountList.get(position));
			}
		});
		findViewById(R.id.bond_button_write).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				listener.onWrite();
			}
		});
		findViewById(R.id.bond_button_add_friend).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				listener.onAddFriend();
			}
		});
		findViewById(R.id.bond_button_add_block).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				listener.onAddBlock();
			}
		});
	}

	/**
	 * Keeps the list given rather than a copy, so getAccountList() returns this same object; the
	 * adapter is built anew on each call.
	 */
	public void setAccountList(AccountList accountList) {
		this.accountList = accountList;
		List<String> names = new ArrayList<String>();
		for (Account account: accountList) {
			names.add(account.getUsername());
		}
		((ListView) findViewById(R.id.bond_list)).setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, names));
		// The empty note shows only when the list holds no account.
		findViewById(R.id.bond_none).setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
	}

	public AccountList getAccountList() {
		return accountList;
	}

	public void setOnBondListener(OnBondListener listener) {
		this.listener = listener;
	}
}
