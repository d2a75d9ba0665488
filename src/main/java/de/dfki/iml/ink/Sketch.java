package de.dfki.iml.ink;

import de.dfki.iml.ink.serialization.SerializableInkObject;

import java.util.List;

/**
 * A drawing: the strokes in the order they were drawn.
 */
public class Sketch implements SerializableInkObject {

    private final List<Stroke> strokes;

    public Sketch(List<Stroke> strokes) {
        this.strokes = strokes;
    }

    public List<Stroke> getStrokes() {
        return strokes;
    }

    /**
     * @return the number of strokes
     */
    public int getSize() {
        return strokes.size();
    }
}
