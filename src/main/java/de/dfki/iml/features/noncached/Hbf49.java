package de.dfki.iml.features.noncached;

import de.dfki.iml.features.ConvexHull;
import de.dfki.iml.features.MinimumBoundingBox;
import de.dfki.iml.features.Utils;
import de.dfki.iml.features.utils.BoundingBox;
import de.dfki.iml.features.utils.enums.Feature;
import de.dfki.iml.ink.Sketch;
import de.dfki.iml.ink.Stroke;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * This module provides methods that compute the 49 features of the Hbf49 feature set for a sketch.
 */
public class Hbf49 extends FeatureCalculator {
    /**
     * Instance state shared by every overload of calculateFeatureVector; true while a validated
     * batch is running.
     */
    private boolean valid_input = false;

    public Hbf49() {
        this(true);
    }
    public Hbf49(boolean verbose) {
        this.verbose = verbose;
    }

    /**
     * When false, print drops warnings. Features still return NaN in the same cases.
     */
    private boolean verbose = true;

    private void print(String string) {
        if (verbose) {
            System.out.println(string);
        }
    }

    /**
     * Returns a 2D vector from the first point of the sketch to the last point. (Used in several features)
     *
     * @param sketch: The sketch.
     * @return A 2D vector from the first point of the sketch to the last point.
     */
    private static double[] _first_to_last_vector(Sketch sketch) {
        // Needs at least one stroke, with at least one point in the first and last strokes, or
        // get(0) or [0] throws. The gap between strokes is ignored. First point (1, 2) and last
        // point (4, 6) give (3, 4).
        List<Stroke> strokes = sketch.getStrokes();
        Stroke first_stroke = strokes.get(0);
        Stroke last_stroke = strokes.get(strokes.size() - 1);
        double s_0_x = first_stroke.getX()[0];
        double s_0_y = first_stroke.getY()[0];
        double s_n_x = last_stroke.getX()[last_stroke.getX().length - 1];
        double s_n_y = last_stroke.getY()[last_stroke.getY().length - 1];
        double x = s_n_x - s_0_x;
        double y = s_n_y - s_0_y;
        return new double[]{x, y};
    }

    /**
     * Return euclidean distance between 2 points.
     *
     * @param s0_x: A double.
     * @param s0_y: A double.
     * @param s2_x: A double.
     * @param s2_y: A double.
     * @return A float, the euclidean distance between (s0_x, s0_y ) and (s2_x, s2_y ).
     */
    private float _euclidean_distance(double s0_x, double s0_y, double s2_x, double s2_y) {
        return (float) Math.sqrt(Math.pow(s2_x - s0_x, 2) + Math.pow(s2_y - s0_y, 2));
    }

    /**
     * Compute the features 1, 2, 3 and 4, the positions of the first and the last point relative to the
     * bounding box.
     *
     * @param sketch: The sketch.
     * @return an array with 4 floats.
     */
    private float[] _feature_01_04_side_ratios(Sketch sketch) {
        // Indices 0 and 1 of ctr are used as the center, 2 and 3 as width and height.
        double[] center = Utils.center_of_bounding_box(sketch);
        List<Stroke> strokes = sketch.getStrokes();
        // Dividing by the longer side keeps the aspect ratio. With center (5, 5), width 10 and
        // height 4, a first point at (0, 5) gives f1 = -5 / 10 + 0.5 = 0. If both sides are 0, the
        // quotients are 0/0 or ±infinity.
        double length = Math.max(center[2], center[3]);
        Stroke first_stroke = strokes.get(0);
        Stroke last_stroke = strokes.get(strokes.size() - 1);
        double x_0 = first_stroke.getX()[0];
        double y_0 = first_stroke.getY()[0];
        double x_n = last_stroke.getX()[last_stroke.getX().length - 1];
        double y_n = last_stroke.getY()[last_stroke.getY().length - 1];
        double f1 = (x_0 - center[0]) / length + 0.5;
        double f2 = (y_0 - center[1]) / length + 0.5;
        double f3 = (x_n - center[0]) / length + 0.5;
        double f4 = (y_n - center[1]) / length + 0.5;
        return new float[]{(float) f1, (float) f2, (float) f3, (float) f4};
    }

    /**
     * Compute feature 1
     *
     * @param sketch: The sketch.
     * @return the feature 1.
     */
    public float feature_01_side_ratio(Sketch sketch) {
        // Each single getter recomputes all four ratios.
        return _feature_01_04_side_ratios(sketch)[0];
    }

    /**
     * Compute feature 2
     *
     * @param sketch: The sketch.
     * @return the feature 2.
     */
    public float feature_02_side_ratio(Sketch sketch) {
        return _feature_01_04_side_ratios(sketch)[1];
    }

    /**
     * Compute feature 3
     *
     * @param sketch: The sketch.
     * @return the feature 3.
     */
    public float feature_03_side_ratio(Sketch sketch) {
        return _feature_01_04_side_ratios(sketch)[2];
    }

    /**
     * Compute feature 4
     *
     * @param sketch: The sketch.
     * @return The feature 4.
     */
    public float feature_04_side_ratio(Sketch sketch) {
        return _feature_01_04_side_ratios(sketch)[3];
    }

    /**
     * Compute feature 5
     *
     * @param sketch: The sketch.
     * @return The feature 5.
     */
    public static float feature_05_norm_first_to_last_vector(Sketch sketch) {
        // Static so that static feature_08 can call it. For the vector (3, 4) the norm is 5.
        double[] xy = _first_to_last_vector(sketch);
        double norm = Math.sqrt(Math.pow(xy[0], 2) + Math.pow(xy[1], 2));
        return (float) norm;
    }

    /**
     * Compute feature 6
     *
     * @param sketch: The sketch.
     * @return The feature 6, NaN if not computable.
     */
    public float feature_06_cosine_flvector(Sketch sketch) {
        double f5 = feature_05_norm_first_to_last_vector(sketch);
        // Direction is undefined for a zero vector, so the result is NaN. This is checked before
        // the minimum bounding box is built.
        if (f5 == 0) {
            print("WARNING: feature_06_cosine_flvector euclidean distance between first point and last point is 0");
            return Float.NaN;
        }
        double[] xy = _first_to_last_vector(sketch);
        BoundingBox box = MinimumBoundingBox.MinimumBoundingBox(sketch);
        if (box == null) return Float.NaN;
        // A vector shorter than a quarter of the box's longer side gives 0 instead of a direction.
        // For a 20 × 8 box the threshold is 5, so a norm of 4 gives 0.
        if (f5 < Math.max(box.getWidth(), box.getHeight()) / 4.0) {
            return 0.0f;
        }
        // For (3, 4) this is 3 / 5 = 0.6; feature 7 gives 4 / 5 = 0.8.
        return (float) (xy[0] / f5);
    }

    /**
     * Compute feature 7
     *
     * @param sketch: The sketch.
     * @return The feature 7, NaN if not computable.
     */
    public float feature_07_sine_flvector(Sketch sketch) {
        double f5 = feature_05_norm_first_to_last_vector(sketch);
        if (f5 == 0) {
            print("WARNING: feature_07_sine_flvector euclidean distance between first point and last point is 0");
            return Float.NaN;
        }
        double[] xy = _first_to_last_vector(sketch);
        BoundingBox box = MinimumBoundingBox.MinimumBoundingBox(sketch);
        if (box == null) return Float.NaN;
        if (f5 < Math.max(box.getWidth(), box.getHeight()) / 4.0) {
            return 0.0f;
        }
        return (float) (xy[1] / f5);
    }

    /**
     * Compute feature 8
     *
     * @param sketch: The sketch.
     * @return The feature 8, NaN if not computable.
     */
    public static float feature_08_closure(Sketch sketch) {
        double norm = feature_05_norm_first_to_last_vector(sketch);
        double length = Utils.total_length(sketch);
        // A zero path length would divide by 0, so the result is NaN.
        if (length == 0) return Float.NaN;
        return (float) (norm / length);
    }

    /**
     * Compute feature 9
     *
     * @param sketch: The sketch.
     * @return The feature 9, NaN if not computable.
     */
    public float feature_09_cosine_initial_vector(Sketch sketch) {
        // Uses only the first stroke. The third point is used, or the second when the stroke has
        // exactly 2 points. For (0, 0), (1, 0), (3, 4), the distance is 5 and the cosine is 0.6.
        int offset = 2;
        if (sketch.getStrokes().get(0).getX().length < 2) {
            print("WARNING: cannot calculate feature_09_cosine_initial_vector on strokes of length 2 or less");
            return Float.NaN;
        }
        if (sketch.getStrokes().get(0).getX().length == 2) {
            offset = 1;
        }
        Stroke first_stroke = sketch.getStrokes().get(0);
        double s0_x = first_stroke.getX()[0];
        double s0_y = first_stroke.getY()[0];
        double s2_x = first_stroke.getX()[offset];
        double s2_y = first_stroke.getY()[offset];
        double euclidean_distance = _euclidean_distance(s0_x, s0_y, s2_x, s2_y);
        // Coinciding points give no direction, so the result is NaN.
        if (euclidean_distance == 0.0) {
            print("WARNING: feature_09_cosine_initial_vector euclidean distance between point 0 and point " + offset + " is 0");
            return Float.NaN;
        }
        return (float) ((s2_x - s0_x) / euclidean_distance);
    }

