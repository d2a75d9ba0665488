/*
 * Default feature-vector methods that return 0 or null until overridden, plus a print helper gated
 * by the verbose flag.
 */
package de.dfki.iml.features.cached;

import de.dfki.iml.features.utils.enums.Feature;
import de.dfki.iml.ink.Sketch;

public abstract class FeatureCalculator implements de.dfki.iml.features.FeatureCalculator {

    /**
     * Package-visible and false by default, so print writes nothing unless it is set.
     */
    boolean verbose = false;

    public float calculateFeatureVector(Sketch sketch, Feature feature) {
        return 0;
    }

    /**
     * Returns null rather than an empty array, so callers must check before indexing.
     */
    public float[] calculateFeatureVector(Sketch sketch, Feature[] features) {
        return null;
    }

    public float[] calculateFeatureVector(Sketch sketch) {
        return null;
    }

    public float calculateFeatureVector(Sketch sketch, String feature) {
        return 0;
    }

    public float[] calculateFeatureVector(Sketch sketch, String[] features) {
        return null;
    }

    public void print(String s) {
        if (verbose) System.out.println(s);
    }
}
