// Stand-in for the start-up SDK cn.launch, which no registry serves. It accepts the main
// activity's start call; there is nothing for it to load here.
package cn.launch;

import android.app.Activity;

public final class Starter {
    private Starter() {
    }

    public static void init(Activity activity) {
    }
}
