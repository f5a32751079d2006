/*
 * Holds an empty nested class, ItemDetail, with no members.
 */
package com.rennero.stockmanagement.model;

public class Views {
    public static class ItemDetail {

    }
}
