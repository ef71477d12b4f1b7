package com.elvovex.lib.base.mail;

/**
 * Who sends a mail and through which SMTP server: host, port, the sender's address and name, and
 * the login (user and password, null for none).
 */
public class Sender {

	private String host;
	private int port;
	private String email;
	private String name;
	/**
	 * A null user means no SMTP login; Mailer then turns authentication off and does not use the
	 * password.
	 */
	private String user;
	private String password;

	public Sender(String host, int port, String email, String name, String user, String password) {
		this.host = host;
		this.port = port;
		this.email = email;
		this.name = name;
		this.user = user;
		this.password = password;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getEmail() {
		return email;
	}

	public String getName() {
		return name;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

}
