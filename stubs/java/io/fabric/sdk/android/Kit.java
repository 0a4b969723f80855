/*
 * Stand-in for Fabric's kit type (an outside crash-reporting service, not rebuilt).
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
