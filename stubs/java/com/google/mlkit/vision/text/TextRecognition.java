package com.google.mlkit.vision.text;

/**
 * Stand-in for ML Kit's text recognition entry (Google Maven, not served here).
 */
public class TextRecognition {
    public static TextRecognizer getClient(TextRecognizerOptionsInterface options) {
        return new TextRecognizer();
    }
}
