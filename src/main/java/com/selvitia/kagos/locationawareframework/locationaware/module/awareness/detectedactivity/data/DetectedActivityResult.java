package com.selvitia.kagos.locationawareframework.locationaware.module.awareness.detectedactivity.data;

import com.selvitia.kagos.locationawareframework.abstracts.data.AbstractResult;

/**
 * A detected activity (type code ACT_TP_..., its description and confidence), stamped with the
 * id and time of the fix it was detected at.
 */
public class DetectedActivityResult extends AbstractResult {
    private String id;
    private String type;
    private String typeDesc;
    private int confidence = -1;
    private long time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeDesc() {
        return typeDesc;
    }

    public void setTypeDesc(String typeDesc) {
        this.typeDesc = typeDesc;
    }

    public int getConfidence() {
        return confidence;
    }

    public void setConfidence(int confidence) {
        this.confidence = confidence;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
