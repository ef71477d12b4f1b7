package com.elvovex.lib.data.asset.control;

/**
 * Client side access to assets (e.g. maps).
 */
public interface AssetControl {

}
