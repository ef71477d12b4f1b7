/*
 * Shows a translated hint in an input field and clears it when focus arrives.
 */
package com.elvovex.lib.comm.chat.view;

import com.elvovex.lib.text.translate.Translator;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;

class ChatInputField extends JTextField {

	public ChatInputField() {
		// prepare text
		final String text = Translator.getString("label.TypeDotDotDot[i18n]：类型..."); 
		setText(text);
		
		// add focus listener
		addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent event) {
				// Comparing with the captured hint keeps typed input, so only the untouched hint
				// is cleared.
				if (getText().equals(text)) {
					setText("");
				}
			}

			@Override
			public void focusLost(FocusEvent event) {
				// nothing to do...
			}
		});
		
	}

}
