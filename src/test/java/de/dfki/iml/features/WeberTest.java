/*
 * Checks Weber's 14 features on the shared three-stroke sketch: stroke count, length, hull area
 * and hull perimeter, in noncached and cached forms. It also checks that the cached resampling
 * spaces points by the stroke's own length, even after a running length over the sketch has been
 * computed.
 */
package de.dfki.iml.features;

import de.dfki.iml.features.noncached.Weber;
import de.dfki.iml.features.utils.enums.Feature;
import de.dfki.iml.ink.Sketch;
import org.junit.jupiter.api.Test;

import static de.dfki.iml.features.Ink.assertOverloadsAgree;
import static de.dfki.iml.features.Ink.feed;
import static de.dfki.iml.features.Ink.sketch;
import static de.dfki.iml.features.Ink.stroke;
import static de.dfki.iml.features.Ink.threeStrokes;
import static org.junit.jupiter.api.Assertions.assertEquals;

class WeberTest {

    @Test
    void featureVectorOfThreeStrokes() {
        Weber weber = new Weber();
        float[] v = weber.calculateFeatureVector(threeStrokes());

        assertEquals(14, v.length);
        assertEquals(3f, v[0]);                                 // f01 strokes
        assertEquals(21f, v[1], 1e-5);                          // f02 length
        // Shoelace over (0,0), (10,0), (10,6), (6,8): 0 + 60 + 44 + 0 = 104, halved is 52.
        assertEquals(52f, v[2], 1e-4);                          // f03 hull area
        // The hull edges are 10, 6, √(4² + 2²) = √20 and 10 back to the origin.
        assertEquals(26 + (float) Math.sqrt(20), v[3], 1e-4);   // f04 hull perimeter
        assertOverloadsAgree(weber, threeStrokes(), Feature.weber_f02, "feature_02_length");
    }

    @Test
    void cachedFedOneStrokeMorePerCall() {
        float[] v = feed(new de.dfki.iml.features.cached.Weber(), threeStrokes());
        assertEquals(14, v.length);
        assertEquals(3f, v[0]);
        assertEquals(21f, v[1], 1e-5);
        assertEquals(52f, v[2], 1e-4);
    }

    @Test
    void cachedResamplingUsesTheStrokeLengthAlone() throws Exception {
        // A stroke of length 12 in six segments: a point every 2, seven in all, also after the
        // running length has been computed.
        de.dfki.iml.features.cached.Weber cached = new de.dfki.iml.features.cached.Weber(false);
        Sketch line = sketch(stroke(0, 0, 0, 12, 0));
        // The first call computes the running length before resampling is called directly.
        cached.calculateFeatureVector(line);
        // The resampled stroke must have seven points, one every 2 along the single stroke.
        assertEquals(7, cached._equidistant_resampling(line).getStrokes().get(0).getSize());
    }
}
