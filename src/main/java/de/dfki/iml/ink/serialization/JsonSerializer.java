/*
 * Converts ink objects to and from JSON text with a single Gson instance, and wraps that text in
 * UTF-8 file reads and writes. The filename overloads build a File and delegate, and file dumping
 * goes through dumps, so a file holds exactly the string form. Loading from a file reads straight
 * from a reader instead of going through loads. A missing input file comes out as
 * FileNotFoundException, while any other I/O failure while loading comes out unchecked.
 */
package de.dfki.iml.ink.serialization;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Saves and loads ink objects as JSON that follows their fields, e.g. a sketch as
 * {"strokes":[{"x":[…],"y":[…],"timestamp":[…],"pressure":[…]}, …]}.
 */
public class JsonSerializer implements Serializer {

    private final Gson gson = new Gson();

    @Override
    public String dumps(final SerializableInkObject object) {
        // Gson walks the object's runtime class, so a Sketch is written with its strokes' fields.
        return gson.toJson(object);
    }

    @Override
    public void dump(final SerializableInkObject object, final File file) throws IOException {
        // Try-with-resources closes the writer even when the write fails.
        try (Writer writer = new FileWriter(file, StandardCharsets.UTF_8)) {
            writer.write(dumps(object));
        }
    }

    @Override
    public void dump(final SerializableInkObject object, final String filename) throws IOException {
        dump(object, new File(filename));
    }

    @Override
    public SerializableInkObject loads(final String data, final Class<? extends SerializableInkObject> cls) {
        // Fields absent from the JSON stay null in the loaded object.
        return gson.fromJson(data, cls);
    }

    @Override
    public SerializableInkObject load(final File infile, final Class<? extends SerializableInkObject> cls)
            throws FileNotFoundException {
        try (Reader reader = new FileReader(infile, StandardCharsets.UTF_8)) {
            return gson.fromJson(reader, cls);
        } catch (FileNotFoundException e) {
            // FileNotFoundException is an IOException, so without this rethrow the next catch
            // would wrap it and callers would lose the declared checked type.
            throw e;
        } catch (IOException e) {
            // Read or close failures other than a missing file become unchecked, because the
            // signature declares only FileNotFoundException.
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public SerializableInkObject load(final String infile, final Class<? extends SerializableInkObject> cls)
            throws FileNotFoundException {
        return load(new File(infile), cls);
    }
}
