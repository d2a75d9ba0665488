/*
 * Computes fourteen sketch features incrementally, on the assumption that each call sees the
 * sketch with one more stroke than the previous call. Stroke count, total length, curvature and
 * the two perpendicularity sums start from the values in cached_results and add only the newest
 * stroke's part. Hull and axis features are computed from the whole sketch. checkNeeds prepares
 * the convex hull and the axis pair in shared fields before dispatch, and features 04, 05, 07, 09
 * and 10 read those fields or values cached by earlier features, so the listMethods order matters.
 * Each value the dispatcher returns without an exception is stored back in cached_results.
 */
package de.dfki.iml.features.cached;

import de.dfki.iml.features.ConvexHull;
import de.dfki.iml.features.Utils;
import de.dfki.iml.features.utils.enums.Feature;
import de.dfki.iml.ink.Point;
import de.dfki.iml.ink.Sketch;
import de.dfki.iml.ink.Stroke;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.ejml.simple.SimpleMatrix;

/**
 * The Class Weber.
 */
public class Weber extends FeatureCalculator {

  /** The need_conv hull. */
  private boolean need_convexHull = false;

  /** The need_conv hull maj minor. */
  private boolean need_conv_hull_maj_minor = false;

  /** The convex hull. */
  private ConvexHull convex_hull;

  /** The major_minor. */
  private double[] major_minor;

  /**
   * Holds the running totals and last results per feature, seeded with 0 for every listed feature.
   * Features 01, 02, 11, 12 and 13 add onto their own entry, and 05, 09 and 10 read the entries of
   * 02, 03 and 04, so a value left from an earlier call feeds straight into the next result.
   */
  private HashMap<Feature, Float> cached_results = new HashMap<Feature, Float>();

  /**
   * Non-cached calculator used for feature 14 and for the length of one stroke in resampling,
   * created with verbose off.
   */
  private de.dfki.iml.features.noncached.Weber weber =
      new de.dfki.iml.features.noncached.Weber(false);

  /**
   * Instantiates a new weber.
   */
  public Weber() {
    // Defaults to verbose output.
    this(true);
  }

  /**
   * Instantiates a new weber.
   *
   * @param verbose the verbose
   */
  public Weber(boolean verbose) {

    this.verbose = verbose;
    initHashMap();
  }

  /**
   * Seeds each feature from listMethods with 0, so the first stroke count comes out as 1 and the
   * first sums start from zero; it fills only an empty map, so calling it again keeps existing
   * totals.
   */
  private void initHashMap() {
    if (cached_results.isEmpty()) {
      for (Feature f : listMethods()) {
        cached_results.put(f, 0f);
      }
    }
  }

  /**
   * Feature_01 number_of_strokes.
   *
   * @param strokes the strokes
   * @return the float
   */
  private float feature_01_number_of_strokes(Sketch strokes) throws Exception {

    // Counts strokes by adding one to the previously cached count, so it is right only if it runs
    // once per added stroke; running it twice on the same one-stroke sketch yields 2.
    return cached_results.get(Feature.weber_f01) + 1;
  }


  /**
   * Feature_02 length.
   *
   * @param strokes the strokes
   * @return the float
   */
  private float feature_02_length(Sketch strokes) throws Exception {
    Utils.validate_input(strokes);
    // Starts from the cached total length and adds only the newest stroke's polyline length, e.g.
    // a cached 10 plus a stroke (0,0),(3,4) gives 15.
    double s = cached_results.get(Feature.weber_f02);
    Stroke stroke = strokes.getStrokes().get(strokes.getStrokes().size() - 1);
    float[] x = stroke.getX();
    float[] y = stroke.getY();
    for (int i = 0; i < x.length - 1; i++) {
      double[] s_i = {x[i], y[i]};
      double[] s_i_1 = {x[i + 1], y[i + 1]};
      double norm =
          Math.sqrt(Math.pow(s_i[0] - s_i_1[0], 2) + Math.pow(s_i[1] - s_i_1[1], 2));
      s += norm;
    }

    return (float) s;
  }


