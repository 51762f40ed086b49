/*
 * Plain data holder for one fence report: a key, current and previous state codes with text
 * descriptions, the fence's name, type and type description, a time and a numeric id. It extends
 * the framework's shared result base. Each of its own fields is set and read only through its
 * getter and setter pair, with no checks or conversions in between.
 */
package com.selvitia.kagos.locationawareframework.locationaware.module.awareness.fence.data;

import com.selvitia.kagos.locationawareframework.abstracts.data.AbstractResult;

public class FenceResult extends AbstractResult {
    private String fencekey;
    private int currentState;
    private String currentStateDesc;
    private int previousState;
    private String previousStateDesc;
    private String fenceName;
    private String fenceType;
    private String fenceTypeDesc;

    private long time;

    private long id;

    /**
     * Both state codes start at -1 instead of Java's default 0, so a result whose states were
     * never set does not read as state 0. The strings stay null, and time and id stay 0, until a
     * setter is called.
     */
    public FenceResult() {
        setCurrentState(-1);
        setPreviousState(-1);
    }

    public String getFencekey() {
        return fencekey;
    }

    public void setFencekey(String fencekey) {
        this.fencekey = fencekey;
    }

    public int getCurrentState() {
        return currentState;
    }

    public void setCurrentState(int currentState) {
        this.currentState = currentState;
    }

    public String getCurrentStateDesc() {
        return currentStateDesc;
    }

    public void setCurrentStateDesc(String currentStateDesc) {
        this.currentStateDesc = currentStateDesc;
    }

    public int getPreviousState() {
        return previousState;
    }

    public void setPreviousState(int previousState) {
        this.previousState = previousState;
    }

    public String getPreviousStateDesc() {
        return previousStateDesc;
    }

    public void setPreviousStateDesc(String previousStateDesc) {
        this.previousStateDesc = previousStateDesc;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getId() {
        return id;
    }

    public void setId(long id){
        this.id = id;
    }

    public String getFenceName() {
        return fenceName;
    }

    public void setFenceName(String fenceName) {
        this.fenceName = fenceName;
    }

    public String getFenceType() {
        return fenceType;
    }

    public void setFenceType(String fenceType) {
        this.fenceType = fenceType;
    }

    public String getFenceTypeDesc() {
        return fenceTypeDesc;
    }

    public void setFenceTypeDesc(String fenceTypeDesc) {
        this.fenceTypeDesc = fenceTypeDesc;
    }
}
