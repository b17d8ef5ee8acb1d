/*
 * Holds one custom permission name, the bridge string, as a constant.
 */
package com.calderel.crpro;

public final class Manifest {

  public static final class permission {
    
    public static final String bridge = "com.calderel.crpro.andpermission.bridge";
  }
}
