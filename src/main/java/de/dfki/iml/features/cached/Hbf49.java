package de.dfki.iml.features.cached;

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
 * Computes the 49 HBF49 features of a sketch. The fields below cache intermediate results.
 * calculateFeatureVector fills them through checkNeeded, and several feature methods fill them
 * lazily. Once a cache is set, it is returned for any sketch passed later, and nothing in this
 * class resets it. The cached values therefore belong to the sketch they were computed from.
 */
public class Hbf49 extends FeatureCalculator {

	private boolean verbose = true;

	// for caching results that should be reused or that should not be computed
	// unnecessarily
	private ConvexHull convex;
	private float[] feat41_to_47 = null;
	private float[] feat28_to_31 = null;
	private double[] absolute_angle_histogram; // (8 entries)
	private float[] feat24_to_27 = null;
	private double[] gravity = null;
	/**
	 * Throughout this class, entries 2 and 3 are used as the box width and height. Entries 0 and 1
	 * are the reference point that features 01 to 04 subtract.
	 */
	private double[] center_of_bb = null; // (4 entries)
	/**
	 * -1.0 marks "not computed". A real path length is never negative, so 0.0 is a valid cached
	 * value.
	 */
	private double total_length = -1.0;
	private double[] first_to_last = null;
	private BoundingBox min_bb = null;
	private float[] feature_01_04 = null;
	private float[] feat11_to_12 = null;
	private float[] feat32_to_40 = null;

	public Hbf49() {
		this(true);
	}

	public Hbf49(boolean verbose) {
		this.verbose = verbose;
	}

	// --------------------------- add private methods
	// -------------------------------------------------

	private static double[] _first_to_last_vector(Sketch sketch) {
		// Vector from the first point of the first stroke to the last point of the last stroke;
		// strokes in between do not matter. A start at (0,0) and an end at (3,4) give {3, 4}.
		// Indexing throws if there are no strokes or a stroke has no points.
		List<Stroke> strokes = sketch.getStrokes();
		Stroke first_stroke = strokes.get(0);
		Stroke last_stroke = strokes.get(strokes.size() - 1);

		double s_0_x = first_stroke.getX()[0];
		double s_0_y = first_stroke.getY()[0];
		double s_n_x = last_stroke.getX()[last_stroke.getX().length - 1];
		double s_n_y = last_stroke.getY()[last_stroke.getY().length - 1];

		double x = s_n_x - s_0_x;
		double y = s_n_y - s_0_y;

		return new double[] { x, y };
	}

	/**
	 * Instance variant of the first to last vector
	 */
	private double[] _first_to_last_vector_(Sketch sketch) {
		List<Stroke> strokes = sketch.getStrokes();

		Stroke first_stroke = strokes.get(0);
		Stroke last_stroke = strokes.get(strokes.size() - 1);

		double s_0_x = first_stroke.getX()[0];
		double s_0_y = first_stroke.getY()[0];

		double s_n_x = last_stroke.getX()[last_stroke.getX().length - 1];
		double s_n_y = last_stroke.getY()[last_stroke.getY().length - 1];

		double x = s_n_x - s_0_x;
		double y = s_n_y - s_0_y;

		return new double[] { x, y };
	}

	/**
	 * float euclidean distance from two points
	 *
	 */
	private float _euclidean_distance(double s0_x, double s0_y, double s2_x, double s2_y) {
		return (float) Math.sqrt(Math.pow(s2_x - s0_x, 2) + Math.pow(s2_y - s0_y, 2));
	}

	/**
	 * Places an endpoint relative to entries 0 and 1 of the box, scaled by the larger side and
	 * shifted by 0.5. With center[0] = 50 and sides of 100 by 40, a first point at x = 0 gives (0
	 * - 50) / 100 + 0.5 = 0.0. If both sides are 0, the floating-point division yields NaN or
	 * infinity rather than an exception.
	 */
	private float[] _feature_01_04_side_ratios(Sketch sketch) {
		double[] center = Utils.center_of_bounding_box(sketch);
		List<Stroke> strokes = sketch.getStrokes();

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

		return new float[] { (float) f1, (float) f2, (float) f3, (float) f4 };
	}

	// --------------------- add public features according to paper Hbf49
	// ----------------------

	/**
	 * Feature 01: side ratio. see @_feature_01_04_side_ratios
	 *
	 * @throws Exception
	 */
	public float feature_01_side_ratio(Sketch sketch) throws Exception {
		Utils.validate_input(sketch);

		if (feature_01_04 != null) { // allow to use precomputed floats if available (when using native method
										// calculateFeatureVector(sketch))
			return this.feature_01_04[0];
		} else {
			return this._feature_01_04_side_ratios(sketch)[0];
		}
	}

	/**
	 * Feature 02: side ratio. see @_feature_01_04_side_ratios
	 *
	 * @throws Exception
	 */
	public float feature_02_side_ratio(Sketch sketch) throws Exception {
		Utils.validate_input(sketch);

		if (feature_01_04 != null) { // allow to use precomputed floats if available (when using native method
										// calculateFeatureVector(sketch))
			return this.feature_01_04[1];
		} else {
			return this._feature_01_04_side_ratios(sketch)[1];
		}
	}

	/**
	 * Feature 03: side ratio. see @_feature_01_04_side_ratios
	 *
	 * @throws Exception
	 */
	public float feature_03_side_ratio(Sketch sketch) throws Exception {
		Utils.validate_input(sketch);

		if (feature_01_04 != null) { // allow to use precomputed floats if available (when using native method
										// calculateFeatureVector(sketch))
			return this.feature_01_04[2];
		} else {
			return this._feature_01_04_side_ratios(sketch)[2];
		}
	}

	/**
	 * Feature 04: side ratio. see @_feature_01_04_side_ratios
	 *
	 * @throws Exception
	 */
	public float feature_04_side_ratio(Sketch sketch) throws Exception {
		Utils.validate_input(sketch);

		if (feature_01_04 != null) { // allow to use precomputed floats if available (when using native method
										// calculateFeatureVector(sketch))
			return this.feature_01_04[3];
		} else {
			return this._feature_01_04_side_ratios(sketch)[3];
		}
	}

	/**
	 * Feature 05: Norm of the first-to-last vector
	 * 
	 * @throws Exception
	 */
	public static float feature_05_norm_first_to_last_vector(Sketch sketch) throws Exception {
		Utils.validate_input(sketch);

		// The static variant reads no cache and recomputes the vector.
		double[] xy = _first_to_last_vector(sketch);
		double norm = Math.sqrt(Math.pow(xy[0], 2) + Math.pow(xy[1], 2));
		return (float) norm;
	}

	/**
	 * Feature 05: uses the pre-computed vector if available (checkNeeded),
	 * otherwise computes it locally
	 * 
	 * @throws Exception
	 */
	public float feature_05_norm_first_to_last_vector_(Sketch sketch) throws Exception {
		Utils.validate_input(sketch);
		double[] xy;

		if (first_to_last != null) { // allow to use precomputed floats if available (when using native method
										// calculateFeatureVector())
			xy = this.first_to_last;
		} else {
			xy = this._first_to_last_vector_(sketch);
		}

		double norm = Math.sqrt(Math.pow(xy[0], 2) + Math.pow(xy[1], 2));

		return (float) norm;
	}

	/**
	 * Feature 06: Cosine of the first-to-last vector
	 * 
	 * @throws Exception
	 */
	public float feature_06_cosine_flvector(Sketch sketch) throws Exception {
		// Returns the cosine of the first-to-last vector. The result is NaN when the vector's
		// length is 0, and 0 when that length is under a quarter of the larger side of the minimum
		// bounding box. A vector (3,4) has length 5 and cosine 0.6; with a larger box side of 24,
		// the threshold is 6 and the result is 0.
		Utils.validate_input(sketch);
		double[] xy;
		// When first_to_last is cached, f5 is computed from it, so the norm and xy below come from
		// the same vector.
		double f5 = this.feature_05_norm_first_to_last_vector_(sketch);

		if (f5 == 0) {
			print("WARNING: feature_06_cosine_flvector euclidean distance between first point and last point is 0");
			return Float.NaN;
		}

		if (this.first_to_last != null) { // allow to use precomputed floats if available (when using native method
											// calculateFeatureVector())
			xy = this.first_to_last;
		} else {
			xy = this._first_to_last_vector_(sketch);
		}

		if (this.min_bb == null) { // if hasn't been pre-calculated then calculate
			this.min_bb = MinimumBoundingBox.MinimumBoundingBox(sketch);
		}

		// implementation (only possible if min_bb is available)
		if (this.min_bb == null)
			return Float.NaN;
		if (f5 < Math.max(this.min_bb.getWidth(), this.min_bb.getHeight()) / 4.0)
			return (float) 0.0;
		return (float) (xy[0] / f5);
	}

	/**
	 * Feature 07: Sine of the first-to-last vector
	 * 
	 * @throws Exception
	 */
	public float feature_07_sine_flvector(Sketch sketch) throws Exception {
		Utils.validate_input(sketch);
		double[] xy;
		// Same rules as feature 06, using the y component: a vector (3,4) gives 0.8 unless its
		// length 5 is under the quarter-side threshold.
		double f5 = this.feature_05_norm_first_to_last_vector_(sketch);

		if (f5 == 0) { // require to be non zero because it's division
			print("WARNING: feature_07_sine_flvector euclidean distance between first point and last point is 0");
			return Float.NaN;
		}
		if (this.first_to_last != null) { // allow to use precomputed floats if available (when using native method
											// calculateFeatureVector())
			xy = this.first_to_last;
		} else {
			xy = this._first_to_last_vector_(sketch);
		}

		// The minimum bounding box is computed once and kept in min_bb, shared by features 06 and
		// 07.
		if (this.min_bb == null) {
			this.min_bb = MinimumBoundingBox.MinimumBoundingBox(sketch);
		}

		BoundingBox min_bb = this.min_bb;
		if (f5 < Math.max(min_bb.getWidth(), min_bb.getHeight()) / 4.0)
			return (float) 0.0;
		return (float) (xy[1] / f5);
	}

