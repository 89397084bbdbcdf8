package com.google.firebase.ml.vision.common;

import android.graphics.Bitmap;

/** Stand-in for ML Kit's image wrapper: holds the bitmap to label. */
public class FirebaseVisionImage {
  private final Bitmap bitmap;

  private FirebaseVisionImage(Bitmap bitmap) {
    this.bitmap = bitmap;
  }

  public static FirebaseVisionImage fromBitmap(Bitmap bitmap) {
    return new FirebaseVisionImage(bitmap);
  }
}
