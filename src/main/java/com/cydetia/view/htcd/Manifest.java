/*
 * Holds one constant, the full name of the app's custom message permission.
 */
package com.cydetia.view.htcd;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.cydetia.view.htcd.permission.JPUSH_MESSAGE";
  }
}
