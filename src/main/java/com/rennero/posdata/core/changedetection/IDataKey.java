/*
 * Marker type for change-detector keys; it declares no members.
 */
package com.rennero.posdata.core.changedetection;

public interface IDataKey {
}
