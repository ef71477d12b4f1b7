package com.elvovex.lib.base.mail;

import java.io.IOException;
import java.util.Properties;

import jakarta.mail.Authenticator;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.PasswordAuthentication;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

/**
 * Sends plain text mails over SMTP.
 */
public final class Mailer {

	private Mailer() {
		// static only
	}

	/**
	 * Sends a mail.
	 * @param email The recipient's address.
	 * @param name The recipient's name.
	 * @param subject The subject.
	 * @param body The text.
	 * @param sender The sender and SMTP server.
	 * @throws IOException if the mail cannot be sent.
	 */
	public static void send(String email, String name, String subject, String body, final Sender sender) throws IOException {
		Properties properties = new Properties();
		properties.setProperty("mail.smtp.host", sender.getHost());
		properties.setProperty("mail.smtp.port", String.valueOf(sender.getPort()));
		// A login is used only when a user is set; with no user the server is contacted without
		// authentication.
		properties.setProperty("mail.smtp.auth", String.valueOf(sender.getUser() != null));
		// getInstance builds a new session on each call, so every mail uses the current sender
		// settings.
		Session session = Session.getInstance(properties, new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(sender.getUser(), sender.getPassword());
			}
		});
		try {
			MimeMessage message = new MimeMessage(session);
			// The names are encoded as UTF-8 so that non-ASCII sender and recipient names survive.
			message.setFrom(new InternetAddress(sender.getEmail(), sender.getName(), "UTF-8"));
			message.setRecipient(Message.RecipientType.TO, new InternetAddress(email, name, "UTF-8"));
			message.setSubject(subject, "UTF-8");
			message.setText(body, "UTF-8");
			Transport.send(message);
		} catch (MessagingException e) {
			// Mail failures leave as IOException, with the cause kept.
			throw new IOException(e);
		}
	}

}
