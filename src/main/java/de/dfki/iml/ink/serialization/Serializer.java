/*
 * Declares a contract for turning SerializableInkObject values into text and back, either in
 * memory or through files given as a File or a path string.
 */
package de.dfki.iml.ink.serialization;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public interface Serializer {
    String dumps(final SerializableInkObject object);

    void dump(final SerializableInkObject object, final File file) throws IOException;

    void dump(final SerializableInkObject object, final String filename) throws IOException;

    /**
     * The class argument names the SerializableInkObject subtype that the data is read into.
     */
    SerializableInkObject loads(final String data, final Class<? extends SerializableInkObject> cls);

    SerializableInkObject load(
            final File infile, final Class<? extends SerializableInkObject> cls) throws
            FileNotFoundException;

    /**
     * Here the input file is given by its path.
     */
    SerializableInkObject load(
            final String infile, final Class<? extends SerializableInkObject> cls) throws
            FileNotFoundException;
}
