package com.kakao.vectormap.label;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for Kakao vectormap's LabelLayer: keeps the labels added to it. A label without an
 * id gets the next number.
 */
public class LabelLayer {

    public final List<Label> labels = new ArrayList<Label>();
    public int nextId = 0;

    public Label addLabel(LabelOptions options) {
        String id = options.labelId;
        if (id == null) {
            id = "label" + (nextId++);
        }
        Label label = new Label(id, options);
        labels.add(label);
        return label;
    }

    public Label getLabel(String id) {
        for (Label label : labels) {
            if (label.labelId.equals(id)) {
                return label;
            }
        }
        return null;
    }

    public void remove(Label label) {
        labels.remove(label);
    }
}
