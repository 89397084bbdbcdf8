package com.google.firebase.ml.vision.automl;

/** Stand-in for ML Kit's AutoML local model: the asset path of its manifest. */
public class FirebaseAutoMLLocalModel {
  private final String assetFilePath;

  private FirebaseAutoMLLocalModel(String assetFilePath) {
    this.assetFilePath = assetFilePath;
  }

  public static class Builder {
    private String assetFilePath;

    public Builder setAssetFilePath(String path) {
      assetFilePath = path;
      return this;
    }

    public FirebaseAutoMLLocalModel build() {
      return new FirebaseAutoMLLocalModel(assetFilePath);
    }
  }
}
