// Stand-in for Fabric's Kit (outside code that no registry serves): the base of what Fabric.with
// is given.
package io.fabric.sdk.android;

public abstract class Kit {
}
