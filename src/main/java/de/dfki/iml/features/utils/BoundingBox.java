/*
 * Holds a rectangle's measurements together with its corner points, and derives the axis-aligned
 * extent of those corners when it is built. The constructor stores every value and then calls
 * compute_extrema, which reads the corners through getCorner_points. Extrema is filled once at
 * that point. The two setters change only the center and the angle and never recompute it.
 */
package de.dfki.iml.features.utils;

import de.dfki.iml.ink.Point;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class BoundingBox {

    private final double area;
    private final double length_parallel;
    private final double length_orthogonal;
    private final double[] unit_vector;
    private final Set<Point> corner_points;
    private final double width;
    private final double height;
    private float[] rectangle_center;
    private double unit_vector_angle;
    /**
     * Layout is {x_min, y_min, x_max, y_max}; it is null only during construction, before
     * compute_extrema assigns it.
     */
    double[] extrema = null;

    public BoundingBox(double area, double length_parallel, double length_orthogonal, float[] rectangle_center, double[] unit_vector, double unit_vector_angle, Set<Point> corner_points, double width, double heigth) {
        this.area = area;
        this.length_parallel = length_parallel;
        this.length_orthogonal = length_orthogonal;
        this.rectangle_center = rectangle_center;
        this.unit_vector = unit_vector;
        this.unit_vector_angle = unit_vector_angle;
        this.corner_points = corner_points;
        this.width = width;
        this.height = heigth;

        this.compute_extrema();
    }

    public double[] getExtrema() {
        return extrema;
    }

    private void compute_extrema() {

        double x_min = Double.MAX_VALUE;
        double y_min = Double.MAX_VALUE;

        // Starts at -Double.MAX_VALUE rather than Double.MIN_VALUE, because MIN_VALUE is the
        // smallest positive double and would hold the maxima of all-negative coordinates near
        // zero.
        double x_max = -Double.MAX_VALUE;
        double y_max = -Double.MAX_VALUE;

        // Example: corners (0,0), (2,1) and (1,3) give {0, 0, 2, 3}. An empty set leaves the
        // starting values, so each minimum ends up larger than its maximum.
        for (Point point : this.getCorner_points()) {
            x_min = Math.min(x_min, point.x);
            y_min = Math.min(y_min, point.y);

            x_max = Math.max(x_max, point.x);
            y_max = Math.max(y_max, point.y);
        }

        this.extrema = new double[]{x_min, y_min, x_max, y_max};
    }

    public double getHeight() {
        return height;
    }

    public double getWidth() {
        return width;
    }

    public double getArea() {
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

    public void setRectangle_center(float[] coord) {
        this.rectangle_center = coord;
    }

    /**
     * Returns a fresh HashSet on each call, so adding or removing entries does not alter the box,
     * though the Point objects are shared. A null corner set makes this throw
     * NullPointerException, which already happens inside the constructor.
     */
    public Set<Point> getCorner_points() {
        return new HashSet<>(corner_points);
    }

    @Override
    public String toString() {
        return "BoundingBox{"
                + "area=" + area
                + ", length_parallel=" + length_parallel
                + ", length_orthogonal=" + length_orthogonal
                + ", unit_vector=" + Arrays.toString(unit_vector)
                + ", corner_points=" + corner_points
                + ", rectangle_center=" + Arrays.toString(rectangle_center)
                + ", unit_vector_angle=" + unit_vector_angle
                + '}';
    }
}