  /**
   * Feature_03 area, the area of the convex hull.
   *
   * @param strokes the strokes
   * @return the float
   */
  private float feature_03_area(Sketch strokes) throws Exception {
    Utils.validate_input(strokes);
    // Rebuilds the hull from the whole sketch and keeps it in the shared field that feature 04
    // reads, replacing any hull checkNeeds built.
    convex_hull = Utils.convexHull(strokes);
    if (convex_hull == null) {
      // A null hull is also left in the field, so feature 04 then returns NaN too.
      return Float.NaN;
    }
    return (float) convex_hull.area();
  }


  /**
   * Feature_04 perimeter_length.
   *
   * @param strokes the strokes
   * @return the float
   */
  private float feature_04_perimeter_length(Sketch strokes) throws Exception {
    Utils.validate_input(strokes);
    // Uses the hull left by feature 03 or by checkNeeds, so it is stale or null unless one of them
    // ran on this sketch.
    if (convex_hull == null) {
      return Float.NaN;
    }
    return (float) convex_hull.perimeter();
  }


  /**
   * Feature_05 compactness.
   *
   * @param strokes the strokes
   * @return the float
   */
  private float feature_05_compactness(Sketch strokes) throws Exception {
    Utils.validate_input(strokes);
    // Reads area and perimeter from the cache rather than recomputing them, so features 03 and 04
    // must have run on this sketch first; a NaN area passes the zero check and yields NaN.
    double area = cached_results.get(Feature.weber_f03);
    double perimeter = cached_results.get(Feature.weber_f04);

    if (area == 0d) {
      return Float.NaN;
    }

    // Squared perimeter over area, e.g. a 1 by 1 square hull gives 16 / 1 = 16.
    return (float) (Math.pow(perimeter, 2) / area);
  }

  /**
   * Feature_06 eccentricity.
   *
   * @param sketch the sketch
   * @return the float
   */
  private float feature_06_eccentricity(Sketch sketch) {

    try {
      // Stores the axis pair in the shared field that features 07 and 09 read; on an exception the
      // field keeps its previous value and the result is NaN.
      major_minor = Utils.convex_hull_major_minor(sketch);
    } catch (Exception e) {
      return Float.NaN;
    }

    if (major_minor == null || major_minor[0] == 0 || Double.isNaN(major_minor[0])) {
      return Float.NaN;
    }

    // E.g. entries 5 and 3 give sqrt(1 - 9/25) = 0.8.
    return (float) Math.sqrt(1 - Math.pow(major_minor[1], 2) / Math.pow(major_minor[0], 2));
  }


  /**
   * Feature_07 principal_axes.
   *
   * @param sketch the sketch
   * @return the float
   */
  private float feature_07_principal_axes(Sketch sketch) throws Exception {
    // Relies on the axis pair from feature 06 or checkNeeds; entries 5 and 3 give 0.6.
    if (major_minor == null || major_minor[0] == 0) {
      return Float.NaN;
    }

    return (float) (major_minor[1] / major_minor[0]);
  }


  /**
   * Feature_08 circular_variance.
   *
   * @param sketch the sketch
   * @return the float
   */
  private float feature_08_circular_variance(Sketch sketch) throws Exception {
    Utils.validate_input(sketch);
    Point centroid = Utils.centroid(sketch);
    double mean_centroid_distance = Utils.mean_centroid_distance(sketch, centroid);

    double n = 0;
    double s = 0;

    double a;
    for (Stroke stroke : sketch.getStrokes()) {
      float[] X = stroke.getX();
      float[] Y = stroke.getY();

      // Every point of every stroke contributes its squared deviation from the mean centroid
      // distance, not just the newest stroke.
      for (int i = 0; i < X.length; i++) {
        a = X[i] - centroid.x;
        a *= a;
        a += Math.pow(Y[i] - centroid.y, 2);
        a = Math.sqrt(a);
        a -= mean_centroid_distance;
        a = Math.pow(a, 2);

        s += a;
        n += 1;
      }
    }

    // No points, or a mean distance of zero, would divide by zero.
    if ((n * Math.pow(mean_centroid_distance, 2)) == 0) {
      return Float.NaN;
    }

    // E.g. two points at distances 1 and 3: mean 2, s = 1 + 1 = 2, r = 2 / (2 * 4) = 0.25.
    double r = s / (n * Math.pow(mean_centroid_distance, 2));

    return (float) r;
  }

