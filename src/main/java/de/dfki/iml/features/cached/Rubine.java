package de.dfki.iml.features.cached;

import de.dfki.iml.features.Utils;
import de.dfki.iml.features.utils.enums.Feature;
import de.dfki.iml.ink.Sketch;
import de.dfki.iml.ink.Stroke;

import java.util.HashMap;
import java.util.List;

/**
 * Computes Rubine's thirteen gesture features, keeping the last result of each in cached_results,
 * which some features read back as a starting value or input.
 */
public class Rubine extends FeatureCalculator {

    private boolean verbose;
    private HashMap<Feature, Float> cached_results = new HashMap<Feature, Float>();

    public Rubine() {
        this(true);
    }

    public Rubine(boolean verbose) {
        this.verbose = verbose;
        initHashMap();
    }

    /**
     * Seeds every key from listMethods with 0 on an empty map, so later get() calls unboxed into
     * double find a value instead of null and do not throw.
     */
    private void initHashMap() {
        if (cached_results.isEmpty()) {
            for (Feature f : listMethods()) {
                cached_results.put(f, (float)0.0);
            }
        }
    }

    /**
     * Unless otherwise noted, n will be the number of input samples. In the following formulas, f(p) will refer to the
     * feature being described, and p[i] will refer to the ith sample point.
     *
     * Features 1 and 2 are the cosine and sine of the initial angle:
     *
     * f(p) = (x[2] - x[0]) / sqrt((x[2] - x[0])^2 + (y[2] - y[0])^2 )
     *
     * and
     *
     * f(p) = (y[2] - y[0]) / sqrt( (x[2] - x[0])^2 + (y[2] - y[0])^2 )
     *
     * Equations such as these mean that these features should be implemented with bounds-checking to ensure that n >=
     * 3, and that the denominators are not zero. If they are zero, then the feature values can be assigned any
     * reasonable value.
     *
     * @param sketch to generate a feature vector for
     * @return feature f01
     * @throws Exception
     */
    public float feature_01_cosine_initial_angle(Sketch sketch) throws Exception {
        // Only points 0 and 2 of the first stroke are used, skipping point 1; other strokes do not
        // affect this feature.
        Utils.validate_input(sketch);

        List<Stroke> strokes = sketch.getStrokes();
        float[] x = strokes.get(0).getX();
        float[] y = strokes.get(0).getY();
        assert x.length == y.length;

        // Fewer than three points throws, and calculateFeatureVector turns the exception into NaN.
        if (x.length <= 2) {
            throw new Exception("At least 3 coordinates are required to compute " +
                "feature_01_cosine_initial_angle from weber");
        }

        double x_0 = x[0];
        double x_2 = x[2];
        double y_0 = y[0];
        double y_2 = y[2];

        // Example: (0,0) and (3,4) give divisor 5 and cosine 0.6.
        double divisor = Math.sqrt(Math.pow((x_2 - x_0), 2) +
            Math.pow((y_2 - y_0), 2));
        // Points 0 and 2 coincide, so no direction exists and NaN is returned instead of dividing
        // by zero.
        if (divisor == 0) {
            print("WARNING: overlapping points, cannot calculate " +
                "feature_01_cosine_initial_angle");
            return Float.NaN;
        }

        double cos_a = (x_2 - x_0) / divisor;
        return (float)cos_a;
    }

