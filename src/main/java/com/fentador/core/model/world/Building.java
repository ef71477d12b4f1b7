/*
 * Special building kinds, each holding a translation key. geti18n returns the key unchanged, and
 * toString resolves it through Translator.
 */
package com.fentador.core.model.world;

import com.elvovex.lib.text.translate.Translator;

public enum Building {
	
	FORTIFICATION("label.Fortification[i18n]：防御工事"),
	TOWER("label.WatchTower[i18n]：守望塔"),
	TOWN("label.Town[i18n]：城镇"),
	;

	private final String i18n;
	private Building(String i18n) {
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
