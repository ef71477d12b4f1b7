package com.elvovex.lib.data.count.control;

/**
 * Client side access to counts.
 */
public interface CountControl {

}