    /**
     * Features 1 and 2 are the cosine and sine of the initial angle:
     *
     * f(p) = (x[2] - x[0]) / sqrt((x[2] - x[0])^2 + (y[2] - y[0])^2 )
     *
     * and
     *
     * f(p) = (y[2] - y[0]) / sqrt( (x[2] - x[0])^2 + (y[2] - y[0])^2 )
     *
     * Equations such as these mean that these features should be implemented with bounds-checking to ensure that n >=
     * 3, and that the denominators are not zero. If they are zero, then the feature values can be assigned any
     * reasonable value.
     *
     * @param sketch to generate a feature vector for
     * @return feature f02
     * @throws Exception
     */
    public float feature_02_sine_initial_angle(Sketch sketch) throws Exception {
        Utils.validate_input(sketch);

        List<Stroke> strokes = sketch.getStrokes();
        float[] x = strokes.get(0).getX();
        float[] y = strokes.get(0).getY();
        assert x.length == y.length;

        if (x.length <= 2) {
            throw new Exception("At least 3 coordinates required to compute " +
                    "feature_02_sine_initial_angle");
        }

        double x_0 = x[0];
        double x_2 = x[2];
        double y_0 = y[0];
        double y_2 = y[2];

        // Example: (0,0) and (3,4) give divisor 5 and sine 0.8.
        double divisor = Math.sqrt(Math.pow((x_2 - x_0), 2) +
                Math.pow((y_2 - y_0), 2));
        if (divisor == 0) {
            print("WARNING: overlapping points, cannot calculate " +
                    "feature_01_cosine_initial_angle");
            return Float.NaN;
        }


        double sin_a = (y_2 - y_0) / divisor;
        return (float)sin_a;
    }

    /**
     * An empty array returns -Float.MAX_VALUE, so it cannot raise the caller's maximum. A NaN
     * entry is skipped because NaN never compares equal.
     */
    private float max(float[] list) {
        float m = -Float.MAX_VALUE;
        for (float f : list) {
            if (Math.max(f, m) == f) {
                m = f;
            }
        }
        return m;
    }

    /**
     * An empty array returns Float.MAX_VALUE, so it cannot lower the caller's minimum. A NaN entry
     * is skipped in the same way as in max.
     */
    private float min(float[] list) {
        float m = Float.MAX_VALUE;
        for (float f : list) {
            if (Math.min(f, m) == f) {
                m = f;
            }
        }
        return m;
    }

    /**
     * The length of the diagonal of the bounding box of the figure being gestured:
     *
     * f(p) = sqrt((x_max - x_min)^2 + (y_max - y_min)^2 )
     *
     * where:
     *
     * x_max = max(x[i]) for i = 0...n - 1
     * x_min = min(x[i]) for i = 0...n - 1
     * y_max = max(y[i]) for i = 0...n - 1
     * y_min = min(y[i]) for i = 0...n - 1
     *
     * Features 3 and 4 do not have degenerate cases that need to be considered.
     *
     * @param sketch to generate a feature vector for
     * @return feature f03
     * @throws Exception
     */
    public float feature_03_length_bbox(Sketch sketch) throws Exception {
        Utils.validate_input(sketch);

        // Starting extremes lose to any real coordinate, so the box spans the points of all
        // strokes.
        double x_max = -Double.MAX_VALUE;
        double x_min = Double.MAX_VALUE;
        double y_max = -Double.MAX_VALUE;
        double y_min = Double.MAX_VALUE;

        for (Stroke stroke : sketch.getStrokes()) {
            float[] x = stroke.getX();
            float[] y = stroke.getY();

            x_max = Math.max(max(x), x_max);
            y_max = Math.max(max(y), y_max);
            x_min = Math.min(min(x), x_min);
            y_min = Math.min(min(y), y_min);
        }


        // Example: x in [0,3] and y in [0,4] give a diagonal of 5.
        return (float)Math.sqrt(Math.pow((x_max - x_min), 2) +
                Math.pow((y_max - y_min), 2));
    }

