/*
 * Empty superclass that each controller here extends; it adds no behavior.
 */
package com.rennero.stockmanagement.controller;

public class BaseController {
}