	/**
	 * Feature 08: Closure
	 * 
	 * @throws Exception
	 */
	public static float feature_08_closure(Sketch sketch) throws Exception {
		Utils.validate_input(sketch);

		double norm = feature_05_norm_first_to_last_vector(sketch);
		double length = Utils.total_length(sketch);

		if (length == 0.0)
			return Float.NaN;
		return (float) (norm / length);
	}

	/**
	 * Improved version of Feature 08: Closure
	 * 
	 * @throws Exception
	 */
	public float feature_08_closure_(Sketch sketch) throws Exception {
		Utils.validate_input(sketch);

		// Ratio of first-to-last distance to path length. It is 1.0 for one straight stroke and
		// near 0 for a shape that ends where it began; a path of length 0 gives NaN.
		double f5 = this.feature_05_norm_first_to_last_vector_(sketch);
		// total_length stays cached after this call, so features 16, 17 and 49 can reuse it.
		if (this.total_length == -1.0) {
			this.total_length = Utils.total_length(sketch);
		}

		double length = this.total_length;

		if (length == 0.0)
			return Float.NaN;
		return (float) (f5 / length);
	}

	/**
	 * Feature 09: Cosine of the initial vector
	 * 
	 * @throws Exception
	 */
	public float feature_09_cosine_initial_vector(Sketch sketch) throws Exception {
		Utils.validate_input(sketch);

		// Uses the first stroke only. The vector runs from point 0 to point 2, or to point 1 when
		// the stroke has exactly two points; a single-point stroke gives NaN. The x component over
		// the length is a cosine in [-1, 1].
		int offset = 2;
		if (sketch.getStrokes().get(0).getX().length < 2) {
			print("WARNING: cannot calculate feature_09_cosine_initial_vector on strokes of length 2 or less");
			return Float.NaN;
		}
		if (sketch.getStrokes().get(0).getX().length == 2)
			offset = 1;

		Stroke first_stroke = sketch.getStrokes().get(0);

		// getting x,y from points
		double s0_x = first_stroke.getX()[0];
		double s0_y = first_stroke.getY()[0];
		double s2_x = first_stroke.getX()[offset];
		double s2_y = first_stroke.getY()[offset];

		double euclidean_distance = _euclidean_distance(s0_x, s0_y, s2_x, s2_y);

		// Repeated points at the start give a zero vector. NaN is returned instead of dividing by
		// zero.
		if (euclidean_distance == 0) {
			print("WARNING: feature_09_cosine_initial_vector euclidean distance between point 0 and point " + offset
					+ " is 0");
			return Float.NaN;
		}

		return (float) ((s2_x - s0_x) / euclidean_distance);
	}

	/**
	 * Feature 10: Sine of the initial vector
	 * 
	 * @throws Exception
	 */
	public float feature_10_sine_initial_vector(Sketch sketch) throws Exception {
		Utils.validate_input(sketch);

		// Uses the same vector as feature 09, but takes the y component over the length.
		int offset = 2;
		if (sketch.getStrokes().get(0).getX().length < 2) {
			print("WARNING: cannot calculate feature_09_cosine_initial_vector on strokes of length 2 or less");
			return Float.NaN;
		}
		if (sketch.getStrokes().get(0).getX().length == 2)
			offset = 1;

		Stroke first_stroke = sketch.getStrokes().get(0);

		// getting x,y from points
		double s0_x = first_stroke.getX()[0];
		double s0_y = first_stroke.getY()[0];
		double s2_x = first_stroke.getX()[offset];
		double s2_y = first_stroke.getY()[offset];

		double euclidean_distance = _euclidean_distance(s0_x, s0_y, s2_x, s2_y);

		if (euclidean_distance == 0) {
			print("WARNING: feature_09_cosine_initial_vector euclidean distance between point 0 and point " + offset
					+ " is 0");
			return Float.NaN;
		}

		return (float) ((s2_y - s0_y) / euclidean_distance);
	}

	/**
	 * Gives the offset of the path's midpoint from the midpoint of the first-to-last chord,
	 * divided by the box width for x and the box height for y. First point (0,0), last point
	 * (20,0), path midpoint (10,5), width 20 and height 10 give {0.0, 0.5}. Both values are NaN
	 * when the width or height is 0.
	 */
	public float[] _feature_11_12_inflexions(Sketch sketch) {
		float[] middle_xy = this._middle_point(sketch);

		double[] ctr = center_of_bb;
		// Always recomputes and overwrites center_of_bb, unlike the features that reuse it.
		this.center_of_bb = Utils.center_of_bounding_box(sketch); // the way is done here it will be computed and stored by
														// default
		ctr = center_of_bb;

		if (ctr != null && ctr[2] != 0.0 && ctr[3] != 0.0 && ctr.length >= 4) {
			double w = ctr[2];
			double h = ctr[3];

			Stroke first_stroke = sketch.getStrokes().get(0);
			Stroke last_stroke = sketch.getStrokes().get(sketch.getStrokes().size() - 1);

			double x_0 = first_stroke.getX()[0];
			double y_0 = first_stroke.getY()[0];
			double x_n = last_stroke.getX()[last_stroke.getX().length - 1];
			double y_n = last_stroke.getY()[last_stroke.getY().length - 1];

			double inflexion_x = (1 / w) * (middle_xy[0] - ((x_0 + x_n) / 2));
			double inflexion_y = (1 / h) * (middle_xy[1] - ((y_0 + y_n) / 2));

			return new float[] { (float) inflexion_x, (float) inflexion_y };
		} else {
			return new float[] { Float.NaN, Float.NaN };
		}
	}

	// auxiliar function to middle point o _feature_11_12
	private float[] _middle_point(Sketch sketch) {
		// Overwrites the total_length cache. Segments are summed only within each stroke, so gaps
		// between strokes add no length.
		this.total_length = Utils.total_length(sketch);
		double length = this.total_length;

		double half_path = length / 2;
		boolean find_m = false;
		double middle_x = Double.NaN;
		double middle_y = Double.NaN;
		double s = 0.0;

		for (Stroke stroke : sketch.getStrokes()) {
			float[] x = stroke.getX();
			float[] y = stroke.getY();
			for (int i = 0; i < x.length - 1; i++) {
				double norm = Math.sqrt(Math.pow(x[i] - x[i + 1], 2) + Math.pow(y[i] - y[i + 1], 2));
				s += norm;
				// An exact hit of half the length returns the segment's end point. An overshoot
				// returns the segment's midpoint without interpolating. For points (0,0), (4,0)
				// and (20,0), half of 20 is 10 and the sum goes 4 then 20, giving (12,0). A
				// zero-length path hits exactly on its first segment. Sketches with only
				// single-point strokes leave NaN.
				if (s == half_path) {
					middle_x = x[i + 1];
					middle_y = y[i + 1];
					find_m = true;
					break;
				} else if (s > half_path) {
					middle_x = ((x[i] + x[i + 1]) / 2.0);
					middle_y = ((y[i] + y[i + 1]) / 2.0);
					find_m = true;
					break;
				}
			}
			if (find_m) {
				break;
			}
		}
		return new float[] { (float) middle_x, (float) middle_y };
	}

	/**
	 * Feature 11: Inflexion x
	 * 
	 * @throws Exception
	 */
	public float feature_11_inflexion_x(Sketch sketch) throws Exception {
		if (this.feat11_to_12 != null) { // allow to use precomputed floats if available (when using native method
											// calculateFeatureVector(sketch))
			return this.feat11_to_12[0];
		} else {
			return this._feature_11_12_inflexions(sketch)[0];
		}
	}

	/**
	 * Feature 12: Inflexion y
	 * 
	 * @throws Exception
	 */
	public float feature_12_inflexion_y(Sketch sketch) throws Exception {
		Utils.validate_input(sketch);

		if (this.feat11_to_12 != null) { // allow to use precomputed floats if available (when using native method
											// calculateFeatureVector(sketch))
			return this.feat11_to_12[1];
		} else {
			return this._feature_11_12_inflexions(sketch)[1];
		}
	}

	/**
	 * Feature 13: Downstrokes trajectory proportion with default thresholds
	 * t1 = 1.0 and t2 = 5.0.
	 * 
	 * @throws Exception
	 */
	public float feature_13_downstrokes_trajectory_proportion(Sketch sketch) throws Exception {
		return this.feature_13_downstrokes_trajectory_proportion(sketch, 1.0, 5.0);
	}

	/**
	 * Feature 13: Downstrokes trajectory proportion
	 * 
	 * @throws Exception
	 */
	public float feature_13_downstrokes_trajectory_proportion(Sketch sketch, double T1, double T2) throws Exception {
		Utils.validate_input(sketch);

		// Returns s, the summed decrease in Y over the stretches kept in strokeindex, in
		// coordinate units. For each stroke, rises larger than T2 are cut out of strokeindex
		// first. Then descending stretches whose total decrease is T1 or less are dropped, and
		// larger ones add to s.
		double s = 0.0;
		List<double[]> upward_index = new LinkedList<double[]>(); // used if index of upward stroke are wanted (not
																	// needed)

		for (Stroke stroke : sketch.getStrokes()) {
			float[] X = stroke.getX();
			float[] Y = stroke.getY();
			double[] strokeindex = new double[X.length];
			for (int i = 0; i < X.length; i++)
				strokeindex[i] = i;
			List<double[]> upindex = new LinkedList<double[]>();
			int startpoint = 0;
			double u = 0;
			int i = 0;
			while (i < X.length - 1) { // for every point in stroke
				// A rise in Y starts a run that continues while Y does not decrease. u is the
				// run's total rise.
				if (Y[i] < Y[i + 1]) { // if next is upper
					u = 0;
					startpoint = i;
					while ((i < X.length - 1) && (Y[i] <= Y[i + 1])) {
						u += (Y[i + 1] - Y[i]);
						i++;
					}
					// Only the interior indices of a large rise are removed. Its first and last
					// points stay, so the break in consecutive values marks where the rise was.
					if (u > T2) {
						for (int d = startpoint + 1; d < i; d++) // next stroke is upstroke
							strokeindex = this._remove(strokeindex, d);
					} else { // inner for loop of upward strokes!
						double h[] = new double[(i + 1) - startpoint];
						for (int g = 0; g < h.length; g++)
							h[g] = g;
						upindex.add(h);
					}
				} else {
					i++;
				}
			}
			double d = 0.0;
			int c = 0;
			int startc = c;
			// A break in consecutive values, or the last index, ends a stretch. Its accumulated
			// decrease d is then either dropped or added to s.
			while (c < strokeindex.length) { // strokeindex is used to calculate queuelength.
				if ((c < strokeindex.length - 1) && (strokeindex[c + 1] == strokeindex[c] + 1)) {
					// Only decreases in Y add to d. Increases inside a stretch count as 0.
					d = d + Math.max(0, Y[(int) strokeindex[c]] - Y[(int) strokeindex[c + 1]]);
					c++;
				} else {
					if (d <= T1) { // reduce size without upward indices
						d = 0;
						List<Double> indices = new LinkedList<Double>();
						for (int w = 0; w < strokeindex.length; w++) {
							if (!(w < startc || w > c + 1))
								; // nothing

							else
								indices.add(strokeindex[w]);
						}
						double[] f2 = new double[indices.size()];
						int f2_index = 0;
						for (double fp : indices) {
							f2[f2_index] = fp;
							f2_index += 1;
						}
						strokeindex = f2;
					} else {
						s = s + d;
						d = 0;
						startc = c + 1;
					}
					// After a drop the array is shorter, so restarting at startc continues with
					// the entries that followed the dropped ones.
					c = startc;
				}
				upward_index.add(strokeindex);
			}
		}
		return (float) s;
	}

