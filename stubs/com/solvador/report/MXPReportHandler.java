/*
 * Stand-in for the MXP hybrid framework's error reporter (not served): logs the reported error.
 */
package com.solvador.report;

import android.util.Log;

public class MXPReportHandler {

    private static final MXPReportHandler INSTANCE = new MXPReportHandler();

    public static MXPReportHandler getInstance() {
        return INSTANCE;
    }

    public void report(Throwable e) {
        Log.e("MXPReportHandler", String.valueOf(e.getMessage()), e);
    }
}
