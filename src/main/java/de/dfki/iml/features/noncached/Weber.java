/*
 * Computes fourteen scalar shape features of an ink sketch, from stroke count and path length
 * through convex-hull area, perimeter and axes to sums over turning angles, and exposes them
 * through the FeatureCalculator overloads that take a name, a Feature constant or arrays of
 * either. The single-feature dispatchers validate the sketch with Utils.validate_input, run the
 * matching feature method and return NaN for invalid input or unknown keys. The array overloads
 * validate once, then set the shared valid_input flag so each per-feature call skips validation,
 * and clear it in a finally block. Several features build on others: compactness reuses area and
 * perimeter, closure reuses length, and feature 14 resamples each stroke before computing the
 * total angle.
 */
package de.dfki.iml.features.noncached;

import de.dfki.iml.features.ConvexHull;
import de.dfki.iml.features.Utils;
import de.dfki.iml.features.utils.enums.Feature;
import de.dfki.iml.ink.Point;
import de.dfki.iml.ink.Sketch;
import de.dfki.iml.ink.Stroke;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.ejml.simple.SimpleMatrix;

public class Weber extends FeatureCalculator {

    /**
     * Shared between the batch and single-feature dispatchers. While true, a single-feature call
     * treats the sketch as already validated and leaves the flag as it found it; a call that finds
     * it false validates, sets it for the computation and resets it afterwards.
     */
    private boolean valid_input = false;

    /**
     * Defaults to verbose mode, so validation errors and zero-length-segment warnings go to
     * standard output.
     */
    public Weber() {
        this(true);
    }

    public Weber(boolean verbose) {
        // Field initializers run before the constructor body, so the value passed here overrides
        // the default of true declared on the field below.
        this.verbose = verbose;
    }

    private boolean verbose = true;

    /**
     * Only logging path in the class; with verbose off, validation failures and skipped angle
     * triples show up only as NaN results or smaller sums.
     */
    private void print(String string) {
        if (verbose) {
            System.out.println(string);
        }
    }

    /**
     * Feature 01 - Number of strokes - N
     * N is the number of strokes used to draw a shape.
     */
    public float feature_01_number_of_strokes(Sketch strokes) {
        // Returned as a float so the count fits the feature vector alongside the real-valued
        // features.
        return strokes.getSize();
    }

    /**
     * Feature 02 - Length - L
     * L is the length of a shape, the sum of the distances between consecutive
     * points of all strokes.
     */
    public float feature_02_length(Sketch strokes) {
        // Sums segment lengths inside each stroke only: the pen-up gap between one stroke's end
        // and the next stroke's start is not counted, and a one-point stroke adds nothing.
        // Example: a stroke (0,0),(3,4),(3,10) gives 5 + 6 = 11.
        double s = 0;
        for (Stroke stroke : strokes.getStrokes()) {
            float[] x = stroke.getX();
            float[] y = stroke.getY();
            // Stops at length - 1 so i + 1 stays in range; an empty stroke runs no iterations.
            for (int i = 0; i < x.length - 1; i++) {
                double[] s_i = new double[]{x[i], y[i]};
                double[] s_i_1 = new double[]{x[i + 1], y[i + 1]};
                double norm = Math.sqrt(Math.pow((s_i[0] - s_i_1[0]), 2) + Math.pow((s_i[1] - s_i_1[1]), 2));
                s += norm;
            }
        }
        return (float) s;
    }

    /**
     * Area, A, is the area of the convex hull of the shape.
     */
    public float feature_03_area(Sketch strokes) {
        // Utils.convexHull is called afresh on every call, so compactness, which needs both area
        // and perimeter, asks for the hull twice. A null hull yields NaN rather than zero.
        ConvexHull ch = Utils.convexHull(strokes);
        if (ch == null) {
            return Float.NaN;
        }
        return (float) ch.area();
    }

