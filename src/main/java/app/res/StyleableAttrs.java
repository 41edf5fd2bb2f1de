/*
 * Holds three fixed int arrays of attribute ids for lookup by position.
 */
package app.res;

// Attribute id arrays.
public final class StyleableAttrs {

  /**
   * Holds 18 ids in ascending order, so positions run 0 to 17.
   */
  public static final int themeAttrs[] = {
    16843033, 16843062, 16843063, 16843065,
    16843069, 16843105, 16843106, 16843107,
    16843108, 16843173, 2130969043, 2130969044,
    2130969045, 2130969046, 2130969047, 2130969048,
    2130969049, 2130969050
  };

  public static final int styleAttr[] = {
    2130969002
  };

  public static final int layoutAttrs[] = {
    2130968960, 2130969053, 2130969393, 2130969407
  };

}
