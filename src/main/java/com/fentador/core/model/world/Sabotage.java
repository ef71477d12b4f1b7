/*
 * Sabotage actions, each with a translation key. toString resolves the key through Translator, and
 * geti18n returns it as stored.
 */
package com.fentador.core.model.world;

import com.elvovex.lib.text.translate.Translator;

public enum Sabotage {
	
	STEAL("从财政部窃取"),
	REVOLT("挑起叛乱（降低士气）"),
	;

	private final String i18n;
	private Sabotage(String i18n) {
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