    /**
     * Compute feature 10
     *
     * @param sketch: The sketch.
     * @return The feature 10, NaN if not computable.
     */
    public float feature_10_sine_initial_vector(Sketch sketch) {
        // Same point choice as feature 9, returning the y component over the distance.
        int offset = 2;
        if (sketch.getStrokes().get(0).getX().length < 2) {
            print("WARNING: cannot calculate feature_09_cosine_initial_vector on strokes of length 2 or less");
            return Float.NaN;
        }
        if (sketch.getStrokes().get(0).getX().length == 2) {
            offset = 1;
        }
        Stroke first_stroke = sketch.getStrokes().get(0);
        double s0_x = first_stroke.getX()[0];
        double s0_y = first_stroke.getY()[0];
        double s2_x = first_stroke.getX()[offset];
        double s2_y = first_stroke.getY()[offset];
        double euclidean_distance = _euclidean_distance(s0_x, s0_y, s2_x, s2_y);
        if (euclidean_distance == 0) {
            print("WARNING: feature_09_cosine_initial_vector euclidean distance between point 0 and point " + offset + " is 0");
            return Float.NaN;
        }
        return (float) ((s2_y - s0_y) / euclidean_distance);
    }

    /**
     * Compute features 11 and 12
     *
     * @param sketch: The sketch.
     * @return A list of two floats.
     */
    public float[] _feature_11_12_inflexions(Sketch sketch) {
        // Offset of the path midpoint from the midpoint of the first and last points, scaled by
        // width and height.
        float[] middle_xy = _middle_point(sketch);
        double[] ctr = Utils.center_of_bounding_box(sketch);
        double w = ctr[2];
        double h = ctr[3];
        // A zero width or height would divide by 0, so both features are NaN.
        if (ctr[2] == 0 || ctr[3] == 0) {
            return new float[]{Float.NaN, Float.NaN};
        }
        Stroke first_stroke = sketch.getStrokes().get(0);
        Stroke last_stroke = sketch.getStrokes().get(sketch.getStrokes().size() - 1);

        double x_0 = first_stroke.getX()[0];
        double y_0 = first_stroke.getY()[0];
        double x_n = last_stroke.getX()[last_stroke.getX().length - 1];
        double y_n = last_stroke.getY()[last_stroke.getY().length - 1];

        // With w = 10, a middle x of 6, x_0 = 0 and x_n = 4, the result is (6 - 2) / 10 = 0.4.
        double inflexion_x = 1.0 / w * (middle_xy[0] - (x_0 + x_n) / 2);
        double inflexion_y = 1.0 / h * (middle_xy[1] - (y_0 + y_n) / 2);

        return new float[]{(float) inflexion_x, (float) inflexion_y};
    }

    /**
     * Return the middle point of a sketch.
     *
     * @param sketch: The sketch.
     * @return A list of two floats, the middle point of the sketch.
     */
    private float[] _middle_point(Sketch sketch) {
        // Walks the segments summing their lengths until the running sum reaches half of
        // total_length. On an exact hit it takes the segment's end point; past the half it takes
        // the segment's midpoint without interpolating. For segment lengths 3, 4 and 5 (total 12,
        // half 6), the sum passes 6 within the second segment, so its midpoint is used. If no
        // segment brings the sum to half_path, both coordinates stay NaN.
        double length = Utils.total_length(sketch);
        double half_path = length / 2;
        boolean find_m = false;
        double middle_x = Double.NaN;
        double middle_y = Double.NaN;
        double s = 0;
        for (Stroke stroke : sketch.getStrokes()) {
            float[] x = stroke.getX();
            float[] y = stroke.getY();
            for (int i = 0; i < x.length - 1; i++) {
                double norm = Math.sqrt(Math.pow((x[i] - x[i + 1]), 2) +
                        Math.pow(y[i] - y[i + 1], 2));
                s += norm;
                // Exact equality happens only when the summed doubles land exactly on half_path.
                // Otherwise the next branch applies.
                if (s == half_path) {
                    middle_x = x[i + 1];
                    middle_y = y[i + 1];
                    find_m = true;
                    break;
                } else if (s > half_path) {
                    middle_x = (x[i] + x[i + 1]) / 2.0;
                    middle_y = (y[i] + y[i + 1]) / 2.0;
                    find_m = true;
                    break;
                }
            }
            // The inner break leaves only the point loop, so this one stops the stroke loop.
            if (find_m) break;
        }
        return new float[]{(float) middle_x, (float) middle_y};
    }

    /**
     * Compute the feature 11
     *
     * @param sketch: The sketch.
     * @return The feature 11.
     */
    public float feature_11_inflexion_x(Sketch sketch) {
        return _feature_11_12_inflexions(sketch)[0];
    }

    /**
     * Compute the feature 12
     *
     * @param sketch: The sketch.
     * @return The feature 12.
     */
    public float feature_12_inflexion_y(Sketch sketch) {
        return _feature_11_12_inflexions(sketch)[1];
    }

    /**
     * Compute the feature 13.
     *
     * @param sketch: The sketch.
     * @return The feature 13.
     */
    public float feature_13_downstrokes_trajectory_proportion(Sketch sketch) {
        // Defaults: t1 = 1 and t2 = 5.
        return feature_13_downstrokes_trajectory_proportion(sketch, 1, 5);
    }

    /**
     * Compute the feature 13.
     *
     * @param sketch:      The sketch.
     * @param t1:          An upperbound to the deviation.
     * @param t2:          A limit for a downstroke.
     * @return The feature 13.
     */
    public float feature_13_downstrokes_trajectory_proportion(Sketch sketch, double t1, double t2) {
        // Sums the drops Y[i] - Y[i+1] over runs of consecutive surviving indices. strokeindex
        // starts as 0..n-1, and upward runs whose summed rise exceeds t2 lose their interior
        // indices. Runs whose drop is at most t1 are removed; longer ones add their drop to
        // straight. The result is that sum in coordinate units.
        double straight = 0;
        List<double[]> upward_index = new LinkedList<double[]>();
        for (Stroke stroke : sketch.getStrokes()) {
            float[] X = stroke.getX();
            float[] Y = stroke.getY();
            double[] strokeindex = new double[X.length];
            for (int i = 0; i < X.length; i++) strokeindex[i] = i;
            //upward segments
            List<double[]> upindex = new LinkedList<double[]>();
            int i = 0;
            while (i < X.length - 1) {
                if (Y[i] < Y[i + 1]) {//Upward
                    double u = 0;
                    int startpoint = i;
                    // A run starts only on a strict rise but continues through equal y values.
                    while (i < X.length - 1 && Y[i] <= Y[i + 1]) {
                        u += Y[i + 1] - Y[i];
                        i += 1;
                    }
                    if (u > t2) {//next point should start after the downstroke.
                        // Keeps the run's end points and removes the indices in between: a run
                        // from 2 to 6 removes 3, 4 and 5.
                        for (int d = (startpoint + 1); d < i; d++) {
                            strokeindex = _remove(strokeindex, d);
                        }
                    } else {
                        double[] h = new double[i + 1 - startpoint];
                        for (int g = 0; g < h.length; g++) h[g] = g;
                        upindex.add(h);
                    }
                } else {
                    i += 1;
                }
            }
            //straight lines search
            double d = 0;
            int c = 0;
            int startc = c;
            // The last index ends the last run, like a gap in the indices ends any other.
            while (c < strokeindex.length) {
                if (c >= strokeindex.length - 1 || strokeindex[c + 1] != strokeindex[c] + 1) {
                    if (d <= t1) {
                        d = 0;
                        List<Double> indices = new LinkedList<Double>();
                        for (int w = 0; w < strokeindex.length; w++) {
                            if (w < startc || w > (c + 1)) {
                                indices.add(strokeindex[w]);
                            }
                        }
                        double[] f2 = new double[indices.size()];
                        int f2_index = 0;
                        for (double fp : indices) {
                            f2[f2_index] = fp;
                            f2_index++;
                        }
                        strokeindex = f2;
                    } else {
                        straight += d;
                        d = 0;
                        startc = c + 1;
                    }
                    c = startc;
                } else {
                    // Only decreasing y adds to the run's drop.
                    d += Math.max(0, (Y[(int) strokeindex[c]] - Y[(int) strokeindex[c + 1]]));
                    c += 1;
                }
                upward_index.add(strokeindex);
            }
        }
        return (float) straight;
    }

    /**
     * remove a value d from an array.
     *
     * @param strokeindex: An array.
     * @param d:           An integer value.
     * @return The array strokeindex without the value d.
     */
    private double[] _remove(double[] strokeindex, int d) {
        // Removes by value, not by position; strokeindex holds indices as values, so value d is
        // index d. d must occur exactly once. If it is absent, copying all entries overflows
        // new_list and throws ArrayIndexOutOfBoundsException.
        double[] new_list = new double[strokeindex.length - 1];
        int index_new_list = 0;
        for (int i = 0; i < strokeindex.length; i++) {
            if (strokeindex[i] != d) {
                new_list[index_new_list] = strokeindex[i];
                index_new_list++;
            }
        }
        return new_list;
    }

