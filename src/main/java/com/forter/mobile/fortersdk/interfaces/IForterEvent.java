package com.forter.mobile.fortersdk.interfaces;

import org.json.JSONObject;

/**
 * An event the collectors build: its type, when it happened and its data.
 */
public interface IForterEvent {
    String getEventType();

    long getTimestamp();

    JSONObject getEventDataJSON();

    JSONObject toJSON();
}
