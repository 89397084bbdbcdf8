package org.tensorflow.contrib.android;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for TensorFlow Mobile's TensorFlowInferenceInterface (the served tensorflow-android runs
 * the model in a native library built for Android, which can't load here). It keeps the members
 * the app calls (feed, run, fetch, close) and, with no model to run, segments the fed RGB image
 * itself: pixels joined to the image border by a region of near-equal colour are class 0
 * (background), every other pixel is class FOREGROUND.
 */
public class TensorFlowInferenceInterface {
  /** Class id given to foreground pixels (DeepLab's "person"). */
  public static final int FOREGROUND = 15;
  /** Largest difference, per colour channel, between a background pixel and its border seed. */
  private static final int COLOUR_DISTANCE = 40;

  private byte[] rgb;
  private int width;
  private int height;
  private int[] classes;

  /** Reads the (placeholder) model; a missing asset fails before this, as with a real model. */
  public TensorFlowInferenceInterface(InputStream model) {
    try {
      while (model.read() != -1) { }
      model.close();
    } catch (IOException e) {
      throw new RuntimeException("Failed to load model from the input stream", e);
    }
  }

  /** dims is [1, height, width, 3], the bytes are RGB in row order. */
  public void feed(String inputName, byte[] src, long... dims) {
    // Keeps only the last array fed and ignores inputName, while TensorFlow keeps a tensor per
    // input name.
    rgb = src;
    height = (int) dims[1];
    width = (int) dims[2];
  }

  /**
   * Runs no graph; a breadth-first fill from the border marks background, each pixel compared with
   * its region's border seed, so gradual shading can't chain.
   */
  public void run(String[] outputNames, boolean enableStats) {
    int n = width * height;
    boolean[] background = new boolean[n];
    int[] seed = new int[n];
    int[] queue = new int[n];
    int tail = 0;
    for (int i = 0; i < n; i++) {
      int x = i % width, y = i / width;
      if (x == 0 || y == 0 || x == width - 1 || y == height - 1) {
        background[i] = true;
        seed[i] = i;
        queue[tail++] = i;
      }
    }
    for (int head = 0; head < tail; head++) {
      int i = queue[head], x = i % width, y = i / width;
      int[] neighbours = {x > 0 ? i - 1 : -1, x < width - 1 ? i + 1 : -1, y > 0 ? i - width : -1, y < height - 1 ? i + width : -1};
      for (int j : neighbours) {
        if (j >= 0 && !background[j] && isClose(j, seed[i])) {
          background[j] = true;
          seed[j] = seed[i];
          queue[tail++] = j;
        }
      }
    }
    classes = new int[n];
    for (int i = 0; i < n; i++) classes[i] = background[i] ? 0 : FOREGROUND;
  }

  private boolean isClose(int a, int b) {
    for (int c = 0; c < 3; c++) {
      if (Math.abs((rgb[a * 3 + c] & 0xFF) - (rgb[b * 3 + c] & 0xFF)) > COLOUR_DISTANCE) return false;
    }
    return true;
  }

  public void fetch(String outputName, int[] dst) {
    System.arraycopy(classes, 0, dst, 0, Math.min(classes.length, dst.length));
  }

  public void close() {
    rgb = null;
    classes = null;
  }
}