    /**
     * Compute the feature 14.
     *
     * @param sketch: The sketch.
     * @return The feature 14.
     */
    public float feature_14_number_of_strokes(Sketch sketch) {
        return sketch.getStrokes().size();
    }

    /**
     * Compute the feature 15.
     *
     * @param sketch: The sketch.
     * @return The feature 15.
     */
    public float feature_15_bbdiagonal_angle(Sketch sketch) {
        // atan2(height, width) is the diagonal angle, π/4 for a square box and 0 for a zero-size
        // box.
        double[] ctr = Utils.center_of_bounding_box(sketch);
        return (float) Math.atan2(ctr[3], ctr[2]);
    }

    /**
     * Compute the feature 16.
     *
     * @param sketch: The sketch.
     * @return The feature 16.
     */
    public static float feature_16_trajectory_length(Sketch sketch) {
        return (float) Utils.total_length(sketch);
    }

    /**
     * Compute the feature 17.
     *
     * @param sketch: The sketch.
     * @return The feature 17.
     */
    public float feature_17_ratio_bb_length(Sketch sketch) {
        // (w + h) / length: with w = 3, h = 4 and length 14 the result is 0.5. A zero length gives
        // NaN.
        double length = Utils.total_length(sketch);
        double[] ctr = Utils.center_of_bounding_box(sketch);
        if (length == 0) return Float.NaN;
        return (float) ((ctr[2] + ctr[3]) / length);
    }

    /**
     * Compute the feature 18.
     *
     * @param sketch: The sketch.
     * @return The feature 18.
     */
    public static float feature_18_deviation(Sketch sketch) {
        // Mean distance of all points to the gravity point. A sketch with no points gives 0/0,
        // which is NaN.
        double[] mu_xy = Utils.gravity(sketch.getStrokes());
        double deviation = 0;
        int n = 0;
        for (Stroke stroke : sketch.getStrokes()) {
            float[] x = stroke.getX();
            float[] y = stroke.getY();
            for (int i = 0; i < x.length; i++) {
                deviation += Math.sqrt(Math.pow(x[i] - mu_xy[0], 2) +
                        Math.pow(y[i] - mu_xy[1], 2));
                n += 1;
            }
        }
        return (float) (deviation / n);
    }

    /**
     * Compute the feature 19.
     *
     * @param sketch: The sketch.
     * @return The feature 19.
     */
    public float feature_19_avg_direction(Sketch sketch) {
        // Mean segment angle per stroke, summed over the strokes. Segment angles 0 and π/2 give
        // π/4 for that stroke. A single-point stroke makes the whole feature NaN.
        double avg_direction = 0;
        double direction = 0;
        for (Stroke stroke : sketch.getStrokes()) {
            float[] x = stroke.getX();
            float[] y = stroke.getY();
            if (x.length - 1 == 0) return Float.NaN;
            for (int i = 0; i < x.length - 1; i++) {
                direction += Math.atan2(y[i + 1] - y[i], x[i + 1] - x[i]);
            }
            avg_direction += direction / (x.length - 1);
            direction = 0;
        }
        return (float) avg_direction;
    }

    /**
     * Compute the feature 20.
     *
     * @param sketch: The sketch.
     * @return The feature 20.
     */
    public static float feature_20_curvature(Sketch sketch) {
        // Sums the turning angle at each interior point, each within [0, π]. The points (0, 0),
        // (1, 0), (1, 1) give a dot product of 0 and add π/2. A point with a zero-length neighbour
        // segment is skipped.
        double curvature = 0;
        for (Stroke stroke : sketch.getStrokes()) {
            float[] x = stroke.getX();
            float[] y = stroke.getY();
            for (int i = 1; i < x.length - 1; i++) {
                double s0_norm = Math.sqrt(Math.pow(x[i] - x[i - 1], 2) + Math.pow(y[i] - y[i - 1], 2));
                double s1_norm = Math.sqrt(Math.pow(x[i] - x[i + 1], 2) + Math.pow(y[i] - y[i + 1], 2));
                double sproduct = (x[i] - x[i - 1]) * (x[i + 1] - x[i]) +
                        (y[i] - y[i - 1]) * (y[i + 1] - y[i]);
                if (s0_norm * s1_norm != 0.0) {
                    double quotient = sproduct / (s0_norm * s1_norm);
                    // Rounding can push the quotient just past ±1, where acos returns NaN.
                    if (quotient >= 1) quotient = 1;
                    else if (quotient <= -1) quotient = -1;
                    curvature += Math.acos(quotient);
                }
            }
        }
        return (float) curvature;
    }

    /**
     * Compute the feature 21.
     *
     * @param sketch: The sketch.
     * @return The feature 21.
     */
    public static float feature_21_perpendicularity(Sketch sketch) {
        // Adds sin² of the turning angle: 1 for a right angle, 0 for a straight line or a
        // reversal.
        double perpendicularity = 0;
        for (Stroke stroke : sketch.getStrokes()) {
            float[] x = stroke.getX();
            float[] y = stroke.getY();
            for (int i = 1; i < x.length - 1; i++) {
                double s_0_norm = Math.sqrt(Math.pow(x[i] - x[i - 1], 2) + Math.pow(y[i] - y[i - 1], 2));
                double s_1_norm = Math.sqrt(Math.pow(x[i + 1] - x[i], 2) + Math.pow(y[i + 1] - y[i], 2));
                double sproduct = (x[i] - x[i - 1]) * (x[i + 1] - x[i]) +
                        (y[i] - y[i - 1]) * (y[i + 1] - y[i]);
                if (s_0_norm * s_1_norm != 0.0) {
                    double quotient = sproduct / (s_0_norm * s_1_norm);
                    if (quotient >= 1) quotient = 1;
                    else if (quotient <= -1) quotient = -1;
                    double thetai = Math.acos(quotient);
                    perpendicularity += Math.pow(Math.sin(thetai), 2);
                }
            }
        }
        return (float) perpendicularity;
    }

    /**
     * Compute the feature 22 with k = 2.
     *
     * @param sketch: The sketch.
     * @return The feature 22.
     */
    public float feature_22_kperpendicularity(Sketch sketch) {
        return feature_22_kperpendicularity(sketch, 2);
    }

    /**
     * Compute the feature 22. k as parameter.
     *
     * @param sketch: The sketch.
     * @param k:      An integer.
     * @return The feature 22.
     */
    public static float feature_22_kperpendicularity(Sketch sketch, int k) {
        // Uses chords of k steps, so strokes of at most 2k points add nothing.
        double kperpendicularity = 0;
        for (Stroke stroke : sketch.getStrokes()) {
            float[] x = stroke.getX();
            float[] y = stroke.getY();
            for (int i = k; i < x.length - k; i++) {
                double s_0_norm = Math.sqrt(Math.pow(x[i] - x[i - k], 2) + Math.pow(y[i] - y[i - k], 2));
                double s_1_norm = Math.sqrt(Math.pow(x[i + k] - x[i], 2) + Math.pow(y[i + k] - y[i], 2));
                double sproduct = (x[i] - x[i - k]) * (x[i + k] - x[i]) +
                        (y[i] - y[i - k]) * (y[i + k] - y[i]);
                if (s_0_norm * s_1_norm != 0.0) {
                    double quotient = sproduct / (s_0_norm * s_1_norm);
                    if (quotient >= 1) quotient = 1;
                    else if (quotient <= -1) quotient = -1;
                    double thetak = Math.acos(quotient);
                    kperpendicularity += Math.pow(Math.sin(thetak), 2);
                }
            }
        }
        return (float) kperpendicularity;
    }

    /**
     * Compute the feature 23 with k = 2.
     *
     * @param sketch: The sketch.
     * @return The feature 23.
     */
    public float feature_23_kangle(Sketch sketch) {
        return feature_23_kangle(sketch, 2);
    }

    /**
     * Compute the feature 23.
     *
     * @param sketch: The sketch.
     * @param k:      An integer.
     * @return The feature 23.
     */
    public float feature_23_kangle(Sketch sketch, int k) {
        double kangle = Math.toRadians(0);
        for (Stroke stroke : sketch.getStrokes()) {
            float[] x = stroke.getX();
            float[] y = stroke.getY();
            for (int i = k; i < x.length - k; i++) {
                double s_0_norm = Math.sqrt(Math.pow(x[i] - x[i - k], 2) + Math.pow(y[i] - y[i - k], 2));
                double s_1_norm = Math.sqrt(Math.pow(x[i + k] - x[i], 2) + Math.pow(y[i + k] - y[i], 2));
                double sproduct = (x[i] - x[i - k]) * (x[i + k] - x[i]) +
                        (y[i] - y[i - k]) * (y[i + k] - y[i]);
                if (s_0_norm * s_1_norm != 0.0) {
                    double quotient = sproduct / (s_0_norm * s_1_norm);
                    if (quotient >= 1) quotient = 1;
                    else if (quotient <= -1) quotient = -1;
                    double thetak = Math.acos(quotient);
                    kangle = Math.max(kangle, thetak);
                }
            }
        }
        return (float) kangle;
    }

