/*
 * Holds four int drawable identifiers as constants, each assigned once in the static initializer.
 */
package xyz.velbevel.openvpn;

public final class DrawableIds {
  public static final int drawableId1;
  public static final int drawableId2;
  public static final int drawableId3;
  public static final int drawableId4;

  static {
    drawableId1 = 2131231015;
    drawableId2 = 2131231103;
    drawableId3 = 2131231106;
    drawableId4 = 2131231107;
  }
}
