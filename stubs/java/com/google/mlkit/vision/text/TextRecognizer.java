package com.google.mlkit.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

/**
 * Stand-in for ML Kit's text recognizer (Google Maven, and an on-device model, not served here). It has
 * no model, so it finds no text in an image; a missing image is an error.
 */
public class TextRecognizer {
    public Task<Text> process(InputImage image) {
        if (image == null || image.getBitmapInternal() == null) {
            return Task.forException(new IllegalArgumentException("no image"));
        }
        return Task.forResult(new Text(""));
    }
}
