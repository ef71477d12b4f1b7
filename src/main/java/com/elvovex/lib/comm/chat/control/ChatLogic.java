/*
 * Moderates and routes chat traffic for a channel-based chat. Plain messages and commands from a
 * user pass through a ban check on the ChatAdapter first. Text that could be abusive is screened
 * by the ChatEngine before the adapter delivers it. When the engine rejects text by throwing
 * ChatException, the sender is banned for 420 seconds, a notice is broadcast to the channel, and
 * the exception is rethrown. The engine is handed a fresh ChatStoreImpl on each call, through
 * which it reaches this object's adapters and its private maintain().
 */
package com.elvovex.lib.comm.chat.control;

import com.elvovex.lib.cash.product.control.ProductAdapter;
import com.elvovex.lib.comm.chat.model.ChatAnswer;
import com.elvovex.lib.comm.chat.model.ChatChannel;
import com.elvovex.lib.comm.chat.model.ChatChannelList;
import com.elvovex.lib.comm.chat.model.ChatEngine;
import com.elvovex.lib.comm.chat.model.ChatMessage;
import com.elvovex.lib.comm.chat.model.ChatStatus;
import com.elvovex.lib.comm.chat.model.ChatStore;
import com.elvovex.lib.comm.chat.model.ChatUpdate;
import com.elvovex.lib.comm.mail.control.MailAdapter;
import com.elvovex.lib.disp.record.control.RecordAdapter;
import com.elvovex.lib.role.bond.control.BondAdapter;
import com.elvovex.lib.role.clan.control.ClanAdapter;
import com.elvovex.lib.role.user.control.UserAdapter;
import com.elvovex.lib.role.user.control.UserNotifier;
import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.model.AccountList;
import com.elvovex.lib.role.user.model.Security;

import java.io.IOException;

public class ChatLogic {

	private UserAdapter userAdapter;
	private MailAdapter mailAdapter;
	private BondAdapter bondAdapter;
	private ClanAdapter clanAdapter;
	private ProductAdapter productAdapter;
	private RecordAdapter recordAdapter;
	/**
	 * Chat persistence and delivery, used for bans, sending, polling and listing; the other
	 * adapters are only handed out to the engine.
	 */
	private ChatAdapter adapter;
	private UserNotifier userNotifier;
	private ChatEngine engine;

	public ChatLogic(UserAdapter userAdapter,
			UserNotifier userNotifier,
			MailAdapter mailAdapter,
			BondAdapter bondAdapter,
			ClanAdapter clanAdapter,
			ProductAdapter productAdapter,
			RecordAdapter recordAdapter,
			ChatAdapter adapter,
			ChatEngine engine) {
		this.userAdapter = userAdapter;
		this.mailAdapter = mailAdapter;
		this.bondAdapter = bondAdapter;
		this.clanAdapter = clanAdapter;
		this.productAdapter = productAdapter;
		this.recordAdapter = recordAdapter;
		this.adapter = adapter;
		this.userNotifier = userNotifier;
		this.engine = engine;
	}

	/**
	 * A new wrapper per call is cheap because it holds nothing but a reference back to this
	 * object.
	 */
	private ChatStore getStore() {
		return new ChatStoreImpl(this);
	}
	
