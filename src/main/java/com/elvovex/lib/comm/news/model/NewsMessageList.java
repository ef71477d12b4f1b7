package com.elvovex.lib.comm.news.model;

import java.util.ArrayList;

/**
 * News messages in list order.
 */
public class NewsMessageList extends ArrayList<NewsMessage> {

}
