package de.dfki.iml.ink.serialization;

/**
 * An ink object that a {@link Serializer} saves and loads.
 */
public interface SerializableInkObject {
}
