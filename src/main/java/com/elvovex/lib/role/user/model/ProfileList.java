package com.elvovex.lib.role.user.model;

import java.util.ArrayList;

/**
 * The list of profile objects.
 */
@SuppressWarnings("serial")
public class ProfileList extends ArrayList<Profile> {

}
