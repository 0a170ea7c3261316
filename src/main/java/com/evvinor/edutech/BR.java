/*
 * Holds one public static int constant, _all, set to zero.
 */
package com.evvinor.edutech;

public class BR {
  public static final int _all = 0;
}
