package com.rennero.raymedi.common.util;

/**
 * A named set of debug switches registered with DebugUtil.addDebugInterface.
 */
public interface CommonDebugInterface {

    String getDebugManagerName();
}
