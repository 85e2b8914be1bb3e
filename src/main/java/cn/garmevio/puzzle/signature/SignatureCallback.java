/*
 * Interface with two notifications: a boolean outcome paired with a save path, and a completion
 * signal.
 */
package cn.garmevio.puzzle.signature;

public interface SignatureCallback {
    void onResult(boolean result, String savePath);
    void onComplete();
}
