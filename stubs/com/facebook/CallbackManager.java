// Stand-in for the Facebook SDK (com.facebook): where the SDK's activity results are routed.
package com.facebook;

public interface CallbackManager {
    final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManager() {
            };
        }
    }
}
