package com.valledor;

public final class FrameData {
  public int frameCount;
  public int[][] cellGrid;
  public int frameIndex;
  public byte[] rawBytes;
  public String name;
}