	/**
	 * Removes entries equal to the value d, not the entry at position d. The two coincide only
	 * while strokeindex still holds 0..n-1. The value d must occur exactly once. If it is absent,
	 * n values overflow n - 1 slots with ArrayIndexOutOfBoundsException; if it is repeated, the
	 * last slot stays 0.0.
	 */
	private double[] _remove(double[] strokeindex, int d) {
		double[] new_list = new double[strokeindex.length - 1]; // size of the new array
		int index_new_list = 0;

		for (int i = 0; i < strokeindex.length; i++) {
			if (strokeindex[i] != d) {
				new_list[index_new_list] = strokeindex[i];
				index_new_list += 1;
			}
		}

		return new_list;
	}

	/**
	 * Feature 14: Number of strokes
	 */
	public float feature_14_number_of_strokes(Sketch sketch) {
		return sketch.getStrokes().size();
	}

	/**
	 * Feature 15: Bounding box diagonal angle
	 * 
	 * @throws Exception
	 */
	public float feature_15_bbdiagonal_angle(Sketch sketch) throws Exception {
		Utils.validate_input(sketch);

		if (this.center_of_bb == null) // compute only if not pre-computed before
			this.center_of_bb = Utils.center_of_bounding_box(sketch);
		double[] ctr = this.center_of_bb;

		// atan2(height, width) is the diagonal's angle in radians: 0 for a flat box, π/4 for a
		// square and π/2 for a tall one. A 0 by 0 box gives 0 rather than NaN.
		return (float) Math.atan2(ctr[3], ctr[2]);
	}

	/**
	 * Feature 16: Trajectory length
	 * 
	 * @throws Exception
	 */
	public static float feature_16_trajectory_length(Sketch sketch) throws Exception {
		Utils.validate_input(sketch);
		return (float) Utils.total_length(sketch);
	}

	/**
	 * Feature 16: Trajectory length (improved version of total_length(sketch)) :
	 * allows to use precomputed value
	 * 
	 * @throws Exception
	 */
	public float feature_16_trajectory_length_(Sketch sketch) throws Exception {
		Utils.validate_input(sketch);

		// Returns the cached length when present, but does not store a freshly computed one.
		if (this.total_length != -1.0) { // allows to use precomputed value
			return (float) this.total_length;
		} else {
			return (float) Utils.total_length(sketch);
		}
	}

	/**
	 * Feature 17: Ratio of boungding box and length
	 * 
	 * @throws Exception
	 */
	public float feature_17_ratio_bb_length(Sketch sketch) throws Exception {
		Utils.validate_input(sketch);

		if (this.total_length == -1.0) { // allows to use precomputed value
			this.total_length = Utils.total_length(sketch);
		}

		double length = this.total_length;

		if (this.center_of_bb == null)
			this.center_of_bb = Utils.center_of_bounding_box(sketch);
		double[] ctr = this.center_of_bb;

		// (width + height) over path length. A 10 by 10 square traced once has length 40, giving a
		// ratio of 0.5.
		if (length == 0.0)
			return Float.NaN;
		return (float) ((ctr[2] + ctr[3]) / length);
	}

	/**
	 * Feature 18: Deviation from center of gravity
	 * 
	 * @throws Exception
	 */
	public static float feature_18_deviation(Sketch sketch) throws Exception {
		Utils.validate_input(sketch);

		// Mean distance of all points from the centre of gravity. With no points, n stays 0 and
		// 0/0 yields NaN.
		double[] mu_xy = Utils.gravity(sketch.getStrokes());
		double deviation = 0.0;
		int n = 0;
		for (Stroke stroke : sketch.getStrokes()) {
			float[] x = stroke.getX();
			float[] y = stroke.getY();
			for (int i = 0; i < x.length; i++) {
				deviation += Math.sqrt(Math.pow(x[i] - mu_xy[0], 2) + Math.pow(y[i] - mu_xy[1], 2));
				n++;
			}
		}
		return (float) (deviation / n);
	}

	/**
	 * Improved Feature 18: Deviation from center of gravity
	 * 
	 * @throws Exception
	 */
	public float feature_18_deviation_(Sketch sketch) throws Exception {
		Utils.validate_input(sketch);

		// Reuses gravity when checkNeeded or an earlier call has set it.
		if (this.gravity == null)
			this.gravity = Utils.gravity(sketch.getStrokes());
		double[] mu_xy = this.gravity;

		double deviation = 0.0;
		int n = 0;
		for (Stroke stroke : sketch.getStrokes()) {
			float[] x = stroke.getX();
			float[] y = stroke.getY();
			for (int i = 0; i < x.length; i++) {
				deviation += Math.sqrt(Math.pow(x[i] - mu_xy[0], 2) + Math.pow(y[i] - mu_xy[1], 2));
				n++;
			}
		}
		return (float) (deviation / n);
	}

	/**
	 * Feature 19: Average direction. Returns NaN instead of throwing an exception
	 * if a stroke has a single point.
	 * 
	 * @throws Exception
	 */
	public float feature_19_avg_direction(Sketch sketch) throws Exception {
		// Averages segment directions (atan2, in radians) within each stroke, then adds up the
		// per-stroke averages. Two strokes heading right total 0; two heading up total π. A
		// single-point stroke makes the whole result NaN.
		double avg_direction = 0.0;
		double direction = 0.0;

		Utils.validate_input(sketch); // first validate sketch

		for (Stroke stroke : sketch.getStrokes()) {
			float[] x = stroke.getX();
			float[] y = stroke.getY();

			if (x.length - 1 == 0) // to avoid division by 0
				return Float.NaN;

			for (int i = 0; i < x.length - 1; i++) {
				direction += Math.atan2(y[i + 1] - y[i], x[i + 1] - x[i]);
			}
			avg_direction += direction / (x.length - 1);
			direction = 0.0;
		}
		return (float) avg_direction;
	}

	/**
	 * Feature 20: Curvature
	 * 
	 * @throws Exception
	 */
	public static float feature_20_curvature(Sketch sketch) throws Exception {
		Utils.validate_input(sketch);

		// Sums the turning angle at every interior point. A right-angle corner adds π/2, a
		// straight continuation adds 0 and a full reversal adds π. Strokes with fewer than 3
		// points add nothing.
		double curvature = 0.0;
		for (Stroke stroke : sketch.getStrokes()) {
			float[] x = stroke.getX();
			float[] y = stroke.getY();

			for (int i = 1; i < x.length - 1; i++) {
				double s0_norm = Math.sqrt(Math.pow(x[i] - x[i - 1], 2) + Math.pow(y[i] - y[i - 1], 2));
				double s1_norm = Math.sqrt(Math.pow(x[i] - x[i + 1], 2) + Math.pow(y[i] - y[i + 1], 2));
				double sproduct = (x[i] - x[i - 1]) * (x[i + 1] - x[i]) + (y[i] - y[i - 1]) * (y[i + 1] - y[i]);
				// A repeated point gives a zero-length segment. The angle there is undefined, so
				// it is skipped rather than producing NaN.
				if (s0_norm * s1_norm != 0.0) {
					double quotient = sproduct / (s0_norm * s1_norm);

					// Rounding can push the quotient just past ±1, where Math.acos returns NaN.
					// Clamping keeps the sum finite.
					if (quotient >= 1.0)
						quotient = 1.0;
					else if (quotient <= -1.0)
						quotient = -1.0;

					curvature += Math.acos(quotient);
				}
			}
		}
		return (float) curvature;
	}

	/**
	 * Feature 20: Curvature
	 * 
	 * @throws Exception
	 */
	public float feature_20_curvature_(Sketch sketch) throws Exception {
		Utils.validate_input(sketch);

		double curvature = 0.0;
		for (Stroke stroke : sketch.getStrokes()) {
			float[] x = stroke.getX();
			float[] y = stroke.getY();

			for (int i = 1; i < x.length - 1; i++) {
				double s0_norm = Math.sqrt(Math.pow(x[i] - x[i - 1], 2) + Math.pow(y[i] - y[i - 1], 2));
				double s1_norm = Math.sqrt(Math.pow(x[i] - x[i + 1], 2) + Math.pow(y[i] - y[i + 1], 2));
				double sproduct = (x[i] - x[i - 1]) * (x[i + 1] - x[i]) + (y[i] - y[i - 1]) * (y[i + 1] - y[i]);
				if (s0_norm * s1_norm != 0.0) {
					double quotient = sproduct / (s0_norm * s1_norm);

					if (quotient >= 1.0)
						quotient = 1.0;
					else if (quotient <= -1.0)
						quotient = -1.0;

					curvature += Math.acos(quotient);
				}
			}
		}
		return (float) curvature;
	}

