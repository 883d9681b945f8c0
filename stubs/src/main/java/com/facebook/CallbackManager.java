// Stand-in for Facebook's SDK: the handle that a login callback is registered with.
package com.facebook;

public interface CallbackManager {
    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() { };
        }
    }
}
