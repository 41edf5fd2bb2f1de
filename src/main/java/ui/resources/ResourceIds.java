/*
 * Holds one int resource identifier, assigned once in the static initializer.
 */
package ui.resources;

public final class ResourceIds {
  public static final int resourceId;

  static {
    resourceId = 2131428257;
  }
}