	/**
	 * Feature 21: Perpendicularity
	 * 
	 * @throws Exception
	 */
	public static float feature_21_perpendicularity(Sketch sketch) throws Exception {
		Utils.validate_input(sketch);

		// Sums sin² of each turning angle. A right angle adds 1, while a straight continuation and
		// a reversal both add 0.
		double perpendicularity = 0.0;
		for (Stroke stroke : sketch.getStrokes()) {
			float[] x = stroke.getX();
			float[] y = stroke.getY();

			for (int i = 1; i < x.length - 1; i++) {
				double s_0_norm = Math.sqrt(Math.pow(x[i] - x[i - 1], 2) + Math.pow(y[i] - y[i - 1], 2));
				double s_1_norm = Math.sqrt(Math.pow(x[i + 1] - x[i], 2) + Math.pow(y[i + 1] - y[i], 2));
				double sproduct = (x[i] - x[i - 1]) * (x[i + 1] - x[i]) + (y[i] - y[i - 1]) * (y[i + 1] - y[i]);
				if (s_0_norm * s_1_norm != 0.0) {
					double quotient = sproduct / (s_0_norm * s_1_norm);

					if (quotient >= 1.0)
						quotient = 1.0;
					else if (quotient <= -1.0)
						quotient = -1.0;

					double thetai = Math.acos(quotient);

					perpendicularity += Math.pow(Math.sin(thetai), 2);
				}
			}
		}
		return (float) perpendicularity;
	}

	/**
	 * Feature 21: Perpendicularity
	 * 
	 * @throws Exception
	 */
	public float feature_21_perpendicularity_(Sketch sketch) throws Exception {
		Utils.validate_input(sketch);

		double perpendicularity = 0.0;
		for (Stroke stroke : sketch.getStrokes()) {
			float[] x = stroke.getX();
			float[] y = stroke.getY();

			for (int i = 1; i < x.length - 1; i++) {
				double s_0_norm = Math.sqrt(Math.pow(x[i] - x[i - 1], 2) + Math.pow(y[i] - y[i - 1], 2));
				double s_1_norm = Math.sqrt(Math.pow(x[i + 1] - x[i], 2) + Math.pow(y[i + 1] - y[i], 2));
				double sproduct = (x[i] - x[i - 1]) * (x[i + 1] - x[i]) + (y[i] - y[i - 1]) * (y[i + 1] - y[i]);
				if (s_0_norm * s_1_norm != 0.0) {
					double quotient = sproduct / (s_0_norm * s_1_norm);

					if (quotient >= 1.0)
						quotient = 1.0;
					else if (quotient <= -1.0)
						quotient = -1.0;

					double thetai = Math.acos(quotient);

					perpendicularity += Math.pow(Math.sin(thetai), 2);
				}
			}
		}
		return (float) perpendicularity;
	}

	/**
	 * Feature 22: k-perpendicularity
	 * 
	 * @throws Exception
	 */
	public static float feature_22_kperpendicularity(Sketch sketch) throws Exception {
		return feature_22_kperpendicularity(sketch, 2);
	}

	/**
	 * Improved Feature 22: k-perpendicularity
	 * 
	 * @throws Exception
	 */
	public float feature_22_kperpendicularity_(Sketch sketch) throws Exception {
		return feature_22_kperpendicularity_(sketch, 2);
	}

	/**
	 * Feature 22 for any k: k-perpendicularity
	 * 
	 * @throws Exception
	 */
	public static float feature_22_kperpendicularity(Sketch sketch, int k) throws Exception {
		Utils.validate_input(sketch);

		// Like feature 21, but compares the points k before and k after. i runs from k to n - k -
		// 1, so a stroke needs at least 2k + 1 points to contribute (5 for the default k = 2).
		double kperpendicularity = 0.0;
		for (Stroke stroke : sketch.getStrokes()) {
			float[] x = stroke.getX();
			float[] y = stroke.getY();

			for (int i = k; i < x.length - k; i++) {

				double s_0_norm = Math.sqrt(Math.pow(x[i] - x[i - k], 2) + Math.pow(y[i] - y[i - k], 2));
				double s_1_norm = Math.sqrt(Math.pow(x[i + k] - x[i], 2) + Math.pow(y[i + k] - y[i], 2));
				double sproduct = (x[i] - x[i - k]) * (x[i + k] - x[i]) + (y[i] - y[i - k]) * (y[i + k] - y[i]);
				if (s_0_norm * s_1_norm != 0.0) {
					double quotient = sproduct / (s_0_norm * s_1_norm);

					if (quotient >= 1.0)
						quotient = 1.0;
					else if (quotient <= -1.0)
						quotient = -1.0;

					double thetak = Math.acos(quotient);

					kperpendicularity += Math.pow(Math.sin(thetak), 2);
				}
			}
		}
		return (float) kperpendicularity;
	}

	/**
	 * Improved Feature 22 for any k: k-perpendicularity
	 * 
	 * @throws Exception
	 */
	public float feature_22_kperpendicularity_(Sketch sketch, int k) throws Exception {
		Utils.validate_input(sketch);

		double kperpendicularity = 0.0;
		for (Stroke stroke : sketch.getStrokes()) {
			float[] x = stroke.getX();
			float[] y = stroke.getY();

			for (int i = k; i < x.length - k; i++) {

				double s_0_norm = Math.sqrt(Math.pow(x[i] - x[i - k], 2) + Math.pow(y[i] - y[i - k], 2));
				double s_1_norm = Math.sqrt(Math.pow(x[i + k] - x[i], 2) + Math.pow(y[i + k] - y[i], 2));
				double sproduct = (x[i] - x[i - k]) * (x[i + k] - x[i]) + (y[i] - y[i - k]) * (y[i + k] - y[i]);
				if (s_0_norm * s_1_norm != 0.0) {
					double quotient = sproduct / (s_0_norm * s_1_norm);

					if (quotient >= 1.0)
						quotient = 1.0;
					else if (quotient <= -1.0)
						quotient = -1.0;

					double thetak = Math.acos(quotient);

					kperpendicularity += Math.pow(Math.sin(thetak), 2);
				}
			}
		}
		return (float) kperpendicularity;
	}

	/**
	 * Feature 23 for k=2: k-angle
	 * 
	 * @throws Exception
	 */
	public float feature_23_kangle(Sketch sketch) throws Exception {
		return this.feature_23_kangle(sketch, 2);
	}

	/**
	 * Feature 23 for any k: k-angle
	 * 
	 * @throws Exception
	 */
	public float feature_23_kangle(Sketch sketch, int k) throws Exception {
		Utils.validate_input(sketch);

		// Largest k-angle over all strokes, in radians within [0, π]. It stays 0 when no stroke is
		// long enough.
		double kangle = Math.toRadians(0);
		for (Stroke stroke : sketch.getStrokes()) {
			float[] x = stroke.getX();
			float[] y = stroke.getY();

			for (int i = k; i < x.length - k; i++) {
				double s_0_norm = Math.sqrt(Math.pow(x[i] - x[i - k], 2) + Math.pow(y[i] - y[i - k], 2));
				double s_1_norm = Math.sqrt(Math.pow(x[i + k] - x[i], 2) + Math.pow(y[i + k] - y[i], 2));
				double sproduct = (x[i] - x[i - k]) * (x[i + k] - x[i]) + (y[i] - y[i - k]) * (y[i + k] - y[i]);
				if (s_0_norm * s_1_norm != 0.0) {
					double quotient = sproduct / (s_0_norm * s_1_norm);

					if (quotient >= 1.0)
						quotient = 1.0;
					else if (quotient <= -1.0)
						quotient = -1.0;

					double thetak = Math.acos(quotient);

					kangle = Math.max(kangle, thetak);
				}
			}
		}
		return (float) kangle;
	}

	// 24-27
	/**
	 * This is the main function of features 24-27
	 */
	public float[] _feature_24_27_dominant_directions(Sketch sketch) {
		// Opposite bins are paired so that a direction and its reverse count alike: 0° with 180°,
		// 45° with -135°, 90° with -90°, and 135° with -45°.
		double[] h = _absolute_angle_histogram(sketch);
		double k = feature_14_number_of_strokes(sketch);
		// Points minus strokes is the number of segments. Each segment adds weight 1 across the
		// bins, so the four values sum to 1. With no segments, all four are NaN.
		double na = Utils.number_of_points(sketch) - k;

		if (na == 0.0) {
			return new float[] { Float.NaN, Float.NaN, Float.NaN, Float.NaN };
		} else {
			double feature24 = (h[0] + h[4]) / na;
			double feature25 = (h[1] + h[5]) / na;
			double feature26 = (h[2] + h[6]) / na;
			double feature27 = (h[3] + h[7]) / na;

			return new float[] { (float) feature24, (float) feature25, (float) feature26, (float) feature27 };
		}
	}