    /**
     * Compute features 24, 25, 26, 27.
     *
     * @param sketch: The sketch.
     * @return A list of 4 floats.
     */
    public float[] _feature_24_27_dominant_directions(Sketch sketch) {
        // Opposite bins are summed so a direction counts regardless of orientation. na is the
        // number of segments, because a stroke of n points has n - 1 segments. For strokes of 5
        // and 3 points, na = 8 - 2 = 6. The four features therefore sum to 1.
        double[] h = _absolute_angle_histogram(sketch);

        double k = feature_14_number_of_strokes(sketch);
        double na = Utils.number_of_points(sketch) - k;
        //avoid dividing by zero when every stroke has a single point
        if (na == 0) return new float[]{Float.NaN, Float.NaN, Float.NaN, Float.NaN};
        double feature24 = (h[0] + h[4]) / na;
        double feature25 = (h[1] + h[5]) / na;
        double feature26 = (h[2] + h[6]) / na;
        double feature27 = (h[3] + h[7]) / na;
        return new float[]{(float) feature24, (float) feature25, (float) feature26, (float) feature27};
    }

    /**
     * Computes a histogram given the Sketch (shape histogram).
     *
     * @param sketch: The sketch.
     * @return The shape histogram of the sketch.
     */
    private double[] _absolute_angle_histogram(Sketch sketch) {
        // Eight bins at multiples of π/4. Bins 0 to 3 sit at 0, π/4, π/2 and
        // 3π/4, bin 4 at ±π, and bins 5 to 7 at -3π/4, -π/2 and -π/4. Each segment's angle is
        // split linearly between its two neighbouring bins, so it adds a total weight of exactly
        // 1. An angle of π/8 puts 0.5 into bin 0 and 0.5 into bin 1.
        double[] bins = {0, 0, 0, 0, 0, 0, 0, 0};
        for (Stroke stroke : sketch.getStrokes()) {
            float[] x = stroke.getX();
            float[] y = stroke.getY();
            for (int i = 0; i < x.length - 1; i++) {
                double s_ix = x[i + 1] - x[i];
                double s_iy = y[i + 1] - y[i];
                // Subtracting atan2(0, 1), which is 0, leaves alpha unchanged. A zero-length
                // segment has atan2(0, 0) = 0 and goes wholly to bin 0.
                double alpha = Math.atan2(s_iy, s_ix) - Math.atan2(0, 1);
                if (0 <= alpha && alpha < Math.PI / 4) {
                    bins[0] += 1 - alpha / (Math.PI / 4);
                    bins[1] += alpha / (Math.PI / 4);
                } else if (Math.PI / 4 <= alpha && alpha < Math.PI / 2) {
                    alpha -= Math.PI / 4;
                    bins[1] += 1 - alpha / (Math.PI / 4);
                    bins[2] += alpha / (Math.PI / 4);
                } else if (Math.PI / 2 <= alpha && alpha < 3 * (Math.PI / 4)) {
                    alpha -= Math.PI / 2;
                    bins[2] += 1 - alpha / (Math.PI / 4);
                    bins[3] += alpha / (Math.PI / 4);
                } else if (3 * (Math.PI / 4) <= alpha && alpha < Math.PI) {
                    alpha -= 3 * (Math.PI / 4);
                    bins[3] += 1 - alpha / (Math.PI / 4);
                    bins[4] += alpha / (Math.PI / 4);
                } else if (alpha == Math.PI || alpha == -Math.PI) {
                    bins[4] += 1;
                } else if (-Math.PI < alpha && alpha < -3 * (Math.PI / 4)) {
                    alpha -= -Math.PI;
                    bins[4] += 1 - alpha / (Math.PI / 4);
                    bins[5] += alpha / (Math.PI / 4);
                } else if (-3 * (Math.PI / 4) <= alpha && alpha < -Math.PI / 2) {
                    alpha -= -3 * (Math.PI / 4);
                    bins[5] += 1 - alpha / (Math.PI / 4);
                    bins[6] += alpha / (Math.PI / 4);
                } else if (-Math.PI / 2 <= alpha && alpha < -Math.PI / 4) {
                    alpha -= -Math.PI / 2;
                    bins[6] += 1 - alpha / (Math.PI / 4);
                    bins[7] += alpha / (Math.PI / 4);
                } else if (-Math.PI / 4 <= alpha && alpha < 0) {
                    alpha -= -Math.PI / 4;
                    bins[7] += 1 - alpha / (Math.PI / 4);
                    bins[0] += alpha / (Math.PI / 4);
                }
            }
        }
        return bins;
    }

    /**
     * Compute feature 24.
     *
     * @param sketch: The sketch.
     * @return The feature 24.
     */
    public float feature_24_dominant_direction(Sketch sketch) {
        return _feature_24_27_dominant_directions(sketch)[0];
    }

    /**
     * Compute feature 25.
     *
     * @param sketch: The sketch.
     * @return The feature 25.
     */
    public float feature_25_dominant_direction(Sketch sketch) {
        return _feature_24_27_dominant_directions(sketch)[1];
    }

    /**
     * Compute feature 26.
     *
     * @param sketch: The sketch.
     * @return The feature 26.
     */
    public float feature_26_dominant_direction(Sketch sketch) {
        return _feature_24_27_dominant_directions(sketch)[2];
    }

    /**
     * Compute feature 27.
     *
     * @param sketch: The sketch.
     * @return The feature 27.
     */
    public float feature_27_dominant_direction(Sketch sketch) {
        return _feature_24_27_dominant_directions(sketch)[3];
    }

    /**
     * Compute features 28, 29, 30, 31.
     *
     * @param sketch: The sketch.
     * @return A list of 4 floats.
     */
    public float[] _feature_28_31_local_changes_directions(Sketch sketch) {
        // With gamma = 1, phi equals thetai and the k-step angle thetak has weight 0.
        return _feature_28_31_local_changes_directions(sketch, 1, 2);
    }

    /**
     * Compute features 28, 29, 30, 31 with a given gamma and k.
     *
     * @param sketch: The sketch.
     * @param gamma:  An integer.
     * @param K:      An integer.
     * @return A list of 4 floats.
     */
    public float[] _feature_28_31_local_changes_directions(Sketch sketch, int gamma, int K) {
        // na counts all segments, but the relative histogram only counts points with k neighbours
        // on both sides. Features 28 to 31 can therefore sum to less than 1.
        double[] h = _relative_angle_histogram(sketch, gamma, K);
        double k = feature_14_number_of_strokes(sketch);
        double na = Utils.number_of_points(sketch) - k;
        //avoid dividing by zero when every stroke has a single point
        if (na == 0) return new float[]{Float.NaN, Float.NaN, Float.NaN, Float.NaN};
        double feature28 = h[0] / na;
        double feature29 = h[1] / na;
        double feature30 = h[2] / na;
        double feature31 = h[3] / na;
        return new float[]{(float) feature28, (float) feature29, (float) feature30, (float) feature31};
    }

    /**
     * Computes a histogram given the Sketch (shape histogram). Depending on numbers gamma and K.
     *
     * @param sketch: The sketch.
     * @param gamma:  An integer.
     * @param k:      An integer of at least 1.
     * @return The shape histogram of the sketch.
     */
    private double[] _relative_angle_histogram(Sketch sketch, int gamma, int k) {
        // Four bins at 0, π/3, 2π/3 and π, filled by linear split. phi
        // = π/6 puts 0.5 into bin 0 and 0.5 into bin 1.
        double[] bins = {0, 0, 0, 0};
        // Checked only when assertions are enabled. With k = 0 the loop starts at i = 0, and the
        // x[i - 1] lookup throws ArrayIndexOutOfBoundsException.
        assert (k >= 1);
        for (Stroke stroke : sketch.getStrokes()) {
            float[] x = stroke.getX();
            float[] y = stroke.getY();
            for (int i = k; i < x.length - k; i++) {
                //Calculating thetai from the neighbouring points
                double s0_norm = Math.sqrt(Math.pow(x[i] - x[i - 1], 2) + Math.pow(y[i] - y[i - 1], 2));
                double s1_norm = Math.sqrt(Math.pow(x[i + 1] - x[i], 2) + Math.pow(y[i + 1] - y[i], 2));
                double sproduct = (x[i] - x[i - 1]) * (x[i + 1] - x[i]) +
                        (y[i] - y[i - 1]) * (y[i + 1] - y[i]);
                // A zero-length neighbour segment skips the point entirely, even when thetak would
                // be defined.
                if (s0_norm * s1_norm != 0) {
                    double quotient = sproduct / (s0_norm * s1_norm);
                    if (quotient >= 1) quotient = 1.0;
                    if (quotient <= -1) quotient = -1.0;
                    double thetai = Math.acos(quotient);
                    //Calculating thetak, normals uses k to construct the vector.
                    double s0k_norm = Math.sqrt(Math.pow(x[i] - x[i - k], 2) + Math.pow(y[i] - y[i - k], 2));
                    double s1k_norm = Math.sqrt(Math.pow(x[i + k] - x[i], 2) + Math.pow(y[i + k] - y[i], 2));
                    //avoid division by zero
                    if (s0k_norm == 0) s0k_norm = 1e-5;
                    if (s1k_norm == 0) s1k_norm = 1e-5;
                    sproduct = (x[i] - x[i - k]) * (x[i + k] - x[i]) +
                            (y[i] - y[i - k]) * (y[i + k] - y[i]);
                    quotient = sproduct / (s0k_norm * s1k_norm);
                    if (quotient >= 1) quotient = 1;
                    else if (quotient <= -1) quotient = -1;
                    double thetak = Math.acos(quotient);
                    // calculating phi and search the bin for retrieving the right quadrants.
                    double phi = gamma * thetai + (1 - gamma) * thetak;
                    if (0 <= phi && phi < Math.PI / 3) {
                        bins[0] += 1 - phi / (Math.PI / 3);
                        bins[1] += phi / (Math.PI / 3);
                    } else if (Math.PI / 3 <= phi && phi < 2 * (Math.PI / 3)) {
                        phi -= Math.PI / 3;
                        bins[1] += 1 - phi / (Math.PI / 3);
                        bins[2] += phi / (Math.PI / 3);
                    } else if (2 * (Math.PI / 3) <= phi && phi <= Math.PI) {
                        phi -= 2 * (Math.PI / 3);
                        bins[2] += 1 - phi / (Math.PI / 3);
                        bins[3] += phi / (Math.PI / 3);
                    }
                }
            }
        }
        return bins;
    }

