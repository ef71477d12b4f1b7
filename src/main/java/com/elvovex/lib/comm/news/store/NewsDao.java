/*
 * Persistence contract for news messages. setup prepares storage, and create, update, remove and
 * get by id handle single messages. Paged list calls, each with a matching size call, cover all
 * messages, one channel's messages and the channels themselves.
 */
package com.elvovex.lib.comm.news.store;

import com.elvovex.lib.comm.news.model.NewsChannel;
import com.elvovex.lib.comm.news.model.NewsChannelList;
import com.elvovex.lib.comm.news.model.NewsMessage;
import com.elvovex.lib.comm.news.model.NewsMessageList;

import java.io.IOException;

/**
 * Stores News objects.
 */
public interface NewsDao {

	void setup() throws IOException;

	void create(NewsMessage object) throws IOException;

	void update(NewsMessage object) throws IOException;

	void remove(NewsMessage object) throws IOException;

	NewsMessage get(long id) throws IOException;

	NewsMessageList list(long start, long limit) throws IOException;

	long size() throws IOException;

	NewsMessageList list(NewsChannel channel, long start, long limit) throws IOException;

	long size(NewsChannel channel) throws IOException;

	NewsChannelList channelList(long start, long limit) throws IOException;

	long channelSize() throws IOException;

}
