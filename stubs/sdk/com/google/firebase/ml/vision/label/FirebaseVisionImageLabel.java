package com.google.firebase.ml.vision.label;

/** Stand-in for ML Kit's image label: a label text and its confidence (0 to 1). */
public class FirebaseVisionImageLabel {
  private final String text;
  private final float confidence;

  public FirebaseVisionImageLabel(String text, float confidence) {
    this.text = text;
    this.confidence = confidence;
  }

  public String getText() {
    return text;
  }

  public float getConfidence() {
    return confidence;
  }
}