    /**
     * Feature 04 - Perimeter length - P
     * The sum of the length of all lines that make up the convex hull.
     */
    public float feature_04_perimeter_length(Sketch strokes) {
        // Same rule as the area: NaN when no hull is produced.
        ConvexHull ch = Utils.convexHull(strokes);
        if (ch == null) {
            return Float.NaN;
        }
        return (float) ch.perimeter();
    }

    /**
     * Feature 05 - Compactness - C
     * C is the ratio of the square of the convex hull perimeter and the area
     * of the convex hull.
     */
    public float feature_05_compactness(Sketch strokes) {
        double perimeter = feature_04_perimeter_length(strokes);
        double area = feature_03_area(strokes);
        // Guards only against a zero area; a NaN area from a missing hull is not equal to 0 and
        // passes through, giving NaN anyway. Worked values: a unit square has P = 4 and A = 1, so
        // C = 16; a circle of radius r gives (2πr)²/(πr²) = 4π ≈ 12.57.
        if (area == 0) {
            return Float.NaN;
        }
        return (float) (Math.pow(perimeter, 2) / area);
    }

    /**
     * Feature 06 - Eccentricity - E
     * E expresses the degree of elliptic distortion of a shape, computed from
     * the two axes of the convex hull.
     */
    public float feature_06_eccentricity(Sketch sketch) {
        // Index 0 is the divisor and index 1 the numerator here and in the principal-axes ratio.
        // With axes 2 and 1 the result is sqrt(1 - 1/4) ≈ 0.866, and equal axes give 0. If index 1
        // exceeded index 0 the square-root argument would be negative and Math.sqrt would return
        // NaN.
        double[] major_minor = Utils.convex_hull_major_minor(sketch);
        // NaN is trapped explicitly here, whereas the principal-axes ratio checks only for zero
        // and lets NaN flow through its division.
        if(major_minor[0] == 0.0 || Double.isNaN(major_minor[0])){
            return Float.NaN;
        }
        return (float) Math.sqrt(1 - (Math.pow(major_minor[1], 2) / Math.pow(major_minor[0], 2)));
    }

    /**
     * Feature 07 - Principal axes - PA
     * PA is the ratio of the two axes of the convex hull.
     */
    public float feature_07_principal_axes(Sketch sketch) {
        double[] major_minor = Utils.convex_hull_major_minor(sketch);
        // With axes 2 and 1 this gives 0.5; a NaN axis is not caught here, but the division then
        // yields NaN.
        if (major_minor[0] == 0) {
            return Float.NaN;
        }
        return (float) (major_minor[1] / major_minor[0]);
    }

    /**
     * Feature 08 - Circular variance - CV
     * Variance of the point distances to the centroid, normalized by the
     * squared mean centroid distance.
     */
    public float feature_08_circular_variance(Sketch sketch) {
        // Each point's distance to the centroid is compared with the mean distance from
        // Utils.mean_centroid_distance; squared deviations are summed and divided by n times the
        // squared mean. Points all at the same distance from the centroid give s = 0 and thus CV =
        // 0.
        Point centroid = Utils.centroid(sketch);
        double mean_centroid_distance = Utils.mean_centroid_distance(sketch);
        double n = 0;
        double s = 0;
        for (Stroke stroke : sketch.getStrokes()) {
            float[] X = stroke.getX();
            float[] Y = stroke.getY();
            for (int i = 0; i < X.length; i++) {
                double a = 0;
                a = X[i] - centroid.x;
                a *= a;
                a += Math.pow(Y[i] - centroid.y, 2);
                a = Math.sqrt(a);  // TODO: or math.hypot()
                a -= mean_centroid_distance;
                a = Math.pow(a, 2);
                s += a;
                n++;
            }
        }
        // Zero when the sketch has no points (n = 0) or the mean distance is zero, which avoids
        // 0/0.
        if (n * Math.pow(mean_centroid_distance, 2) == 0) {
            return Float.NaN;
        }
        double r = s / (n * Math.pow(mean_centroid_distance, 2));
        return (float) r;
    }

