/*
 * Forwards each error to the shared client instance; the one-argument form passes null details, so
 * the client logs the message alone.
 */
package com.forter.mobile.fortersdk.api;

/**
 * Hands the errors of the collectors on to the client.
 */
public final class ForterClientProxy {
    private static final ForterClientProxy INSTANCE = new ForterClientProxy();

    private ForterClientProxy() {
    }

    public static ForterClientProxy getInstance() {
        return INSTANCE;
    }

    public void sendError(String message) {
        ForterClient.getInstance().sendError(message, null);
    }

    public void sendError(String message, String details) {
        ForterClient.getInstance().sendError(message, details);
    }
}