    /**
     * Get feature 28 where gamma = 1 and K = 2.
     *
     * @param sketch: The sketch.
     * @return The feature 28.
     */
    public float feature_28_local_changes_direction(Sketch sketch) {
        return feature_28_local_changes_direction(sketch, 1, 2);
    }

    /**
     * Get feature 28 with gamma and k as parameters.
     *
     * @param sketch: The sketch.
     * @param gamma:  An integer.
     * @param k:      An integer of at least 1.
     * @return The feature 28.
     */
    public float feature_28_local_changes_direction(Sketch sketch, int gamma, int k) {
        return _feature_28_31_local_changes_directions(sketch, gamma, k)[0];
    }

    /**
     * Get feature 29 where gamma = 1 and K = 2.
     *
     * @param sketch: The sketch.
     * @return The feature 29.
     */
    public float feature_29_local_changes_direction(Sketch sketch) {
        return feature_29_local_changes_direction(sketch, 1, 2);
    }

    /**
     * Get feature 29 with gamma and k as parameters.
     *
     * @param sketch: The sketch.
     * @param gamma:  An integer.
     * @param k:      An integer of at least 1.
     * @return The feature 29.
     */
    public float feature_29_local_changes_direction(Sketch sketch, int gamma, int k) {
        return _feature_28_31_local_changes_directions(sketch, gamma, k)[1];
    }

    /**
     * Get feature 30 where gamma = 1 and K = 2.
     *
     * @param sketch: The sketch.
     * @return The feature 30.
     */
    public float feature_30_local_changes_direction(Sketch sketch) {
        return feature_30_local_changes_direction(sketch, 1, 2);
    }

    /**
     * Get feature 30 with gamma and k as parameters.
     *
     * @param sketch: The sketch.
     * @param gamma:  An integer.
     * @param k:      An integer of at least 1.
     * @return The feature 30.
     */
    public float feature_30_local_changes_direction(Sketch sketch, int gamma, int k) {
        return _feature_28_31_local_changes_directions(sketch, gamma, k)[2];
    }

    /**
     * Get feature 31 where gamma = 1 and K = 2.
     *
     * @param sketch: The sketch.
     * @return The feature 31.
     */
    public float feature_31_local_changes_direction(Sketch sketch) {
        return feature_31_local_changes_direction(sketch, 1, 2);
    }

    /**
     * Get feature 31 with gamma and k as parameters.
     *
     * @param sketch: The sketch.
     * @param gamma:  An integer.
     * @param k:      An integer of at least 1.
     * @return The feature 31.
     */
    public float feature_31_local_changes_direction(Sketch sketch, int gamma, int k) {
        return _feature_28_31_local_changes_directions(sketch, gamma, k)[3];
    }

    /**
     * Pairs a distance with its region key so the key survives sorting.
     */
    private class double_wrapper_for_feature_32_40 implements Comparator<double_wrapper_for_feature_32_40> {
        public double value;
        public int id;

        double_wrapper_for_feature_32_40(int id, double value) {
            this.id = id;
            this.value = value;
        }

        @Override
        public int compare(double_wrapper_for_feature_32_40 o1, double_wrapper_for_feature_32_40 o2) {
            return Double.compare(o1.value, o2.value);
        }
    }

    /**
     * Compute the features 32, 33, 34, 35, 36, 37, 38, 39 and 40.
     * For every point the distances to the centers of the 9 regions are sorted; the 4 nearest regions
     * each receive a share of the point weighted by the inverse of their distance, normalized by the sum
     * of these inverse distances.
     *
     * @param sketch: The sketch.
     * @return A list of 9 floats representing the 9 different regions of that sketch.
     */
    public float[] _feature_32_40_2dhistogram(Sketch sketch) {

        // Region keys are 10 * row + column, matching centers[row][column]. The nine outputs
        // follow this row-major key order.
        double[][][] c = _partition2d(sketch);
        HashMap<Integer, Double> MU = new HashMap<>();
        MU.put(0, 0.0);
        MU.put(1, 0.0);
        MU.put(2, 0.0);
        MU.put(10, 0.0);
        MU.put(11, 0.0);
        MU.put(12, 0.0);
        MU.put(20, 0.0);
        MU.put(21, 0.0);
        MU.put(22, 0.0);
        for (Stroke stroke : sketch.getStrokes()) {
            float[] x = stroke.getX();
            float[] y = stroke.getY();
            for (int i = 0; i < x.length; i++) {
                double divisor0 = Math.sqrt(Math.pow(x[i] - c[0][0][0], 2) + Math.pow(y[i] - c[0][0][1], 2));
                double divisor1 = Math.sqrt(Math.pow(x[i] - c[0][1][0], 2) + Math.pow(y[i] - c[0][1][1], 2));
                double divisor2 = Math.sqrt(Math.pow(x[i] - c[0][2][0], 2) + Math.pow(y[i] - c[0][2][1], 2));
                double divisor3 = Math.sqrt(Math.pow(x[i] - c[1][0][0], 2) + Math.pow(y[i] - c[1][0][1], 2));
                double divisor4 = Math.sqrt(Math.pow(x[i] - c[1][1][0], 2) + Math.pow(y[i] - c[1][1][1], 2));
                double divisor5 = Math.sqrt(Math.pow(x[i] - c[1][2][0], 2) + Math.pow(y[i] - c[1][2][1], 2));
                double divisor6 = Math.sqrt(Math.pow(x[i] - c[2][0][0], 2) + Math.pow(y[i] - c[2][0][1], 2));
                double divisor7 = Math.sqrt(Math.pow(x[i] - c[2][1][0], 2) + Math.pow(y[i] - c[2][1][1], 2));
                double divisor8 = Math.sqrt(Math.pow(x[i] - c[2][2][0], 2) + Math.pow(y[i] - c[2][2][1], 2));
                double_wrapper_for_feature_32_40[] p = {
                        new double_wrapper_for_feature_32_40(0, divisor0), new double_wrapper_for_feature_32_40(1, divisor1),
                        new double_wrapper_for_feature_32_40(2, divisor2), new double_wrapper_for_feature_32_40(10, divisor3),
                        new double_wrapper_for_feature_32_40(11, divisor4), new double_wrapper_for_feature_32_40(12, divisor5),
                        new double_wrapper_for_feature_32_40(20, divisor6), new double_wrapper_for_feature_32_40(21, divisor7),
                        new double_wrapper_for_feature_32_40(22, divisor8)};

                // Arrays.sort on objects is stable, so equal distances keep the region order 0, 1,
                // 2, 10, …, 22. The lower key wins a tie for fourth place.
                Arrays.sort(p, (o1, o2) -> Double.compare(o1.value, o2.value));
                double p_total = 0;
                // Inverse-distance weights over the four nearest centers. A distance of exactly 0
                // is left out of p_total and gets no share. For distances 1, 1, 2, 2 the inverses
                // are 1, 1, 0.5, 0.5 with total 3, so the shares are 1/3, 1/3, 1/6, 1/6.
                for (int j = 0; j < 4; j++)
                    if (p[j].value != 0) p_total += 1 / p[j].value;
                for (int j = 0; j < 4; j++) {
                    int id = p[j].id;
                    // Each point adds a total weight of 1 unless it lies exactly on a center. If
                    // all four distances are 0, as when a zero-size box makes every center
                    // coincide with the point, p_total is 0 and the point adds nothing.
                    if (p[j].value != 0 && p_total != 0)
                        MU.replace(id, MU.get(id) + (1 / p[j].value) / p_total);
                }
            }
        }
        // An empty sketch gives n = 0, so each share is 0/0, which is NaN.
        int n = Utils.number_of_points(sketch);
        double feature32 = MU.get(0) / n;
        double feature33 = MU.get(1) / n;
        double feature34 = MU.get(2) / n;
        double feature35 = MU.get(10) / n;
        double feature36 = MU.get(11) / n;
        double feature37 = MU.get(12) / n;
        double feature38 = MU.get(20) / n;
        double feature39 = MU.get(21) / n;
        double feature40 = MU.get(22) / n;
        return new float[]{(float) feature32, (float) feature33,
                (float) feature34, (float) feature35, (float) feature36, (float) feature37, (float) feature38,
                (float) feature39, (float) feature40};
    }

