/*
 * Mutable holder for the single accent colour, stored as a colour int.
 */
package com.dd.chance;

public class ChanceTheme {

  private int mColor;

  public int getColor() {
    return mColor;
  }

  public void setColor(int color) {
    mColor = color;
  }
}