    /**
     * Feature 09 - Rectangularity - Rec
     * This feature expresses the similarity of the shape with a rectangle,
     * by taking the ratio of the convex hull area and the product of the
     * convex hull axes.
     */
    public float feature_09_rectangularity(Sketch sketch) {
        // Area over the product of the two hull axes. Example: hull area 2 with axes 2 and 1 gives
        // 1. Only a zero product is trapped; a NaN area or axis carries through as NaN.
        double area = feature_03_area(sketch);
        double[] major_minor = Utils.convex_hull_major_minor(sketch);
        if (major_minor[0] * major_minor[1] == 0) {
            return Float.NaN;
        }
        return (float) (area / (major_minor[0] * major_minor[1]));
    }

    /**
     * Feature 10 - Closure - Cl
     * This feature measures whether a shape is closed or open, as the distance
     * between the first and the last point divided by the length of the shape.
     */
    public float feature_10_closure(Sketch sketch) {
        // An empty stroke list makes strokes.get(0) throw; nothing here guards against it.
        List<Stroke> strokes = sketch.getStrokes();
        Stroke first_stroke = strokes.get(0);
        Stroke last_stroke = strokes.get(strokes.size() - 1);
        double s_0_x = first_stroke.getX()[0];
        double s_0_y = first_stroke.getY()[0];
        double s_n_x = last_stroke.getX()[last_stroke.getSize() - 1];
        double s_n_y = last_stroke.getY()[last_stroke.getSize() - 1];
        // Straight-line gap between the very first and very last sampled points of the whole
        // sketch. A closed circle drawn in one stroke gives about 0, and a single straight stroke
        // gives 1, since the gap equals its length.
        double norm = Math.sqrt(Math.pow((s_0_x - s_n_x), 2) + Math.pow((s_0_y - s_n_y), 2));
        double length = feature_02_length(sketch);
        // Because the length ignores pen-up gaps, multi-stroke sketches can exceed 1; a zero
        // length makes this double division return NaN or Infinity rather than throw.
        return (float) (norm / length);
    }

    /**
     * Feature 11 - Total angle - TA
     * Sum, in degrees, of the angles between consecutive segments of every stroke.
     */
    public float feature_11_curvature(Sketch sketch) {
        // Accumulates the turning angle at every interior point, from 0 for a straight
        // continuation to 180 for a full reversal.
        double total_sum = 0;
        for (Stroke stroke : sketch.getStrokes()) {
            float[] x = stroke.getX();
            float[] y = stroke.getY();
            // Needs three consecutive points, so strokes with fewer than three points contribute
            // nothing.
            for (int i = 1; i < x.length - 1; i++) {
                double[] data_a = new double[]{x[i - 1], y[i - 1],};
                SimpleMatrix a = new SimpleMatrix(1, 2, true, data_a);
                double[] data_b = new double[]{x[i], y[i],};
                SimpleMatrix b = new SimpleMatrix(1, 2, true, data_b);
                double[] data_c = new double[]{x[i + 1], y[i + 1],};
                SimpleMatrix c = new SimpleMatrix(1, 2, true, data_c);

                // ba is the incoming segment and bc the outgoing one, both pointing forward along
                // the stroke. Example: (0,0),(1,0),(1,1) gives ba = (1,0), bc = (0,1), cosine 0
                // and 90 degrees.
                SimpleMatrix ba = b.minus(a);
                SimpleMatrix bc = c.minus(b);

                double divisor = ba.normF() * bc.normF();
                double cosine_angle = 0.0;
                // A repeated point makes one segment zero-length; the angle is then undefined, so
                // the triple is skipped and adds nothing.
                if (divisor == 0) {
                    print("WARNING: zero division in feature_11_curvature, ignoring");
                } else {
                    cosine_angle = ba.dot(bc) / divisor;
                    // Values that Utils.isclose judges near ±1 are snapped to exactly ±1, so
                    // rounding noise cannot push the argument of Math.acos outside [-1, 1], where
                    // it would return NaN and turn the whole sum into NaN.
                    if (Utils.isclose(cosine_angle, -1)) {
                        cosine_angle = -1;
                    }
                    if (Utils.isclose(cosine_angle, 1)) {
                        cosine_angle = 1;
                    }
                    double angle = Math.acos(cosine_angle);
                    total_sum += Math.toDegrees(angle);
                }

            }
        }
        return (float) total_sum;
    }

