package com.elvovex.lib.comm.wall.model;

import java.util.ArrayList;

/**
 * Wall messages in list order.
 */
public class WallMessageList extends ArrayList<WallMessage> {

}
