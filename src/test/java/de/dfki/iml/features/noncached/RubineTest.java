package de.dfki.iml.features.noncached;

import de.dfki.iml.features.utils.enums.Feature;
import de.dfki.iml.ink.Sketch;
import de.dfki.iml.ink.Stroke;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class RubineTest {

    /** Three strokes: lengths 5, 6 and 5, durations 10, 30 and 20, from (0,0) to (6,8). */
    static Sketch threeStrokes() {
        return new Sketch(List.of(
                new Stroke(new float[]{0, 3}, new float[]{0, 4}, new long[]{0, 10}, new float[]{1, 1}),
                new Stroke(new float[]{10, 10}, new float[]{0, 6}, new long[]{100, 130}, new float[]{1, 1}),
                new Stroke(new float[]{9, 6}, new float[]{4, 8}, new long[]{200, 220}, new float[]{1, 1})));
    }

    @Test
    void featureVectorOfThreeStrokes() {
        Rubine rubine = new Rubine();
        float[] v = rubine.calculateFeatureVector(threeStrokes());

        assertEquals(13, v.length);
        assertEquals(10f, v[4], 1e-5);  // f05: (0,0) to (6,8)
        assertEquals(16f, v[7], 1e-5);  // f08: 5 + 6 + 5
        assertEquals(60f, v[12], 1e-5); // f13: 10 + 30 + 20
        assertEquals(rubine.calculateFeatureVector(threeStrokes(), Feature.rubine_f05),
                rubine.calculateFeatureVector(threeStrokes(), "feature_05_distance_first_last_point"));
    }
}
