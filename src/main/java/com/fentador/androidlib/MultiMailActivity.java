/*
 * Shows four tabs (inbox, sent mail, friends and blocked accounts), each backed by a manager view
 * that is also the tab's content. onCreate builds the tabs and wires each view's listener to the
 * private helpers. It then loads the first 50 messages of each mailbox and the first 100 friends
 * and blocks through managers reached via the application's coordinator. The helpers open dialogs
 * and keep the views in step by fetching a view's list, editing it and setting it back. onResume
 * closes the activity whenever the application reports it is not valid, and onDestroy cleans up
 * the two mail views.
 */
package com.fentador.androidlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TabHost;

import com.fentador.android.control.Settings;
import com.fentador.android.view.BondManagerView;
import com.fentador.android.view.MailManagerView;
import com.fentador.android.view.MailSendDialog;
import com.fentador.android.view.UserAddDialog;
import com.fentador.android.view.UserDialog;
import com.elvovex.lib.comm.mail.control.MailManager;
import com.elvovex.lib.comm.mail.model.MailMessage;
import com.elvovex.lib.comm.mail.model.MailMessageList;
import com.elvovex.lib.role.bond.control.BondManager;
import com.elvovex.lib.role.user.control.UserManager;
import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.model.AccountList;
import com.elvovex.lib.text.translate.Translator;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * MultiMailActivity shows inbox, sent mail, friends and blocked users in tabs.
 */
public class MultiMailActivity extends Activity {

	/**
	 * Load and server failures are written here at WARNING level and otherwise swallowed, so the
	 * views simply keep whatever lists they already had.
	 */
	private static Logger logger = Logger.getLogger("com.fentador.android");
	
