package com.elvovex.lib.comm.chat.model;

import java.util.ArrayList;

/**
 * Chat channels in list order.
 */
public class ChatChannelList extends ArrayList<ChatChannel> {

}
