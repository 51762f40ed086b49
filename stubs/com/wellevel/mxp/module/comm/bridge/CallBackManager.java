/*
 * Stand-in for the MXP framework's bridge callback manager (not served): the HTTP managers only
 * carry it in their result map back to the bridge.
 */
package com.wellevel.mxp.module.comm.bridge;

public class CallBackManager {
}
