/*
 * Checks Rubine's 13 features on the shared three-stroke sketch, with expected values worked from
 * its points and timestamps. The sketch is passed whole to the noncached calculator and one stroke
 * more per call to the cached one. For f05, the noncached calculator's four ways of asking must
 * agree.
 */
package de.dfki.iml.features;

import de.dfki.iml.features.noncached.Rubine;
import de.dfki.iml.features.utils.enums.Feature;
import org.junit.jupiter.api.Test;

import static de.dfki.iml.features.Ink.assertOverloadsAgree;
import static de.dfki.iml.features.Ink.feed;
import static de.dfki.iml.features.Ink.threeStrokes;
import static org.junit.jupiter.api.Assertions.assertEquals;

class RubineTest {

    @Test
    void featureVectorOfThreeStrokes() {
        Rubine rubine = new Rubine();
        float[] v = rubine.calculateFeatureVector(threeStrokes());

        assertEquals(13, v.length);
        // (8,4) lies √80 = 4√5 from (0,0), so x over distance is 8 / (4√5) = 2 / √5.
        assertEquals(2 / Math.sqrt(5), v[0], 1e-6); // f01: (0,0) to the third point (8,4)
        assertEquals(10f, v[4], 1e-5);  // f05: (0,0) to (6,8)
        assertEquals(21f, v[7], 1e-5);  // f08: 10 + 6 + 5
        assertEquals(50f, v[12], 1e-5); // f13: 20 + 20 + 10
        // Feature, method name, Feature[] and String[] must give the same f05.
        assertOverloadsAgree(rubine, threeStrokes(), Feature.rubine_f05, "feature_05_distance_first_last_point");
    }

    @Test
    void cachedFedOneStrokeMorePerCall() {
        float[] v = feed(new de.dfki.iml.features.cached.Rubine(), threeStrokes());
        assertEquals(13, v.length);
        // (6,8) is the last point of the third stroke, so these hold only once every stroke has
        // been fed.
        assertEquals(0.6f, v[5], 1e-5); // f06: 6 / 10
        assertEquals(0.8f, v[6], 1e-5); // f07: 8 / 10
        assertEquals(21f, v[7], 1e-5);  // f08, the running total length
        assertEquals(50f, v[12], 1e-5); // f13, the running duration
    }
}
