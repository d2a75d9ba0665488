package de.dfki.iml;

import de.dfki.iml.features.utils.enums.Feature;
import de.dfki.iml.ink.Sketch;
import de.dfki.iml.ink.serialization.JsonSerializer;

import java.io.FileNotFoundException;
import java.util.Arrays;

/**
 * Loads the sketch file named by the argument, prints the four noncached feature vectors name by
 * name, then feeds the four cached calculators the sketch one stroke more per call and prints the
 * vector of the last call.
 */
public class Example {

    public static void main(String[] args) throws FileNotFoundException {
        Sketch sketch = (Sketch) new JsonSerializer().load(args[0], Sketch.class);

        de.dfki.iml.features.noncached.FeatureCalculator[] noncached = {
                new de.dfki.iml.features.noncached.Rubine(), new de.dfki.iml.features.noncached.Weber(),
                new de.dfki.iml.features.noncached.Hbf49(), new de.dfki.iml.features.noncached.Willems()};
        for (de.dfki.iml.features.noncached.FeatureCalculator calculator : noncached) {
            System.out.println("noncached " + calculator.getClass().getSimpleName());
            Feature[] names = calculator.listMethods();
            float[] values = calculator.calculateFeatureVector(sketch);
            for (int i = 0; i < names.length; i++)
                System.out.println("  " + names[i] + " = " + values[i]);
        }

        de.dfki.iml.features.cached.FeatureCalculator[] cached = {
                new de.dfki.iml.features.cached.Rubine(), new de.dfki.iml.features.cached.Weber(),
                new de.dfki.iml.features.cached.Hbf49(), new de.dfki.iml.features.cached.Willems()};
        for (de.dfki.iml.features.cached.FeatureCalculator calculator : cached) {
            float[] values = null;
            for (int n = 1; n <= sketch.getSize(); n++)
                values = calculator.calculateFeatureVector(new Sketch(sketch.getStrokes().subList(0, n)));
            System.out.println("cached " + calculator.getClass().getSimpleName() + " " + Arrays.toString(values));
        }
    }
}
