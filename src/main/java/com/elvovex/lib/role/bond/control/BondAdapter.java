package com.elvovex.lib.role.bond.control;

/**
 * Server side access to bonds between accounts, handed to the logic that uses it.
 */
public interface BondAdapter {

}
