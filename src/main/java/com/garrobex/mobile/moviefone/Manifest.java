/*
 * Exposes the app's custom C2D_MESSAGE permission name as a string constant.
 */
package com.garrobex.mobile.moviefone;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.garrobex.mobile.moviefone.permission.C2D_MESSAGE";
  }
}