    /**
     * Feature 12 - Perpendicularity - P
     * This feature, which is derived from total angle, sums the squared sine
     * of the angles between consecutive segments.
     */
    public float feature_12_perpendicularity(Sketch sketch) {
        // Same triple walk, zero-segment skip and cosine snapping as the total angle; only the
        // accumulated term differs.
        double total_sum = 0;
        for (Stroke stroke : sketch.getStrokes()) {
            float[] x = stroke.getX();
            float[] y = stroke.getY();
            for (int i = 1; i < x.length - 1; i++) {
                double[] data_a = new double[]{x[i - 1], y[i - 1],};
                SimpleMatrix a = new SimpleMatrix(1, 2, true, data_a);
                double[] data_b = new double[]{x[i], y[i],};
                SimpleMatrix b = new SimpleMatrix(1, 2, true, data_b);
                double[] data_c = new double[]{x[i + 1], y[i + 1],};
                SimpleMatrix c = new SimpleMatrix(1, 2, true, data_c);

                SimpleMatrix ba = b.minus(a);
                SimpleMatrix bc = c.minus(b);
                double cosine_angle = 0.0;
                double divisor = ba.normF() * bc.normF();
                if (divisor == 0) {
                    print("WARNING: zero division in feature_11_curvature, ignoring");
                } else {
                    cosine_angle = ba.dot(bc) / divisor;
                    if (Utils.isclose(cosine_angle, -1)) {
                        cosine_angle = -1;
                    }
                    if (Utils.isclose(cosine_angle, 1)) {
                        cosine_angle = 1;
                    }
                    double angle = Math.acos(cosine_angle);

                    // The squared sine is passed through Math.toDegrees, which multiplies it by
                    // 180/π: a right angle adds about 57.3, and straight or reversed continuations
                    // add 0.
                    total_sum += Math.toDegrees((Math.pow(Math.sin(angle), 2)));
                }

            }
        }
        return (float) total_sum;
    }

    /**
     * Feature 13 - Signed Perpendicularity - SP
     * Like perpendicularity, but sums the cubed sine of the angles between
     * consecutive segments.
     */
    public float feature_13_signed_perpendicularity(Sketch sketch) {
        // Same walk as perpendicularity with the sine cubed; since acos returns angles in [0, π],
        // each term lies between 0 and about 57.3.
        double total_sum = 0;
        for (Stroke stroke : sketch.getStrokes()) {
            float[] x = stroke.getX();
            float[] y = stroke.getY();
            for (int i = 1; i < x.length - 1; i++) {
                double[] data_a = new double[]{x[i - 1], y[i - 1],};
                SimpleMatrix a = new SimpleMatrix(1, 2, true, data_a);
                double[] data_b = new double[]{x[i], y[i],};
                SimpleMatrix b = new SimpleMatrix(1, 2, true, data_b);
                double[] data_c = new double[]{x[i + 1], y[i + 1],};
                SimpleMatrix c = new SimpleMatrix(1, 2, true, data_c);
                SimpleMatrix ba = b.minus(a);
                SimpleMatrix bc = c.minus(b);
                double cosine_angle = 0.0;
                double divisor = ba.normF() * bc.normF();
                if (divisor == 0) {
                    print("WARNING: zero division in feature_11_curvature, ignoring");
                } else {
                    cosine_angle = ba.dot(bc) / divisor;
                    if (Utils.isclose(cosine_angle, -1)) {
                        cosine_angle = -1;
                    }
                    if (Utils.isclose(cosine_angle, 1)) {
                        cosine_angle = 1;
                    }
                    double angle = Math.acos(cosine_angle);
                    total_sum += Math.toDegrees((Math.pow(Math.sin(angle), 3)));
                }
            }
        }
        return (float) total_sum;
    }

