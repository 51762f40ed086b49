/*
 * Status type returned by detected-activity calls; it adds no members to AbstractStatus.
 */
package com.selvitia.kagos.locationawareframework.locationaware.module.awareness.detectedactivity.data;

import com.selvitia.kagos.locationawareframework.abstracts.data.AbstractStatus;

public class DetectedActivityStatus extends AbstractStatus {
}
