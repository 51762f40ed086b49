/* Stand-in for Awareness' fence client: registers and removes fences (see Awareness). */
package com.google.android.gms.awareness;

import android.content.Context;

import com.google.android.gms.awareness.fence.FenceUpdateRequest;
import com.google.android.gms.awareness.fence.Fences;
import com.google.android.gms.tasks.Task;

public class FenceClient {

    private final Context context;

    FenceClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public Task<Void> updateFences(FenceUpdateRequest request) {
        Fences.update(context, request);
        // Returns an already finished task, unlike Play services, which finishes it later.
        return Task.forResult(null);
    }
}