	/**
	 * The ban check runs before the engine, so a banned user gets an error without the text being
	 * screened or delivered.
	 */
	public void sendMessage(ChatChannel channel, ChatMessage message) throws ChatException, IOException {
		// check if banned
		if (adapter.isBanned(message.getAccount())) {
			throw new ChatException("error.ChatBanCannotSendMessage[i18n]: You cannot send messages until your ban has expired.");
		}

		// try sending
		try {
			// Screening comes before delivery, so text the engine rejects never reaches the
			// channel.
			engine.handle(getStore(), message);
			adapter.sendMessage(channel, message);
		} catch (ChatException e) {
			// decided to ban the user (for 7 minutes)
			adapter.setBanned(message.getAccount(), 420);

			// we also send a message to all to notify them of the ban
			String username = message.getAccount().getUsername();
			// Built with a null account, unlike user messages, and sent to the same channel before
			// the original exception is rethrown to the caller.
			adapter.sendMessage(channel, new ChatMessage(null, username + " is banned for 7 minutes due to use of potentially abusive language."));
			
			// throw forward
			throw e;
		}
	}
	
	
	/**
	 * Dispatches on the first space-separated word, compared exactly and case-sensitively; an
	 * unrecognised word falls through every branch and null is returned.
	 */
	public ChatAnswer sendCommand(ChatChannel channel, ChatMessage command) throws ChatException, IOException {
		ChatAnswer answer = null;
		
		// check if banned
		if (adapter.isBanned(command.getAccount())) {
			throw new ChatException("error.ChatBanCannotSendMessage[i18n]: You cannot send messages until your ban has expired.");
		}

		// Example: "notify server restarts soon" splits into ["notify", "server", "restarts",
		// "soon"], so params[0] selects the branch.
		String[] params = command.getText().split(" ");
		if (params[0].equals("users")) {
			StringBuilder text = new StringBuilder();
			text.append("Users: ");
			
			// get all accounts...
			AccountList accounts = adapter.getAccountList(channel, 0, Integer.MAX_VALUE);
			for (int i = 0; i < accounts.size(); i++) {
				// Each name is followed by a space, so the answer ends with a trailing space.
				text.append(accounts.get(i).getUsername()).append(' '); 
			}
			
			answer = new ChatAnswer(text.toString());
					
		} else if (params[0].equals("channel")) {
			String name = channel.getName();
			answer = new ChatAnswer("Channel: "+name);
			
		} else if (params[0].equals("notify")) {
			// try
			try {
				// The engine screens the whole command text, including the leading "notify" word.
				engine.handle(getStore(), command);
	
				// send message
				String text = command.getText().substring(command.getText().indexOf(" ") + 1);
				adapter.sendMessage(channel, new ChatMessage(null, "Notification by " + command.getAccount().getUsername() + ": " + text));
	
				// send answer
				answer = new ChatAnswer("Notification sent.");
			} catch (ChatException e) {
				// decided to ban the user (for 7 minutes)
				adapter.setBanned(command.getAccount(), 420);

				// we also send a message to all to notify them of the ban
				String username = command.getAccount().getUsername();
				adapter.sendMessage(channel, new ChatMessage(null, username + " is banned for 7 minutes due to use of potentially abusive language."));
				
				// throw forward
				throw e;
			}
			
		} else if (params[0].equals("dude")) {
			// send message
			adapter.sendMessage(channel, new ChatMessage(null, command.getAccount().getUsername() + " issued the dude order..."));

			// send answer
			answer = new ChatAnswer("Dude order sent.");

		} else if (params[0].equals("help")) {
			String text = "Chat Funtions:"+"\n"+"/help"+"\n"+"/rules"+"\n"+"/users"+"\n"+"/channel"+"\n"+"/dude"+"\n"+"/notify [message]"+"\n"+"/ban [username]";
			answer = new ChatAnswer(text);

		} else if (params[0].equals("rules")) {
			String text = "Rules: Treat other people with respect. Inappropriate behavior will get you banned. Thank you!";
			answer = new ChatAnswer(text);
				
		} else if (params[0].equals("ban")) {
			// only root, meta and admins holding a permission may ban
			Security security = userAdapter.getSecurity(command.getAccount());
			// Root or meta accounts pass outright; anyone else needs at least one permission bit
			// set, since only an all-zero bit set is refused.
			if (!security.isRoot() && !security.isMeta() && security.getPermissions().getBits() == 0) {
				throw new ChatException("error.NoPermissionToBan[i18n]: No permission to ban users.");
			}
			// A bare "ban" with no name skips the lookup and answers "User not found."
			Account account = params.length > 1 ? adapter.getAccount(params[1]) : null;
			if (account != null) {
				// set ban
				adapter.setBanned(account, 420);
				
				answer = new ChatAnswer("User "+account.getUsername()+" has been banned for 7 minutes.");
			} else {
				answer = new ChatAnswer("User not found.");
			}
		}
		
		// return answer
		return answer;
	}
	
