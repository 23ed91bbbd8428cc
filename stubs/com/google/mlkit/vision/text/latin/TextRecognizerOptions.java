// Stand-in for ML Kit's Latin recognizer options (see ../TextRecognizer.java).
package com.google.mlkit.vision.text.latin;

public class TextRecognizerOptions {

    public static final TextRecognizerOptions DEFAULT_OPTIONS = new TextRecognizerOptions();
}
