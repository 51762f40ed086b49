/*
 * Location status type that adds no members to AbstractStatus.
 */
package com.selvitia.kagos.locationawareframework.locationaware.module.location.data;

import com.selvitia.kagos.locationawareframework.abstracts.data.AbstractStatus;

public class LocationStatus extends AbstractStatus {
}