	/**
	 * Passed straight to the adapter, with the message argument unchanged.
	 */
	public ChatUpdate pollUpdate(ChatChannel channel, Account account, long message) throws ChatException, IOException {
		return adapter.pollUpdate(channel, account, message);
	}
	
	public ChatStatus pollStatus(ChatChannel channel) throws ChatException, IOException {
		return adapter.pollStatus(channel);
	}
	
	public AccountList getAccountList(ChatChannel channel, long start, long limit) throws ChatException, IOException {
		return adapter.getAccountList(channel, start, limit);
	}

	public long getAccountSize(ChatChannel channel) throws ChatException, IOException {
		return adapter.getAccountSize(channel);
	}
	
	public ChatChannelList getChannelList(long start, long limit) throws ChatException, IOException {
		return adapter.getChannelList(start, limit);
	}
	
	public long getChannelSize() throws ChatException, IOException {
		return adapter.getChannelSize();
	}
	
	/**
	 * The getters only return constructor fields; the declared IOException matches the ChatStore
	 * methods that delegate to them.
	 */
	public UserAdapter getUserAdapter() throws IOException {
		return userAdapter;
	}
	
	public UserNotifier getUserNotifier() throws IOException {
		return userNotifier;
	}
	
	public MailAdapter getMailAdapter() throws IOException {
		return mailAdapter;
	}
	
	public BondAdapter getBondAdapter() throws IOException {
		return bondAdapter;
	}
	
	public ClanAdapter getClanAdapter() throws IOException {
		return clanAdapter;
	}
	
	public ProductAdapter getProductAdapter() throws IOException {
		return productAdapter;
	}

	public RecordAdapter getRecordAdapter() throws IOException {
		return recordAdapter;
	}

	/**
	 * Private, so the engine can trigger adapter maintenance only through the store passed to it.
	 */
	private final void maintain() throws IOException {
		adapter.maintain();
	}
	
	/**
	 * Lets the engine do periodic work against a fresh store; nothing here runs it on a schedule.
	 */
	public void update() throws ChatException, IOException {
		engine.update(getStore());
	}

	public String getName() {
		return "Chat";
	}

	
	/**
	 * Every method forwards to the owning ChatLogic, which gives the engine access to the adapters
	 * and to maintenance without a public maintain() on ChatLogic.
	 */
	static class ChatStoreImpl implements ChatStore {

		private ChatLogic logic;
		
		public ChatStoreImpl(ChatLogic logic) {
			this.logic = logic;
		}
		
		@Override
		public void maintain() throws IOException {
			logic.maintain();
		}

		@Override
		public UserAdapter getUserAdapter() throws IOException {
			return logic.getUserAdapter();
		}
		
		@Override
		public UserNotifier getUserNotifier() throws IOException {
			return logic.getUserNotifier();
		}

		@Override
		public MailAdapter getMailAdapter() throws IOException {
			return logic.getMailAdapter();
		}

		@Override
		public BondAdapter getBondAdapter() throws IOException {
			return logic.getBondAdapter();
		}

		@Override
		public ClanAdapter getClanAdapter() throws IOException {
			return logic.getClanAdapter();
		}

		@Override
		public ProductAdapter getProductAdapter() throws IOException {
			return logic.getProductAdapter();
		}
		
		@Override
		public RecordAdapter getRecordAdapter() throws IOException {
			return logic.getRecordAdapter();
		}

	}
	
}