    /**
     * The angle of the bounding box as defined by the diagonal just calculated:
     *
     * f(p) = atan( (y_max - y_min) / (x_max - x_min) )
     *
     * where:
     *
     * x_max = max( x[i] ) for i = 0...n - 1
     * x_min = min( x[i] ) for i = 0...n - 1
     * y_max = max( y[i] ) for i = 0...n - 1
     * y_min = min( y[i] ) for i = 0...n - 1
     *
     * @param sketch to generate a feature vector for
     * @return feature f04
     * @throws Exception
     */
    public float feature_04_angle_bbox_diagonal(Sketch sketch) throws Exception {
        Utils.validate_input(sketch);

        double x_max = -Double.MAX_VALUE;
        double x_min = Double.MAX_VALUE;
        double y_max = -Double.MAX_VALUE;
        double y_min = Double.MAX_VALUE;

        for (Stroke stroke : sketch.getStrokes()) {
            float[] x = stroke.getX();
            float[] y = stroke.getY();

            x_max = Math.max(max(x), x_max);
            y_max = Math.max(max(y), y_max);
            x_min = Math.min(min(x), x_min);
            y_min = Math.min(min(y), y_min);
        }

        double dividend = (y_max - y_min);
        double divisor  = (x_max - x_min);

        // A zero-width box, such as a vertical line or a single point, yields NaN instead of
        // dividing by zero.
        if (divisor == 0) {
            print("WARNING: x_min == x_max while calculating " +
                "feature_04_angle_bbox_diagonal");
            return Float.NaN;
        }
        // Both differences are non-negative, so the result lies in [0, π/2]. For example, a 3 by 3
        // box gives π/4.
        double bbox_angle = Math.atan(dividend / divisor);
        return (float)bbox_angle;
    }

    /**
     * The distance between the first and last sample points:
     *
     * f(p) = sqrt( (x[n-1] - x[0])^2 + (y[n-1] - y[0])^2 )
     *
     * @param sketch to generate a feature vector for
     * @return feature 5
     * @throws Exception
     */
    public float feature_05_distance_first_last_point(Sketch sketch) throws Exception {
        Utils.validate_input(sketch);

        List<Stroke> strokes = sketch.getStrokes();
        // Spans strokes: first point of the first stroke to last point of the last stroke.
        Stroke first_stroke = strokes.get(0);
        Stroke last_stroke = strokes.get(strokes.size() - 1);

        double x_0 = first_stroke.getX()[0];
        double x_n = last_stroke.getX()[last_stroke.getX().length - 1];
        double y_0 = first_stroke.getY()[0];
        double y_n = last_stroke.getY()[last_stroke.getY().length - 1];

        // Example: (0,0) to (6,8) gives 10.
        double distance = Math.sqrt(Math.pow((x_n - x_0), 2) +
                Math.pow((y_n - y_0), 2));

        return (float)distance;
    }

    /**
     * Features 6 and 7 provide the cosine and sine of the angle between the first and last sample points.
     *
     * f(p) = (x[n-1] - x[0]) / f_05
     *
     * and
     *
     * f(p) = (y[n-1] - y[0]) / f_05
     *
     * Equations such as these mean that these features should be implemented with bounds-checking to make sure that
     * n >= 3, and that f_05 is not equal to zero (in which case something reasonable destined to be handled further
     * down the pipeline should be put into the feature vector).
     *
     * @param sketch to generate a feature vector for
     * @return feature 6
     * @throws Exception
     */
    public float feature_06_cosine_first_last_point(Sketch sketch) throws Exception {
        // Recomputes f05 directly, as feature 7 does, so f06 asked alone reads this sketch's
        // distance.
        double distance = feature_05_distance_first_last_point(sketch);

        if (distance == 0) {
            print("WARNING: first and last stroke point overlap in " +
                "feature_06_cosine_first_last_point");
            return Float.NaN;
        }

        float[] x = sketch.getStrokes().get(sketch.getSize() - 1).getX();
        double b = (x[x.length - 1] - sketch.getStrokes().get(0).getX()[0]) / distance;

        return (float)b;
    }

