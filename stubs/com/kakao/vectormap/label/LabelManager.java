package com.kakao.vectormap.label;

/**
 * Stands in for Kakao vectormap's LabelManager: the map's default label layer.
 */
public class LabelManager {

    public final LabelLayer layer = new LabelLayer();

    public LabelLayer getLayer() {
        return layer;
    }
}
