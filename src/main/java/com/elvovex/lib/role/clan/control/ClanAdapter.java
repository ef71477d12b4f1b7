package com.elvovex.lib.role.clan.control;

/**
 * Server side access to clans, handed to the logic that uses it.
 */
public interface ClanAdapter {

}
