/*
 * Marker base for parameter objects, reusing AbstractData's reflection map and JSON conversion
 * unchanged.
 */
package com.selvitia.kagos.locationawareframework.abstracts.data;

public abstract class AbstractParam extends AbstractData{

}
