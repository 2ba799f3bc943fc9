package com.kakao.vectormap.label;

/**
 * Stands in for Kakao vectormap's LabelTextBuilder: the text lines of a label.
 */
public class LabelTextBuilder {

    public String[] texts = new String[0];

    public LabelTextBuilder setTexts(String... texts) {
        this.texts = texts;
        return this;
    }
}
