package com.google.firebase.ml.vision.label;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for ML Kit's on-device AutoML image labeler (not served). The AutoML model itself can't
 * be had here, so it finds no label in any image; the answer comes as a completed Task, whose
 * listeners run on the main thread as the real ones do.
 */
public class FirebaseVisionImageLabeler {
  /**
   * Kept but never read; Firebase's labeler loads its model from these options.
   */
  private final FirebaseVisionOnDeviceAutoMLImageLabelerOptions options;

  public FirebaseVisionImageLabeler(FirebaseVisionOnDeviceAutoMLImageLabelerOptions options) {
    this.options = options;
  }

  public Task<List<FirebaseVisionImageLabel>> processImage(FirebaseVisionImage image) {
    return Tasks.forResult(Collections.<FirebaseVisionImageLabel>emptyList());
  }
}
