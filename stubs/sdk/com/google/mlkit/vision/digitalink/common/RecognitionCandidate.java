// Stand-in for ML Kit digital ink's RecognitionCandidate (the SDK can't be had): one recognized
// text with its score.
package com.google.mlkit.vision.digitalink.common;

public class RecognitionCandidate {
    private final String text;
    private final Float score;

    public RecognitionCandidate(String text, Float score) {
        this.text = text;
        this.score = score;
    }

    public String getText() {
        return text;
    }

    public Float getScore() {
        return score;
    }
}
