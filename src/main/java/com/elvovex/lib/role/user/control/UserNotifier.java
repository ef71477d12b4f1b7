/*
 * Sends a titled message in one of two ways: to an account through its stored contact record, or
 * to a bare email address with a first and last name.
 */
package com.elvovex.lib.role.user.control;

import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.model.Contact;

import java.io.IOException;

/**
 * Sends a user a notification (e.g. a mail).
 */
public interface UserNotifier {

	void notify(Account account, Contact contact, String title, String message) throws IOException;

	void notify(String email, String firstName, String lastName, String title, String message) throws IOException;

}
