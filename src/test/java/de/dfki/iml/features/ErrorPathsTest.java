/*
 * Checks that the four noncached calculators answer NaN instead of throwing when they cannot
 * compute from their input. Each entry point is tried: the whole vector, a String[] of method
 * names, a single Feature and a single name. Further checks cover features outside a calculator's
 * own list, and strokes without timestamps or pressure, which must still give full-length vectors.
 * The last test makes calls that do throw, then confirms that later calls on an empty sketch still
 * give NaN.
 */
package de.dfki.iml.features;

import de.dfki.iml.features.noncached.FeatureCalculator;
import de.dfki.iml.features.noncached.Hbf49;
import de.dfki.iml.features.noncached.Rubine;
import de.dfki.iml.features.noncached.Weber;
import de.dfki.iml.features.noncached.Willems;
import de.dfki.iml.features.utils.enums.Feature;
import de.dfki.iml.ink.Sketch;
import de.dfki.iml.ink.Stroke;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import java.util.List;

import static de.dfki.iml.features.Ink.sketch;
import static de.dfki.iml.features.Ink.stroke;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Input that the noncached calculators can't compute from gives NaN, not a throw. */
class ErrorPathsTest {

    /**
     * A new array of new calculators per call, so no test sees state left by another.
     */
    static FeatureCalculator[] calculators() {
        return new FeatureCalculator[]{new Rubine(), new Weber(), new Hbf49(), new Willems()};
    }

    static final Sketch EMPTY = new Sketch(List.of());

    /**
     * The second sketch's stroke has one point, (1,1). The third has three x values but only two y
     * values.
     */
    static final Sketch[] BAD = {EMPTY, sketch(stroke(0, 1, 1)),
            sketch(new Stroke(new float[]{0, 1, 2}, new float[]{0, 1}, new long[]{0, 1, 2}, new float[]{1, 1, 1}))};

    static void assertAllNaN(float[] v) {
        for (float f : v)
            assertTrue(Float.isNaN(f));
    }

    @Test
    void badSketchGivesNaN() {
        for (FeatureCalculator calculator : calculators()) {
            // The calculator's second feature is asked for alone, by Feature.
            Feature feature = calculator.listMethods()[1];
            for (Sketch bad : BAD) {
                assertAllNaN(calculator.calculateFeatureVector(bad));
                // The same name is used for all four calculators, and the only check is that every
                // returned value is NaN.
                assertAllNaN(calculator.calculateFeatureVector(bad, new String[]{"feature_02_length"}));
                assertTrue(Float.isNaN(calculator.calculateFeatureVector(bad, feature)));
            }
        }
    }

    @Test
    void unknownFeatureGivesNaNAndLeavesValidationOn() {
        Sketch good = Ink.threeStrokes();
        for (FeatureCalculator calculator : calculators()) {
            assertTrue(Float.isNaN(calculator.calculateFeatureVector(good, "nope")));
            // Hbf49 gets a Rubine feature and the others an Hbf49 one, so each is asked for a
            // feature outside its own list.
            Feature foreign = calculator instanceof Hbf49 ? Feature.rubine_f01 : Feature.hbf49_f01;
            assertTrue(Float.isNaN(calculator.calculateFeatureVector(good, foreign)));
            // Every listed feature must be NaN on the empty sketch. The feature's name is the
            // failure message.
            for (Feature feature : calculator.listMethods())
                assertTrue(Float.isNaN(calculator.calculateFeatureVector(EMPTY, feature)), feature.name());
        }
        // A feature that throws on good input (no hull of a line) gives NaN too.
        Hbf49 hbf49 = new Hbf49();
        // By Feature, the hull failure on the collinear points (0,0), (1,1), (2,2) comes back as
        // NaN. The String and String[] calls on the same sketch, in the last test, are expected to
        // throw.
        assertTrue(Float.isNaN(hbf49.calculateFeatureVector(sketch(stroke(0, 0, 0, 1, 1, 2, 2)), Feature.hbf49_f48)));
        assertTrue(Float.isNaN(hbf49.calculateFeatureVector(EMPTY, Feature.hbf49_f14)));
    }

    @Test
    void strokesWithoutTimestampsOrPressureGiveNaNForTime() {
        // Null timestamps and pressure make the stroke's getters answer empty arrays.
        Sketch untimed = sketch(new Stroke(new float[]{0, 3, 6}, new float[]{0, 4, 4}, null, null),
                new Stroke(new float[]{10, 10, 12}, new float[]{0, 6, 8}, null, null));
        // The vector length must still match the feature list.
        for (FeatureCalculator calculator : calculators())
            assertEquals(calculator.listMethods().length, calculator.calculateFeatureVector(untimed).length);
        float[] rubine = new Rubine().calculateFeatureVector(untimed);
        assertTrue(Float.isNaN(rubine[11]) && Float.isNaN(rubine[12])); // f12 speed, f13 duration
        // Index 7 is f08, the total length, which needs only the coordinates.
        assertFalse(Float.isNaN(rubine[7]));
    }

    @Test
    void validationStaysOnAfterAFeatureThrows() {
        // A tap (one point twice) has no chain code, and a line has no hull.
        Sketch tap = sketch(stroke(0, 1, 1, 1, 1));
        Sketch line = sketch(stroke(0, 0, 0, 1, 1, 2, 2));
        Willems willems = new Willems();
        Hbf49 hbf49 = new Hbf49();
        // Each of these calls is expected to throw. After each one, the empty-sketch checks must
        // still give NaN, so a throw must not leave either calculator skipping its input check.
        List<Executable> throwing = List.of(
                () -> willems.calculateFeatureVector(tap),
                () -> willems.calculateFeatureVector(tap, new String[]{"feature_70_sin_chain_code"}),
                () -> willems.calculateFeatureVector(tap, Feature.willems_f70),
                () -> willems.calculateFeatureVector(tap, "feature_70_sin_chain_code"),
                () -> hbf49.calculateFeatureVector(line, new String[]{"feature_48_normalized_convexhull_area"}),
                () -> hbf49.calculateFeatureVector(line, "feature_48_normalized_convexhull_area"));
        for (Executable call : throwing) {
            // Any RuntimeException subclass passes.
            assertThrows(RuntimeException.class, call);
            assertTrue(Float.isNaN(willems.calculateFeatureVector(EMPTY, Feature.willems_f01)));
            assertTrue(Float.isNaN(hbf49.calculateFeatureVector(EMPTY, Feature.hbf49_f14)));
        }
    }
}
