/*
 * Holds the measurements of one rectangle: its area, two lengths named parallel and orthogonal, a
 * unit vector, a center point, width and heigth. Nothing is computed here. Every field except the
 * center and the unit vector angle is final and set once by the constructor. Those two can change
 * later through their setters.
 */
package de.dfki.iml.features.utils;

import java.util.Arrays;

public class BoundingArea {

    private final float area;
    private final double length_parallel;
    private final double length_orthogonal;
    private final double[] unit_vector;
    private final double width;
    private final double heigth;
    private float[] rectangle_center;
    /**
     * The constructor does not set this, so it reads 0.0 until setUnit_vector_angle is called.
     */
    private double unit_vector_angle;

    public BoundingArea(float area, double length_parallel, double length_orthogonal, float[] rectangle_center, double[] unit_vector, double width, double height) {
        this.area = area;
        this.length_parallel = length_parallel;
        this.length_orthogonal = length_orthogonal;
        // Stores the caller's array itself, not a copy, so later writes to that array show through
        // getRectangle_center and toString.
        this.rectangle_center = rectangle_center;
        this.unit_vector = unit_vector;
        this.width = width;
        this.heigth = height;
    }

    public double getWidth() {
        return width;
    }

    public double getHeigth() {
        return heigth;
    }

    public float getArea() {
        return area;
    }

    public double getLength_parallel() {
        return length_parallel;
    }

    public double getLength_orthogonal() {
        return length_orthogonal;
    }

    public float[] getRectangle_center() {
        return rectangle_center;
    }

    public double[] getUnit_vector() {
        return unit_vector;
    }

    public double getUnit_vector_angle() {
        return unit_vector_angle;
    }

    public void setUnit_vector_angle(double v) {
        unit_vector_angle = v;
    }
    
        public void setRectangle_center(float[] coord){
        this.rectangle_center = coord;
    }

    @Override
    public String toString() {
        return "BoundingArea{"
                + "area=" + area
                + ", length_parallel=" + length_parallel
                + ", length_orthogonal=" + length_orthogonal
                + ", unit_vector=" + Arrays.toString(unit_vector)
                + ", rectangle_center=" + Arrays.toString(rectangle_center)
                + ", unit_vector_angle=" + unit_vector_angle
                + '}';
    }
}