  /**
   * Feature_09 rectangularity, the convex hull area relative to the product of the major and
   * minor axis.
   *
   * @param sketch the sketch
   * @return the float
   */
  private float feature_09_rectangularity(Sketch sketch) throws Exception {
    Utils.validate_input(sketch);

    // The hull area comes from the cached feature 03 value, while the axes come from the shared
    // field.
    double area = cached_results.get(Feature.weber_f03);

    if (major_minor == null || major_minor[0] * major_minor[1] == 0) {
      return Float.NaN;
    }

    // E.g. area 12 with axes 5 and 3 gives 12 / 15 = 0.8.
    return (float) (area / (major_minor[0] * major_minor[1]));
  }


  /**
   * Feature_10 closure.
   *
   * @param sketch the sketch
   * @return the float
   */
  private float feature_10_closure(Sketch sketch) throws Exception {
    Utils.validate_input(sketch);
    List<Stroke> strokes = sketch.getStrokes();
    Stroke first_stroke = strokes.get(0);
    Stroke last_stroke = strokes.get(strokes.size() - 1);

    // Measures the distance from the first point of the first stroke to the last point of the last
    // stroke.
    double s_0_x = first_stroke.getX()[0];
    double s_0_y = first_stroke.getY()[0];

    double s_n_x = last_stroke.getX()[last_stroke.getSize() - 1];
    double s_n_y = last_stroke.getY()[last_stroke.getSize() - 1];

    double norm = Math.sqrt(Math.pow(s_0_x - s_n_x, 2) + Math.pow(s_0_y - s_n_y, 2));
    // Divides by the cached feature 02 total, so that must be current; a zero length gives
    // Infinity, or NaN when the endpoints coincide.
    double length = cached_results.get(Feature.weber_f02);

    return (float) (norm / length);
  }


  /**
   * Feature_11 curvature.
   *
   * @param sketch the sketch
   * @return the float
   */
  public float feature_11_curvature_static(Sketch sketch) throws Exception {
    // Sums turning angles in degrees over every stroke without touching the cache, whereas
    // feature_11_curvature adds only the newest stroke to the cached sum.
    double total_sum = 0;

    for (Stroke stroke : sketch.getStrokes()) {
      float[] x = stroke.getX();
      float[] y = stroke.getY();

      // valid points are just internal points, we can't calculate
      // angles at endings
      for (int i = 1; i < x.length - 1; i++) {
        double[] data_a = {x[i - 1], y[i - 1]};
        SimpleMatrix a = new SimpleMatrix(1, 2, true, data_a);

        double[] data_b = {x[i], y[i]};
        SimpleMatrix b = new SimpleMatrix(1, 2, true, data_b);

        double[] data_c = {x[i + 1], y[i + 1]};
        SimpleMatrix c = new SimpleMatrix(1, 2, true, data_c);

        // ba and bc are the incoming and outgoing segment vectors at the middle point.
        SimpleMatrix ba = b.minus(a);
        SimpleMatrix bc = c.minus(b);

        // A repeated point makes a zero-length segment, so its angle is skipped rather than
        // dividing by zero.
        double divisor = ba.normF() * bc.normF();
        if (divisor == 0d) {
          print("WARNING: zero division in feature_11_curvature, ignoring");
        } else {
          double cosine_angle = ba.dot(bc) / divisor;

          // Rounding can push the cosine just past ±1, where acos returns NaN; snapping keeps the
          // sum finite.
          if (Utils.isclose(cosine_angle, -1)) {
            cosine_angle = -1.0;
          }
          if (Utils.isclose(cosine_angle, 1)) {
            cosine_angle = 1.0;
          }

          double angle = Math.acos(cosine_angle);

          // E.g. (0,0),(1,0),(1,1): ba=(1,0), bc=(0,1), cosine 0, so 90 is added; a straight run
          // adds 0.
          total_sum += Math.toDegrees(angle);
        }
      }
    }

    return (float) total_sum;
  }


