placeholder: no frozen DeepLab graph ships with the app; the TensorFlowInferenceInterface stand-in (stubs/sdk) segments without a model
