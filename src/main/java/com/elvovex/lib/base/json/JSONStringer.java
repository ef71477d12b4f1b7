package com.elvovex.lib.base.json;

/**
 * Builds JSON text; toString() returns it (org.json's implementation).
 */
public class JSONStringer extends org.json.JSONStringer {
}
