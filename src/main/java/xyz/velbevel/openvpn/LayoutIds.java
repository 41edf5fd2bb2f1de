/*
 * Holds three int layout identifiers, each assigned once in the static initializer.
 */
package xyz.velbevel.openvpn;

public final class LayoutIds {
  public static final int layoutId1;
  public static final int layoutId2;
  public static final int layoutId3;

  static {
    layoutId1 = 2131427556;
    layoutId2 = 2131427853;
    layoutId3 = 2131428310;
  }
}
