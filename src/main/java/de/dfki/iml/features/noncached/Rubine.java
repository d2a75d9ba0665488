package de.dfki.iml.features.noncached;

import de.dfki.iml.features.Utils;
import de.dfki.iml.features.utils.enums.Feature;
import de.dfki.iml.ink.Sketch;
import de.dfki.iml.ink.Stroke;

import java.util.List;

/**
 * Computes the thirteen Rubine features of a Sketch, returning NaN instead of throwing when a
 * feature is undefined for the input.
 */
public class Rubine
    extends FeatureCalculator {

  private boolean verbose;

  /**
   * Verbose by default, so warnings about undefined features go to standard output.
   */
  public Rubine() {
    this(true);
  }

  public Rubine(boolean verbose) {
    this.verbose = verbose;
  }

  /**
   * When true, the single-feature dispatchers skip validate_input. The array overloads set it
   * around their loop so the sketch is validated once, not once per key.
   */
  private boolean valid_input = false;

  private void print(String string) {
    if (this.verbose) System.out.println(string);
  }

  /**
   * cos
   * @param sketch
   * @return
   */
  public float feature_01_cosine_initial_angle(Sketch sketch) {

    //grab the first stroke
    List<Stroke> strokes = sketch.getStrokes();

    //grab it's x and y coordinates
    float[] x = strokes.get(0).getX();
    // Only the first stroke is read. get(0) throws on a sketch with no strokes, so direct callers
    // need at least one.
    float[] y = strokes.get(0).getY();

    //both arrays must have same length
    assert x.length == y.length;

    //too few coordinates
    if (x.length <= 2) {
      print("At least 3 coordinates are required to compute feature_01_cosine_initial_angle from weber");
      return Float.NaN;
    }

    //first and third point of the first stroke
    double x_0 = x[0];
    // The third point, not the second, sets the direction. For example, (0,0) to (3,4) gives
    // divisor 5, cos 0.6 and sin 0.8.
    double x_2 = x[2];

    double y_0 = y[0];
    double y_2 = y[2];

    //divisor is sqrt((x_2 - x_0)² + (y_2 - y_0)²)
    double divisor = Math.sqrt(Math.pow((x_2 - x_0), 2.0) + Math.pow((y_2 - y_0), 2.0));

    //no overlapping points
    if (divisor == 0.0) {
      print("WARNING: overlapping points, cannot calculate feature_01_cosine_initial_angle");
      return Float.NaN;
    }

    // Always in [-1, 1], since the divisor is the length of the same vector.
    double cos_a = (x_2 - x_0) / divisor;

    return (float) cos_a;
  }

  /**
   * same as 1st, except sin instead of cos
   * @param sketch
   * @return
   */
  public float feature_02_sine_initial_angle(Sketch sketch) {
    List<Stroke> strokes = sketch.getStrokes();
    float[] x = strokes.get(0).getX();
    float[] y = strokes.get(0).getY();
    assert x.length == y.length;
    if (x.length <= 2) {
      print("At least 3 coordinates required to compute feature_02_sine_initial_angle");
      return Float.NaN;
    }
    double x_0 = x[0];
    double x_2 = x[2];
    double y_0 = y[0];
    double y_2 = y[2];
    double divisor = Math.sqrt(Math.pow((x_2 - x_0), 2.0) + Math.pow((y_2 - y_0), 2.0));
    if (divisor == 0.0) {
      print("WARNING: overlapping points, cannot calculate feature_01_cosine_initial_angle");
      return Float.NaN;
    }
    // Same vector as feature_01, so cos² + sin² = 1 whenever both are defined.
    double sin_a = (y_2 - y_0) / divisor;
    return (float) sin_a;
  }

  //largest value of the array
  private float max(float[] list) {
    // Starts at -Float.MAX_VALUE, so an empty array returns that. A NaN entry never replaces m,
    // because Math.max then returns NaN and NaN == NaN is false.
    float m = -Float.MAX_VALUE;
    for (float f : list) {
      if (Math.max(f, m) == f) {
        m = f;
      }
    }
    return m;
  }

  //smallest value of the array
  private float min(float[] list) {
    // Mirror of max: an empty array returns Float.MAX_VALUE and NaN entries are skipped.
    float m = Float.MAX_VALUE;
    for (float f : list) {
      if (Math.min(f, m) == f) {
        m = f;
      }
    }
    return m;
  }

  // length of the bounding box diagonal
  public float feature_03_length_bbox(Sketch sketch) {
    //initiate x,y min,maxs
    double x_max = -Double.MAX_VALUE;
    double x_min = Double.MAX_VALUE;
    double y_max = -Double.MAX_VALUE;
    double y_min = Double.MAX_VALUE;

    //for each stroke
    for (Stroke stroke : sketch.getStrokes()) {

      //grab  the coordinates from the stroke
      float[] x = stroke.getX();
      float[] y = stroke.getY();

      //grap the stroke maximun and minimum and compare them to the current min and max
      x_max = Math.max(max(x), x_max);//use the max between current max and current value
      y_max = Math.max(max(y), y_max);

      x_min = Math.min(min(x), x_min);//use the min between current min and current value
      y_min = Math.min(min(y), y_min);

    }

    double distance = Math.sqrt(
        Math.pow(x_max - x_min, 2.0) + Math.pow(y_max - y_min, 2.0));

    return (float) distance;
  }

  // angle of the bounding box diagonal
  public float feature_04_angle_bbox_diagonal(Sketch sketch) {
    //initiate x,y min,maxs
    double x_max = -Double.MAX_VALUE;
    double x_min = Double.MAX_VALUE;
    double y_max = -Double.MAX_VALUE;
    double y_min = Double.MAX_VALUE;

    //for each stroke
    for (Stroke stroke : sketch.getStrokes()) {

      //grab  the coordinates from the stroke
      float[] x = stroke.getX();
      float[] y = stroke.getY();

      //grap the stroke maximun and minimum and compare them to the current min and max
      x_max = Math.max(max(x), x_max);//use the max between current max and current value
      y_max = Math.max(max(y), y_max);

      x_min = Math.min(min(x), x_min);//use the min between current min and current value
      y_min = Math.min(min(y), y_min);

    }

    // Both differences are non-negative, so the angle lies in [0, π/2). A purely vertical drawing
    // has zero width and gives NaN, while a horizontal one gives 0.
    double dividend = y_max - y_min;
    double divisor = x_max - x_min;
    if (divisor == 0.0) {
      print("WARNING: x_min == x_max while calculating feature_04_angle_bbox_diagonal");
      return Float.NaN;
    }
    //compute angle (tan^-1(dividend/divisor))
    double bbox_angle = Math.atan(dividend / divisor);

    return (float) bbox_angle;
  }

  //                distance between the first and last coordinate of a drawing.
  //                f5 = sqrt( (x(0)-x(last))² + (y(0)-y(last))² )
  public float feature_05_distance_first_last_point(Sketch sketch) {

    //grab the first stroke
    List<Stroke> strokes = sketch.getStrokes();

    // Uses the first point of the first stroke and the last point of the last stroke; the path
    // between them is not followed. For example, (0,0) to (6,8) gives 10.
    Stroke first_stroke = strokes.get(0);
    //grab the last stroke
    Stroke last_stroke = strokes.get(strokes.size() - 1);

    double x_0 = first_stroke.getX()[0]; // from the 1st stroke check first position
    double x_n = last_stroke.getX()[last_stroke.getX().length - 1]; //from the last stroke, check last position

    double y_0 = first_stroke.getY()[0];
    double y_n = last_stroke.getY()[last_stroke.getY().length - 1];

    double distance = Math.sqrt(Math.pow((x_n - x_0), 2.0) + Math.pow((y_n - y_0), 2.0));

    return (float) distance;
  }

  //                cosine of the angle between the first and last coordinate of a drawing.
  //                 f6 = (x(last)-x(0)) / f5
  public float feature_06_cosine_first_last_point(Sketch sketch) {
    // Reuses feature_05 as the divisor, so a drawing whose ends meet yields NaN rather than a
    // division by zero.
    double distance = this.feature_05_distance_first_last_point(sketch);
    if (distance == 0.0) {
      print("WARNING: first and last stroke point overlap in feature_06_cosine_first_last_point");
      return Float.NaN;
    }
    //grab the first and last stroke
    List<Stroke> strokes = sketch.getStrokes();
    float[] x_first = strokes.get(0).getX();
    float[] x_last = strokes.get(strokes.size() - 1).getX();
    //grab the fist and last point
    double b = (x_last[x_last.length - 1] - x_first[0]) / distance;
    return (float) b;
  }

  //                sine of the angle between the first and last coordinate of a drawing.
  //                f7 = (y(last)-y(0)) / f5
  public float feature_07_sine_first_last_point(Sketch sketch) {
    double distance = this.feature_05_distance_first_last_point(sketch);
    if (distance == 0.0) {
      print("WARNING: first and last stroke point overlap in feature_07_sine_first_last_point");
      return Float.NaN;
    }
    //grab the first and last stroke
    List<Stroke> strokes = sketch.getStrokes();
    float[] y_first = strokes.get(0).getY();
    float[] y_last = strokes.get(strokes.size() - 1).getY();
    //grab the fist and last point
    double b = (y_last[y_last.length - 1] - y_first[0]) / distance;
    return (float) b;
  }

  //                    Computes sample_i+1 - sample_i
  private double _delta(double[] arr, int idx) {
    // Reads idx + 1, so callers must keep idx at most arr.length - 2, as the loops below do.
    assert arr.length > idx; //safety
    double arr_0 = arr[idx];
    double arr_1 = arr[(idx + 1)];
    return arr_1 - arr_0;
  }

  //same as above, for floats
  private float _delta(float[] arr, int idx) {
    assert arr.length > idx;
    float arr_0 = arr[idx];
    float arr_1 = arr[idx+1];
    return arr_1 - arr_0;
  }

  //same as above, for longs
  private long _delta(long[] arr, int idx) {
    assert arr.length > idx;
    long arr_0 = arr[idx];
    long arr_1 = arr[idx+1];
    return arr_1 - arr_0;
  }

  public float feature_08_total_length(Sketch sketch) {
    //to accumulate values
    double lengths = 0.0;
    // Sums segment lengths within each stroke only. Jumps between strokes are not counted, and a
    // single-point stroke adds 0.
    for (Stroke stroke : sketch.getStrokes()) {
      //x and y coordinates from the current stroke
      float[] x = stroke.getX();
      float[] y = stroke.getY();

      //starting form 0, get the difference between position i and i+1
      for (int i = 0; i < x.length - 1; i++) {

        //get the difference for the x's and y's
        double x_p = _delta(x, i);
        double y_p = _delta(y, i);

        //euclidean distance between consecutive points
        double length = Math.sqrt(Math.pow(x_p, 2.0) + Math.pow(y_p, 2.0));

        //accumulate the total length of the stroke
        lengths += length;
      } //delta
    } //stroke
    return (float) lengths;
  }


  public float feature_09_total_angle_traversed(Sketch sketch) {
    double total_angles = 0.0;

    for (Stroke stroke : sketch.getStrokes()) {
      //x coordinates form the current stroke
      float[] x = stroke.getX();
      float[] y = stroke.getY();
      //starts from 1
      for (int i = 1; i < x.length - 1; i++) {
        double x_i = x[i];
        double y_i = y[i];
        //neighbouring points
        double x_i_minus_1 = x[i - 1];
        double y_i_minus_1 = y[i - 1];
        double x_i_plus_1 = x[i + 1];
        double y_i_plus_1 = y[i + 1];

        double delta_x_i = x_i_plus_1 - x_i;//following value minus current value
        double delta_y_i = y_i_plus_1 - y_i;
        double delta_y_i_minus_1 = y_i - y_i_minus_1;
        double delta_x_i_minus_1 = x_i - x_i_minus_1;

        // counter is a cross product with the current step first and denominator is the dot
        // product, so atan2 gives a signed turn in (-π, π]. For example, previous step (1,0) and
        // next step (0,1) give atan2(-1, 0) = -π/2.
        double counter = delta_x_i * delta_y_i_minus_1 - delta_x_i_minus_1 * delta_y_i;
        double denominator = delta_x_i * delta_x_i_minus_1 + delta_y_i * delta_y_i_minus_1;
        double angle = Math.atan2(counter, denominator);
        total_angles += angle;
      } //delta
    } //stroke
    return (float) total_angles;
  }

  //                 sum of absolute angles at each point
//                f10 = sum to i=1,n-2 the absolute value of atan2 (delta.x(i) * delta.y(i-1) - delta.x(i-1) * delta.y(i),
//                                                           delta.x(i) * delta.x(i-1) + delta.y(i) * delta.y(i-1))
//                f11 = sum to i=1,n-2 the square of atan2 (delta.x(i) * delta.y(i-1) - delta.x(i-1) * delta.y(i),
//                                                          delta.x(i) * delta.x(i-1) + delta.y(i) * delta.y(i-1))
  public float feature_10_sum_of_absolute_angles(Sketch sketch) {
    double total_angles = 0.0;

    for (Stroke stroke : sketch.getStrokes()) {
      //x coordinates form the current stroke
      float[] x = stroke.getX();
      float[] y = stroke.getY();
      //starts from 1
      for (int i = 1; i < x.length - 1; i++) {
        double x_i = x[i];
        double y_i = y[i];
        //neighbouring points
        double x_i_minus_1 = x[i - 1];
        double y_i_minus_1 = y[i - 1];
        double x_i_plus_1 = x[i + 1];
        double y_i_plus_1 = y[i + 1];

        double delta_x_i = x_i_plus_1 - x_i;//following value minus current value
        double delta_y_i = y_i_plus_1 - y_i;
        double delta_y_i_minus_1 = y_i - y_i_minus_1;
        double delta_x_i_minus_1 = x_i - x_i_minus_1;

        double counter = delta_x_i * delta_y_i_minus_1 - delta_x_i_minus_1 * delta_y_i;
        double denominator = delta_x_i * delta_x_i_minus_1 + delta_y_i * delta_y_i_minus_1;
        double angle = Math.abs(Math.atan2(counter, denominator)); //abs here!!!!!!!
        total_angles += angle;
      } //delta
    } //stroke
    return (float) total_angles;
  }

  /**
   * Squaring weights sharp turns more: one π/2 turn adds about 2.47, while two π/4 turns add about
   * 1.23 together.
   */
  public float feature_11_sum_of_squared_angles(Sketch sketch) {
    double total_angles = 0.0;

    for (Stroke stroke : sketch.getStrokes()) {
      //x coordinates form the current stroke
      float[] x = stroke.getX();
      float[] y = stroke.getY();
      //starts from 1
      for (int i = 1; i < x.length - 1; i++) {
        double x_i = x[i];
        double y_i = y[i];
        //neighbouring points
        double x_i_minus_1 = x[i - 1];
        double y_i_minus_1 = y[i - 1];
        double x_i_plus_1 = x[i + 1];
        double y_i_plus_1 = y[i + 1];

        double delta_x_i = x_i_plus_1 - x_i;//following value minus current value
        double delta_y_i = y_i_plus_1 - y_i;
        double delta_y_i_minus_1 = y_i - y_i_minus_1;
        double delta_x_i_minus_1 = x_i - x_i_minus_1;

        double counter = delta_x_i * delta_y_i_minus_1 - delta_x_i_minus_1 * delta_y_i;
        double denominator = delta_x_i * delta_x_i_minus_1 + delta_y_i * delta_y_i_minus_1;
        double angle = Math.atan2(counter, denominator);
        angle *= angle; //squared here !!
        total_angles += angle;
      } //delta
    } //stroke
    return (float) total_angles;
  }

  //Maximum speed (squared) of the drawing.
  public float feature_12_maximum_speed(Sketch sketch) {

    //check if backed up with timestamps
    try {
      // Any exception from the timestamp check becomes NaN for this feature only.
      Utils.expect_timestamps(sketch);
    } catch (Exception e) {
      print(e.getMessage());
      return Float.NaN;
    }

    // Starts at 0, so a sketch without any pair of consecutive points yields 0.
    double max_speed = 0.0;
    //deltas from all coordinates
    for (Stroke stroke : sketch.getStrokes()) {

      //grab the x, y, t from the stroke
      float[] x = stroke.getX();
      float[] y = stroke.getY();
      long[] t = stroke.getTimestamp();

      for (int i = 0; i < x.length - 1; i++) {

        //get the differences from [i] and [i+1]
        double delta_x = _delta(x, i);
        // Speed is kept squared, avoiding a square root. For example, Δx = 3, Δy = 4, Δt = 2 gives
        // 25 / 4 = 6.25.
        double delta_y = _delta(y, i);
        // Timestamps are long, so Δt is an integer difference. One repeated timestamp anywhere
        // makes the whole feature NaN.
        double delta_t = _delta(t, i);

        //samples with the same timestamp make the speed undefined
        if (delta_t == 0.0) {
          print("WARNING: sample points with same timestamps in feature_12_maximum_speed");
          return Float.NaN;
        }
        //speed squared: (Δx² + Δy²) / Δt²
        double speed = (Math.pow(delta_x, 2.0) + Math.pow(delta_y, 2.0)) / Math.pow(delta_t, 2.0);

        //keep the biggest
        if (speed > max_speed) {
          max_speed = speed;
        }
      }
    }
    return (float) max_speed;
  }

  //sum of the durations of all strokes
  public float feature_13_duration(Sketch sketch) {

    //check for timestamps
    try {
      Utils.expect_timestamps(sketch);
    } catch (Exception e) {
      print(e.getMessage());
      return Float.NaN;
    }

    double duration = 0.0;

    for (Stroke stroke : sketch.getStrokes()) {
      //grab the timestamp
      long[] t = stroke.getTimestamp();
      //difference between first and last point
      long t_0 = t[0];
      long t_n = t[t.length - 1];

      // Only time inside strokes counts. Strokes over 100..150 and 300..320 give 50 + 20 = 70, not
      // 220.
      duration += (double) (t_n - t_0);
    }

    return (float) duration;
  }

  @Override
  public float calculateFeatureVector(Sketch sketch, String name) {    //check for valitity input

    boolean only_one_feat;
    // The assignment records whether this call must validate and then owns the flag. When an array
    // overload has already set it, validation is skipped.
    if ((only_one_feat = !this.valid_input)) {
      try {
        Utils.validate_input(sketch);
        this.valid_input = true; //was valid, lest use it again
      } catch (Exception e) {
        print(e.getMessage());
        return Float.NaN;
      }
    }

    float result;
    switch (name) {
      case "feature_01_cosine_initial_angle":
        result = feature_01_cosine_initial_angle(sketch);
        break;
      case "feature_02_sine_initial_angle":
        result = feature_02_sine_initial_angle(sketch);
        break;
      case "feature_03_length_bbox":
        result = feature_03_length_bbox(sketch);
        break;
      case "feature_04_angle_bbox_diagonal":
        result = feature_04_angle_bbox_diagonal(sketch);
        break;
      case "feature_05_distance_first_last_point":
        result = feature_05_distance_first_last_point(sketch);
        break;
      case "feature_06_cosine_first_last_point":
        result = feature_06_cosine_first_last_point(sketch);
        break;
      case "feature_07_sine_first_last_point":
        result = feature_07_sine_first_last_point(sketch);
        break;
      case "feature_08_total_length":
        result = feature_08_total_length(sketch);
        break;
      case "feature_09_total_angle_traversed":
        result = feature_09_total_angle_traversed(sketch);
        break;
      case "feature_10_sum_of_absolute_angles":
        result = feature_10_sum_of_absolute_angles(sketch);
        break;
      case "feature_11_sum_of_squared_angles":
        result = feature_11_sum_of_squared_angles(sketch);
        break;
      case "feature_12_maximum_speed":
        result = feature_12_maximum_speed(sketch);
        break;
      case "feature_13_duration":
        result = feature_13_duration(sketch);
        break;
      default:
        // Unknown names print a hint and yield NaN.
        print("Use a valid feature_name, a list is available at Weber.list_methods();");
        result = Float.NaN;
        break;
    }
    // Clears the flag only if this call set it, so an array overload's flag survives each per-key
    // call.
    if (only_one_feat) this.valid_input = false;

    return result;
  }

  /***
   * Calculates a specific framework feature for <code>Sketch</code>
   *
   * @param sketch <code>Sketch</code> from which features are calculated
   * @param name   feature name
   * @return feature as float
   */
  @Override
  public float calculateFeatureVector(Sketch sketch, Feature name) {
    //check for valitity input
    boolean only_one_feat;
    if ((only_one_feat = !this.valid_input)) {
      try {
        Utils.validate_input(sketch);
        this.valid_input = true; //was valid, lest use it again
      } catch (Exception e) {
        print(e.getMessage());
        return Float.NaN;
      }
    }

    float result;
    switch (name) {
      case rubine_f01:
        result = feature_01_cosine_initial_angle(sketch);
        break;
      case rubine_f02:
        result = feature_02_sine_initial_angle(sketch);
        break;
      case rubine_f03:
        result = feature_03_length_bbox(sketch);
        break;
      case rubine_f04:
        result = feature_04_angle_bbox_diagonal(sketch);
        break;
      case rubine_f05:
        result = feature_05_distance_first_last_point(sketch);
        break;
      case rubine_f06:
        result = feature_06_cosine_first_last_point(sketch);
        break;
      case rubine_f07:
        result = feature_07_sine_first_last_point(sketch);
        break;
      case rubine_f08:
        result = feature_08_total_length(sketch);
        break;
      case rubine_f09:
        result = feature_09_total_angle_traversed(sketch);
        break;
      case rubine_f10:
        result = feature_10_sum_of_absolute_angles(sketch);
        break;
      case rubine_f11:
        result = feature_11_sum_of_squared_angles(sketch);
        break;
      case rubine_f12:
        result = feature_12_maximum_speed(sketch);
        break;
      case rubine_f13:
        result = feature_13_duration(sketch);
        break;
      default:
        //not a Rubine feature
        result = Float.NaN;
        break;
    }
    if (only_one_feat) this.valid_input = false;

    return result;
  }

  /**
   * Calculates specific framework features for <code>Sketch</code>
   *
   * @param sketch <code>Sketch</code> from which features are calculated
   * @param keys   feature names
   * @return features as array of floats
   */
  @Override
  public float[] calculateFeatureVector(Sketch sketch, String[] keys) {
    float[] r = new float[keys.length];
    //check for valitity input
    try {
      Utils.validate_input(sketch);
    } catch (Exception e) {
      //fill with NANs
      for (int i = 0; i < keys.length; i++) r[i] = Float.NaN;
      return r;
    }
    // Validated once above. Setting the flag makes every per-key call skip its own check, and
    // clearing it afterwards restores validation for later single calls.
    this.valid_input = true;
    for (int i = 0; i < keys.length; i++) r[i] = calculateFeatureVector(sketch, keys[i]);
    this.valid_input = false;
    return r;
  }

  /**
   * Calculates specific framework features for <code>Sketch</code>
   *
   * @param sketch <code>Sketch</code> from which features are calculated
   * @param keys   feature names
   * @return features as array of floats
   */
  @Override
  public float[] calculateFeatureVector(Sketch sketch, Feature[] keys) {
    float[] r = new float[keys.length];
    //check for validity input
    try {
      Utils.validate_input(sketch);
    } catch (Exception e) {
      //fill with NANs
      for (int i = 0; i < keys.length; i++) r[i] = Float.NaN;
      return r;
    }

    //presume it;s valid to avoid recheckings for every feature
    this.valid_input = true;

    for (int i = 0; i < keys.length; i++) r[i] = calculateFeatureVector(sketch, keys[i]);

    this.valid_input = false;

    return r;
  }

  /**
   * Calculates all available framework features for <code>Sketch</code>
   *
   * @param sketch <code>Sketch</code> from which features are calculated
   * @return features as array of floats
   */
  @Override
  public float[] calculateFeatureVector(Sketch sketch) {
    // Output positions follow the order of listMethods, with index 0 being rubine_f01.
    return calculateFeatureVector(sketch, listMethods());
  }

  /**
   * Returns array of feature identifiers (names)
   *
   * @return array of feature identifiers (names)
   */
  @Override
  public Feature[] listMethods() {
    // This order fixes the index of each feature in the full vector. A new array is built on each
    // call.
    return new Feature[]{
        Feature.rubine_f01,
        Feature.rubine_f02,
        Feature.rubine_f03,
        Feature.rubine_f04,
        Feature.rubine_f05,
        Feature.rubine_f06,
        Feature.rubine_f07,
        Feature.rubine_f08,
        Feature.rubine_f09,
        Feature.rubine_f10,
        Feature.rubine_f11,
        Feature.rubine_f12,
        Feature.rubine_f13
    };

  }

}
