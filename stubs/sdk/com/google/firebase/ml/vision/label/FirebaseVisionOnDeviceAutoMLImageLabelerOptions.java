/*
 * Keeps only the local model; ML Kit's builder also sets a confidence threshold.
 */
package com.google.firebase.ml.vision.label;

import com.google.firebase.ml.vision.automl.FirebaseAutoMLLocalModel;

/** Stand-in for ML Kit's AutoML labeler options: the local model to label with. */
public class FirebaseVisionOnDeviceAutoMLImageLabelerOptions {
  private final FirebaseAutoMLLocalModel localModel;

  private FirebaseVisionOnDeviceAutoMLImageLabelerOptions(FirebaseAutoMLLocalModel localModel) {
    this.localModel = localModel;
  }

  public static class Builder {
    private final FirebaseAutoMLLocalModel localModel;

    public Builder(FirebaseAutoMLLocalModel localModel) {
      this.localModel = localModel;
    }

    public FirebaseVisionOnDeviceAutoMLImageLabelerOptions build() {
      return new FirebaseVisionOnDeviceAutoMLImageLabelerOptions(localModel);
    }
  }
}
