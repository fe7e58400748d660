package com.google.mlkit.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

/**
 * Stand-in for ML Kit's text recognizer (Google Maven, and an on-device model, not served here): it
 * reads the image's text with the plain template reader GlyphReader; a missing image is an error.
 */
public class TextRecognizer {
    public Task<Text> process(InputImage image) {
        if (image == null || image.getBitmapInternal() == null) {
            return Task.forException(new IllegalArgumentException("no image"));
        }
        return Task.forResult(new Text(GlyphReader.read(image.getBitmapInternal())));
    }
}
