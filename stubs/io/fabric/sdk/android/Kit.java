// Stand-in for a Fabric kit (crash service, not rebuilt).
package io.fabric.sdk.android;

/**
 * Declares no abstract methods here, unlike Fabric's Kit.
 */
public abstract class Kit {
}
