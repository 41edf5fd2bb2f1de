/*
 * Holds one int resource identifier, set once in a static initializer.
 */
package xyz.velbevel.openvpn;

public final class MiscIds {
  public static final int resourceId;

  static {
    resourceId = 2131624003;
  }
}
