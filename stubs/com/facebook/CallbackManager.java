/* Stand-in for the Facebook share SDK, which is not served; only the members the app calls. */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/** routes activity results to the callbacks registered for their request codes */
public class CallbackManager {
    public interface ResultHandler {
        void onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, ResultHandler> handlers = new HashMap<>();

    public void registerCallback(int requestCode, ResultHandler handler) {
        handlers.put(requestCode, handler);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultHandler h = handlers.get(requestCode);
        if (h == null) return false;
        h.onActivityResult(resultCode, data);
        return true;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
