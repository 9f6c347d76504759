// Stand-in for Fabric (outside code that no registry serves): with() keeps the kits of its first
// call and starts nothing.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {
    private static Fabric instance;

    private final List<Kit> kits;

    private Fabric(Kit... kits) {
        this.kits = new ArrayList<>(Arrays.asList(kits));
    }

    /** Later calls return the first instance unchanged. */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (instance == null) instance = new Fabric(kits);
        return instance;
    }

    public List<Kit> getKits() {
        return new ArrayList<>(kits);
    }
}