    /**
     * Divide the bounding box in 9 different regions.
     *
     * @param sketch: The sketch.
     * @return A list a 2D array representing a partition of 9 regions of a given sketch.
     */
    private double[][][] _partition2d(Sketch sketch) {
        // Splits each side into thirds and returns the nine cell centers. bounding_box is read as
        // {x_min, y_min, x_max, y_max}. For x from 0 to 9, x_left is 3 and x_right is 6, giving
        // column centers 1.5, 4.5 and 7.5.
        double[][][] centers = new double[3][3][2];
        float[] ctr = MinimumBoundingBox.bounding_box(sketch);
        double x_min = ctr[0];
        double y_min = ctr[1];
        double x_max = ctr[2];
        double y_max = ctr[3];
        double x_left = x_min + (x_max - x_min) / 3;
        double x_right = x_max - (x_max - x_min) / 3;
        double y_top = y_min + (y_max - y_min) / 3;
        double y_bottom = y_max - (y_max - y_min) / 3;
        //centers are indexed [row][column], rows by increasing y and columns by increasing x
        centers[0][0] = new double[]{(x_min + x_left) / 2, (y_min + y_top) / 2};
        centers[0][1] = new double[]{(x_left + x_right) / 2, (y_min + y_top) / 2};
        centers[0][2] = new double[]{(x_right + x_max) / 2, (y_min + y_top) / 2};
        centers[1][0] = new double[]{(x_min + x_left) / 2, (y_top + y_bottom) / 2};
        centers[1][1] = new double[]{(x_left + x_right) / 2, (y_top + y_bottom) / 2};
        centers[1][2] = new double[]{(x_right + x_max) / 2, (y_top + y_bottom) / 2};
        centers[2][0] = new double[]{(x_min + x_left) / 2, (y_bottom + y_max) / 2};
        centers[2][1] = new double[]{(x_left + x_right) / 2, (y_bottom + y_max) / 2};
        centers[2][2] = new double[]{(x_right + x_max) / 2, (y_bottom + y_max) / 2};
        return centers;
    }

    /**
     * Get feature 32.
     *
     * @param sketch: The sketch.
     * @return The feature 32.
     */
    public float feature_32_2dhistogram(Sketch sketch) {
        return _feature_32_40_2dhistogram(sketch)[0];
    }

    /**
     * Get feature 33.
     *
     * @param sketch: The sketch.
     * @return The feature 33.
     */
    public float feature_33_2dhistogram(Sketch sketch) {
        return _feature_32_40_2dhistogram(sketch)[1];
    }

    /**
     * Get feature 34.
     *
     * @param sketch: The sketch.
     * @return The feature 34.
     */
    public float feature_34_2dhistogram(Sketch sketch) {
        return _feature_32_40_2dhistogram(sketch)[2];
    }

    /**
     * Get feature 35.
     *
     * @param sketch: The sketch.
     * @return The feature 35.
     */
    public float feature_35_2dhistogram(Sketch sketch) {
        return _feature_32_40_2dhistogram(sketch)[3];
    }

    /**
     * Get feature 36.
     *
     * @param sketch: The sketch.
     * @return The feature 36.
     */
    public float feature_36_2dhistogram(Sketch sketch) {
        return _feature_32_40_2dhistogram(sketch)[4];
    }

    /**
     * Get feature 37.
     *
     * @param sketch: The sketch.
     * @return The feature 37.
     */
    public float feature_37_2dhistogram(Sketch sketch) {
        return _feature_32_40_2dhistogram(sketch)[5];
    }

    /**
     * Get feature 38.
     *
     * @param sketch: The sketch.
     * @return The feature 38.
     */
    public float feature_38_2dhistogram(Sketch sketch) {
        return _feature_32_40_2dhistogram(sketch)[6];
    }

    /**
     * Get feature 39.
     *
     * @param sketch: The sketch.
     * @return The feature 39.
     */
    public float feature_39_2dhistogram(Sketch sketch) {
        return _feature_32_40_2dhistogram(sketch)[7];
    }

    /**
     * Get feature 40.
     *
     * @param sketch: The sketch.
     * @return The feature 40.
     */
    public float feature_40_2dhistogram(Sketch sketch) {
        return _feature_32_40_2dhistogram(sketch)[8];
    }


    /**
     * Compute and return the features 41 to 47 (Hu's 7 moments of invariance)
     *
     * @param sketch: The sketch.
     * @return A float list with the features 41 to 47.
     */
    public float[] _feature_41_47_hu_moments(Sketch sketch) {
        // Central moments about the gravity point, with every sample point as a unit mass. Key 10
        // * p + q holds the sum of (x - mu_x)^p (y - mu_y)^q: key 0 is the point count, key 2 is
        // y², key 20 is x², key 12 is x·y².
        double[] mu_xy = Utils.gravity(sketch.getStrokes());
        double mu_x = mu_xy[0];
        double mu_y = mu_xy[1];
        HashMap<Integer, Double> m = new HashMap<>();
        HashMap<Integer, Double> v = new HashMap<>();
        m.put(0, 0.0);
        m.put(1, 0.0);
        m.put(2, 0.0);
        m.put(3, 0.0);
        m.put(10, 0.0);
        m.put(11, 0.0);
        m.put(12, 0.0);
        m.put(20, 0.0);
        m.put(21, 0.0);
        m.put(30, 0.0);
        for (Stroke stroke : sketch.getStrokes()) {
            float[] x = stroke.getX();
            float[] y = stroke.getY();
            for (int i = 0; i < x.length; i++) {
                m.replace(0, m.get(0) + 1);
                m.replace(1, m.get(1) + (y[i] - mu_y));
                m.replace(2, m.get(2) + Math.pow(y[i] - mu_y, 2));
                m.replace(3, m.get(3) + Math.pow(y[i] - mu_y, 3));
                m.replace(10, m.get(10) + (x[i] - mu_x));
                m.replace(11, m.get(11) + (x[i] - mu_x) * (y[i] - mu_y));
                m.replace(12, m.get(12) + (x[i] - mu_x) * Math.pow(y[i] - mu_y, 2));
                m.replace(20, m.get(20) + Math.pow(x[i] - mu_x, 2));
                m.replace(21, m.get(21) + Math.pow(x[i] - mu_x, 2) * (y[i] - mu_y));
                m.replace(30, m.get(30) + Math.pow(x[i] - mu_x, 3));
            }
        }
        // Normalised by m00^(1 + (p + q) / 2): exponent 2 for order two, 2.5 for order three. For
        // a non-empty sketch v(0) is 1, and an empty one makes every value NaN.
        v.put(0, m.get(0) / Math.pow(m.get(0), 1));
        v.put(1, m.get(1) / Math.pow(m.get(0), 1.5));
        v.put(2, m.get(2) / Math.pow(m.get(0), 2));
        v.put(3, m.get(3) / Math.pow(m.get(0), 2.5));
        v.put(10, m.get(10) / Math.pow(m.get(0), 1.5));
        v.put(11, m.get(11) / Math.pow(m.get(0), 2));
        v.put(12, m.get(12) / Math.pow(m.get(0), 2.5));
        v.put(20, m.get(20) / Math.pow(m.get(0), 2));
        v.put(21, m.get(21) / Math.pow(m.get(0), 2.5));
        v.put(30, m.get(30) / Math.pow(m.get(0), 2.5));
        //                N20 + N02
        double feature41 = v.get(2) + v.get(20);
        //                (N20 - N02)^2 + 4N11^2
        double feature42 = Math.pow(v.get(20) - v.get(2), 2) + 4 * Math.pow(v.get(11), 2);
        //                (N30 -3N12)^2          +         (3N21-N03)^2
        double feature43 = Math.pow(v.get(30) - 3 * v.get(12), 2) + Math.pow(3 * v.get(21) - v.get(3), 2);
        //                (N30  +  N12)^2 +    (N21 + N03)^2
        double feature44 = Math.pow(v.get(30) + v.get(12), 2) + Math.pow(v.get(21) + v.get(3), 2);
        //                (N30 -3N12)(N30+N12)[(N30+N12)^2 - 3(N21+N03)^2]
        //                + (3N21 -N03)(N21+N03)[3(N30+N12)^2 - (N21+N03)^2]
        double feature45 = (v.get(30) - 3 * v.get(12)) * (v.get(30) + v.get(12)) * (Math.pow(v.get(30) + v.get(12), 2) - 3 * Math.pow(v.get(21) + v.get(3), 2)) +
                (3 * v.get(21) - v.get(3)) * (v.get(21) + v.get(3)) * (3 * Math.pow(v.get(30) + v.get(12), 2) - Math.pow(v.get(21) + v.get(3), 2));
        //                (N20- N02)[(N30+N12)^2 - (N21+N03)^2] + 4N11(N30+N12)(N21+N03)
        double feature46 = (v.get(20) - v.get(2)) * (Math.pow(v.get(30) + v.get(12), 2) - Math.pow(v.get(21) + v.get(3), 2)) + 4 * v.get(11) * (v.get(30) + v.get(12)) * (v.get(21) + v.get(3));
        //                (3N21 -N03)(N30+N12)[(N30+N12)^2 - 3(N21+N03)^2]
        //                - (N30-3N12)(N21+N03)[3(N30+N12)^2 - (N21+N03)^2]
        double feature47 = ((3 * v.get(21) - v.get(3)) * (v.get(30) + v.get(12)) * (Math.pow(v.get(30) + v.get(12), 2) - 3 * Math.pow(v.get(21) + v.get(3), 2)))
                - ((v.get(30) - 3 * v.get(12)) * (v.get(21) + v.get(3)) * (3 * Math.pow(v.get(30) + v.get(12), 2) - Math.pow(v.get(21) + v.get(3), 2)));
        return new float[]{(float) feature41, (float) feature42,
                (float) feature43, (float) feature44, (float) feature45, (float) feature46, (float) feature47};
    }

