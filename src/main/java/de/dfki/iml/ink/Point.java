package de.dfki.iml.ink;

/**
 * One sample of pen ink: its position, the time it was taken and the pen's pressure.
 */
public class Point {

    public float x;
    public float y;
    public long timestamp;
    public float pressure;

    public Point(float x, float y, long timestamp, float pressure) {
        this.x = x;
        this.y = y;
        this.timestamp = timestamp;
        this.pressure = pressure;
    }
}
