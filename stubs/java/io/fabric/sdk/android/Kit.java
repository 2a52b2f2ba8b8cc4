/*
 * Stand-in for Fabric's kit type (io.fabric.sdk.android:fabric), not served here.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
