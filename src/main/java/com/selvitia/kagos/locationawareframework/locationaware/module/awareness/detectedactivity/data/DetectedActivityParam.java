/*
 * Parameter type for detected-activity requests; it adds no members to AbstractParam.
 */
package com.selvitia.kagos.locationawareframework.locationaware.module.awareness.detectedactivity.data;

import com.selvitia.kagos.locationawareframework.abstracts.data.AbstractParam;

public class DetectedActivityParam extends AbstractParam {
}