    /**
     * Euclidian distance between two points.
     */
    private double _euclidian_distance(double x_a, double y_a, double x_b, double y_b) {
        // Used by the resampling walk to measure the distance from the current position to the
        // next original point.
        return Math.sqrt(Math.pow((x_b - x_a), 2) + Math.pow((y_b - y_a), 2));
    }

    public Sketch _equidistant_resampling(Sketch sketch) {
        // Six equal segments per stroke is the setting feature 14 uses.
        int s = 6;
        return _equidistant_resampling(sketch, s);
    }

    /**
     * Equidistant resampling algorithm: each stroke is resampled into
     * num_segments segments of equal length.
     */
    public Sketch _equidistant_resampling(Sketch sketch, int num_segments) {
        // Each stroke is walked separately and rebuilt with points spaced interval_length apart
        // along its path, so the stroke count is kept while point counts change. Example: stroke
        // (0,0),(6,0) with 3 segments has interval 2; the walk emits (0,0), interpolates (2,0) and
        // (4,0), then meets the end exactly and emits (6,0).
        List<Stroke> resampled_stroke = new LinkedList<>();
        for (Stroke stroke : sketch.getStrokes()) {

            float[] x = stroke.getX().clone();
            float[] y = stroke.getY().clone();
            long[] timestamps = stroke.getTimestamp().clone();
            float[] pressures = stroke.getPressure().clone();

            // TODO:find a more convenient way to calculate the Stroke length
            List<Stroke> l = new LinkedList<>();
            l.add(stroke);
            // Wraps the stroke in a one-stroke sketch so feature_02_length measures just this
            // stroke.
            double stroke_length = feature_02_length(new Sketch(l));

            double interval_length = stroke_length / num_segments;
            double current_x = x[0];
            double current_y = y[0];

            List<Float> resampled_x = new LinkedList<>(Arrays.asList(x[0]));
            List<Float> resampled_y = new LinkedList<>(Arrays.asList(y[0]));
            // Stay null when the source arrays are empty, which later yields zero-length T and P
            // arrays; otherwise they hold just the first sample, since the walk adds no timing or
            // pressure values.
            List<Long> resampled_timestamp = null;
            List<Float> resampled_pressure = null;
            if (timestamps != null) {
                if(timestamps.length > 0) {
                    resampled_timestamp = new LinkedList<>(Arrays.asList(timestamps[0]));
                }
            }
            if (pressures != null) {
                if(pressures.length > 0) {
                    resampled_pressure = new LinkedList<>(Arrays.asList(pressures[0]));
                }
            }


            int i = 1;
            // Distance still to travel before the next resampled point is placed; reset to
            // interval_length after each emitted point.
            double remaining_length = interval_length;
            while (i < x.length) {
                double next_x = x[i];
                double next_y = y[i];

                // remaining length from current point to the next point in the original stroke.
                double length = _euclidian_distance(current_x, current_y, next_x, next_y);

                // The next original point is reached before the interval is used up: move onto it,
                // carry the leftover distance forward and emit nothing.
                if (length < remaining_length) {
                    current_x = next_x;
                    current_y = next_y;
                    remaining_length -= length;
                    // go to next point in the original stroke
                    i++;
                } else if (length == remaining_length) {
                    // Exact hit: the original point becomes a resampled point. The comparison is
                    // exact floating-point equality, so the stroke's last point is emitted only
                    // when the accumulated distance matches it exactly.
                    resampled_x.add((float) next_x);
                    resampled_y.add((float) next_y);
                    current_x = next_x;
                    current_y = next_y;
                    // go to next point in the original stroke
                    i++;
                    remaining_length = interval_length;
                } else {
                    // interpolate here
                    double direction_x = next_x - current_x;
                    double direction_y = next_y - current_y;
                    // Unit direction toward the next original point; length exceeds
                    // remaining_length in this branch.
                    double normalized_x = direction_x / length;
                    double normalized_y = direction_y / length;

                    // Steps remaining_length along the segment without advancing i, so the same
                    // original point is measured again from the new position and one long segment
                    // can receive several resampled points.
                    current_x = (normalized_x * remaining_length) + current_x;
                    current_y = (normalized_y * remaining_length) + current_y;

                    resampled_x.add((float) (current_x));
                    resampled_y.add((float) (current_y));
                    remaining_length = interval_length;
                }
            }

            // Unboxes the lists into the primitive arrays the Stroke constructor takes.
            float[] X = new float[resampled_x.size()];
            float[] Y = new float[resampled_y.size()];
            for(int i1=0; i1<X.length; i1++){
                X[i1] = resampled_x.get(i1);
                Y[i1] = resampled_y.get(i1);
            }
            long[] T = new long[0];
            if (resampled_timestamp != null) {
                T = new long[resampled_timestamp.size()];
                for(int i1=0; i1<resampled_timestamp.size(); i1++) {
                    T[i1] = resampled_timestamp.get(i1);
                }
            }
            float[] P = new float[0];
            if (resampled_pressure != null ) {
                P = new float[resampled_pressure.size()];
                for(int i1=0; i1<resampled_pressure.size(); i1++){
                    P[i1] = resampled_pressure.get(i1);
                }
            }
            resampled_stroke.add(new Stroke(X, Y, T, P));
        }
        return new Sketch(resampled_stroke);
    }

