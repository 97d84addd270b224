/* Stand-in for Fabric, which no registry here serves; there is no crash service here either. */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    /** Starts no kit and reports nothing, as no crash service is here. */
    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}
