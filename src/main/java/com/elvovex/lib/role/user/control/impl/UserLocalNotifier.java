/*
 * Builds and mails a user notification from two templates. Both public notify methods derive a
 * display name and pass it to the private notify, which fills "${title}" into the header and
 * "${user}" and "${message}" into the body, then sends through Mailer with the configured sender.
 * No mail goes out when the email is null, and send errors are logged, not thrown.
 */
package com.elvovex.lib.role.user.control.impl;

import com.elvovex.lib.base.mail.Mailer;
import com.elvovex.lib.base.mail.Sender;
import com.elvovex.lib.role.user.control.UserNotifier;
import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.model.Contact;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UserLocalNotifier implements UserNotifier {

  private static Logger logger = Logger.getLogger("com.elvovex.lib");

  // parameters
  private String headerTemplate;
  private String bodyTemplate;
  private Sender sender;
  
  public UserLocalNotifier(String headerTemplate, String bodyTemplate, Sender sender) {
    this.headerTemplate = headerTemplate;
    this.bodyTemplate = bodyTemplate;
    this.sender = sender;
  }
  
  @Override
  public void notify(Account account, Contact contact, String title, String message) throws IOException {
    // derive a user name or default to the username
    String user;
    // The first and last name are used when both are set, the first name alone when the last is
    // null, and the account username when the first name is null.
    if (contact.getFirstName() != null) {
      if (contact.getLastName() != null) {
        user = contact.getFirstName() + " " + contact.getLastName();
      } else {
        user = contact.getFirstName();
      }
    } else {
      user = account.getUsername();
    }

    // perform notify
    notify(contact.getEmail(), user, title, message);
  }
  
  @Override
  public void notify(String email, String firstName, String lastName, String title, String message) throws IOException {
    // The parts are joined as they are, so a null last name yields "Ann null".
    notify(email, firstName + " " + lastName, title, message);
  }
  
  private void notify(String email, String user, String title, String message) throws IOException {
    if (email != null) {
      try {
        // replace swaps every occurrence, and a null title or message throws inside the try, where
        // it is logged.
        String subject = headerTemplate.replace("${title}", title);
        String body = bodyTemplate.replace("${user}", user).replace("${message}", message);
        Mailer.send(email, user, subject, body, sender);
      } catch (Exception e) {
        // log error but don't fail (--> ignore)
        logger.log(Level.WARNING, "Error notifying.", e);
      }
    }
  }

}