    /**
     * Feature 14 - Total angle after equidistant resampling
     */
    public float feature_14_angles_resampling(Sketch sketch) {
        // Resampling first makes the angle sum depend on the stroke path rather than on how
        // densely the pen sampled it.
        Sketch resampled = _equidistant_resampling(sketch);
        return feature_11_curvature(resampled);
    }

    @Override
    public float calculateFeatureVector(Sketch sketch, String feature) {
        // True when this call is the outermost entry and must validate the sketch itself; false
        // inside a batch, where validation already happened.
        boolean only_one_feat = ! valid_input;
        if (only_one_feat) {
            try {
                Utils.validate_input(sketch);
                valid_input = true;
            }
            catch (Exception e) {
                print(e.toString());
                // An invalid sketch yields NaN rather than an exception.
                return Float.NaN;
            }
        }

        float value;

        // Keys are the feature method names; any other string, including differently cased ones,
        // falls to the default and gives NaN.
        switch (feature) {

            case "feature_01_number_of_strokes":
                value =  feature_01_number_of_strokes(sketch);
                break;
            case "feature_02_length":
                value =  feature_02_length(sketch);
                break;
            case "feature_03_area":
                value =  feature_03_area(sketch);
                break;
            case "feature_04_perimeter_length":
                value =  feature_04_perimeter_length(sketch);
                break;
            case "feature_05_compactness":
                value =  feature_05_compactness(sketch);
                break;
            case "feature_06_eccentricity":
                value =  feature_06_eccentricity(sketch);
                break;
            case "feature_07_principal_axes":
                value =  feature_07_principal_axes(sketch);
                break;
            case "feature_08_circular_variance":
                value =  feature_08_circular_variance(sketch);
                break;
            case "feature_09_rectangularity":
                value =  feature_09_rectangularity(sketch);
                break;
            case "feature_10_closure":
                value =  feature_10_closure(sketch);
                break;
            case "feature_11_curvature":
                value =  feature_11_curvature(sketch);
                break;
            case "feature_12_perpendicularity":
                value =  feature_12_perpendicularity(sketch);
                break;
            case "feature_13_signed_perpendicularity":
                value =  feature_13_signed_perpendicularity(sketch);
                break;
            case "feature_14_angles_resampling":
                value =  feature_14_angles_resampling(sketch);
                break;
            default:
                value = Float.NaN;
                break;

        }

        // Only the call that set the flag clears it, so a batch's flag survives its per-feature
        // calls.
        if (only_one_feat) {
            valid_input = false;
        }
        return value;

    }

