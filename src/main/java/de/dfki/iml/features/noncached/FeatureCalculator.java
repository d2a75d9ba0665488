/*
 * Gives default calculateFeatureVector overloads for the feature-calculator interface:
 * single-feature calls return 0.0f and array calls return null. Rubine overrides each one with
 * real computation.
 */
package de.dfki.iml.features.noncached;

import de.dfki.iml.features.utils.enums.Feature;
import de.dfki.iml.ink.Sketch;

public abstract class FeatureCalculator implements de.dfki.iml.features.FeatureCalculator {
    
    public float calculateFeatureVector(Sketch sketch, Feature feat) {
        return 0.0f;
    }
    /**
     * Returns null rather than an empty array, so callers must null-check before indexing.
     */
    public float[] calculateFeatureVector(Sketch sketch, Feature[] feats) {
        return null;
    }
    public float[] calculateFeatureVector(Sketch sketch) {
        return null;
    }
    public float calculateFeatureVector(Sketch sketch, String name) {
        return 0.0f;
    }
    public float[] calculateFeatureVector(Sketch sketch, String[] names) {
        return null;
    }
}