  /**
   * Feature_11 curvature.
   *
   * @param sketch the sketch
   * @return the float
   */
  private float feature_11_curvature(Sketch sketch) throws Exception {
    Utils.validate_input(sketch);
    // Continues the cached sum with only the interior angles of the newest stroke.
    double total_sum = cached_results.get(Feature.weber_f11);


    Stroke stroke = sketch.getStrokes().get(sketch.getStrokes().size() - 1);
    float[] x = stroke.getX();
    float[] y = stroke.getY();

    // valid points are just internal points, we can't calculate
    // angles at endings
    for (int i = 1; i < x.length - 1; i++) {
      double[] data_a = {x[i - 1], y[i - 1]};
      SimpleMatrix a = new SimpleMatrix(1, 2, true, data_a);

      double[] data_b = {x[i], y[i]};
      SimpleMatrix b = new SimpleMatrix(1, 2, true, data_b);

      double[] data_c = {x[i + 1], y[i + 1]};
      SimpleMatrix c = new SimpleMatrix(1, 2, true, data_c);

      SimpleMatrix ba = b.minus(a);
      SimpleMatrix bc = c.minus(b);

      double divisor = ba.normF() * bc.normF();
      if (divisor == 0d) {
        print("WARNING: zero division in feature_11_curvature, ignoring");
      } else {
        double cosine_angle = ba.dot(bc) / divisor;

        if (Utils.isclose(cosine_angle, -1)) {
          cosine_angle = -1.0;
        }
        if (Utils.isclose(cosine_angle, 1)) {
          cosine_angle = 1.0;
        }

        double angle = Math.acos(cosine_angle);

        total_sum += Math.toDegrees(angle);
      }
    }


    return (float) total_sum;
  }

  /**
   * Feature_12 perpendicularity.
   *
   * @param sketch the sketch
   * @return the float
   */
  private float feature_12_perpendicularity(Sketch sketch) throws Exception {
    Utils.validate_input(sketch);
    // Adds the squared sine of each interior turning angle of the newest stroke to the cached sum.
    double total_sum = cached_results.get(Feature.weber_f12);
    Stroke stroke = sketch.getStrokes().get(sketch.getStrokes().size() - 1);
    float[] x = stroke.getX();
    float[] y = stroke.getY();


    // valid points are just internal points, we can't calculate
    // angles at endings
    for (int i = 1; i < x.length - 1; i++) {
      double[] data_a = {x[i - 1], y[i - 1]};
      SimpleMatrix a = new SimpleMatrix(1, 2, true, data_a);

      double[] data_b = {x[i], y[i]};
      SimpleMatrix b = new SimpleMatrix(1, 2, true, data_b);

      double[] data_c = {x[i + 1], y[i + 1]};
      SimpleMatrix c = new SimpleMatrix(1, 2, true, data_c);

      SimpleMatrix ba = b.minus(a);
      SimpleMatrix bc = c.minus(b);

      double divisor = ba.normF() * bc.normF();
      if (divisor == 0d) {
        print("WARNING: zero division in feature_11_curvature, ignoring");
      } else {
        double cosine_angle = ba.dot(bc) / divisor;

        if (Utils.isclose(cosine_angle, -1)) {
          cosine_angle = -1.0;
        }
        if (Utils.isclose(cosine_angle, 1)) {
          cosine_angle = 1.0;
        }

        double angle = Math.acos(cosine_angle);

        // toDegrees scales the squared sine by 180/π, so a right-angle turn adds about 57.3 and a
        // straight run adds 0.
        total_sum += Math.toDegrees(Math.pow(Math.sin(angle), 2));
      }
    }

    return (float) total_sum;
  }


  /**
   * Feature_13 signed_perpendicularity.
   *
   * @param sketch the sketch
   * @return the float
   */
  private float feature_13_signed_perpendicularity(Sketch sketch) throws Exception {
    // Same scheme as feature 12 but with the cubed sine, and with no input check; on an empty
    // sketch the get below throws and the dispatcher returns NaN.
    double total_sum = cached_results.get(Feature.weber_f13);

    Stroke stroke = sketch.getStrokes().get(sketch.getStrokes().size() - 1);
    float[] x = stroke.getX();
    float[] y = stroke.getY();

    // valid points are just internal points, we can't calculate
    // angles at endings
    for (int i = 1; i < x.length - 1; i++) {
      double[] data_a = {x[i - 1], y[i - 1]};
      SimpleMatrix a = new SimpleMatrix(1, 2, true, data_a);

      double[] data_b = {x[i], y[i]};
      SimpleMatrix b = new SimpleMatrix(1, 2, true, data_b);

      double[] data_c = {x[i + 1], y[i + 1]};
      SimpleMatrix c = new SimpleMatrix(1, 2, true, data_c);

      SimpleMatrix ba = b.minus(a);
      SimpleMatrix bc = c.minus(b);

      double divisor = ba.normF() * bc.normF();
      if (divisor == 0d) {
        print("WARNING: zero division in feature_11_curvature, ignoring");
      } else {
        double cosine_angle = ba.dot(bc) / divisor;
        if (Utils.isclose(cosine_angle, -1)) {
          cosine_angle = -1.0;
        }
        if (Utils.isclose(cosine_angle, 1)) {
          cosine_angle = 1.0;
        }

        double angle = Math.acos(cosine_angle);

        // A right-angle turn again adds about 57.3, since its sine is 1.
        total_sum += Math.toDegrees(Math.pow(Math.sin(angle), 3));
      }

    }

    return (float) total_sum;
  }


