package com.elvovex.lib.role.user.model;

import java.util.ArrayList;

/**
 * The list of contact objects.
 */
@SuppressWarnings("serial")
public class ContactList extends ArrayList<Contact> {

}
