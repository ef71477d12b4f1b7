/*
 * Mutable record of a join request. It holds the request text and time, then the response text,
 * time and accepted flag. The class enforces no order between the two halves. Because accepted
 * defaults to false, the flag alone cannot tell a petition that has had no answer from a refused
 * one; the null response fields show that it has not been answered.
 */
package com.elvovex.lib.role.clan.model;

import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.role.user.model.Account;

/**
 * An account's request to join a clan and the clan's response.
 */
public class Petition {

	private long id;
	private Clan clan;
	private Account account;
	private String request;
	private DateTime requestTime;
	private String response;
	private DateTime responseTime;
	private boolean accepted;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Clan getClan() {
		return clan;
	}

	public void setClan(Clan clan) {
		this.clan = clan;
	}

	public Account getAccount() {
		return account;
	}

	public void setAccount(Account account) {
		this.account = account;
	}

	public String getRequest() {
		return request;
	}

	public void setRequest(String request) {
		this.request = request;
	}

	public DateTime getRequestTime() {
		return requestTime;
	}

	public void setRequestTime(DateTime requestTime) {
		this.requestTime = requestTime;
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	public DateTime getResponseTime() {
		return responseTime;
	}

	public void setResponseTime(DateTime responseTime) {
		this.responseTime = responseTime;
	}

	public boolean isAccepted() {
		return accepted;
	}

	public void setAccepted(boolean accepted) {
		this.accepted = accepted;
	}

}
