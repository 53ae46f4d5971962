/*
 * Stand-in for Play Services Awareness' FenceClient (Awareness is not served on Maven Central).
 * It hands the requests to FenceRegistry, which keeps the fences of this app process and
 * evaluates them against Android's last known location.
 */
package com.google.android.gms.awareness;

import android.content.Context;

import com.google.android.gms.awareness.fence.FenceQueryRequest;
import com.google.android.gms.awareness.fence.FenceQueryResponse;
import com.google.android.gms.awareness.fence.FenceRegistry;
import com.google.android.gms.awareness.fence.FenceUpdateRequest;
import com.google.android.gms.tasks.Task;

public class FenceClient {

    private final Context context;

    FenceClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public Task<Void> updateFences(FenceUpdateRequest request) {
        return FenceRegistry.update(context, request);
    }

    public Task<FenceQueryResponse> queryFences(FenceQueryRequest request) {
        return FenceRegistry.query(context, request);
    }
}
