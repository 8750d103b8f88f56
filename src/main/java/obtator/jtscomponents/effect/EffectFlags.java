package obtator.jtscomponents.effect;

import obtator.jutils.StringUtils;

/**
 * Holds the array the effects check; getFlags returns what setFlags stored.
 */
public final class EffectFlags {

  private static StringUtils[] flags;

  private EffectFlags() {
  }

  public static void setFlags(StringUtils[] newFlags) {
    flags = newFlags;
  }

  public static StringUtils[] getFlags() {
    return flags;
  }
}
