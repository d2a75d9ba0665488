/*
 * Checks Hbf49 features, noncached and cached, on the shared three-stroke sketch. A cached
 * calculator is fed one stroke more per call, as it expects. Small hand-made strokes test the
 * largest turning angle, Hu's fifth invariant and downstroke length. Another test covers closure
 * and compactness after the cached calculator has already seen a shorter sketch.
 */
package de.dfki.iml.features;

import de.dfki.iml.features.noncached.Hbf49;
import de.dfki.iml.features.utils.enums.Feature;
import de.dfki.iml.ink.Sketch;
import org.junit.jupiter.api.Test;

import static de.dfki.iml.features.Ink.assertOverloadsAgree;
import static de.dfki.iml.features.Ink.feed;
import static de.dfki.iml.features.Ink.sketch;
import static de.dfki.iml.features.Ink.stroke;
import static de.dfki.iml.features.Ink.threeStrokes;
import static org.junit.jupiter.api.Assertions.assertEquals;

class Hbf49Test {

    @Test
    void featureVectorOfThreeStrokes() {
        Hbf49 hbf49 = new Hbf49();
        // Index i holds feature f(i+1).
        float[] v = hbf49.calculateFeatureVector(threeStrokes());

        assertEquals(49, v.length);
        assertEquals(10f, v[4], 1e-5);  // f05 first to last point
        assertEquals(3f, v[13]);        // f14 strokes
        assertEquals(21f, v[15], 1e-5); // f16 trajectory length
        assertOverloadsAgree(hbf49, threeStrokes(), Feature.hbf49_f16, "feature_16_trajectory_length");
    }

    @Test
    void cachedFedOneStrokeMorePerCall() {
        // After all three strokes are fed, the cached values must equal the noncached ones.
        float[] v = feed(new de.dfki.iml.features.cached.Hbf49(), threeStrokes());
        assertEquals(49, v.length);
        assertEquals(10f, v[4], 1e-5);
        assertEquals(3f, v[13]);
        assertEquals(21f, v[15], 1e-5);
    }

    @Test
    void kAngleIsTheLargestTurn() {
        // Two right-angle turns, at (2,0) and (2,2), and none at (2,1).
        Sketch s = sketch(stroke(0, 0, 0, 1, 0, 2, 0, 2, 1, 2, 2, 3, 2, 4, 2));
        // Both turns are π/2, and the straight middle point adds none, so the largest turn is π/2.
        assertEquals(Math.PI / 2, new Hbf49().calculateFeatureVector(s, Feature.hbf49_f23), 1e-6);
    }

    @Test
    void cachedClosureAndCompactnessComputeWhatTheyRead() {
        Sketch whole = threeStrokes();
        Sketch firstTwo = new Sketch(whole.getStrokes().subList(0, 2));
        // Each feature gets a fresh cached calculator that first sees only two strokes. Asked on
        // the whole sketch through Feature[], it must give the noncached whole-sketch value, so
        // nothing kept from the two-stroke call may stand in for it.
        for (Feature feature : new Feature[]{Feature.hbf49_f08, Feature.hbf49_f49}) {
            de.dfki.iml.features.cached.Hbf49 cached = new de.dfki.iml.features.cached.Hbf49();
            cached.calculateFeatureVector(firstTwo);
            // The 1e-4 tolerance absorbs float differences between the cached and noncached paths.
            assertEquals(new Hbf49().calculateFeatureVector(whole, feature),
                    cached.calculateFeatureVector(whole, new Feature[]{feature})[0], 1e-4, feature.name());
        }
    }

    @Test
    void huFifthInvariantAndDownstrokesInBothForms() {
        // Hu's I5 of the eight points of Ink.threeStrokes, worked out from their moments.
        Sketch down = sketch(stroke(0, 0, 10, 0, 5, 0, 0));
        float[] cached = feed(new de.dfki.iml.features.cached.Hbf49(false), threeStrokes());
        float[] cachedDown = feed(new de.dfki.iml.features.cached.Hbf49(false), down);
        // Both the noncached vector and the cached vector fed the three strokes are checked.
        for (float[] v : new float[][]{new Hbf49().calculateFeatureVector(threeStrokes()), cached})
            assertEquals(37.41795f, v[44], 1e-4); // f45
        // One stroke falling by 10 to its last point: the run that reaches the end counts.
        assertEquals(10f, new Hbf49().calculateFeatureVector(down, Feature.hbf49_f13), 1e-6);
        // Index 12 is f13, read here from the cached vector fed the single falling stroke.
        assertEquals(10f, cachedDown[12], 1e-6);
    }
}
