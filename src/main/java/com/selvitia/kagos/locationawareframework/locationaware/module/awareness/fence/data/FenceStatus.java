/*
 * Status object from the framework's shared base that also carries one AwarenessFence from the
 * Google Awareness API, null until set, so a caller can get back the fence a status refers to.
 */
package com.selvitia.kagos.locationawareframework.locationaware.module.awareness.fence.data;

import com.google.android.gms.awareness.fence.AwarenessFence;
import com.selvitia.kagos.locationawareframework.abstracts.data.AbstractStatus;

public class FenceStatus extends AbstractStatus {
    private AwarenessFence awarenessFence;

    public AwarenessFence getAwarenessFence() {
        return awarenessFence;
    }

    public void setAwarenessFence(AwarenessFence awarenessFence) {
        this.awarenessFence = awarenessFence;
    }
}
