package com.elvovex.lib.role.clan.control;

/**
 * Client side access to clans.
 */
public interface ClanControl {

}
