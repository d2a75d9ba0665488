package de.dfki.iml.ink;

import de.dfki.iml.ink.serialization.SerializableInkObject;

/**
 * One pen-down to pen-up trace: its x and y coordinates, timestamps and pressure, one entry per
 * point. A stroke made without timestamps or pressure (null) answers an empty array for them.
 */
public class Stroke implements SerializableInkObject {

    private final float[] x;
    private final float[] y;
    private final long[] timestamp;
    private final float[] pressure;

    public Stroke(float[] X, float[] Y, long[] T, float[] P) {
        this.x = X;
        this.y = Y;
        this.timestamp = T;
        this.pressure = P;
    }

    public float[] getX() {
        return x;
    }

    public float[] getY() {
        return y;
    }

    public long[] getTimestamp() {
        return timestamp == null ? new long[0] : timestamp;
    }

    public float[] getPressure() {
        return pressure == null ? new float[0] : pressure;
    }

    /**
     * @return the number of points
     */
    public int getSize() {
        return x.length;
    }
}
