package com.elvovex.lib.role.user.model;

import java.util.ArrayList;

/**
 * The list of setting objects.
 */
@SuppressWarnings("serial")
public class SettingList extends ArrayList<Setting> {

}
