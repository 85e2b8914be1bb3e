// Stand-in for the loader SDK cn.loader, which no registry serves. It accepts the lifecycle events
// that the cn.ixtafen activities forward to it; there is no native module behind it here.
package cn.loader;

public final class Loader {
    private Loader() {
    }

    public static void invokeNative(Object caller, int module, int event, Object... args) {
    }
}