    @Override
    public  float  	calculateFeatureVector(Sketch s, Feature feature){
        // Same validation protocol as the string overload.
        boolean only_one_feat = ! valid_input;
        if (only_one_feat) {
            try {
                Utils.validate_input(s);
                valid_input = true;
            }
            catch (Exception e) {
                print(e.toString());
                return Float.NaN;
            }
        }

        float value;

        // weber_f01 through weber_f14 map in order to features 1 to 14; any other Feature constant
        // gives NaN.
        switch (feature) {

            case weber_f01:
                value =  feature_01_number_of_strokes(s);
                break;
            case weber_f02:
                value =  feature_02_length(s);
                break;
            case weber_f03:
                value =  feature_03_area(s);
                break;
            case weber_f04:
                value =  feature_04_perimeter_length(s);
                break;
            case weber_f05:
                value =  feature_05_compactness(s);
                break;
            case weber_f06:
                value =  feature_06_eccentricity(s);
                break;
            case weber_f07:
                value =  feature_07_principal_axes(s);
                break;
            case weber_f08:
                value =  feature_08_circular_variance(s);
                break;
            case weber_f09:
                value =  feature_09_rectangularity(s);
                break;
            case weber_f10:
                value =  feature_10_closure(s);
                break;
            case weber_f11:
                value =  feature_11_curvature(s);
                break;
            case weber_f12:
                value =  feature_12_perpendicularity(s);
                break;
            case weber_f13:
                value =  feature_13_signed_perpendicularity(s);
                break;
            case weber_f14:
                value =  feature_14_angles_resampling(s);
                break;
            default:
                value = Float.NaN;
                break;
        }

        if (only_one_feat) {
            valid_input = false;
        }
        return value;
    }

    @Override
    public float[]	calculateFeatureVector(Sketch s, String[] features){
        // Result slots line up with the input names by index.
        float[] r = new float[features.length];
        // Validated once here; setting the flag makes every per-feature call skip
        // Utils.validate_input, and the flag is cleared again once the loop ends or throws.
        if (!validate_batch(s, r)) return r;
        valid_input = true;
        try {
            for (int i = 0; i < features.length; i++) {
                r[i] = calculateFeatureVector(s, features[i]);
            }
        } finally {
            valid_input = false;
        }
        return r;
    }

    /**
     * Validates the sketch once for a batch call; on failure every entry of r becomes NaN.
     */
    private boolean validate_batch(Sketch s, float[] r) {
        try {
            Utils.validate_input(s);
            return true;
        } catch (Exception e) {
            print(e.toString());
            Arrays.fill(r, Float.NaN);
            return false;
        }
    }

    @Override
    public float[]	calculateFeatureVector(Sketch s){
        // listMethods returns Feature constants, so this resolves to the Feature[] overload and
        // yields all fourteen values in listMethods order.
        return calculateFeatureVector(s, listMethods());
    }

    @Override
    public float[]	calculateFeatureVector(Sketch s, Feature[] features){
        // Same once-only validation as the name-array overload; on failure the array comes back
        // filled with NaN.
        float[] r = new float[features.length];
        if (!validate_batch(s, r)) return r;
        valid_input = true;
        try {
            for (int i = 0; i < features.length; i++) {
                r[i] = calculateFeatureVector(s, features[i]);
            }
        } finally {
            valid_input = false;
        }
        return r;
    }

    @Override
    public Feature[] listMethods(){
        // This order fixes each feature's index in the full vector: index 0 is the stroke count
        // and index 13 the total angle after resampling.
        return new Feature[] {
                Feature.weber_f01,
                Feature.weber_f02,
                Feature.weber_f03,
                Feature.weber_f04,
                Feature.weber_f05,
                Feature.weber_f06,
                Feature.weber_f07,
                Feature.weber_f08,
                Feature.weber_f09,
                Feature.weber_f10,
                Feature.weber_f11,
                Feature.weber_f12,
                Feature.weber_f13,
                Feature.weber_f14
        };
    }
}
