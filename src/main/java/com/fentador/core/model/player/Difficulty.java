/*
 * Four difficulty levels, each holding a name string; find scans values() in declaration order and
 * returns the level whose name equals the argument, or null when none matches, a null argument
 * included.
 */
package com.fentador.core.model.player;

/**
 * User manageable difficulty settings.
 *
 */
public enum Difficulty {
  简单的("简单的" /*i18n*/),
  普通的("普通的" /*i18n*/),
  难的("难的" /*i18n*/),
  极端("极端" /*i18n*/);

  private String name;

  private Difficulty(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public static Difficulty find(String name) {
    Difficulty[] levels = values();
    for (int i = 0; i < levels.length; i++) {
      if (levels[i].name.equals(name)) {
        return levels[i];
      }
    }

    // not found
    return null;
  }

}