	/**
	 * Eight bins centred every 45 degrees. Bins 0 to 4 sit at 0, π/4, π/2, 3π/4 and π; bins 5 to 7
	 * sit at -3π/4, -π/2 and -π/4. Each segment splits weight 1 linearly between the two bins
	 * around its direction, so a segment at π/8 adds 0.5 to bins 0 and 1. The branches cover all
	 * of [-π, π]. A zero-length segment has atan2(0, 0) = 0 and lands wholly in bin 0.
	 */
	private double[] _absolute_angle_histogram(Sketch sketch) {
		// NG3, NG4, NG5, NH1
		double[] bins = { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0 };

		for (Stroke stroke : sketch.getStrokes()) {
			float[] x = stroke.getX();
			float[] y = stroke.getY();

			for (int i = 0; i < x.length - 1; i++) {
				double s_ix = x[i + 1] - x[i];
				double s_iy = y[i + 1] - y[i];
				// atan2(0, 1) is 0, so alpha is the plain segment direction.
				double alpha = Math.atan2(s_iy, s_ix) - Math.atan2(0, 1); // direction in [-PI, PI]
				if (0.0 <= alpha && alpha < Math.PI / 4) { // ↗NG3 -> bins[0] + bin[1]
					bins[0] += (1.0 - alpha / (Math.PI / 4));
					bins[1] += alpha / (Math.PI / 4);
				} else if (Math.PI / 4 <= alpha && alpha < Math.PI / 2) { // ↑ NG4 -> bins[1] + bins[2]
					double theta = alpha - Math.PI / 4;
					bins[1] += (1.0 - theta / (Math.PI / 4));
					bins[2] += theta / (Math.PI / 4);
				} else if (Math.PI / 2 <= alpha && alpha < 3 * (Math.PI / 4)) { // NG5 -> bins[2] + bins[3]
					double theta = alpha - Math.PI / 2;
					bins[2] += (1.0 - theta / (Math.PI / 4));
					bins[3] += theta / (Math.PI / 4);
				} else if (3 * (Math.PI / 4) <= alpha && alpha < Math.PI) { // NH1 -> bins[3] + bins[4]
					double theta = alpha - 3 * (Math.PI / 4);
					bins[3] += (1.0 - theta / (Math.PI / 4));
					bins[4] += theta / (Math.PI / 4);
				} else if (alpha == Math.PI || alpha == -Math.PI) {
					bins[4] += 1.0;
				} else if (-Math.PI < alpha && alpha < -3 * (Math.PI / 4)) { // -1NH1 --> bins[4] + bins[5]
					double theta = alpha - (-Math.PI);
					bins[4] += (1.0 - theta / (Math.PI / 4));
					bins[5] += theta / (Math.PI / 4);
				} else if (-3 * (Math.PI / 4) <= alpha && alpha < -1 * (Math.PI / 2)) { // NG5 --> bins[5] + bins[6]
					double theta = alpha - (-3 * (Math.PI / 4));
					bins[5] += (1.0 - theta / (Math.PI / 4));
					bins[6] += theta / (Math.PI / 4);
				} else if (-1 * (Math.PI / 2) <= alpha && alpha < -1 * (Math.PI / 4)) { // 1NG4 -->  bins[6] + bins[7]
					double theta = alpha - (-1 * (Math.PI / 2));
					bins[6] += (1.0 - theta / (Math.PI / 4));
					bins[7] += theta / (Math.PI / 4);
				} else if (-1 * (Math.PI / 4) <= alpha && alpha < 0) { // 1NG3 --> bins[7] + bins[0]
					double theta = alpha - (-1 * (Math.PI / 4));
					bins[7] += (1.0 - theta / (Math.PI / 4));
					bins[0] += theta / (Math.PI / 4);
				}
			}
		}
		return bins;
	}

	public float feature_24_dominant_direction(Sketch sketch) throws Exception {
		Utils.validate_input(sketch);

		if (this.feat24_to_27 != null) { // allow to use precomputed floats if available (when using native method
											// calculateFeatureVector(sketch))
			return this.feat24_to_27[0];
		} else {
			return this._feature_24_27_dominant_directions(sketch)[0];
		}
	}

	public float feature_25_dominant_direction(Sketch sketch) throws Exception {
		Utils.validate_input(sketch);

		if (this.feat24_to_27 != null) { // allow to use precomputed floats if available (when using native method
											// calculateFeatureVector(sketch))
			return this.feat24_to_27[1];
		} else {
			return this._feature_24_27_dominant_directions(sketch)[1];
		}
	}

	public float feature_26_dominant_direction(Sketch sketch) throws Exception {
		Utils.validate_input(sketch);

		if (this.feat24_to_27 != null) { // allow to use precomputed floats if available (when using native method
											// calculateFeatureVector(sketch))
			return this.feat24_to_27[2];
		} else {
			return this._feature_24_27_dominant_directions(sketch)[2];
		}
	}

	public float feature_27_dominant_direction(Sketch sketch) throws Exception {
		Utils.validate_input(sketch);

		if (this.feat24_to_27 != null) { // allow to use precomputed floats if available (when using native method
											// calculateFeatureVector(sketch))
			return this.feat24_to_27[3];
		} else {
			return this._feature_24_27_dominant_directions(sketch)[3];
		}
	}

	// 28 - 31
	// for testing options (gamma default is 1, k default is 2)
	public float[] _feature_28_31_local_changes_directions(Sketch sketch) {
		return this._feature_28_31_local_changes_directions(sketch, 1, 2);
	}

	/**
	 * Feature 28-31 Local changes of directions. This is the main, gamma and k
	 * options are available (defaults gamma=1 and k=2). DG1, DG2, DH1, DH2
	 */
	public float[] _feature_28_31_local_changes_directions(Sketch sketch, int gamma, int K) {
		// The division is by the number of segments, not by the number of binned interior points.
		// The four values therefore sum to at most 1, and to less than 1 when points near stroke
		// ends are left out.
		double[] h = this._relative_angle_histogram(sketch, gamma, K);
		double k = feature_14_number_of_strokes(sketch);
		double na = Utils.number_of_points(sketch) - k;

		if (na == 0.0)
			return new float[] { Float.NaN, Float.NaN, Float.NaN, Float.NaN };

		double feature28 = h[0] / na;
		double feature29 = h[1] / na;
		double feature30 = h[2] / na;
		double feature31 = h[3] / na;

		return new float[] { (float) feature28, (float) feature29, (float) feature30, (float) feature31 };
	}

	/**
	 * Relative angle histogram with four bins.
	 * @param gamma weight between the local angle and the k-angle
	 * @param k distance of the neighbouring points used for the k-angle
	 * @return
	 */
	private double[] _relative_angle_histogram(Sketch sketch, int gamma, int k) {
		// Four bins at 0, π/3, 2π/3 and π. For each interior point, phi is split linearly between
		// the two bins around it, so phi = π/2 adds 0.5 to bins 1 and 2.
		double[] bins = { 0.0, 0.0, 0.0, 0.0 }; // DG1, DG2, DH1, DH2
		// This check runs only with assertions enabled (-ea). Otherwise a k below 1 is not
		// checked.
		assert k >= 1;

		for (Stroke stroke : sketch.getStrokes()) {
			float[] x = stroke.getX();
			float[] y = stroke.getY();

			for (int i = k; i < x.length - k; i++) { // discards the beginning and end points of the stroke
				double s0_norm = Math.sqrt(Math.pow(x[i] - x[i - 1], 2) + Math.pow(y[i] - y[i - 1], 2));
				double s1_norm = Math.sqrt(Math.pow(x[i + 1] - x[i], 2) + Math.pow(y[i + 1] - y[i], 2));
				double sproduct = (x[i] - x[i - 1]) * (x[i + 1] - x[i]) + (y[i] - y[i - 1]) * (y[i + 1] - y[i]);

				// A point next to a zero-length segment is skipped and adds no weight.
				if (s0_norm * s1_norm != 0.0) {
					double quotient = sproduct / (s0_norm * s1_norm);

					if (quotient >= 1.0)
						quotient = 1.0;
					if (quotient <= -1.0)
						quotient = -1.0;

					double thetai = Math.acos(quotient);

					double s0k_norm = Math.sqrt(Math.pow(x[i] - x[i - k], 2) + Math.pow(y[i] - y[i - k], 2));
					double s1k_norm = Math.sqrt(Math.pow(x[i + k] - x[i], 2) + Math.pow(y[i + k] - y[i], 2));

					// When the points k apart coincide, both components of that vector are 0. The
					// product below is then 0, and thetak comes out as π/2 instead of a division
					// by zero.
					if (s0k_norm == 0.0) {
						s0k_norm = 1e-5;
					}

					if (s1k_norm == 0.0) {
						s1k_norm = 1e-5;
					}

					sproduct = (x[i] - x[i - k]) * (x[i + k] - x[i]) + (y[i] - y[i - k]) * (y[i + k] - y[i]);

					quotient = sproduct / (s0k_norm * s1k_norm);

					if (quotient >= 1.0) {
						quotient = 1.0;
					} else if (quotient <= -1.0) {
						quotient = -1.0;
					}

					double thetak = Math.acos(quotient);

					// gamma is an int, so the blend takes whole weights only. gamma 1 uses only
					// the turning angle thetai; gamma 0 uses only the k-angle thetak. Other values
					// can push phi outside [0, π], where no bin receives weight.
					double phi = gamma * thetai + (1 - gamma) * thetak;

					if (0.0 <= phi && phi < Math.PI / 3) { // DG1 DG2
						bins[0] += (1.0 - phi / (Math.PI / 3));
						bins[1] += phi / (Math.PI / 3);
					} else if (Math.PI / 3 <= phi && phi < 2 * (Math.PI / 3)) { // DG2 DH1
						double angle = phi - Math.PI / 3;
						bins[1] += (1.0 - angle / (Math.PI / 3));
						bins[2] += angle / (Math.PI / 3);
					} else if (2 * (Math.PI / 3) <= phi && phi <= Math.PI) { // DH1 DH2
						double angle = phi - 2 * (Math.PI / 3);
						bins[2] += (1.0 - angle / (Math.PI / 3));
						bins[3] += angle / (Math.PI / 3);
					}
				}
			}
		}
		return bins;
	}

	public float feature_28_local_changes_direction(Sketch sketch) throws Exception {
		return this.feature_28_local_changes_direction(sketch, 1, 2);
	}

	/**
	 * These overloaded methods are for testing options (gamma default is 1, k
	 * default is 2). Used in Feature 28-31. Local changes of
	 * Directions
	 * 
	 * @param sketch
	 * @param gamma
	 * @param k
	 * @return
	 * @throws Exception
	 */
	public float feature_28_local_changes_direction(Sketch sketch, int gamma, int k) throws Exception {
		Utils.validate_input(sketch);

		// While feat28_to_31 is cached, gamma and k are ignored here. The values returned are the
		// ones checkNeeded computed with gamma 1 and k 2.
		if (this.feat28_to_31 != null) { // allow to use precomputed floats if available (when using native method
											// calculateFeatureVector(sketch))
			return this.feat28_to_31[0];
		} else {
			return this._feature_28_31_local_changes_directions(sketch, gamma, k)[0];
		}
	}

	public float feature_29_local_changes_direction(Sketch sketch) throws Exception {
		return this.feature_29_local_changes_direction(sketch, 1, 2);
	}

	public float feature_29_local_changes_direction(Sketch sketch, int gamma, int k) throws Exception {
		Utils.validate_input(sketch);

		if (this.feat28_to_31 != null) { // allow to use precomputed floats if available (when using native method
											// calculateFeatureVector(sketch))
			return this.feat28_to_31[1];
		} else {
			return this._feature_28_31_local_changes_directions(sketch, gamma, k)[1];
		}
	}

	public float feature_30_local_changes_direction(Sketch sketch) throws Exception {
		return this.feature_30_local_changes_direction(sketch, 1, 2);
	}

