package com.welsavel.sdk.ui;

import java.util.HashMap;
import java.util.Map;

/**
 * A headless retained fragment that keeps an activity's objects, by key, across configuration
 * changes: the non-config objects its fragments stash when the activity stops for a change, and
 * the objects it retains.
 */
public class ActivityCacheFragment extends SdkBaseRetainFragment {
    private final Map<String, Object> nonConfigObjects = new HashMap<>();
    private final Map<String, Object> retainedObjects = new HashMap<>();

    public Object getNonConfigObject(String key) {
        return nonConfigObjects.get(key);
    }

    /**
     * @return true when an object, possibly null, was stashed under the key
     */
    public boolean nonConfigObjectExists(String key) {
        return nonConfigObjects.containsKey(key);
    }

    public void stashNonConfigObject(String key, Object object) {
        nonConfigObjects.put(key, object);
    }

    public Object getRetainedObject(String key) {
        return retainedObjects.get(key);
    }

    public void retainObject(String key, Object object) {
        retainedObjects.put(key, object);
    }
}
