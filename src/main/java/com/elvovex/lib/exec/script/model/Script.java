package com.elvovex.lib.exec.script.model;

/**
 * A script of an account (its id is the account's id): its language and code.
 */
public class Script {

	/**
	 * The owning account's id, so an account has at most one script.
	 */
	private long id;
	private String lang;
	private String code;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
