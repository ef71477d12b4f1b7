package com.elvovex.lib.comm.news.model;

import java.util.ArrayList;

/**
 * News channels in list order.
 */
public class NewsChannelList extends ArrayList<NewsChannel> {

}
