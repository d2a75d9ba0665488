package de.dfki.iml.features;

import de.dfki.iml.features.noncached.Willems;
import de.dfki.iml.features.utils.enums.Feature;
import de.dfki.iml.ink.Sketch;
import de.dfki.iml.ink.Stroke;
import org.junit.jupiter.api.Test;

import java.util.Arrays;

import static de.dfki.iml.features.Ink.assertOverloadsAgree;
import static de.dfki.iml.features.Ink.feed;
import static de.dfki.iml.features.Ink.sketch;
import static de.dfki.iml.features.Ink.stroke;
import static de.dfki.iml.features.Ink.threeStrokes;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class WillemsTest {

    /** A stroke that speeds up, then slows down. */
    static final float[] CURVE = {0, 0, 1, 1, 3, 2, 6, 3, 8, 4, 9, 5, 9.5f, 6};

    @Test
    void featureVectorOfThreeStrokes() {
        Willems willems = new Willems();
        float[] v = willems.calculateFeatureVector(threeStrokes());

        assertEquals(89, v.length);
        assertEquals(21f, v[0], 1e-5);                                  // f01 trajectory length
        assertEquals(52f, v[1], 1e-4);                                  // f02 hull area
        assertEquals((float) Math.pow(26 + Math.sqrt(20), 2) / 52, v[2], 1e-4); // f03 compactness
        assertOverloadsAgree(willems, threeStrokes(), Feature.willems_f01, "feature_01_trajectory_length");
    }

    @Test
    void cachedFedOneStrokeMorePerCall() {
        float[] v = feed(new de.dfki.iml.features.cached.Willems(), threeStrokes());
        assertEquals(89, v.length);
        assertEquals(21f, v[0], 1e-5);
        assertEquals(52f, v[1], 1e-4);
    }

    @Test
    void principalAxisLiesAlongTheSketch() {
        // Points along (4, 3), a little off it to either side, evenly.
        Sketch s = sketch(stroke(0, 0, 0, 3.7f, 3.4f, 8.3f, 5.6f, 12.3f, 8.6f, 15.7f, 12.4f, 20, 15));
        float[] v = new Willems().calculateFeatureVector(s);
        assertEquals(0.6f, Math.abs(v[17]), 1e-3); // f18 sine of the principal axis
        assertEquals(0.8f, Math.abs(v[18]), 1e-3); // f19 cosine
    }

    @Test
    void principalAxesOfPointsOnOneLineAreNaN() {
        int[] pcaFeatures = {15, 16, 17, 18, 19, 66}; // f16 to f20 and f67
        float[] line = new Willems().calculateFeatureVector(sketch(stroke(0, 0, 0, 5, 5, 10, 10)));
        assertEquals(14.142136f, line[0], 1e-5); // f01 trajectory length
        for (int i : pcaFeatures) assertTrue(Float.isNaN(line[i]), "f" + (i + 1));

        // A plus sign: its first stroke alone is a line, both strokes are not.
        de.dfki.iml.features.cached.Willems cached = new de.dfki.iml.features.cached.Willems();
        float[] first = cached.calculateFeatureVector(sketch(stroke(0, 0, 5, 10, 5)));
        float[] both = cached.calculateFeatureVector(sketch(stroke(0, 0, 5, 10, 5), stroke(100, 5, 0, 5, 10)));
        for (int i : pcaFeatures) assertTrue(Float.isNaN(first[i]), "f" + (i + 1));
        assertEquals(10f, both[16], 1e-5); // f17 length of the first principal axis
        assertEquals(1f, both[18], 1e-5);  // f19 cosine of the principal axis
    }

    @Test
    void cachedMatchesNoncachedOnStraightLinesAndCrossings() {
        // A curve, a straight line of six points, and a stroke across both.
        Sketch s = sketch(stroke(0, CURVE), stroke(100, 0, 8, 2, 8, 4, 8, 6, 8, 8, 8, 10, 8),
                stroke(200, 5, -2, 5, 4, 5, 10));
        float[] expected = new Willems().calculateFeatureVector(s);
        float[] v = feed(new de.dfki.iml.features.cached.Willems(), s);
        assertEquals(expected[39], v[39], 1e-5); // f40 average length of straight lines
        assertEquals(expected[53], v[53]);       // f54 number of crossings
    }

    @Test
    void cachedAccelerationsOfOneStroke() {
        Sketch s = sketch(stroke(0, CURVE));
        float[] expected = new Willems().calculateFeatureVector(s);
        de.dfki.iml.features.cached.Willems cached = new de.dfki.iml.features.cached.Willems();
        float[] first = cached.calculateFeatureVector(s);
        float[] again = cached.calculateFeatureVector(s);
        assertEquals(expected[28], first[28], 1e-6); // f29 deviation of acceleration
        assertEquals(first[29], again[29]);          // f30 maximum acceleration
        assertEquals(first[30], again[30]);          // f31 maximum deceleration
    }

    @Test
    void centroidalRadiusAndDiagonalAngleOfARectangle() {
        // A 4 x 3 rectangle: every corner lies 2.5 from the centroid.
        Sketch s = sketch(stroke(0, 0, 0, 4, 0, 4, 3, 0, 3));
        float[] noncached = new Willems().calculateFeatureVector(s);
        float[] cached = feed(new de.dfki.iml.features.cached.Willems(), s);
        for (float[] v : new float[][]{noncached, cached}) {
            assertEquals(2.5f, v[67], 1e-5);                    // f68
            assertEquals((float) Math.atan(0.75), v[57], 1e-6); // f58
        }
    }

    @Test
    void principalAxesGrowAfterTheFirstPoint() {
        // Along x the points reach 3, then 4, from the centre: the axes are 8 and 2, the hull 14.
        Sketch s = sketch(stroke(0, 3, 1, -3, 1, 3, -1, -3, -1, 4, 0, -4, 0));
        for (float[] v : new float[][]{new Willems().calculateFeatureVector(s), feed(new de.dfki.iml.features.cached.Willems(), s)}) {
            assertEquals(4f, v[66], 1e-5);     // f67 ratio of the axes
            assertEquals(0.875f, v[19], 1e-5); // f20 rectangularity
        }
    }

    @Test
    void offsetsAndDirectionsAreNormalised() {
        // Bounding box x 10..20, y 20..28.
        Sketch box = sketch(stroke(0, 12, 21, 14, 23), stroke(100, 20, 20, 10, 28, 15, 26));
        // From (0,0) the third point is (3,4) and the last (6,8).
        Sketch ray = sketch(stroke(0, 0, 0, 1, 1, 3, 4, 6, 8));
        float[][] boxes = {new Willems().calculateFeatureVector(box), feed(new de.dfki.iml.features.cached.Willems(), box)};
        float[][] rays = {new Willems().calculateFeatureVector(ray), feed(new de.dfki.iml.features.cached.Willems(), ray)};
        for (float[] v : boxes) // f35 to f38
            assertArrayEquals(new float[]{0.2f, 0.4f, 0.125f, 0.75f}, Arrays.copyOfRange(v, 34, 38), 1e-6f);
        for (float[] v : rays) // f55, f56 of the third point and f60, f61 of the last
            assertArrayEquals(new float[]{0.6f, 0.8f, 0.6f, 0.8f}, new float[]{v[54], v[55], v[59], v[60]}, 1e-6f);
    }

    @Test
    void deviationOfAccelerationSkipsNaNVelocities() {
        // Three equal timestamps make the velocity at the middle one NaN. One acceleration,
        // a = -√5 / 200, is left: the mean is a / 4 and the deviation sqrt((3a/4)² / 4) = 3√5 / 1600.
        Sketch s = sketch(new Stroke(new float[]{0, 1, 3, 6, 8, 9, 10, 11}, new float[]{0, 1, 2, 3, 4, 5, 6, 7},
                new long[]{0, 10, 20, 20, 20, 30, 40, 50}, new float[]{1, 1, 1, 1, 1, 1, 1, 1}));
        float expected = (float) (3 * Math.sqrt(5) / 1600);
        assertEquals(expected, new Willems().calculateFeatureVector(s, Feature.willems_f29), 1e-9);
        assertEquals(expected, feed(new de.dfki.iml.features.cached.Willems(), s)[28], 1e-9);
    }
}