	/**
	 * The tabs are added in onCreate, and only after setup() has been called on this host.
	 */
	private TabHost tabHost;
	private MailManagerView inboxManagerView;
	/**
	 * Every message reported sent by a dialog, whether opened from here or from a user dialog, is
	 * inserted at index 0 of this view's list, so the newest appears first.
	 */
	private MailManagerView sentManagerView;
	/**
	 * Both bond views are edited in place, with a contains check so that an account appears at
	 * most once.
	 */
	private BondManagerView friendManagerView;
	private BondManagerView blockedManagerView;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// set layout
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Settings.isFullScreen(this)) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// The content is set only after the window feature and flags, because requesting a window
		// feature once content has been added throws.
		setContentView(R.layout.activity_multi_mail);

		// setup tabs view
		tabHost = (TabHost)findViewById(R.id.game_view_tabhost);
		// setup() must run before addTab on a TabHost found by id; otherwise adding tabs fails.
		tabHost.setup();
		String labelInbox = getResources().getString(R.string.label_inbox);
		// Each tab's content id is the same widget that is later cast to a manager view, so the
		// tab panel and the manager view are one object.
		tabHost.addTab(tabHost.newTabSpec("tab_spec1").setIndicator(labelInbox).setContent(R.id.tab_inbox));
		String labelSent = getResources().getString(R.string.label_sent);
		tabHost.addTab(tabHost.newTabSpec("tab_spec2").setIndicator(labelSent).setContent(R.id.tab_sent));
		String labelFriends = getResources().getString(R.string.label_friends);
		tabHost.addTab(tabHost.newTabSpec("tab_spec3").setIndicator(labelFriends).setContent(R.id.tab_friends));
		String labelBlocked = getResources().getString(R.string.label_blocked);
		tabHost.addTab(tabHost.newTabSpec("tab_spec4").setIndicator(labelBlocked).setContent(R.id.tab_blocked));

		// setup inbox
		inboxManagerView = (MailManagerView)findViewById(R.id.tab_inbox);
		// The inbox passes true and the sent view passes false; the friends and blocked views
		// follow the same true/false pairing.
		inboxManagerView.setup(true);
		inboxManagerView.setOnMailListener(new MailManagerView.OnMailListener() {
			@Override
			public void onRead(MailMessage mail) {
				// Opening an inbox message reports it as read to the server; the view's list is
				// left unchanged here.
				markRead(mail);
			}
			@Override
			public void onReply(MailMessage mail) {
				// The reply goes to the sender's username, or to an empty recipient when the
				// message has no sender.
				String rcpt = (mail.getSender() != null) ? mail.getSender().getUsername() : "";
				// The prefix is added only when the subject does not already start with "RE:", so
				// "Hello" becomes "RE: Hello" while "RE: Hello" stays as it is; the check is case
				// sensitive, so "Re: Hi" becomes "RE: Re: Hi".
				String subject = (mail.getSubject().startsWith("RE:") ? "" : "RE: ") + mail.getSubject();
				// The original body is quoted below a leading newline and a "--" separator, which
				// leaves the first line free for the new text.
				String body = "\n--\n" + mail.getBody();
				sendMail(rcpt, subject, body);
			}
			@Override
			public void onForward(MailMessage mail) {
				String subject = (mail.getSubject().startsWith("FW:") ? "" : "FW: ") + mail.getSubject();
				String body = "\n--\n" + mail.getBody();
				// A forward leaves the recipient empty for the user to fill in.
				sendMail("", subject, body);
			}
			@Override
			public void onDelete(MailMessage mail) {
				deleteMail(mail);
			}
		});
		
		// setup sent
		sentManagerView = (MailManagerView)findViewById(R.id.tab_sent);
		sentManagerView.setup(false);
		sentManagerView.setOnMailListener(new MailManagerView.OnMailListener() {
			@Override
			public void onRead(MailMessage mail) {}
			@Override
			public void onReply(MailMessage mail) {}
			@Override
			public void onForward(MailMessage mail) {
				String subject = (mail.getSubject().startsWith("FW:") ? "" : "FW: ") + mail.getSubject();
				String body = "\n--\n" + mail.getBody();
				sendMail("", subject, body);
			}
			@Override
			public void onDelete(MailMessage mail) {
				deleteMail(mail);
			}
		});
		
		// setup friends
		friendManagerView = (BondManagerView)findViewById(R.id.tab_friends);
		friendManagerView.setup(true);
		friendManagerView.setOnBondListener(new BondManagerView.OnBondListener() {

			@Override
			public void onUser(Account user) {
				MultiMailActivity.this.viewUser(user);
			}

			@Override
			public void onWrite() {
				// Writing from the friends tab opens a send dialog with every field blank.
				MultiMailActivity.this.sendMail("", "", "");
			}
			
			@Override
			public void onAddFriend() {
				MultiMailActivity.this.addFriend();
			}

			// The friends tab ignores add-block, and the blocked tab likewise ignores add-friend.
			@Override
			public void onAddBlock() {}
			
		});
		
		// setup blocks
		blockedManagerView = (BondManagerView)findViewById(R.id.tab_blocked);
		blockedManagerView.setup(false);
		blockedManagerView.setOnBondListener(new BondManagerView.OnBondListener() {

			@Override
			public void onUser(Account user) {
				MultiMailActivity.this.viewUser(user);
			}

			@Override
			public void onWrite() {
				MultiMailActivity.this.sendMail("", "", "");
			}
			
			@Override
			public void onAddFriend() {}

			@Override
			public void onAddBlock() {
				MultiMailActivity.this.addBlock();
			}
			
		});
		
		// load inbox and sent
		long start = 0;
		// Both mailboxes are read from offset 0 in a page of 50 messages.
		long size = 50;
		// Both loads share one try block, so if the inbox load throws, the sent list is not loaded
		// either.
		try {
			MainApp application =  (MainApp)getApplicationContext();
			MailManager mailManager = application.getCoordinator().getMailManager();
			MailMessageList inboxList = mailManager.getInboxMessageList(start, size);
			inboxManagerView.setMessageList(inboxList);
			MailMessageList sentList = mailManager.getSentMessageList(start, size);
			sentManagerView.setMessageList(sentList);
		} catch (Exception e) {
			logger.log(Level.WARNING, "Cannot load messages.", e);
		}
		
		// load friends and blocks
		start = 0;
		// Friends and blocked accounts are read from offset 0 in a page of 100.
		size = 100;
		try {
			MainApp application =  (MainApp)getApplicationContext();
			BondManager bondManager = application.getCoordinator().getBondManager();
			AccountList friendList = bondManager.getFriendList(start, size);
			friendManagerView.setAccountList(friendList);
			AccountList blockList = bondManager.getBlockList(start, size);
			blockedManagerView.setAccountList(blockList);
		} catch (Exception e) {
			logger.log(Level.WARNING, "Cannot load messages.", e);
		}
		
	}
	
	/**
	 * The callbacks here only patch the local lists from what the user dialog reports; this method
	 * makes no server calls itself.
	 */
	private void viewUser(Account user) {
		UserDialog dialog = UserDialog.display(this, user);
		dialog.setOnActionListener(new UserDialog.OnActionListener() {
			@Override
			public void onSend(MailMessage message) {
				// add to sent manager view
				MailMessageList messageList = sentManagerView.getMessageList();
				// The view's own list object is mutated and then passed back to setMessageList so
				// that the view refreshes.
				messageList.add(0, message);
				sentManagerView.setMessageList(messageList);
			}
			@Override
			public void onRemoveFriend(Account friend) {
				// modify our friend list
				AccountList accountList = friendManagerView.getAccountList();
				// Removal is guarded by contains, and the add callbacks are guarded the same way,
				// so repeated callbacks leave at most one copy of an account.
				if (accountList.contains(friend)) {
					accountList.remove(friend);
				}
				friendManagerView.setAccountList(accountList);
			}
			@Override
			public void onAddFriend(Account friend) {
				// modify our friend list
				AccountList accountList = friendManagerView.getAccountList();
				if (!accountList.contains(friend)) {
					accountList.add(friend);
				}
				friendManagerView.setAccountList(accountList);
			}
			@Override
			public void onRemoveBlock(Account block) {
				// modify our block list
				AccountList accountList = blockedManagerView.getAccountList();
				if (accountList.contains(block)) {
					accountList.remove(block);
				}
				blockedManagerView.setAccountList(accountList);
			}
			@Override
			public void onAddBlock(Account block) {
				// modify our block list
				AccountList accountList = blockedManagerView.getAccountList();
				if (!accountList.contains(block)) {
					accountList.add(block);
				}
				blockedManagerView.setAccountList(accountList);
			}
		});
	}

	/**
	 * The read flag is sent through the mail manager; any exception is logged and the inbox view
	 * is not touched.
	 */
	private void markRead(MailMessage mail) {
		// mark message as read on server
		try {
			MainApp application =  (MainApp)getApplicationContext();
			MailManager mailManager = application.getCoordinator().getMailManager();
			mailManager.readMessage(mail);
		} catch (Exception e) {
			logger.log(Level.WARNING, "Error deleting message.", e);
		}
	}
	
	/**
	 * The message is trashed only on the server; neither mail view's list is edited here.
	 */
	private void deleteMail(MailMessage mail) {
		// delete message from server
		try {
			MainApp application =  (MainApp)getApplicationContext();
			MailManager mailManager = application.getCoordinator().getMailManager();
			mailManager.trashMessage(mail);
		} catch (Exception e) {
			logger.log(Level.WARNING, "Error deleting message.", e);
		}
	}
	
	/**
	 * Any of the three arguments may be empty, and the sent view changes only when the dialog
	 * reports onSend.
	 */
	private void sendMail(String rcpt, String subject, String body) {
		// show mail send dialog
		MailSendDialog sendDialog = MailSendDialog.display(this, rcpt, subject, body);
		sendDialog.setOnActionListener(new MailSendDialog.OnActionListener() {
			@Override
			public void onSend(MailMessage message) {
				// add to sent manager view
				MailMessageList messageList = sentManagerView.getMessageList();
				messageList.add(0, message);
				sentManagerView.setMessageList(messageList);
			}
		});
	}
	
	/**
	 * The account is looked up by the typed username and stored on the server with putFriend
	 * before the local list changes; if either call throws, the list is unchanged, an error alert
	 * appears and the add dialog stays open.
	 */
	private void addFriend() {
		final UserAddDialog dialog = new UserAddDialog(this);
		dialog.setOnActionListener(new UserAddDialog.OnActionListener() {
			@Override
			public void onAction() {
				try {
					// find user
					String username = dialog.getUsername();  
					MainApp application =  (MainApp)getApplicationContext();
					UserManager userManager = application.getCoordinator().getUserManager();
					Account friend = userManager.getAccount(username);
					// An unknown username shows a not-found alert and leaves the dialog open so
					// the user can retry.
					if (friend != null) {
						// try to add to server
						BondManager bondManager = application.getCoordinator().getBondManager();
						bondManager.putFriend(friend);
						// add to manager view
						AccountList accountList = friendManagerView.getAccountList();
						if (!accountList.contains(friend)) {
							accountList.add(friend);
						}
						friendManagerView.setAccountList(accountList);
						// close dialog
						dialog.dismiss();
					} else {
						new AlertDialog.Builder(MultiMailActivity.this)
						.setTitle(R.string.error_title)
						.setMessage(R.string.error_text_user_not_found)
						.setPositiveButton(R.string.button_ok_text, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {}
						})
						.show();
					}
				} catch (Exception e) {
					// The exception message is passed to Translator.getString, which supplies the
					// text shown in the alert.
					new AlertDialog.Builder(MultiMailActivity.this)
					.setTitle(R.string.error_title)
					.setMessage(Translator.getString(e.getMessage()))
					.setPositiveButton(R.string.button_ok_text, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {}
					})
					.show();
				}
			}
			@Override
			public void onCancel() {
				dialog.dismiss();
			}
		});
		// The dialog is shown only after its listener is attached, so no action can arrive without
		// a handler.
		dialog.show();
	}
	
	/**
	 * Follows the same sequence as addFriend, but calls putBlock and updates the blocked view.
	 */
	private void addBlock() {
		final UserAddDialog dialog = new UserAddDialog(this);
		dialog.setOnActionListener(new UserAddDialog.OnActionListener() {
			@Override
			public void onAction() {
				try {
					// find user
					String username = dialog.getUsername();
					MainApp application =  (MainApp)getApplicationContext();
					UserManager userManager = application.getCoordinator().getUserManager();
					Account block = userManager.getAccount(username);
					if (block != null) {
						// try to add to server
						BondManager bondManager = application.getCoordinator().getBondManager();
						bondManager.putBlock(block);
						// add to block list
						AccountList accountList = blockedManagerView.getAccountList();
						if (!accountList.contains(block)) {
							accountList.add(block);
						}
						blockedManagerView.setAccountList(accountList);
						// close dialog
						dialog.dismiss();
					} else {
						new AlertDialog.Builder(MultiMailActivity.this)
						.setTitle(R.string.error_title)
						.setMessage(R.string.error_text_user_not_found)
						.setPositiveButton(R.string.button_ok_text, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {}
						})
						.show();
					}
				} catch (Exception e) {
					new AlertDialog.Builder(MultiMailActivity.this)
					.setTitle(R.string.error_title)
					.setMessage(Translator.getString(e.getMessage()))
					.setPositiveButton(R.string.button_ok_text, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {}
					})
					.show();
				}
			}
			@Override
			public void onCancel() {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Called when the activity will start interacting with the user.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// make sure we're valid
		if (!(((MainApp)getApplicationContext()).isValid())) {
			finish();
		}
	}
	
	/**
	 * The public signature with a single View parameter is the form an android:onClick layout
	 * attribute requires.
	 */
	public void onClickBack(View caller) {
		finish();
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// clean up the mail views
		inboxManagerView.cleanup();
		inboxManagerView = null;
		sentManagerView.cleanup();
		sentManagerView = null;
	}
}