    /**
     * Features 6 and 7 provide the cosine and sine of the angle between the first and last sample points.
     *
     * f(p) = (x[n-1] - x[0]) / f_05
     *
     * and
     *
     * f(p) = (y[n-1] - y[0]) / f_05
     *
     * Equations such as these mean that these features should be implemented with bounds-checking to make sure that
     * n >= 3, and that f_05 is not equal to zero (in which case something reasonable destined to be handled further
     * down the pipeline should be put into the feature vector).
     *
     * @param sketch to generate a feature vector for
     * @return feature 7
     * @throws Exception
     */
    public float feature_07_sine_first_last_point(Sketch sketch) throws Exception {
        Utils.validate_input(sketch);
        // Recomputes f05 directly, so this feature does not depend on what the cache holds.
        double distance = feature_05_distance_first_last_point(sketch);

        if (distance == 0) {
            print("WARNING: first and last stroke point overlap in " +
                "feature_07_sine_first_last_point");
            return Float.NaN;
        }

        float[] y = sketch.getStrokes().get(sketch.getSize() - 1).getY();
        double b = (y[y.length - 1] - sketch.getStrokes().get(0).getY()[0]) / distance;
        return (float)b;
    }

    /**
     * Returns arr[idx + 1] - arr[idx]. The long overload keeps timestamp differences exact before
     * any widening to double.
     */
    private double _delta(double[] arr, int idx) {
        assert arr.length > idx;
        double arr_0 = arr[idx];
        double arr_1 = arr[idx + 1];
        return arr_1 - arr_0;
    }

    private float _delta(float[] arr, int idx) {
        assert arr.length > idx;
        float arr_0 = arr[idx];
        float arr_1 = arr[idx + 1];
        return arr_1 - arr_0;
    }

    private long _delta(long[] arr, int idx) {
        assert arr.length > idx;
        long arr_0 = arr[idx];
        long arr_1 = arr[idx + 1];
        return arr_1 - arr_0;
    }

    /**
     * The length of the gesture:
     *
     * f(p) = sum( sqrt( (x[n] - x[n-1])^2 + (y[n] - y[n-1])^2 ) ) for 1 <= i <= n - 1
     *
     * Because these features involve sums, the 0th contribution to the summation can be thought of as having been
     * initialized with zero, before the contributions of the other sample points are added in. This makes the features
     * for a single stroke point identical to those for two sample points which are too close to be distinguished. This
     * will ultimately allow the system to recognize a single click the same way that it might recognize a chord or
     * sequence of clicks too close together to be distinguished.
     *
     * This feature is an example, though to illustrate the practice of using a temporary variable to avoid repeated
     * calculation of the same subterms.
     *
     * @param sketch to generate a feature vector for
     * @return feature 8
     * @throws Exception
     */
    public float feature_08_total_length(Sketch sketch) throws Exception {
        Utils.validate_input(sketch);

        // The sum starts from the value cached under rubine_f08, which calculateFeatureVector
        // overwrites with each result. Only the last stroke is measured.
        double lengths = cached_results.get(Feature.rubine_f08);
        Stroke stroke = sketch.getStrokes().get(sketch.getStrokes().size() - 1);

        float[] x = stroke.getX();
        float[] y = stroke.getY();

        // A single-point stroke runs no iterations. Example: (0,0), (3,4), (3,8) adds 5 + 4 = 9.
        for (int i = 0; i < x.length - 1; i++) {
            double x_p = _delta(x, i);
            double y_p = _delta(y, i);
            double length = Math.sqrt(Math.pow(x_p, 2) + Math.pow(y_p, 2));
            lengths += length;
        }
        return (float)lengths;
    }

