package com.elvovex.lib.role.user.model;

import java.util.ArrayList;

/**
 * The list of access objects.
 */
@SuppressWarnings("serial")
public class AccessList extends ArrayList<Access> {

}
