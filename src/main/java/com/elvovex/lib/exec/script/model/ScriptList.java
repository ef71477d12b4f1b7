package com.elvovex.lib.exec.script.model;

import java.util.ArrayList;

/**
 * The list of script objects.
 */
@SuppressWarnings("serial")
public class ScriptList extends ArrayList<Script> {

}
