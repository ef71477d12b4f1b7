package com.elvovex.lib.role.user.model;

import java.util.ArrayList;

/**
 * The list of security objects.
 */
@SuppressWarnings("serial")
public class SecurityList extends ArrayList<Security> {

}
