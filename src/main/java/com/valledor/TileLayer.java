/*
 * A mutable record of one layer: its size, cell grid, raw bytes and name, all public and unset by
 * default.
 */
package com.valledor;

public final class TileLayer {
  public int width;
  public int[][] cellGrid;
  public int height;
  public byte[] rawBytes;
  public String name;
}