  private double _euclidian_distance(double x_a, double y_a, double x_b, double y_b) {
    return Math.sqrt(Math.pow(x_b - x_a, 2) + Math.pow(y_b - y_a, 2));
  }


  /**
   * Resample each stroke into equidistant segments, six by default.
   * 
   * @param sketch the sketch
   * @return the resampled sketch
   * @throws Exception
   */
  public Sketch _equidistant_resampling(Sketch sketch) throws Exception {
    return _equidistant_resampling(sketch, 6);
  }

  /**
   * Walks each stroke with a current position and the distance left until the next sample,
   * emitting a point whenever that distance is used up, so samples lie interval_length apart along
   * the polyline, starting at the first point.
   */
  public Sketch _equidistant_resampling(Sketch sketch, int num_segments) throws Exception {

    LinkedList<Stroke> resampled_stroke = new LinkedList<Stroke>();
    // Prints debug output to standard output on every call, whatever verbose is set to.
    System.out.println("CACHED");

    for (Stroke stroke : sketch.getStrokes()) {
      // clone x an y
      float[] x = stroke.getX().clone();
      float[] y = stroke.getY().clone();
      long[] timestamps = stroke.getTimestamp().clone();
      float[] pressures = stroke.getPressure().clone();

      LinkedList<Stroke> l = new LinkedList<Stroke>();
      l.add(stroke);
      // length of this single stroke, without the running total of feature 02
      double stroke_length = weber.feature_02_length(new Sketch(l));
      // E.g. a straight stroke from (0,0) to (6,0) with 6 segments gives an interval of 1.
      double interval_length = stroke_length / num_segments;

      double current_x = x[0];
      double current_y = y[0];

      List<Float> resampled_x = new LinkedList<Float>(Arrays.asList(x[0]));
      List<Float> resampled_y = new LinkedList<Float>(Arrays.asList(y[0]));
      // Only the first timestamp and pressure are kept; the loop below appends x and y alone, so T
      // and P end up with at most one value.
      List<Long> resampled_timestamp = null;
      if (timestamps != null) {
        if (timestamps.length > 0) {
          resampled_timestamp = new LinkedList<Long>(Arrays.asList(timestamps[0]));
        }
      }
      List<Float> resampled_pressure = null;
      if (pressures != null) {
        if (pressures.length > 0) {
          resampled_pressure = new LinkedList<Float>(Arrays.asList(pressures[0]));
        }
      }

      double next_x, next_y;
      int i = 1;
      double remaining_length = interval_length;
      // i advances only when a whole input segment is used up; in the last branch current moves
      // partway along the segment and that same segment is checked again.
      while (i < x.length) {
        next_x = x[i];
        next_y = y[i];

        // Measured from the current position, which may be an interpolated sample rather than
        // point i-1.
        double length = _euclidian_distance(current_x, current_y, next_x, next_y);

        // check threshold with remaining interval distance
        if (length < remaining_length) {
          // update current
          current_x = next_x;
          current_y = next_y;

          // update remaining length
          remaining_length -= length;

          // select next point
          i += 1;
        } else if (length == remaining_length) {
          // create resampling point by using current (it was already used)
          // and next to update current

          resampled_x.add((float) next_x);
          resampled_y.add((float) next_y);

          // set current x and y
          current_x = next_x;
          current_y = next_y;

          // choose next sample point
          i += 1;

          // reset distance between h-resample and last (new sample)
          remaining_length = interval_length;
        } else {

          // The remaining distance ends inside this segment, so step that far along the unit
          // direction and emit a sample there. For (0,0) to (6,0) with interval 1 this emits (1,0)
          // through (5,0), then the equality branch emits (6,0), giving 7 points.
          double direction_x = next_x - current_x;
          double direction_y = next_y - current_y;

          double normalized_x = direction_x / length;
          double normalized_y = direction_y / length;

          current_x = normalized_x * remaining_length + current_x;
          current_y = normalized_y * remaining_length + current_y;

          resampled_x.add((float) current_x);
          resampled_y.add((float) current_y);

          // reset distance between h-resample and last (new sample)
          remaining_length = interval_length;
        }
      }

      float[] X = new float[resampled_x.size()];
      float[] Y = new float[resampled_y.size()];

      for (i = 0; i < X.length; i++) {
        X[i] = resampled_x.get(i);
        Y[i] = resampled_y.get(i);
      }

      // With no first timestamp the stroke gets an empty timestamp array; pressure below works the
      // same way.
      long[] T = new long[0];
      if (resampled_timestamp != null) {
        T = new long[resampled_timestamp.size()];
        for (i = 0; i < resampled_timestamp.size(); i++) {
          T[i] = resampled_timestamp.get(i);
        }
      }

      float[] P = new float[0];
      if (resampled_pressure != null) {
        P = new float[resampled_pressure.size()];
        for (i = 0; i < resampled_pressure.size(); i++) {
          P[i] = resampled_pressure.get(i);
        }
      }

      // Prints the resampled coordinates and pressures to standard output.
      System.out.println(Arrays.toString(X));
      System.out.println(Arrays.toString(Y));
      System.out.println(Arrays.toString(P));

      resampled_stroke.add(new Stroke(X, Y, T, P));
    }

    return new Sketch(resampled_stroke);
  }

