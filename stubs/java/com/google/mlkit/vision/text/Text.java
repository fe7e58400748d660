package com.google.mlkit.vision.text;

/**
 * Stand-in for ML Kit's recognized text (Google Maven, not served here).
 */
public class Text {
    private final String text;

    public Text(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
