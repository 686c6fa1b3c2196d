/*
 * Whether a network connection is present: NONE or CONNECTED.
 */
package net.garrimex.core.net.monitor;

public enum NetworkState {
    NONE,
    CONNECTED
}
