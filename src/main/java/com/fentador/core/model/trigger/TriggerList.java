package com.fentador.core.model.trigger;

import java.util.ArrayList;

/**
 * A list of triggers.
 */
@SuppressWarnings("serial")
public class TriggerList extends ArrayList<Trigger> {

}