    /**
     * The sum of all the turning angles:
     *
     * f(p) = sum( atan2(x[i] * y[i-1] - x[i-1] * y[i], x[i] * x[i-1] + y[i] * y[i-1]) ) for 1 <= i <= n - 2
     *
     * where:
     *
     * x[i] = x[i+1] - x[i]
     * y[i] = y[i+1] - y[i]
     *
     * @param sketch to generate a feature vector for
     * @return feature 9
     * @throws Exception
     */
    public float feature_09_total_angle_traversed(Sketch sketch) throws Exception {
        Utils.validate_input(sketch);

        // Starts from the cached rubine_f09 value. Only the last stroke is used, and fewer than
        // three points leave the loop empty.
        double total_angles = cached_results.get(Feature.rubine_f09);
        Stroke stroke = sketch.getStrokes().get(sketch.getStrokes().size() - 1);

        float[] x = stroke.getX();
        float[] y = stroke.getY();

        for (int i = 1; i < x.length - 1; i++) {
            double x_i = x[i];
            double y_i = y[i];
            double x_i_minus_1 = x[i - 1];
            double y_i_minus_1 = y[i - 1];
            double x_i_plus_1 = x[i + 1];
            double y_i_plus_1 = y[i + 1];

            double delta_x_i = x_i_plus_1 - x_i;
            double delta_y_i = y_i_plus_1 - y_i;
            double delta_y_i_minus_1 = y_i - y_i_minus_1;
            double delta_x_i_minus_1 = x_i - x_i_minus_1;

            // This is the cross product of the incoming and outgoing segment vectors with the
            // operands reversed, so the sign is opposite to the usual counter-clockwise
            // convention.
            double counter = delta_x_i * delta_y_i_minus_1 -
                    delta_x_i_minus_1 * delta_y_i;
            double denominator = delta_x_i * delta_x_i_minus_1 +
                    delta_y_i * delta_y_i_minus_1;

            // Each term is the signed turn at point i, in [-π, π]. Example: segment (1,0) followed
            // by (0,1) gives counter -1, denominator 0 and angle -π/2.
            double angle = Math.atan2(counter, denominator);

            total_angles += angle;
        }

        return (float) total_angles;
    }

    /**
     * The sum of the absolute values of all the turning angles:
     *
     * f(p) = sum( | atan2(y[i-1] * x[i] - y[i] * x[i-1], x[i-1] * x[i] + y[i-1] * y[i]) | )
     * for 1 <= i <= n - 2
     *
     * where (again):
     *
     * x[i] = x[i+1] - x[i]
     * y[i] = y[i+1] - y[i]
     *
     * @param sketch to generate a feature vector for
     * @return feature 10
     * @throws Exception
     */
    public float feature_10_sum_of_absolute_angles(Sketch sketch) throws Exception {
        Utils.validate_input(sketch);

        // Starts from the cached rubine_f10 value and uses only the last stroke.
        double total_angles = cached_results.get(Feature.rubine_f10);
        Stroke stroke = sketch.getStrokes().get(sketch.getStrokes().size() - 1);

        float[] x = stroke.getX();
        float[] y = stroke.getY();

        for (int i = 1; i < x.length - 1; i++) {
            double x_i = x[i];
            double y_i = y[i];
            double x_i_minus_1 = x[i - 1];
            double y_i_minus_1 = y[i - 1];
            double x_i_plus_1 = x[i + 1];
            double y_i_plus_1 = y[i + 1];

            double delta_x_i = x_i_plus_1 - x_i;
            double delta_y_i = y_i_plus_1 - y_i;
            double delta_y_i_minus_1 = y_i - y_i_minus_1;
            double delta_x_i_minus_1 = x_i - x_i_minus_1;

            double counter = delta_x_i * delta_y_i_minus_1 -
                    delta_x_i_minus_1 * delta_y_i;
            double denominator = delta_x_i * delta_x_i_minus_1 +
                    delta_y_i * delta_y_i_minus_1;

            // Each term lies in [0, π], so turns cannot cancel out. A right-angle turn adds about
            // 1.571.
            double angle = Math.abs(Math.atan2(counter, denominator));

            total_angles += angle;
        }

        return (float) total_angles;
    }

