package com.elvovex.lib.data.payload.model;

import java.util.ArrayList;

/**
 * Payloads in list order; entries may be null.
 */
public class PayloadList extends ArrayList<Payload> {

}