    /**
     * Get feature 41.
     *
     * @param sketch: The sketch.
     * @return The feature 41.
     */
    public float feature_41_hu_moment(Sketch sketch) {
        return _feature_41_47_hu_moments(sketch)[0];
    }

    /**
     * Get feature 42.
     *
     * @param sketch: The sketch.
     * @return The feature 42.
     */
    public float feature_42_hu_moment(Sketch sketch) {
        return _feature_41_47_hu_moments(sketch)[1];
    }

    /**
     * Get feature 43.
     *
     * @param sketch: The sketch.
     * @return The feature 43.
     */
    public float feature_43_hu_moment(Sketch sketch) {
        return _feature_41_47_hu_moments(sketch)[2];
    }

    /**
     * Get feature 44.
     *
     * @param sketch: The sketch.
     * @return The feature 44.
     */
    public float feature_44_hu_moment(Sketch sketch) {
        return _feature_41_47_hu_moments(sketch)[3];
    }

    /**
     * Get feature 45.
     *
     * @param sketch: The sketch.
     * @return The feature 45.
     */
    public float feature_45_hu_moment(Sketch sketch) {
        return _feature_41_47_hu_moments(sketch)[4];
    }

    /**
     * Get feature 46.
     *
     * @param sketch: The sketch.
     * @return The feature 46.
     */
    public float feature_46_hu_moment(Sketch sketch) {
        return _feature_41_47_hu_moments(sketch)[5];
    }

    /**
     * Get feature 47.
     *
     * @param sketch: The sketch.
     * @return The feature 47.
     */
    public float feature_47_hu_moment(Sketch sketch) {
        return _feature_41_47_hu_moments(sketch)[6];
    }

    /**
     * Compute the feature 48.
     *
     * @param sketch: The sketch.
     * @return The feature 48.
     */
    public float feature_48_normalized_convexhull_area(Sketch sketch) {
        // Hull area over box area. A hull of 12 in a 4 × 6 box gives 0.5. A zero width or height
        // gives NaN.
        ConvexHull convexHull = Utils.convexHull(sketch);
        double area = convexHull.area();
        double[] ctr = Utils.center_of_bounding_box(sketch);
        double w = ctr[2];
        double h = ctr[3];
        if (w == 0.0 || h == 0.0) {
            return Float.NaN;
        }
        return (float) (area / (w * h));
    }

    /**
     * Compute the feature 49.
     *
     * @param sketch: The sketch.
     * @return The feature 49.
     */
    public float feature_49_compactness(Sketch sketch) {
        // Length squared over hull area. A unit square traced once gives 16. Collinear points give
        // zero area and NaN.
        ConvexHull hull = Utils.convexHull(sketch);
        double area = hull.area();
        double length = feature_16_trajectory_length(sketch);
        if (area == 0) return Float.NaN;
        return (float) (length * length / area);
    }


    @Override
    public float calculateFeatureVector(Sketch sketch, Feature feature){
        float ret;
        boolean only_one_feat;
        // The assignment inside the condition records whether this call did its own validation.
        // Inside the String[] batch the flag is already set, so validation is skipped.
        if(only_one_feat = !valid_input){
            try{
                Utils.validate_input(sketch);
                valid_input = true;
            }catch (Exception e){
                e.printStackTrace();
                return Float.NaN;
            }
        }
        // Any exception from a feature method is turned into NaN here.
        try {
            switch (feature){
                case hbf49_f01:
                    ret = feature_01_side_ratio(sketch);
                    break;
                case hbf49_f02:
                    ret = feature_02_side_ratio(sketch);
                    break;
                case hbf49_f03:
                    ret = feature_03_side_ratio(sketch);
                    break;
                case hbf49_f04:
                    ret = feature_04_side_ratio(sketch);
                    break;
                case hbf49_f05:
                    ret = feature_05_norm_first_to_last_vector(sketch);
                    break;
                case hbf49_f06:
                    ret = feature_06_cosine_flvector(sketch);
                    break;
                case hbf49_f07:
                    ret = feature_07_sine_flvector(sketch);
                    break;
                case hbf49_f08:
                    ret = feature_08_closure(sketch);
                    break;
                case hbf49_f09:
                    ret = feature_09_cosine_initial_vector(sketch);
                    break;
                case hbf49_f10:
                    ret = feature_10_sine_initial_vector(sketch);
                    break;
                case hbf49_f11:
                    ret = feature_11_inflexion_x(sketch);
                    break;
                case hbf49_f12:
                    ret = feature_12_inflexion_y(sketch);
                    break;
                case hbf49_f13:
                    ret = feature_13_downstrokes_trajectory_proportion(sketch);
                    break;
                case hbf49_f14:
                    ret = feature_14_number_of_strokes(sketch);
                    break;
                case hbf49_f15:
                    ret = feature_15_bbdiagonal_angle(sketch);
                    break;
                case hbf49_f16:
                    ret = feature_16_trajectory_length(sketch);
                    break;
                case hbf49_f17:
                    ret = feature_17_ratio_bb_length(sketch);
                    break;
                case hbf49_f18:
                    ret = feature_18_deviation(sketch);
                    break;
                case hbf49_f19:
                    ret = feature_19_avg_direction(sketch);
                    break;
                case hbf49_f20:
                    ret = feature_20_curvature(sketch);
                    break;
                case hbf49_f21:
                    ret = feature_21_perpendicularity(sketch);
                    break;
                case hbf49_f22:
                    ret = feature_22_kperpendicularity(sketch);
                    break;
                case hbf49_f23:
                    ret = feature_23_kangle(sketch);
                    break;
                case hbf49_f24:
                    ret = feature_24_dominant_direction(sketch);
                    break;
                case hbf49_f25:
                    ret = feature_25_dominant_direction(sketch);
                    break;
                case hbf49_f26:
                    ret = feature_26_dominant_direction(sketch);
                    break;
                case hbf49_f27:
                    ret = feature_27_dominant_direction(sketch);
                    break;
                case hbf49_f28:
                    ret = feature_28_local_changes_direction(sketch);
                    break;
                case hbf49_f29:
                    ret = feature_29_local_changes_direction(sketch);
                    break;
                case hbf49_f30:
                    ret = feature_30_local_changes_direction(sketch);
                    break;
                case hbf49_f31:
                    ret = feature_31_local_changes_direction(sketch);
                    break;
                case hbf49_f32:
                    ret = feature_32_2dhistogram(sketch);
                    break;
                case hbf49_f33:
                    ret = feature_33_2dhistogram(sketch);
                    break;
                case hbf49_f34:
                    ret = feature_34_2dhistogram(sketch);
                    break;
                case hbf49_f35:
                    ret = feature_35_2dhistogram(sketch);
                    break;
                case hbf49_f36:
                    ret = feature_36_2dhistogram(sketch);
                    break;
                case hbf49_f37:
                    ret = feature_37_2dhistogram(sketch);
                    break;
                case hbf49_f38:
                    ret = feature_38_2dhistogram(sketch);
                    break;
                case hbf49_f39:
                    ret = feature_39_2dhistogram(sketch);
                    break;
                case hbf49_f40:
                    ret = feature_40_2dhistogram(sketch);
                    break;
                case hbf49_f41:
                    ret = feature_41_hu_moment(sketch);
                    break;
                case hbf49_f42:
                    ret = feature_42_hu_moment(sketch);
                    break;
                case hbf49_f43:
                    ret = feature_43_hu_moment(sketch);
                    break;
                case hbf49_f44:
                    ret = feature_44_hu_moment(sketch);
                    break;
                case hbf49_f45:
                    ret = feature_45_hu_moment(sketch);
                    break;
                case hbf49_f46:
                    ret = feature_46_hu_moment(sketch);
                    break;
                case hbf49_f47:
                    ret = feature_47_hu_moment(sketch);
                    break;
                case hbf49_f48:
                    ret = feature_48_normalized_convexhull_area(sketch);
                    break;
                case hbf49_f49:
                    ret = feature_49_compactness(sketch);
                    break;
                default:
                    print("Error: " + feature + " is not a valid feature name");
                    return Float.NaN;
            }
            return ret;
        } catch (Exception e){
            return Float.NaN;
        } finally {
            // Resets only when this call validated, so the next standalone call validates again.
            if(only_one_feat) valid_input = false;
        }
    }

