package de.dfki.iml.features;

import de.dfki.iml.features.cached.FeatureCalculator;
import de.dfki.iml.features.utils.enums.Feature;
import de.dfki.iml.ink.Sketch;
import de.dfki.iml.ink.Stroke;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** Sketches for the tests. */
final class Ink {

    private Ink() {
    }

    /** A stroke through the points x0, y0, x1, y1, …, 10 ms apart from t0, pressure 1. */
    static Stroke stroke(long t0, float... xy) {
        int n = xy.length / 2;
        float[] x = new float[n], y = new float[n], p = new float[n];
        long[] t = new long[n];
        for (int i = 0; i < n; i++) {
            x[i] = xy[2 * i];
            y[i] = xy[2 * i + 1];
            t[i] = t0 + 10L * i;
            p[i] = 1;
        }
        return new Stroke(x, y, t, p);
    }

    /**
     * Three strokes of lengths 10, 6 and 5 (21) and durations 20, 20 and 10 (50), from (0,0) to
     * (6,8). Their convex hull is (0,0), (10,0), (10,6), (6,8): area 52, perimeter 26 + √20.
     */
    static Sketch threeStrokes() {
        return sketch(stroke(0, 0, 0, 3, 4, 8, 4), stroke(100, 10, 0, 10, 3, 10, 6), stroke(200, 9, 4, 6, 8));
    }

    static Sketch sketch(Stroke... strokes) {
        return new Sketch(List.of(strokes));
    }

    /** Feeds the sketch one stroke more per call, as a cached calculator is fed; the last vector. */
    static float[] feed(FeatureCalculator calculator, Sketch sketch) {
        float[] v = null;
        for (int n = 1; n <= sketch.getSize(); n++)
            v = calculator.calculateFeatureVector(new Sketch(sketch.getStrokes().subList(0, n)));
        return v;
    }

    /** The feature by Feature, by method name and inside the Feature[] and String[] overloads. */
    static void assertOverloadsAgree(de.dfki.iml.features.noncached.FeatureCalculator calculator,
                                     Sketch sketch, Feature feature, String name) {
        float v = calculator.calculateFeatureVector(sketch, feature);
        assertEquals(v, calculator.calculateFeatureVector(sketch, name));
        assertEquals(v, calculator.calculateFeatureVector(sketch, new Feature[]{feature})[0]);
        assertEquals(v, calculator.calculateFeatureVector(sketch, new String[]{name})[0]);
    }
}
