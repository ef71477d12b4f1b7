package com.elvovex.lib.comm.mail.model;

import java.util.ArrayList;

/**
 * Mail messages in list order.
 */
public class MailMessageList extends ArrayList<MailMessage> {

}
