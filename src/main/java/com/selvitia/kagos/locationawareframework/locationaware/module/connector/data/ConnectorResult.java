package com.selvitia.kagos.locationawareframework.locationaware.module.connector.data;

import com.selvitia.kagos.locationawareframework.abstracts.data.AbstractResult;

/**
 * Outcome of a Play services connection attempt (PLS90001 connected, PLS90002 suspended).
 */
public class ConnectorResult extends AbstractResult {
}