    /**
     * The sum of the squares of all the turning angles:
     *
     * f(p) = sum( (atan2(y[i-1] * x[i] - y[i] * x[i-1], x[i-1] * x[i] + y[i-1] * y[i]))^2 )
     * for 1 <= i <= n - 2
     *
     * where (yet again):
     *
     * x[i] = x[i+1] - x[i]
     * y[i] = y[i+1] - y[i]
     *
     * @param sketch to generate a feature vector for
     * @return feature 11
     * @throws Exception
     */
    public float feature_11_sum_of_squared_angles(Sketch sketch) throws Exception {
        Utils.validate_input(sketch);

        // Starts from the cached rubine_f11 value and uses only the last stroke.
        double total_angles = cached_results.get(Feature.rubine_f11);

        Stroke stroke = sketch.getStrokes().get(sketch.getStrokes().size() - 1);

        float[] x = stroke.getX();
        float[] y = stroke.getY();

        for (int i = 1; i < x.length - 1; i++) {
            double x_i = x[i];
            double y_i = y[i];
            double x_i_minus_1 = x[i - 1];
            double y_i_minus_1 = y[i - 1];
            double x_i_plus_1 = x[i + 1];
            double y_i_plus_1 = y[i + 1];

            double delta_x_i = x_i_plus_1 - x_i;
            double delta_y_i = y_i_plus_1 - y_i;
            double delta_y_i_minus_1 = y_i - y_i_minus_1;
            double delta_x_i_minus_1 = x_i - x_i_minus_1;

            double counter = delta_x_i * delta_y_i_minus_1 -
                    delta_x_i_minus_1 * delta_y_i;
            double denominator = delta_x_i * delta_x_i_minus_1 +
                    delta_y_i * delta_y_i_minus_1;

            double angle = Math.atan2(counter, denominator);

            // Squaring weights sharp turns more heavily. A right-angle turn adds about 2.467,
            // while a turn of 0.1 adds 0.01.
            angle = angle * angle;

            total_angles += angle;
        }

        return (float) total_angles;
    }

    /**
     * The maximum speed:
     *
     * f(p) = max( ((x[i] - x[i-1])^2 + (y[i] - y[i-1])^2) / (t[i] - t[i-1])^2 ) for 1 <= i <= n - 1
     *
     * @param sketch to generate a feature vector for
     * @return feature 12
     */
    public float feature_12_maximum_speed(Sketch sketch) {
        double max_speed;
        // The running maximum is kept under weber_f12, apart from the rubine_f12 entry that
        // calculateFeatureVector writes. A missing key starts at 0.
        if (cached_results.containsKey(Feature.weber_f12)) {
            max_speed = cached_results.get(Feature.weber_f12);
        } else {
            max_speed = 0;
        }


        Stroke stroke = sketch.getStrokes().get(sketch.getStrokes().size() - 1);

        float[] x = stroke.getX();
        float[] y = stroke.getY();
        long[] t = stroke.getTimestamp();

        // Only the last stroke is scanned. A single-point stroke leaves the starting value
        // unchanged.
        for (int i = 0; i < x.length - 1; i++) {
            double delta_x = _delta(x, i);
            double delta_y = _delta(y, i);
            double delta_t = _delta(t, i);
            // Equal consecutive timestamps would divide by zero, so the whole feature becomes NaN.
            if (delta_t == 0) {
                print("WARNING: sample points with same timestamps in " +
                    "feature_12_maximum_speed");
                return Float.NaN;
            }
            // This is squared speed. Example: dx=3, dy=4, dt=2 gives 25/4 = 6.25.
            double speed = (Math.pow(delta_x, 2) + Math.pow(delta_y, 2)) / Math.pow(delta_t, 2);

            if (speed > max_speed) {
                max_speed = speed;
            }
        }

        // Stored so that the next call starts from this maximum.
        cached_results.put(Feature.weber_f12, (float)max_speed);

        return (float)max_speed;
    }