  /**
   * Feature_14 angles_resampling.
   *
   * @param sketch the sketch
   * @return the float
   */
  private float feature_14_angles_resampling(Sketch sketch) {
    // Delegates to the non-cached calculator, which works on the whole sketch passed in; the
    // result is still cached by the dispatcher.
    return weber.calculateFeatureVector(sketch, Feature.weber_f14);
  }

  @Override
  public float calculateFeatureVector(Sketch sketch, Feature feature) {
    // Single-feature calls always validate the sketch and prepare shared state.
    return calculateFeatureVector(sketch, feature, true);
  }

  public float calculateFeatureVector(Sketch sketch, Feature feature, Boolean needCheck) {

    // just to make sure that everything is ok with the sketch
    if (needCheck) {
      // An invalid sketch gives NaN before anything is cached.
      try {
        Utils.validate_input(sketch);
      } catch (Exception e) {
        return Float.NaN;
      }

      // Rebuilds the hull or axis pair only for what this one feature needs; features 05, 09 and
      // 10 still read cached values from earlier calls.
      checkNeeds(new Feature[] {feature}, sketch);
    }

    try {
      float value;
      switch (feature) {
        case weber_f01:
          value = feature_01_number_of_strokes(sketch);
          break;
        case weber_f02:
          value = feature_02_length(sketch);
          break;
        case weber_f03:
          value = feature_03_area(sketch);
          break;
        case weber_f04:
          value = feature_04_perimeter_length(sketch);
          break;
        case weber_f05:
          value = feature_05_compactness(sketch);
          break;
        case weber_f06:
          value = feature_06_eccentricity(sketch);
          break;
        case weber_f07:
          value = feature_07_principal_axes(sketch);
          break;
        case weber_f08:
          value = feature_08_circular_variance(sketch);
          break;
        case weber_f09:
          value = feature_09_rectangularity(sketch);
          break;
        case weber_f10:
          value = feature_10_closure(sketch);
          break;
        case weber_f11:
          value = feature_11_curvature(sketch);
          break;
        case weber_f12:
          value = feature_12_perpendicularity(sketch);
          break;
        case weber_f13:
          value = feature_13_signed_perpendicularity(sketch);
          break;
        case weber_f14:
          value = feature_14_angles_resampling(sketch);
          break;
        // Feature values outside the weber set land here and end as NaN through the catch.
        default:
          throw new Exception(
              "Please Add a valid feature name, a list can be found at Weber.list_methods()");
      }
      // add to hash map
      this.cached_results.put(feature, value);
      // Each returned value, including NaN, becomes the entry that later features and later calls
      // build on.
      return value;
    } catch (Exception e) {
      // The exception is logged and turned into NaN, and the cache keeps its previous entry for
      // this feature.
      e.printStackTrace();
      return Float.NaN;
    }
  }

