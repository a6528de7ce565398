/*
 * Declares the modu_dialog class, which has no fields or methods.
 */
package com.oblania.gr_guide;

public class modu_dialog {
}