    /**
     * The total elapsed time:
     *
     * f(p) = t[n-1] - t[0]
     *
     * As with the time-varying features from Weber, it is an error to receive a sample list missing time indices, since
     * an error indicating that timing data has not been supplied is more informative than an index out of bounds
     * exception.
     *
     * @param sketch to generate a feature vector for
     * @return feature 13
     * @throws Exception
     */
    public float feature_13_duration(Sketch sketch) throws Exception {
        Utils.validate_input(sketch);
        // Timestamps are checked before t is indexed, so missing timing data reports its own error
        // instead of an index failure.
        Utils.expect_timestamps(sketch);

        // Starts from the cached rubine_f13 value. Only the last stroke's first and last
        // timestamps count.
        double duration = cached_results.get(Feature.rubine_f13);
        Stroke stroke = sketch.getStrokes().get(sketch.getStrokes().size() - 1);

        long[] t = stroke.getTimestamp();

        long t_0 = t[0];
        long t_n = t[t.length - 1];

        // Example: timestamps 100 through 350 add 250.
        duration += (t_n - t_0);

        return (float) duration;
    }

    @Override
    public float calculateFeatureVector(Sketch sketch, Feature feature) {
        // Any exception from a feature becomes NaN after its message is printed, so vector callers
        // always get one value per feature.
        try {

            float value;
            switch (feature) {
                case rubine_f01:
                    value = feature_01_cosine_initial_angle(sketch);
                    break;
                case rubine_f02:
                    value = feature_02_sine_initial_angle(sketch);
                    break;
                case rubine_f03:
                    value = feature_03_length_bbox(sketch);
                    break;
                case rubine_f04:
                    value = feature_04_angle_bbox_diagonal(sketch);
                    break;
                case rubine_f05:
                    value = feature_05_distance_first_last_point(sketch);
                    break;
                case rubine_f06:
                    value = feature_06_cosine_first_last_point(sketch);
                    break;
                case rubine_f07:
                    value = feature_07_sine_first_last_point(sketch);
                    break;
                case rubine_f08:
                    value = feature_08_total_length(sketch);
                    break;
                case rubine_f09:
                    value = feature_09_total_angle_traversed(sketch);
                    break;
                case rubine_f10:
                    value = feature_10_sum_of_absolute_angles(sketch);
                    break;
                case rubine_f11:
                    value = feature_11_sum_of_squared_angles(sketch);
                    break;
                case rubine_f12:
                    value = feature_12_maximum_speed(sketch);
                    break;
                case rubine_f13:
                    value = feature_13_duration(sketch);
                    break;
                // Features outside Rubine's set return NaN and are not cached.
                default:
                    return Float.NaN;
            }
            // Caches every result, NaN included. The f06 feature and the summed features read
            // these stored values back.
            cached_results.put(feature, value);
            return value;

        } catch (Exception e) {
            print(e.getMessage());
            return Float.NaN;
        }
    }

    @Override
    public float[] calculateFeatureVector(Sketch sketch, Feature[] features) {
        float[] r = new float[features.length];
        for (int i = 0; i < features.length; i++) {
            r[i] = calculateFeatureVector(sketch, features[i]);
        }
        return r;
    }

    @Override
    public float[] calculateFeatureVector(Sketch sketch) {
        // Results follow listMethods order. Because f05 comes before f06, f06 sees this sketch's
        // distance.
        Feature[] featList = listMethods();
        float[] r = new float[featList.length];
        for (int i = 0; i < featList.length; i++) {
            r[i] = calculateFeatureVector(sketch, featList[i]);
        }
        return r;
    }

    @Override
    public Feature[] listMethods() {
        // The order here fixes the layout of the full feature vector and the keys seeded into
        // cached_results. A new array is built on each call.
        return new Feature[]{Feature.rubine_f01, Feature.rubine_f02, Feature.rubine_f03, Feature.rubine_f04,
                Feature.rubine_f05, Feature.rubine_f06, Feature.rubine_f07, Feature.rubine_f08, Feature.rubine_f09,
                Feature.rubine_f10, Feature.rubine_f11, Feature.rubine_f12, Feature.rubine_f13};
    }
}
