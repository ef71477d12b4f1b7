/*
 * Renders the chat history as HTML in a scrolling text pane. Answers, user messages and plain
 * hints are each wrapped in a colored font tag and passed to integrate. integrate appends them and
 * records how much each entry added. Once the pane grows past maxLen, the oldest recorded entries
 * are cut from the front, so lenList must stay in step with the pane's contents.
 */
package com.elvovex.lib.comm.chat.view;

import com.elvovex.lib.base.gui.swing.document.InternetTextPane;
import com.elvovex.lib.base.gui.swing.image.ImageResolver;
import com.elvovex.lib.base.gui.swing.image.SmileyUtility;
import com.elvovex.lib.base.gui.swing.listener.LinkListener;
import com.elvovex.lib.base.type.list.StringList;
import com.elvovex.lib.comm.chat.model.ChatAnswer;
import com.elvovex.lib.comm.chat.model.ChatMessage;
import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.text.formatter.InternetUtil;
import com.elvovex.lib.text.translate.Translator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Image;
import java.util.LinkedList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

class ChatOutputArea extends JPanel {

	/**
	 * Limit on the pane length reported by getLen; trimming starts once it is exceeded.
	 */
	private int maxLen = 4096;
	/**
	 * Sizes of appended entries, oldest first, used to remove whole entries when trimming.
	 */
	private LinkedList<Integer> lenList = new LinkedList<Integer>();
	
	/**
	 * Each color takes the look-and-feel entry when one is set and a fixed RGB fallback otherwise.
	 */
	private Color answerColor = (UIManager.getColor("ChatPanel.answerColor") != null ? UIManager.getColor("ChatPanel.answerColor") : new Color(0x00, 0x4F, 0x6E));
	private Color adminColor = (UIManager.getColor("ChatPanel.adminColor") != null ? UIManager.getColor("ChatPanel.adminColor") : new Color(0x6E, 0x2C, 0x2C));
	private Color messageUsColor = (UIManager.getColor("ChatPanel.messageUsColor") != null ? UIManager.getColor("ChatPanel.messageUsColor") : new Color(0x00, 0x4F, 0x6E));
	private Color messageOtherColor = (UIManager.getColor("ChatPanel.messageOtherColor") != null ? UIManager.getColor("ChatPanel.messageOtherColor") : new Color(0x40, 0x40, 0x40));

	private InternetTextPane textPane;

	public ChatOutputArea() {
		// setup panel
		setOpaque(false);
		setLayout(new BorderLayout());

		// setup text pane
		textPane = new InternetTextPane(new ImageResolver() {
			// Image sources in the HTML resolve to smiley icons, which is how the img tags that
			// format inserts get drawn.
			@Override
			public Image resolve(String path) {
				return SmileyUtility.getIcon(path);
			}
		});
		textPane.setOpaque(false);
		textPane.setDefaultFont("${sans-serif}");
		textPane.setDefaultSize(11);
		textPane.setDefaultDecoration(InternetTextPane.DECORATION_SMOOTH);
		textPane.setLinkDecoration(InternetTextPane.DECORATION_SMOOTH | InternetTextPane.DECORATION_UNDERLINE);
		
		// add pane w/ scroll bar
		add(new JScrollPane(textPane), BorderLayout.CENTER);
		
		// initial hint
		addMessage(Translator.getString("text.TypeSlashHelpForHelp[i18n]：输入 /help 寻求帮助！"));
	}
	
	public int getMaxLen() {
		return maxLen;
	}
	
	public void setMaxLen(int maxLen) {
		this.maxLen = maxLen;
	}
	
	public synchronized void addAnswer(ChatAnswer answer) {
		String text = answer.getText();
		// Answers only get their line breaks turned into <br>; smileys and links are not
		// converted.
		text = InternetUtil.wrapBreaksInHTML(text); // htmlize by \n --> <br>
		
		// feed
		textPane.setLinkColor(answerColor);
		integrate("<font color=\"#" + getHexCode(answerColor) + "\">" + text + "</font><br>");
	}
	
	public synchronized void addMessage(ChatMessage message, boolean us) {
		Account account = message.getAccount();
		// Escaping before format keeps the img and link tags that format adds as live HTML, while
		// markup typed by users shows as text.
		String text = format(escapeHtml(message.getText()));			
		if (account != null) {
			String username = escapeHtml(account.getUsername());
			if (us) {
				textPane.setLinkColor(messageUsColor);
				integrate("<font color=\"#" + getHexCode(messageUsColor) + "\"><a href=\"user://" + username + "\">" + username + "</a>: " + text + "</font><br>");
			} else {
				textPane.setLinkColor(messageOtherColor);
				integrate("<font color=\"#" + getHexCode(messageOtherColor) + "\"><a href=\"user://" + username + "\">" + username + "</a>: " + text + "</font><br>");
			}
		} else {
			textPane.setLinkColor(adminColor);
			// A message without an account is shown like a system hint, in the admin color and
			// with no name.
			integrate("<font color=\"#" + getHexCode(adminColor) + "\">" + text + "</font><br>");
		}
	}

	public synchronized void addMessage(String text) {
		text = format(text);
		
		// feed
		textPane.setLinkColor(adminColor);
		integrate("<font color=\"#" + getHexCode(adminColor) + "\">" + text + "</font><br>");
	}
	
	private synchronized void integrate(String html) {
		int len = textPane.getLen(); 
		
		// add the html
		textPane.addHTML(html);

		// see how much we added
		len = textPane.getLen() - len;
		// Appends that add nothing are not recorded, so each list entry matches removable text.
		if (len > 0) {
			lenList.add(len);
		}
		
		// scrollback keep within limit (clear out scrolled away buffers)
		while (textPane.getLen() > maxLen) {
			// Deleting the oldest entry's length from offset 0 drops that entry whole. For
			// example, a pane at 4000 plus a 150 entry reaches 4150, which exceeds 4096, so the
			// first entry goes.
			textPane.clear(0, lenList.removeFirst());
		}
	}

	private String format(String text) {
		// htmlize by \n --> <br>
		text = InternetUtil.wrapBreaksInHTML(text);				
	
		// pictorize text
		StringList smileys = SmileyUtility.getSmileys();			
		for (int i = 0; i < smileys.size(); i++) {
			String smiley = smileys.get(i);
			text = text.replace(smiley, "<img src=\"" + smiley + "\">");
		}
		
		// htmlize by linkify
		return InternetUtil.wrapLinksInHTML(text);
	}

	private String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		// The ampersand is replaced first so the entities added after it are not escaped twice.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Masking drops alpha and the loop pads to six digits: Color(0x00,0x4F,0x6E) gives 4f6e,
	 * padded to 004f6e.
	 */
	private String getHexCode(Color color) {
		// get the rgb value
		String hex = Integer.toHexString(color.getRGB() & 0x00FFFFFF);

		// ensure 6 digits
		while (hex.length() < 6) { hex = '0' + hex; }
		return hex;
	}
	
	public void addLinkListener(LinkListener listener) {
		textPane.addLinkListener(listener);
	}

	public void removeLinkListener(LinkListener listener) {
		textPane.removeLinkListener(listener);
	}

}
