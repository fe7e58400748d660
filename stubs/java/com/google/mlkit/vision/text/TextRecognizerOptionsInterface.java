package com.google.mlkit.vision.text;

/**
 * Stand-in for ML Kit's recognizer options (Google Maven, not served here).
 */
public interface TextRecognizerOptionsInterface {
}
