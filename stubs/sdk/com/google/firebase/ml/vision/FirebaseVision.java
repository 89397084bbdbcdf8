package com.google.firebase.ml.vision;

import com.google.firebase.ml.vision.label.FirebaseVisionImageLabeler;
import com.google.firebase.ml.vision.label.FirebaseVisionOnDeviceAutoMLImageLabelerOptions;

/** Stand-in for Firebase ML Kit's entry point (not served): it hands out the on-device labeler. */
public class FirebaseVision {
  private static final FirebaseVision INSTANCE = new FirebaseVision();

  public static FirebaseVision getInstance() {
    return INSTANCE;
  }

  public FirebaseVisionImageLabeler getOnDeviceAutoMLImageLabeler(FirebaseVisionOnDeviceAutoMLImageLabelerOptions options) {
    return new FirebaseVisionImageLabeler(options);
  }
}
