package com.elvovex.lib.comm.mail.control;

/**
 * Server side access to mail, handed to the logic that uses it.
 */
public interface MailAdapter {

}
