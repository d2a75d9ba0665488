package de.dfki.iml.features;

import de.dfki.iml.features.noncached.Weber;
import de.dfki.iml.features.utils.enums.Feature;
import org.junit.jupiter.api.Test;

import static de.dfki.iml.features.Ink.assertOverloadsAgree;
import static de.dfki.iml.features.Ink.feed;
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
        assertEquals(52f, v[2], 1e-4);                          // f03 hull area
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
}
