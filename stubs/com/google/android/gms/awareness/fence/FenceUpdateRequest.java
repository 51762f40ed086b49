/* Stand-in for Awareness' fence update: fences to add (with their PendingIntent) and to remove. */
package com.google.android.gms.awareness.fence;

import android.app.PendingIntent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FenceUpdateRequest {

    /**
     * These public fields, which the real request does not expose, let Fences read the update.
     */
    public final Map<String, AwarenessFence> added;
    public final Map<String, PendingIntent> intents;
    public final List<String> removed;

    private FenceUpdateRequest(Builder builder) {
        added = builder.added;
        intents = builder.intents;
        removed = builder.removed;
    }

    public static final class Builder {
        private final Map<String, AwarenessFence> added = new LinkedHashMap<>();
        private final Map<String, PendingIntent> intents = new LinkedHashMap<>();
        private final List<String> removed = new ArrayList<>();

        public Builder addFence(String key, AwarenessFence fence, PendingIntent intent) {
            added.put(key, fence);
            intents.put(key, intent);
            return this;
        }

        public Builder removeFence(String key) {
            removed.add(key);
            return this;
        }

        public FenceUpdateRequest build() {
            return new FenceUpdateRequest(this);
        }
    }
}