  @Override
  public float[] calculateFeatureVector(Sketch sketch) {
    // checkNeeds resets these flags and sets them again from the full list, which turns both on.
    need_convexHull = true;
    need_conv_hull_maj_minor = true;

    Feature[] featList = listMethods();
    float[] r = new float[featList.length];

    // The hull and axes are prepared once here; the per-feature calls below skip validation and
    // checkNeeds.
    checkNeeds(featList, sketch);

    // listMethods order runs 02 before 10, 03 and 04 before 05, and 03 and 06 before 09, so the
    // cache reads inside those features see this sketch's values.
    for (int i = 0; i < featList.length; i++) {
      r[i] = calculateFeatureVector(sketch, featList[i], false);
    }

    return r;
  }

  @Override
  public float[] calculateFeatureVector(Sketch sketch, Feature[] features) {
    // No validation is done and dependencies are not added: asking for 05 without 03 and 04 reads
    // whatever the cache held.
    checkNeeds(features, sketch);


    float[] r = new float[features.length];
    for (int i = 0; i < features.length; i++) {
      r[i] = calculateFeatureVector(sketch, features[i], false);
    }

    return r;
  }

  /**
   * Resets both flags, then sets them from the requested features: 03 and 04 need the hull, and
   * 06, 07 and 09 need the axis pair.
   */
  private void checkNeeds(Feature[] featList, Sketch sketch) {
    need_convexHull = false;
    need_conv_hull_maj_minor = false;

    boolean prio_f02 = false;
    boolean prio_f03 = false;
    boolean prio_f04 = false;

    for (Feature f : featList) {
      switch (f) {
        case weber_f03:
        case weber_f04:
          need_convexHull = true;
          break;
        case weber_f05:
          prio_f03 = true;
          prio_f04 = true;
          break;
        case weber_f06:
        case weber_f07:
          need_conv_hull_maj_minor = true;
          break;
        case weber_f09:
          need_conv_hull_maj_minor = true;
          prio_f03 = true;
          break;
        case weber_f10:
        case weber_f14:
          prio_f02 = true;
          break;
        default:
          break;
      }
    }

    // if needed we calculate the convex hull now
    if (need_convexHull) {
      // Built with the ConvexHull constructor here, while feature 03 rebuilds it with
      // Utils.convexHull.
      convex_hull = new ConvexHull(sketch);
    }

    if (need_conv_hull_maj_minor) {
      // Unlike in feature 06, an unchecked exception here is not caught, because checkNeeds runs
      // outside the dispatcher's try.
      major_minor = Utils.convex_hull_major_minor(sketch);
    }

  }

  /**
   * Method names in the same order as listMethods, fourteen entries, aligned by index with the
   * full feature vector.
   */
  public static String[] listMethodsStrings() {
    String[] r =
        {"feature_01_number_of_strokes", "feature_02_length", "feature_03_area",
            "feature_04_perimeter_length", "feature_05_compactness", "feature_06_eccentricity",
            "feature_07_principal_axes", "feature_08_circular_variance", "feature_09_rectangularity",
            "feature_10_closure", "feature_11_curvature", "feature_12_perpendicularity",
            "feature_13_signed_perpendicularity", "feature_14_angles_resampling"};
    return r;
  }

  @Override
  public Feature[] listMethods() {
    // This order is also the evaluation order of the full feature vector, which the cached
    // dependencies rely on.
    Feature[] r =
        {Feature.weber_f01, Feature.weber_f02, Feature.weber_f03, Feature.weber_f04,
            Feature.weber_f05, Feature.weber_f06, Feature.weber_f07, Feature.weber_f08,
            Feature.weber_f09, Feature.weber_f10, Feature.weber_f11, Feature.weber_f12,
            Feature.weber_f13, Feature.weber_f14};
    return r;
  }
}
