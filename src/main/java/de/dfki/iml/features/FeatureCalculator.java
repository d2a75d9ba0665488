package de.dfki.iml.features;

import de.dfki.iml.features.utils.enums.Feature;

/**
 * A class for feature calculations should provide a method of the following implementation to return supported Features:
 * <p>
 *    public Feature[] listMethods()
 *
 *    {
 *        return new Feature[]
 *        {
 *            Feature.YOUR_FEATURE_1,
 *            Feature.YOUR_FEATURE_2,
 *            Feature.MyNewFeature1
 *        };
 *    }
 * </p>
 *         Remember to update this method if you calculate more features then reported.
 */
public interface FeatureCalculator {

    /**
     * Implementations should return every Feature they compute, as the interface comment above
     * asks.
     */
    public Feature[] listMethods();

}