	public float feature_30_local_changes_direction(Sketch sketch, int gamma, int k) throws Exception {
		Utils.validate_input(sketch);

		if (this.feat28_to_31 != null) { // allow to use precomputed floats if available (when using native method
											// calculateFeatureVector(sketch))
			return this.feat28_to_31[2];
		} else {
			return this._feature_28_31_local_changes_directions(sketch, gamma, k)[2];
		}
	}

	public float feature_31_local_changes_direction(Sketch sketch) throws Exception {
		return this.feature_31_local_changes_direction(sketch, 1, 2);
	}

	public float feature_31_local_changes_direction(Sketch sketch, int gamma, int k) throws Exception {
		Utils.validate_input(sketch);

		if (this.feat28_to_31 != null) { // allow to use precomputed floats if available (when using native method
											// calculateFeatureVector(sketch))
			return this.feat28_to_31[3];
		} else {
			return this._feature_28_31_local_changes_directions(sketch, gamma, k)[3];
		}
	}

	// 32 - 40
	/**
	 * wrapper of doubles for use in feature 32-40
	 *
	 */
	private class double_wrapper_for_feature_32_40 implements Comparator<double_wrapper_for_feature_32_40> {
		/**
		 * Pairs a region id with a point's distance to that region's centre, so the nine regions
		 * can be sorted by distance.
		 */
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
	 * This is the main function of features 32-40
	 */
	public float[] _feature_32_40_2dhistogram(Sketch sketch) { // EF8' EF'7 DE'6 CD'5 YX5 XY4 AB3 XY2 XY1 indexed 0 from
																// feature 32
		double[][][] c = this._partition2d(sketch);

		// Keys are row * 10 + column of the 3 by 3 grid from _partition2d. They match the ids
		// given to the wrappers below.
		HashMap<Integer, Double> MU = new HashMap<Integer, Double>(); // default counters (key, value)
		MU.put(0, 0.0);
		MU.put(1, 0.0);
		MU.put(2, 0.0);
		MU.put(10, 0.0);
		MU.put(11, 0.0);
		MU.put(12, 0.0);
		MU.put(20, 0.0);
		MU.put(21, 0.0);
		MU.put(22, 0.0);

		for (Stroke stroke : sketch.getStrokes()) { // go through all points
			float[] x = stroke.getX();
			float[] y = stroke.getY();

			for (int i = 0; i < x.length; i++) { // for each point
				// 9 distances from point to region conters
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
						new double_wrapper_for_feature_32_40(0, divisor0), // EF8
						new double_wrapper_for_feature_32_40(1, divisor1), // EF'7
						new double_wrapper_for_feature_32_40(2, divisor2), // DE'6
						new double_wrapper_for_feature_32_40(10, divisor3),// CD'5
						new double_wrapper_for_feature_32_40(11, divisor4), // YX5
						new double_wrapper_for_feature_32_40(12, divisor5),// XY4
						new double_wrapper_for_feature_32_40(20, divisor6),// AB3
						new double_wrapper_for_feature_32_40(21, divisor7), // XY2
						new double_wrapper_for_feature_32_40(22, divisor8) }; // XY1

				// Sorted ascending by distance, so the first four entries are the nearest centres.
				Arrays.sort(p, (o1, o2) -> Double.compare(o1.value, o2.value));

				// Each point splits weight 1 among its four nearest centres in inverse proportion
				// to distance. Distances 1, 1, 2 and 2 give 1/3, 1/3, 1/6 and 1/6. A centre at
				// distance 0 is skipped, which leaves the point's weight to the others.
				double p_total = 0.0;

				// only the four nearest region centers contribute
				for (int j = 0; j < 4; j++) {
					if (p[j].value != 0.0) {
						p_total += (1.0 / p[j].value);
					}
				}

				for (int j = 0; j < 4; j++) {
					int id = p[j].id;
					if ((p[j].value != 0.0) && (p_total != 0.0)) {
						MU.replace(id, MU.get(id) + ((1.0 / p[j].value) / p_total));
					}
				}
			}
		}
		// Dividing by the point count makes each value an average share, so the nine values sum to
		// at most 1. With no points, 0/0 yields NaN.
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

		return new float[] { (float) feature32, (float) feature33, (float) feature34, (float) feature35,
				(float) feature36, (float) feature37, (float) feature38, (float) feature39, (float) feature40 };
	}

	// partition MB into nine regions
	private double[][][] _partition2d(Sketch sketch) { // 9 regions to return
		// Splits the axis-aligned bounding box into a 3 by 3 grid. centers[row][col] is a cell
		// centre, with rows along y and columns along x. Centres lie at 1/6, 1/2 and 5/6 of each
		// extent: x from 0 to 90 gives 15, 45 and 75.
		double[][][] centers = new double[3][3][2];
		float[] ctr = MinimumBoundingBox.bounding_box(sketch);

		// The array is read as x_min, y_min, x_max, y_max.
		double x_min = ctr[0];
		double y_min = ctr[1];
		double x_max = ctr[2];
		double y_max = ctr[3];

		double x_left = x_min + (x_max - x_min) / 3;
		double x_right = x_max - (x_max - x_min) / 3;
		double y_top = y_min + (y_max - y_min) / 3;
		double y_bottom = y_max - (y_max - y_min) / 3;

		centers[0][0] = new double[] { (x_min + x_left) / 2, (y_min + y_top) / 2 };// E
		centers[0][1] = new double[] { (x_left + x_right) / 2, (y_min + y_top) / 2 };
		centers[0][2] = new double[] { (x_right + x_max) / 2, (y_min + y_top) / 2 };
		centers[1][0] = new double[] { (x_min + x_left) / 2, (y_top + y_bottom) / 2 };
		centers[1][1] = new double[] { (x_left + x_right) / 2, (y_top + y_bottom) / 2 };
		centers[1][2] = new double[] { (x_right + x_max) / 2, (y_top + y_bottom) / 2 };
		centers[2][0] = new double[] { (x_min + x_left) / 2, (y_bottom + y_max) / 2 };
		centers[2][1] = new double[] { (x_left + x_right) / 2, (y_bottom + y_max) / 2 };// F
		centers[2][2] = new double[] { (x_right + x_max) / 2, (y_bottom + y_max) / 2 };// B

		return centers;
	}

	/**
	 * Feature 32:2dhistogram
	 * 
	 * @throws Exception
	 */
	public float feature_32_2dhistogram(Sketch sketch) throws Exception {
		Utils.validate_input(sketch);

		if (this.feat32_to_40 != null) {
			return this.feat32_to_40[0];
		} else {
			return this._feature_32_40_2dhistogram(sketch)[0];
		}
	}

	/**
	 * Feature 33:2dhistogram
	 * 
	 * @throws Exception
	 */
	public float feature_33_2dhistogram(Sketch sketch) throws Exception {
		Utils.validate_input(sketch);

		if (this.feat32_to_40 != null) { // allow to use precomputed floats if available (when using native method
											// calculateFeatureVector(sketch))
			return this.feat32_to_40[1];
		} else {
			return this._feature_32_40_2dhistogram(sketch)[1];
		}
	}

	/**
	 * Feature 34:2dhistogram
	 * 
	 * @throws Exception
	 */
	public float feature_34_2dhistogram(Sketch sketch) throws Exception {
		Utils.validate_input(sketch);

		if (this.feat32_to_40 != null) { // allow to use precomputed floats if available (when using native method
											// calculateFeatureVector(sketch))
			return this.feat32_to_40[2];
		} else {
			return this._feature_32_40_2dhistogram(sketch)[2];
		}
	}

	/**
	 * Feature 35:2dhistogram
	 * 
	 * @throws Exception
	 */
	public float feature_35_2dhistogram(Sketch sketch) throws Exception {
		Utils.validate_input(sketch);

		if (this.feat32_to_40 != null) { // allow to use precomputed floats if available (when using native method
											// calculateFeatureVector(sketch))
			return this.feat32_to_40[3];
		} else {
			return this._feature_32_40_2dhistogram(sketch)[3];
		}
	}

	/**
	 * Feature 36:2dhistogram
	 * 
	 * @throws Exception
	 */
	public float feature_36_2dhistogram(Sketch sketch) throws Exception {
		Utils.validate_input(sketch);

		if (this.feat32_to_40 != null) { // allow to use precomputed floats if available (when using native method
											// calculateFeatureVector(sketch))
			return this.feat32_to_40[4];
		} else {
			return this._feature_32_40_2dhistogram(sketch)[4];
		}
	}

	/**
	 * Feature 37:2dhistogram
	 * 
	 * @throws Exception
	 */
	public float feature_37_2dhistogram(Sketch sketch) throws Exception {
		Utils.validate_input(sketch);

		if (this.feat32_to_40 != null) { // allow to use precomputed floats if available (when using native method
											// calculateFeatureVector(sketch))
			return this.feat32_to_40[5];
		} else {
			return this._feature_32_40_2dhistogram(sketch)[5];
		}
	}

	/**
	 * Feature 38:2dhistogram
	 * 
	 * @throws Exception
	 */
	public float feature_38_2dhistogram(Sketch sketch) throws Exception {
		Utils.validate_input(sketch);

		if (this.feat32_to_40 != null) { // allow to use precomputed floats if available (when using native method
											// calculateFeatureVector(sketch))
			return this.feat32_to_40[6];
		} else {
			return this._feature_32_40_2dhistogram(sketch)[6];
		}
	}

	/**
	 * Feature 39:2dhistogram
	 * 
	 * @throws Exception
	 */
	public float feature_39_2dhistogram(Sketch sketch) throws Exception {
		Utils.validate_input(sketch);

		if (this.feat32_to_40 != null) { // allow to use precomputed floats if available (when using native method
											// calculateFeatureVector(sketch))
			return this.feat32_to_40[7];
		} else {
			return this._feature_32_40_2dhistogram(sketch)[7];
		}
	}

	/**
	 * Feature 40:2dhistogram
	 * 
	 * @throws Exception
	 */
	public float feature_40_2dhistogram(Sketch sketch) throws Exception {
		Utils.validate_input(sketch);

		if (this.feat32_to_40 != null) { // allow to use precomputed floats if available (when using native method
											// calculateFeatureVector(sketch))
			return this.feat32_to_40[8];
		} else {
			return this._feature_32_40_2dhistogram(sketch)[8];
		}
	}

