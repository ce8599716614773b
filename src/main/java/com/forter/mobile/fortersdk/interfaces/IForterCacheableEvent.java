package com.forter.mobile.fortersdk.interfaces;

import org.json.JSONObject;

/**
 * An event that can be kept until it is sent.
 */
public interface IForterCacheableEvent extends IForterEvent {
    JSONObject toCacheableJSON();
}
