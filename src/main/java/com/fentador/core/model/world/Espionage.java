/*
 * Espionage actions, each with a translation key. toString looks the key up through Translator,
 * and geti18n returns it raw.
 */
package com.fentador.core.model.world;

import com.elvovex.lib.text.translate.Translator;

public enum Espionage {
	
	WEALTH("监视财富"),
	MILITARY("监视军事力量"),
	MESSAGES("阅读他们的消息"),
	RULER("找到标尺"),
	;

	private final String i18n;
	private Espionage(String i18n) {
		this.i18n = i18n;
	}

	public String geti18n() {
		return i18n;
	}
	
	@Override
	public String toString() {
		return Translator.getString(i18n);
	}
	
}