    @Override
    public float calculateFeatureVector(Sketch sketch, String feature){
        float ret;
        boolean only_one_feat;
        if(only_one_feat = !valid_input){
            try{
                Utils.validate_input(sketch);
                valid_input = true;
            }catch (Exception e){
                e.printStackTrace();
                return Float.NaN;
            }
        }
        // Names must equal the public method names. This overload catches no exception from a
        // feature method: it reaches the caller.
        try {
            switch (feature){
                case "feature_01_side_ratio":
                    ret = feature_01_side_ratio(sketch);
                    break;
                case "feature_02_side_ratio":
                    ret = feature_02_side_ratio(sketch);
                    break;
                case "feature_03_side_ratio":
                    ret = feature_03_side_ratio(sketch);
                    break;
                case "feature_04_side_ratio":
                    ret = feature_04_side_ratio(sketch);
                    break;
                case "feature_05_norm_first_to_last_vector":
                    ret = feature_05_norm_first_to_last_vector(sketch);
                    break;
                case "feature_06_cosine_flvector":
                    ret = feature_06_cosine_flvector(sketch);
                    break;
                case "feature_07_sine_flvector":
                    ret = feature_07_sine_flvector(sketch);
                    break;
                case "feature_08_closure":
                    ret = feature_08_closure(sketch);
                    break;
                case "feature_09_cosine_initial_vector":
                    ret = feature_09_cosine_initial_vector(sketch);
                    break;
                case "feature_10_sine_initial_vector":
                    ret = feature_10_sine_initial_vector(sketch);
                    break;
                case "feature_11_inflexion_x":
                    ret = feature_11_inflexion_x(sketch);
                    break;
                case "feature_12_inflexion_y":
                    ret = feature_12_inflexion_y(sketch);
                    break;
                case "feature_13_downstrokes_trajectory_proportion":
                    ret = feature_13_downstrokes_trajectory_proportion(sketch);
                    break;
                case "feature_14_number_of_strokes":
                    ret = feature_14_number_of_strokes(sketch);
                    break;
                case "feature_15_bbdiagonal_angle":
                    ret = feature_15_bbdiagonal_angle(sketch);
                    break;
                case "feature_16_trajectory_length":
                    ret = feature_16_trajectory_length(sketch);
                    break;
                case "feature_17_ratio_bb_length":
                    ret = feature_17_ratio_bb_length(sketch);
                    break;
                case "feature_18_deviation":
                    ret = feature_18_deviation(sketch);
                    break;
                case "feature_19_avg_direction":
                    ret = feature_19_avg_direction(sketch);
                    break;
                case "feature_20_curvature":
                    ret = feature_20_curvature(sketch);
                    break;
                case "feature_21_perpendicularity":
                    ret = feature_21_perpendicularity(sketch);
                    break;
                case "feature_22_kperpendicularity":
                    ret = feature_22_kperpendicularity(sketch);
                    break;
                case "feature_23_kangle":
                    ret = feature_23_kangle(sketch);
                    break;
                case "feature_24_dominant_direction":
                    ret = feature_24_dominant_direction(sketch);
                    break;
                case "feature_25_dominant_direction":
                    ret = feature_25_dominant_direction(sketch);
                    break;
                case "feature_26_dominant_direction":
                    ret = feature_26_dominant_direction(sketch);
                    break;
                case "feature_27_dominant_direction":
                    ret = feature_27_dominant_direction(sketch);
                    break;
                case "feature_28_local_changes_direction":
                    ret = feature_28_local_changes_direction(sketch);
                    break;
                case "feature_29_local_changes_direction":
                    ret = feature_29_local_changes_direction(sketch);
                    break;
                case "feature_30_local_changes_direction":
                    ret = feature_30_local_changes_direction(sketch);
                    break;
                case "feature_31_local_changes_direction":
                    ret = feature_31_local_changes_direction(sketch);
                    break;
                case "feature_32_2dhistogram":
                    ret = feature_32_2dhistogram(sketch);
                    break;
                case "feature_33_2dhistogram":
                    ret = feature_33_2dhistogram(sketch);
                    break;
                case "feature_34_2dhistogram":
                    ret = feature_34_2dhistogram(sketch);
                    break;
                case "feature_35_2dhistogram":
                    ret = feature_35_2dhistogram(sketch);
                    break;
                case "feature_36_2dhistogram":
                    ret = feature_36_2dhistogram(sketch);
                    break;
                case "feature_37_2dhistogram":
                    ret = feature_37_2dhistogram(sketch);
                    break;
                case "feature_38_2dhistogram":
                    ret = feature_38_2dhistogram(sketch);
                    break;
                case "feature_39_2dhistogram":
                    ret = feature_39_2dhistogram(sketch);
                    break;
                case "feature_40_2dhistogram":
                    ret = feature_40_2dhistogram(sketch);
                    break;
                case "feature_41_hu_moment":
                    ret = feature_41_hu_moment(sketch);
                    break;
                case "feature_42_hu_moment":
                    ret = feature_42_hu_moment(sketch);
                    break;
                case "feature_43_hu_moment":
                    ret = feature_43_hu_moment(sketch);
                    break;
                case "feature_44_hu_moment":
                    ret = feature_44_hu_moment(sketch);
                    break;
                case "feature_45_hu_moment":
                    ret = feature_45_hu_moment(sketch);
                    break;
                case "feature_46_hu_moment":
                    ret = feature_46_hu_moment(sketch);
                    break;
                case "feature_47_hu_moment":
                    ret = feature_47_hu_moment(sketch);
                    break;
                case "feature_48_normalized_convexhull_area":
                    ret = feature_48_normalized_convexhull_area(sketch);
                    break;
                case "feature_49_compactness":
                    ret = feature_49_compactness(sketch);
                    break;
                default:
                    print("Error: " + feature + " is not a valid feature name in hbf49");
                    ret = Float.NaN;
                    break;
            }
        } finally {
            // Same reset rule as the Feature overload.
            if(only_one_feat) valid_input = false;
        }
        return ret;
    }

    @Override
    public float[] calculateFeatureVector(Sketch sketch, String[] featureNames) {
        // Validates once for the whole batch. If validation fails, every entry is NaN.
        float[] r = new float[featureNames.length];
        try {
            Utils.validate_input(sketch);
            valid_input = true;
        } catch (Exception e) {
            e.printStackTrace();
            for (int i = 0; i < featureNames.length; ++i) {
                r[i] = Float.NaN;
            }
            return r;
        }
        try {
            for (int i = 0; i < featureNames.length; ++i) {
                r[i] = this.calculateFeatureVector(sketch, featureNames[i]);
            }
        } finally {
            // Cleared so later single calls validate again, also after a throw.
            valid_input = false;
        }
        return r;
    }

    /**
     * Goes through the Feature[] overload, which leaves valid_input unset, so each of the 49
     * features validates the sketch on its own.
     */
    @Override
    public float[] calculateFeatureVector(Sketch sketch) {
        return calculateFeatureVector(sketch, listMethods());
    }

    @Override
    public float[] calculateFeatureVector(Sketch sketch, Feature[] features) {
        float[] r = new float[features.length];
        for (int i = 0; i < features.length; ++i) {
            r[i] = this.calculateFeatureVector(sketch, features[i]);
        }
        return r;
    }

    @Override
    public Feature[] listMethods() {
        // This order fixes the positions in the vector returned by calculateFeatureVector(Sketch).
        return new Feature[]{
                Feature.hbf49_f01,
                Feature.hbf49_f02,
                Feature.hbf49_f03,
                Feature.hbf49_f04,
                Feature.hbf49_f05,
                Feature.hbf49_f06,
                Feature.hbf49_f07,
                Feature.hbf49_f08,
                Feature.hbf49_f09,
                Feature.hbf49_f10,
                Feature.hbf49_f11,
                Feature.hbf49_f12,
                Feature.hbf49_f13,
                Feature.hbf49_f14,
                Feature.hbf49_f15,
                Feature.hbf49_f16,
                Feature.hbf49_f17,
                Feature.hbf49_f18,
                Feature.hbf49_f19,
                Feature.hbf49_f20,
                Feature.hbf49_f21,
                Feature.hbf49_f22,
                Feature.hbf49_f23,
                Feature.hbf49_f24,
                Feature.hbf49_f25,
                Feature.hbf49_f26,
                Feature.hbf49_f27,
                Feature.hbf49_f28,
                Feature.hbf49_f29,
                Feature.hbf49_f30,
                Feature.hbf49_f31,
                Feature.hbf49_f32,
                Feature.hbf49_f33,
                Feature.hbf49_f34,
                Feature.hbf49_f35,
                Feature.hbf49_f36,
                Feature.hbf49_f37,
                Feature.hbf49_f38,
                Feature.hbf49_f39,
                Feature.hbf49_f40,
                Feature.hbf49_f41,
                Feature.hbf49_f42,
                Feature.hbf49_f43,
                Feature.hbf49_f44,
                Feature.hbf49_f45,
                Feature.hbf49_f46,
                Feature.hbf49_f47,
                Feature.hbf49_f48,
                Feature.hbf49_f49
        };
    }

}
