package com.elvovex.lib.comm.chat.model;

import java.util.ArrayList;

/**
 * Chat messages in list order.
 */
public class ChatMessageList extends ArrayList<ChatMessage> {

}