	// 41-47
	/**
	 * This is the main function of features 41-47
	 */
	public float[] _feature_41_47_hu_moments(Sketch sketch) {
		// The centre of gravity is recomputed here, not read from the gravity cache.
		double[] mu_xy = Utils.gravity(sketch.getStrokes());
		double mu_x = mu_xy[0]; // x element of gravity(center of mass)
		double mu_y = mu_xy[1]; // y element of gravity(center of mass)

		// Keys are 10 * p + q for the sum over all points of (x - mu_x)^p * (y - mu_y)^q. Key 20
		// is the x² moment, key 2 the y² moment, and key 12 the x·y² moment. Key 0 counts the
		// points.
		HashMap<Integer, Double> m = new HashMap<Integer, Double>(); // is a map for calculating moments (can be used to
																	// fill v)
		HashMap<Integer, Double> v = new HashMap<Integer, Double>(); // is a map of normalized moments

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

		// define normalized central moments! and keep only moments for 41-47

		v.put(0, (double) m.get(0) / Math.pow(m.get(0), 1));
		// Normalized as v_pq = m_pq / m_00^(1 + (p + q) / 2). With 4 points and m_20 = 8, v_20 = 8
		// / 4² = 0.5. With no points, every entry is 0/0, which is NaN.
		v.put(1, (double) m.get(1) / Math.pow(m.get(0), 1.5));
		v.put(2, (double) m.get(2) / Math.pow(m.get(0), 2));
		v.put(3, (double) m.get(3) / Math.pow(m.get(0), 2.5));
		v.put(10, (double) m.get(10) / Math.pow(m.get(0), 1.5));
		v.put(11, (double) m.get(11) / Math.pow(m.get(0), 2));
		v.put(12, (double) m.get(12) / Math.pow(m.get(0), 2.5));
		v.put(20, (double) m.get(20) / Math.pow(m.get(0), 2));
		v.put(21, (double) m.get(21) / Math.pow(m.get(0), 2.5));
		v.put(30, (double) m.get(30) / Math.pow(m.get(0), 2.5));

		// final features !
		double feature41 = ((double) v.get(2) + v.get(20));
		// Features 41 to 44 follow Hu's first four moment invariants, which do not change under
		// translation, scaling or rotation of the points.
		double feature42 = Math.pow(v.get(20) - v.get(2), 2) + 4 * Math.pow(v.get(11), 2);
		double feature43 = Math.pow(v.get(30) - 3 * v.get(12), 2) + Math.pow(3 * v.get(21) - v.get(3), 2);
		double feature44 = Math.pow(v.get(30) + v.get(12), 2) + Math.pow(v.get(21) + v.get(3), 2);

		double feature45 = (v.get(30) - 3 * v.get(12)) * (v.get(30) + v.get(12))
				* (Math.pow(v.get(30) + v.get(12), 2) - 3 * Math.pow(v.get(21) + v.get(3), 2)) + (3 * v.get(21) - v.get(3))
				* (v.get(21) + v.get(3)) * (3 * Math.pow(v.get(30) + v.get(12), 2) - Math.pow(v.get(21) + v.get(3), 2));

		double feature46 = (v.get(20) - v.get(2))
				* (Math.pow(v.get(30) + v.get(12), 2) - Math.pow(v.get(21) + v.get(3), 2))
				+ 4 * v.get(11) * (v.get(30) + v.get(12)) * (v.get(21) + v.get(3));

		double feature47 = (3 * v.get(21) - v.get(3)) * (v.get(30) + v.get(12))
				* (Math.pow(v.get(30) + v.get(12), 2) - 3 * Math.pow(v.get(21) + v.get(3), 2))
				- (v.get(30) - 3 * v.get(12)) * (v.get(21) + v.get(3))
						* (3 * Math.pow(v.get(30) + v.get(12), 2) - Math.pow(v.get(21) + v.get(3), 2));

		return new float[] { (float) feature41, (float) feature42, (float) feature43, (float) feature44,
				(float) feature45, (float) feature46, (float) feature47 };
	}

	/**
	 * Feature 41: hu_moment
	 * 
	 * @throws Exception
	 */
	public float feature_41_hu_moment(Sketch sketch) throws Exception {
		Utils.validate_input(sketch);

		if (this.feat41_to_47 != null) { // allow to use precomputed floats if available (when using native method
											// calculateFeatureVector(sketch))
			return this.feat41_to_47[0];
		} else {
			return this._feature_41_47_hu_moments(sketch)[0];
		}
	}

	/**
	 * Feature 42: hu_moment
	 * 
	 * @throws Exception
	 */
	public float feature_42_hu_moment(Sketch sketch) throws Exception {
		Utils.validate_input(sketch);

		if (this.feat41_to_47 != null) { // allow to use precomputed floats if available (when using native method
											// calculateFeatureVector(sketch))
			return this.feat41_to_47[1];
		} else {
			return this._feature_41_47_hu_moments(sketch)[1];
		}
	}

	/**
	 * Feature 43: hu_moment
	 * 
	 * @throws Exception
	 */
	public float feature_43_hu_moment(Sketch sketch) throws Exception {
		Utils.validate_input(sketch);

		if (this.feat41_to_47 != null) { // allow to use precomputed floats if available (when using native method
											// calculateFeatureVector(sketch))
			return this.feat41_to_47[2];
		} else {
			return this._feature_41_47_hu_moments(sketch)[2];
		}
	}

	/**
	 * Feature 44: hu_moment
	 * 
	 * @throws Exception
	 */
	public float feature_44_hu_moment(Sketch sketch) throws Exception {
		Utils.validate_input(sketch);

		if (this.feat41_to_47 != null) { // allow to use precomputed floats if available (when using native method
											// calculateFeatureVector(sketch))
			return this.feat41_to_47[3];
		} else {
			return this._feature_41_47_hu_moments(sketch)[3];
		}
	}

	/**
	 * Feature 45: hu_moment
	 * 
	 * @throws Exception
	 */
	public float feature_45_hu_moment(Sketch sketch) throws Exception {
		Utils.validate_input(sketch);

		if (this.feat41_to_47 != null) { // allow to use precomputed floats if available (when using native method
											// calculateFeatureVector(sketch))
			return this.feat41_to_47[4];
		} else {
			return this._feature_41_47_hu_moments(sketch)[4];
		}
	}

	/**
	 * Feature 46: hu_moment
	 * 
	 * @throws Exception
	 */
	public float feature_46_hu_moment(Sketch sketch) throws Exception {
		Utils.validate_input(sketch);

		if (this.feat41_to_47 != null) { // allow to use precomputed floats if available (when using native method
											// calculateFeatureVector(sketch))
			return this.feat41_to_47[5];
		} else {
			return this._feature_41_47_hu_moments(sketch)[5];
		}
	}

	/**
	 * Feature 47: hu_moment
	 * 
	 * @throws Exception
	 */
	public float feature_47_hu_moment(Sketch sketch) throws Exception {
		Utils.validate_input(sketch);

		if (this.feat41_to_47 != null) { // allow to use precomputed floats if available (when using native method
											// calculateFeatureVector(sketch))
			return this.feat41_to_47[6];
		} else {
			return this._feature_41_47_hu_moments(sketch)[6];
		}
	}

	/**
	 * Feature 48: normalized convex hull area
	 * 
	 * @throws Exception
	 */
	public float feature_48_normalized_convexhull_area(Sketch sketch) throws Exception {
		Utils.validate_input(sketch);

		if (this.convex == null)
			this.convex = Utils.convexHull(sketch);
		ConvexHull convexHull = this.convex;
		double area = convexHull.area();

		if (this.center_of_bb == null)
			this.center_of_bb = Utils.center_of_bounding_box(sketch);
		double[] ctr = this.center_of_bb;
		double w = ctr[2];
		double h = ctr[3];

		// Convex hull area over box area. A right triangle filling half of its box gives 0.5.
		if (w == 0.0 || h == 0.0)
			return Float.NaN;
		return (float) (area / (w * h));
	}

	/**
	 * Feature 49: Compactness
	 * 
	 * @throws Exception
	 */
	public float feature_49_compactness(Sketch sketch) throws Exception {
		Utils.validate_input(sketch);

		if (this.convex == null)
			this.convex = Utils.convexHull(sketch);
		ConvexHull hull = this.convex;
		double area = hull.area();

		// The static feature 16 runs validate_input again and computes the length, which is kept
		// in total_length for later calls.
		if (this.total_length == -1) {
			this.total_length = feature_16_trajectory_length(sketch);
		}
		double length = this.total_length;

		// Squared path length over hull area. A circle of radius r gives (2πr)² / (πr²) = 4π ≈
		// 12.57.
		if (area == 0.0)
			return Float.NaN;
		return (float) ((length * length) / area);
	}


	//////////////////// final //////////////////////

	@Override
	public Feature[] listMethods() {
		// This order is the order of the vector from calculateFeatureVector(sketch): entry i holds
		// feature i + 1.
		return new Feature[] { Feature.hbf49_f01, Feature.hbf49_f02, Feature.hbf49_f03, Feature.hbf49_f04,
				Feature.hbf49_f05, Feature.hbf49_f06, Feature.hbf49_f07, Feature.hbf49_f08, Feature.hbf49_f09,
				Feature.hbf49_f10, Feature.hbf49_f11, Feature.hbf49_f12, Feature.hbf49_f13, Feature.hbf49_f14,
				Feature.hbf49_f15, Feature.hbf49_f16, Feature.hbf49_f17, Feature.hbf49_f18, Feature.hbf49_f19,
				Feature.hbf49_f20, Feature.hbf49_f21, Feature.hbf49_f22, Feature.hbf49_f23, Feature.hbf49_f24,
				Feature.hbf49_f25, Feature.hbf49_f26, Feature.hbf49_f27, Feature.hbf49_f28, Feature.hbf49_f29,
				Feature.hbf49_f30, Feature.hbf49_f31, Feature.hbf49_f32, Feature.hbf49_f33, Feature.hbf49_f34,
				Feature.hbf49_f35, Feature.hbf49_f36, Feature.hbf49_f37, Feature.hbf49_f38, Feature.hbf49_f39,
				Feature.hbf49_f40, Feature.hbf49_f41, Feature.hbf49_f42, Feature.hbf49_f43, Feature.hbf49_f44,
				Feature.hbf49_f45, Feature.hbf49_f46, Feature.hbf49_f47, Feature.hbf49_f48, Feature.hbf49_f49 };
	}

