package com.elvovex.lib.data.property.control;

/**
 * Server side access to properties, handed to the logic that uses it.
 */
public interface PropertyAdapter {

}
