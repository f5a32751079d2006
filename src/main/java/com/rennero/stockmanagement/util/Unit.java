package com.rennero.stockmanagement.util;

/**
 * Single-instance marker type used where no meaningful value is returned.
 */
public final class Unit {

    //constructor
    private Unit() {

    }

    /**
     * A unit value.
     */
    public static final Unit O = new Unit();

}
