/*
 * Checks that JsonSerializer round-trips a two-stroke sketch through a string and through a file.
 * Each stroke's coordinates, timestamps and pressures are compared. JSON without timestamp or
 * pressure must load as a stroke whose getters answer empty arrays. Loading an absent file must
 * throw FileNotFoundException itself, not a wrapped exception.
 */
package de.dfki.iml.ink.serialization;

import de.dfki.iml.ink.Sketch;
import de.dfki.iml.ink.Stroke;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class JsonSerializerTest {

    private final JsonSerializer serializer = new JsonSerializer();

    /**
     * Values such as 3.5, .5, .25 and .75 are exact in binary floats, so the round trip is
     * compared without tolerance.
     */
    private static final Sketch SKETCH = new Sketch(List.of(
            new Stroke(new float[]{0, 3.5f}, new float[]{1, 4}, new long[]{5, 15}, new float[]{.5f, .25f}),
            new Stroke(new float[]{-2, 7}, new float[]{6, 0}, new long[]{40, 60}, new float[]{1, .75f})));

    /**
     * Sketch and Stroke define no equals, so strokes are compared array by array, in order.
     */
    private static void assertSameSketch(Sketch expected, Sketch actual) {
        assertEquals(expected.getSize(), actual.getSize());
        for (int i = 0; i < expected.getSize(); i++) {
            Stroke e = expected.getStrokes().get(i), a = actual.getStrokes().get(i);
            assertArrayEquals(e.getX(), a.getX());
            assertArrayEquals(e.getY(), a.getY());
            assertArrayEquals(e.getTimestamp(), a.getTimestamp());
            assertArrayEquals(e.getPressure(), a.getPressure());
        }
    }

    @Test
    void dumpsThenLoadsGivesTheSameSketch() {
        assertSameSketch(SKETCH, (Sketch) serializer.loads(serializer.dumps(SKETCH), Sketch.class));
    }

    @Test
    void dumpAndLoadThroughAFile(@TempDir File dir) throws Exception {
        // JUnit creates the temporary directory for this test and removes it afterwards.
        String file = new File(dir, "sketch.json").getPath();
        serializer.dump(SKETCH, file);
        assertSameSketch(SKETCH, (Sketch) serializer.load(file, Sketch.class));
    }

    @Test
    void strokeWithoutTimestampOrPressureLoadsEmptyArrays() {
        // Gson leaves timestamp and pressure null here, and the getters turn null into empty
        // arrays.
        Stroke stroke = (Stroke) serializer.loads("{\"x\":[1,2],\"y\":[3,4]}", Stroke.class);
        assertArrayEquals(new float[]{1, 2}, stroke.getX());
        assertEquals(0, stroke.getTimestamp().length);
        assertEquals(0, stroke.getPressure().length);
    }

    @Test
    void missingFileThrowsFileNotFound(@TempDir File dir) {
        // The file is never created in the temporary directory, so FileReader fails to open it.
        assertThrows(FileNotFoundException.class,
                () -> serializer.load(new File(dir, "missing.json"), Sketch.class));
    }
}