	@Override
	public float calculateFeatureVector(Sketch sketch, Feature feature) {
		// Any exception from a feature, including one thrown by validate_input, is printed and
		// becomes NaN for that entry, so a vector is always returned in full.
		try {
			switch (feature) {
			case hbf49_f01:
				return feature_01_side_ratio(sketch);
			case hbf49_f02:
				return feature_02_side_ratio(sketch);
			case hbf49_f03:
				return feature_03_side_ratio(sketch);
			case hbf49_f04:
				return feature_04_side_ratio(sketch);
			case hbf49_f05:
				return feature_05_norm_first_to_last_vector_(sketch);
			case hbf49_f06:
				return feature_06_cosine_flvector(sketch);
			case hbf49_f07:
				return feature_07_sine_flvector(sketch);
			case hbf49_f08:
				return feature_08_closure_(sketch);
			case hbf49_f09:
				return feature_09_cosine_initial_vector(sketch);
			case hbf49_f10:
				return feature_10_sine_initial_vector(sketch);
			case hbf49_f11:
				return feature_11_inflexion_x(sketch);
			case hbf49_f12:
				return feature_12_inflexion_y(sketch);
			case hbf49_f13:
				return feature_13_downstrokes_trajectory_proportion(sketch);
			case hbf49_f14:
				return feature_14_number_of_strokes(sketch);
			case hbf49_f15:
				return feature_15_bbdiagonal_angle(sketch);
			case hbf49_f16:
				return feature_16_trajectory_length_(sketch);
			case hbf49_f17:
				return feature_17_ratio_bb_length(sketch);
			case hbf49_f18:
				return feature_18_deviation_(sketch);
			case hbf49_f19:
				return feature_19_avg_direction(sketch);
			case hbf49_f20:
				return feature_20_curvature_(sketch);
			case hbf49_f21:
				return feature_21_perpendicularity_(sketch);
			case hbf49_f22:
				return feature_22_kperpendicularity_(sketch);
			case hbf49_f23:
				return feature_23_kangle(sketch);
			case hbf49_f24:
				return feature_24_dominant_direction(sketch);
			case hbf49_f25:
				return feature_25_dominant_direction(sketch);
			case hbf49_f26:
				return feature_26_dominant_direction(sketch);
			case hbf49_f27:
				return feature_27_dominant_direction(sketch);
			case hbf49_f28:
				return feature_28_local_changes_direction(sketch);
			case hbf49_f29:
				return feature_29_local_changes_direction(sketch);
			case hbf49_f30:
				return feature_30_local_changes_direction(sketch);
			case hbf49_f31:
				return feature_31_local_changes_direction(sketch);
			case hbf49_f32:
				return feature_32_2dhistogram(sketch);
			case hbf49_f33:
				return feature_33_2dhistogram(sketch);
			case hbf49_f34:
				return feature_34_2dhistogram(sketch);
			case hbf49_f35:
				return feature_35_2dhistogram(sketch);
			case hbf49_f36:
				return feature_36_2dhistogram(sketch);
			case hbf49_f37:
				return feature_37_2dhistogram(sketch);
			case hbf49_f38:
				return feature_38_2dhistogram(sketch);
			case hbf49_f39:
				return feature_39_2dhistogram(sketch);
			case hbf49_f40:
				return feature_40_2dhistogram(sketch);
			case hbf49_f41:
				return feature_41_hu_moment(sketch);
			case hbf49_f42:
				return feature_42_hu_moment(sketch);
			case hbf49_f43:
				return feature_43_hu_moment(sketch);
			case hbf49_f44:
				return feature_44_hu_moment(sketch);
			case hbf49_f45:
				return feature_45_hu_moment(sketch);
			case hbf49_f46:
				return feature_46_hu_moment(sketch);
			case hbf49_f47:
				return feature_47_hu_moment(sketch);
			case hbf49_f48:
				return feature_48_normalized_convexhull_area(sketch);
			case hbf49_f49:
				return feature_49_compactness(sketch);
			default:
				// An unlisted feature is reported and falls through to NaN.
				print("Error: " + feature + " is not a valid feature name");
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
		}
		return Float.NaN;
	}

	@Override
	public float[] calculateFeatureVector(Sketch sketch) { // Calculate all features
		Feature[] featList = listMethods();
		float[] r = new float[featList.length];
		// checkNeeded must run before the loop. The per-feature calls only read the caches;
		// without them, each of the four side ratios, nine histogram bins or seven moments would
		// recompute its whole group.
		this.checkNeeded(featList, sketch);
		for (int i = 0; i < featList.length; i++) {
			r[i] = calculateFeatureVector(sketch, featList[i]);
		}
		return r;
	}

	@Override
	public float[] calculateFeatureVector(Sketch sketch, Feature[] features) {
		// Caches are filled for this feature list first. Features outside the list that an earlier
		// call cached keep those earlier values.
		this.checkNeeded(features, sketch);
		float[] r = new float[features.length];
		for (int i = 0; i < features.length; i++) {
			r[i] = calculateFeatureVector(sketch, features[i]);
		}
		return r;
	}

	/**
	 * Fills only the caches that the requested features read, so one pass over a feature list
	 * computes each shared value once. Groups not requested keep whatever an earlier call left in
	 * them. Features 09, 10, 13, 14 and 19 to 23 have no cache and are computed on every call.
	 */
	private void checkNeeded(Feature[] featList, Sketch sketch) {
		boolean need_feature_01_04 = false;
		boolean need_feat_05 = false;
		boolean need_min_bounding_box = false;
		boolean need_first_to_last = false;
		boolean need_total_length = false;
		boolean need_center_of_bb = false;
		boolean need_gravity = false;
		boolean need_feature_24_27_dominant_directions = false;
		boolean need_absolute_angle_histogram = false;
		boolean need_number_of_points = false;
		boolean need_feature_28_31_local_changes_directions = false;
		boolean need_feature_32_40_2dhistogram = false;
		boolean need_feature_41_47_hu_moments = false;
		boolean need_convex = false;
		boolean need_feat11_to_12 = false;

		for (Feature feature : featList) {
			switch (feature) {
			case hbf49_f01:
			case hbf49_f02:
			case hbf49_f03:
			case hbf49_f04:
				need_feature_01_04 = true;
				break;
			case hbf49_f05:
				need_first_to_last = true;
				break;
			case hbf49_f06:
			case hbf49_f07:
				need_feat_05 = true;
				need_first_to_last = true;
				need_min_bounding_box = true;
				break;
			case hbf49_f08:
				need_first_to_last = true;
				need_total_length = true;
				break;
			case hbf49_f11:
			case hbf49_f12:
				need_feat11_to_12 = true;
				break;
			case hbf49_f15:
				need_center_of_bb = true;
				break;
			case hbf49_f16:
				need_total_length = true;
				break;
			case hbf49_f17:
				need_total_length = true;
				need_center_of_bb = true;
				break;
			case hbf49_f18:
				need_gravity = true;
				break;

			case hbf49_f24:
			case hbf49_f25:
			case hbf49_f26:
			case hbf49_f27:
				need_feature_24_27_dominant_directions = true;
				break;

			case hbf49_f28:
			case hbf49_f29:
			case hbf49_f30:
			case hbf49_f31:
				need_feature_28_31_local_changes_directions = true;
				break;

			case hbf49_f32:
			case hbf49_f33:
			case hbf49_f34:
			case hbf49_f35:
			case hbf49_f36:
			case hbf49_f37:
			case hbf49_f38:
			case hbf49_f39:
			case hbf49_f40:
				need_feature_32_40_2dhistogram = true;
				break;

			case hbf49_f41:
			case hbf49_f42:
			case hbf49_f43:
			case hbf49_f44:
			case hbf49_f45:
			case hbf49_f46:
			case hbf49_f47:
				need_feature_41_47_hu_moments = true;
				break;

			case hbf49_f48:
				need_convex = true;
				need_center_of_bb = true;
				break;

			case hbf49_f49:
				need_convex = true;
				need_total_length = true;
				break;

			default:
				break;
			}
		}

		if (need_feature_01_04) { // feature_01_04_side_ratios get calculated if needed by any of feature_01_04
			this.feature_01_04 = this._feature_01_04_side_ratios(sketch);
		}

		// Recomputed here even when min_bb was already set.
		if (need_min_bounding_box) {
			this.min_bb = MinimumBoundingBox.MinimumBoundingBox(sketch);
		}

		if (need_first_to_last) {
			this.first_to_last = _first_to_last_vector(sketch);
		}

		// _feature_11_12_inflexions also overwrites center_of_bb and total_length as a side
		// effect. The steps below recompute those fields again when their own features are
		// requested.
		if (need_feat11_to_12) {
			this.feat11_to_12 = this._feature_11_12_inflexions(sketch);
		}

		if (need_total_length) {
			this.total_length = Utils.total_length(sketch);
		}

		if (need_center_of_bb) {
			this.center_of_bb = Utils.center_of_bounding_box(sketch);
		}

		if (need_gravity) {
			this.gravity = Utils.gravity(sketch.getStrokes());
		}

		if (need_feature_24_27_dominant_directions) {
			this.feat24_to_27 = this._feature_24_27_dominant_directions(sketch);
		}

		if (need_absolute_angle_histogram) {
			this.absolute_angle_histogram = this._absolute_angle_histogram(sketch);
		}

		if (need_feature_28_31_local_changes_directions) {
			this.feat28_to_31 = this._feature_28_31_local_changes_directions(sketch);
		}

		if (need_feature_32_40_2dhistogram) {
			this.feat32_to_40 = this._feature_32_40_2dhistogram(sketch);
		}

		if (need_feature_41_47_hu_moments) {
			this.feat41_to_47 = this._feature_41_47_hu_moments(sketch);
		}

		if (need_convex) {
			this.convex = Utils.convexHull(sketch);
		}
	}
}
