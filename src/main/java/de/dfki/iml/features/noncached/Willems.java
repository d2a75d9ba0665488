/*
 * Computes this calculator's numbered sketch features from the strokes of a Sketch. They cover
 * path length and turning angles, convex hull and bounding-box shape, PCA axes, pressure, timing,
 * velocity and acceleration, crossings and touching strokes, and direction codes over eight
 * arc-length pieces. Each feature_NN method returns a float, or NaN where the value is undefined,
 * and several of them share helpers such as _strokes_pca, _get_straight_lines, _velocity and
 * _eight_segments or delegate to Hbf49. The calculateFeatureVector overloads dispatch by Feature
 * constant or by method name. A batch validates the sketch once and sets the valid_input flag so
 * that its per-feature calls skip validation, then clears the flag in a finally block.
 */
package de.dfki.iml.features.noncached;

import de.dfki.iml.features.ConvexHull;
import de.dfki.iml.features.MinimumBoundingBox;
import de.dfki.iml.features.Utils;
import de.dfki.iml.features.utils.BoundingBox;
import de.dfki.iml.features.utils.PCAInformationHolder;
import de.dfki.iml.features.utils.Sinners;
import de.dfki.iml.features.utils.enums.Feature;
import de.dfki.iml.ink.Point;
import de.dfki.iml.ink.Sketch;
import de.dfki.iml.ink.Stroke;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.nd4j.linalg.api.ndarray.INDArray;
import org.nd4j.linalg.dimensionalityreduction.PCA;
import org.nd4j.linalg.factory.Nd4j;

/**
 * Subclass of FeatureCalculator that overrides the four calculateFeatureVector overloads and
 * listMethods. An instance holds no sketch data between calls, only the verbose switch and the
 * validation flag used while a call is running.
 */
public class Willems extends FeatureCalculator {
    
    /**
     * True only while a call that has already validated the sketch is running. The single-feature
     * overloads test it to decide whether to run Utils.validate_input themselves and whether they
     * are the ones that reset it.
     */
    private boolean valid_input = false;

    /**
     * Delegates to the boolean constructor, so warnings and error messages are printed by default.
     */
    public Willems(){
      this(true);  
    }
    
    /**
     * Passing false silences every message routed through print, including the PCA warnings and
     * the per-stroke exceptions caught while searching for straight lines.
     */
    public Willems(boolean verbose){
        this.verbose = verbose;
    }
    
    /**
     * The field initializer runs before any constructor body, so the value passed to the
     * constructor is the one that stays.
     */
    private boolean verbose = true;
    
    /**
     * Writes to standard output only; nothing is logged or collected when verbose is false.
     */
    private void print(String message){
        if(verbose) System.out.println(message);
    }

    /**
     * This method is used to compute the scalar product between two given vectors represented as INDArrays
     * @param v1 the first vector
     * @param v2 the second vector
     * @return their scalar product (float)
     */
    private float scalar_product(INDArray v1, INDArray v2) {
        // Multiplies the two vectors element by element over the length of v1 and sums into a
        // float, so the result has float precision, and v2 must have at least as many elements.
        // For (1, 2) and (3, 4) the result is 1*3 + 2*4 = 11.
        double[] vec1 = v1.toDoubleVector();
        double[] vec2 = v2.toDoubleVector();
        float scalar = 0;
        for (int i = 0; i < vec1.length; i++) {
            scalar += vec1[i] * vec2[i];
        }
        return scalar;
    }

    /**
     * Here, PCA method is called to get first principal axis and second principal axis and then find some metrics using them
     * @param strokeList
     * @return PCAInformationHolder consisting of the fitted ellipse of the sketch, it's slope, and the second principal axis,
     * or null when the PCA fails (e.g. all points lie on one line) or yields other than two components
     */
    public PCAInformationHolder _strokes_pca(List<Stroke> strokeList) {
        // get first n*2 matrix of stroke points by converting each stroke point to sub-array of size 2
        List<INDArray> points = new LinkedList<>();
        // Flattens every stroke into one point list in stroke order, so the PCA sees the whole
        // sketch as a single cloud. The bound uses the Y array and indexes X with the same index,
        // so both arrays must be equally long.
        for (Stroke stroke : strokeList) {
            for (int i = 0; i < stroke.getY().length; i++) {
                float[] xy = {stroke.getX()[i], stroke.getY()[i]};
                // Each point becomes a 1 × 2 row so that the list can be stacked into an n × 2
                // matrix.
                INDArray array = Nd4j.create(xy, new int[]{1, 2});
                points.add(array);
            }
        }
        INDArray matrix = Nd4j.create(points, new int[]{points.size(), 2});
        // A copy is kept because matrix is centred next, and the extent loop below measures
        // offsets from the raw coordinates.
        INDArray og_matrix = matrix.dup(); // the unchanged matrix
        // subtract the mean (along the column)
        INDArray means = row_mean(matrix);

        // Centres the points column by column. For points (0, 0), (2, 0) and (4, 6) the means are
        // (2, 2), and the centred rows are (-2, -2), (0, -2) and (2, 4).
        matrix = matrix.sub(means);
        PCA pca;
        try {
            // Any exception from the PCA constructor becomes a printed warning and a null result,
            // which every feature using this helper maps to NaN.
            pca = new PCA(matrix);
        } catch (Exception e) {
            print("WARNING: Error with PCA, " + e.getMessage());
            return null;
        }
        INDArray components = pca.reducedBasis(2);
        // Row 0 is used as the first axis p1 and row 1 as the second axis p2; both are reshaped to
        // 1 × 2 further down.
        INDArray p1 = components.getRow(0);
        INDArray p2 = components.getRow(1);

        // Exactly two rows are required. Any other count prints a warning and returns null, the
        // same as a PCA failure.
        if (components.shape()[0] != 2.0) {
            print("WARNING: Error with PCA, found " + components.shape()[0] + " components, expected to find 2 components");
            return null;
        }

        // Multiplying the centred n × 2 matrix by the transposed 2 × 2 basis gives each point's
        // coordinates in the axis frame, one row per point.
        INDArray xnew = matrix.mmul(components.transpose());
        // The column minima and maxima of the projected points give the extent along each axis,
        // that is, a box aligned with p1 and p2.
        double xnew_min = matrix_min(xnew).toDoubleVector()[0];
        double xnew_max = matrix_max(xnew).toDoubleVector()[0];
        double ynew_min = matrix_min(xnew).toDoubleVector()[1];
        double ynew_max = matrix_max(xnew).toDoubleVector()[1];
        // The box centre in the axis frame is the midpoint of each extent; a range from -3 to 5
        // gives 1.
        double center_xnew = (xnew_min + xnew_max) / 2;
        double center_ynew = (ynew_min + ynew_max) / 2;

        // The centre is stored as floats, so it loses double precision before it is mapped back.
        INDArray center = Nd4j.create(new float[]{(float) center_xnew, (float) center_ynew});
        center = center.reshape(new int[]{1, 2});

        INDArray center_inverse = Nd4j.tensorMmul(components, center, new int[][]{{1}, {1}}).transposei().addiRowVector(pca.getMean());
        // Maps the axis-frame centre back to sketch coordinates. The 1 × 2 centre times the 2 × 2
        // basis rotates it, and adding the column means undoes the centring. This is the value
        // that the loop below and feature_16 use.
        center_inverse = center.mmul(components).add(means);

        // As 1 × 2 rows, p1 and p2 multiply the 2 × 1 column c into a 1 × 1 result, which is read
        // as element 0.
        p1 = p1.reshape(new int[]{1, 2});
        p2 = p2.reshape(new int[]{1, 2});

        double alpha = 0;
        double beta = 0;

        // For each point, c is the centre minus that point, and r1 and r2 are its absolute
        // projections onto p1 and p2. alpha keeps twice the largest r2 and beta keeps twice the
        // largest r1. Points reaching 4 units from the centre along p1 and 1 unit along p2 give
        // beta 8 and alpha 2.
        for (int row_index = 0; row_index < matrix.rows(); row_index++) {
            INDArray row = og_matrix.getRow(row_index);
            INDArray c = center_inverse.sub(row).transpose();
            double r1 = Math.abs(p1.mmul(c).toDoubleVector()[0]);
            double r2 = Math.abs(p2.mmul(c).toDoubleVector()[0]);
            if (2 * r2 > alpha) {
                alpha = 2 * r2;
            }
            if (2 * r1 > beta) {
                beta = 2 * r1;
            }
        }
        // The holder receives alpha, beta, both axes and the mapped-back centre in that order, and
        // callers read them through its getters.
        return new PCAInformationHolder(alpha, beta, p1, p2, center_inverse);
    }

    /**
     * This method is used to extract the minimal value of each column of the (2-dimensional) given matrix
     * @param matrix 
     * @return a 1 x columns matrix of the column minima
     */
    private INDArray matrix_min(INDArray matrix) {
        // Builds a 1 × columns result and fills entry i with the smallest value of column i. For
        // rows (1, 5) and (3, 2) the result is (1, 2).
        INDArray matrx = Nd4j.create(new int[]{1, matrix.columns()});

        for (int i = 0; i < matrix.columns(); i++) {
            INDArray column = matrix.getColumn(i);

            matrx.put(0, i, column.minNumber());
        }
        return matrx;

    }

    /**
     * This method is used to extract the maximal value of each column of the (2-dimensional) given matrix
     * @param matrix 
     * @return a 1 x columns matrix of the column maxima
     */
    private INDArray matrix_max(INDArray matrix) {
        // Same shape as matrix_min but uses maxNumber; for rows (1, 5) and (3, 2) the result is
        // (3, 5).
        INDArray matrx = Nd4j.create(new int[]{1, matrix.columns()});

        for (int i = 0; i < matrix.columns(); i++) {
            INDArray column = matrix.getColumn(i);
            matrx.put(0, i, column.maxNumber());
        }
        return matrx;
    }

    /**
     * This method is used to compute the mean value of each column
     * @param matrix
     * @return the vector of column means
     */
    private INDArray row_mean(INDArray matrix) {

        // Averages each column, one mean per column, and returns them as a float vector that is
        // used to centre the point matrix. For rows (1, 5) and (3, 2) it returns (2, 3.5).
        float[] mean = new float[matrix.columns()];

        for (int i = 0; i < matrix.columns(); i++) {
            INDArray column = matrix.getColumn(i);
            mean[i] = column.mean().toFloatVector()[0];

        }

        return Nd4j.create(mean);
    }

    /**
     * This method is used to compute the absolute angle histogram of the input sketch
     * @param sketch
     * @return double[] of length 8
     */
    public double[] _absolute_angle_histogram(Sketch sketch) {
        // Counts the steps between consecutive points inside each stroke, never across a pen lift,
        // into eight 45-degree sectors. The counts are raw; _feature_45_52_octant_sample_ratio
        // divides them by the point total.
        double[] bins = new double[]{0, 0, 0, 0, 0, 0, 0, 0};
        for (Stroke st : sketch.getStrokes()) {
            float[] x = st.getX();
            float[] y = st.getY();

            for (int i = 0; i < x.length - 1; i++) {
                double s_ix = x[i + 1] - x[i];
                double s_iy = y[i + 1] - y[i];
                // Math.atan2 returns an angle in [-π, π] measured counterclockwise from the
                // positive x axis. Because atan2(0, 1) is 0, the subtraction leaves the angle
                // unchanged. A zero-length step gives atan2(0, 0) = 0 and falls into bin 0.
                double alpha = Math.atan2(s_iy, s_ix) - Math.atan2(0, 1);
                // Bins 0 to 3 cover [0, π/4), [π/4, π/2), [π/2, 3π/4) and [3π/4, π). Bin 4 takes
                // exactly ±π together with (-π, -3π/4), and bins 5 to 7 continue up to 0. A step
                // of (1, 1) has angle π/4 and goes to bin 1; a step of (-1, 0) has angle π and
                // goes to bin 4.
                if (0 <= alpha && alpha < Math.PI / 4) {
                    bins[0] += 1;
                } else if (Math.PI / 4 <= alpha && alpha < Math.PI / 2) {
                    bins[1] += 1;
                } else if (Math.PI / 2 <= alpha && alpha < 3 * Math.PI / 4) {
                    bins[2] += 1;
                } else if (3 * Math.PI / 4 <= alpha && alpha < Math.PI) {
                    bins[3] += 1;
                } else if (alpha == Math.PI || alpha == -Math.PI) {
                    bins[4] += 1;
                } else if (-Math.PI < alpha && alpha < -3 * Math.PI / 4) {
                    bins[4] += 1;
                } else if (-3 * Math.PI / 4 <= alpha && alpha < -Math.PI / 2) {
                    bins[5] += 1;
                } else if (-Math.PI / 2 <= alpha && alpha < -Math.PI / 4) {
                    bins[6] += 1;
                } else if (-Math.PI / 4 <= alpha && alpha < 0) {
                    bins[7] += 1;
                }
            }

        }
        return bins;
    }

    /**
     * This method is used to compute the cross product of 3 points p1,p2 and p3
     * @param p1 the first point
     * @param p2 the second point
     * @param p3 the third point
     * @return the cross product (double)
     */
    public double _cross(double[] p1, double[] p2, double[] p3) {
        //Vectors from p1
        double x1 = (p2[0] - p1[0]);
        // Returns the z component of the cross product of p2 - p1 and p3 - p1. It is positive when
        // p3 lies counterclockwise of the direction p1 to p2 with y pointing up, negative when
        // clockwise, and zero when the three points are collinear. For p1 = (0, 0), p2 = (1, 0)
        // and p3 = (0, 1) it gives 1*1 - 0*0 = 1.
        double y1 = (p2[1] - p1[1]);
        double x2 = (p3[0] - p1[0]);
        double y2 = (p3[1] - p1[1]);
        return x1 * y2 - x2 * y1;
    }

    /**
     * This method takes two line segments(p1,p2) and (p3,p4)
     * to see if they cross each other
     * @param p1 first point of the first line
     * @param p2 second point of the first line
     * @param p3 first point of the second line
     * @param p4 second point of the second line
     * @return 1 if the 2 lines cross each other, otherwise 0
     */

    public float _crossing(Point p1, Point p2, Point p3, Point p4) {
        // Copies the coordinates of the four points into arrays and defers to the array overload.
        double[] a = new double[]{p1.x, p1.y};
        double[] b = new double[]{p2.x, p2.y};
        double[] c = new double[]{p3.x, p3.y};
        double[] d = new double[]{p4.x, p4.y};
        return _crossing(a, b, c, d);
    }

    /**
     * The two outer tests reject pairs whose x ranges or y ranges do not overlap. The inner two
     * require each segment's endpoints to lie on opposite sides of, or on, the line through the
     * other segment. Because the products are compared with <= 0, touching at an endpoint and
     * collinear overlap both return 1. For (0, 0)-(2, 2) against (0, 2)-(2, 0), the first side
     * test gives 4 * -4 = -16 and the second is symmetric, so the result is 1.
     */
    public float _crossing(double[] p1, double[] p2, double[] p3, double[] p4) {
        if ((Math.max(p1[0], p2[0]) >= Math.min(p3[0], p4[0])) && (Math.max(p3[0], p4[0]) >= Math.min(p1[0], p2[0]))) {
            if ((Math.max(p1[1], p2[1]) >= Math.min(p3[1], p4[1])) && (Math.max(p3[1], p4[1]) >= Math.min(p1[1], p2[1]))) {
                if ((_cross(p1, p2, p3)) * (_cross(p1, p2, p4)) <= 0) {
                    if ((_cross(p3, p4, p1) * _cross(p3, p4, p2)) <= 0) {
                        return 1;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Cuts the sketch's flattened point list into pieces of about one eighth of the total length
     * each, for the chain-code features. Each piece comes from Utils.stroke_from_points_and_index
     * over an index range of that list.
     */
    public List<Stroke> _eight_segments(Sketch sk) {
        double length = Utils.total_length(sk);
        double part_length = length / 8.0;
        List<Point> points = Utils.toPoints(sk);
        List<Stroke> segments = new LinkedList<>();
        // s accumulates the path length since the last cut, and begin holds the index where the
        // current piece starts.
        double s = 0.0;
        int begin = 0;

        int i = 0;
        // the index is not advanced after a cut, so the same step starts the next segment
        while (i < (points.size() - 1)) {
            s += Math.sqrt(Math.pow((points.get(i).x - points.get(i + 1).x), 2) + Math.pow((points.get(i).y - points.get(i + 1).y), 2));
            // A cut happens once the accumulated length passes one eighth of the total and fewer
            // than seven pieces exist. With a total length of 80, each piece closes just after 10
            // units.
            if (s > part_length && segments.size() < 7) {
                Stroke strk = Utils.stroke_from_points_and_index(points, begin, i);
                segments.add(strk);
                begin = i;
                // After the reset, the same step is measured again on the next pass, so its length
                // counts toward the new piece.
                s = 0d;
                // The seventh cut immediately adds an eighth piece from begin to the end of the
                // list and stops, so the last piece takes whatever length remains. If the loop
                // ends before seven cuts, the list holds fewer than eight pieces.
                if (segments.size() == 7) {
                    segments.add(Utils.stroke_from_points_and_index(points, begin, points.size()));
                    break;
                }

            } else {
                i++;
            }
        }
        return segments;
    }

    /**
     * Thin wrapper so that straight-line extraction goes through one method; the indices mean what
     * they mean in Utils.substroke.
     */
    public Stroke _substroke(Stroke st, int i, int j) {
        return Utils.substroke(st, i, j);
    }

    /**
     * For each stroke, scans start indices i from the front and, for each one, end indices j from
     * the last point backwards. The first j that passes _is_straight_line with tolerance 1 gives
     * the longest straight run from i, and the search resumes after j.
     */
    public List<Stroke> _get_straight_lines(List<Stroke> strokes) {
        List<Stroke> straight_lines = new LinkedList<>();
        for (Stroke stroke : strokes) {
            try {
                List<Stroke> s = new LinkedList<>();
                s.add(stroke);
                // The stroke's own length comes from Hbf49's trajectory length applied to a
                // one-stroke sketch.
                double stroke_length = Hbf49.feature_16_trajectory_length(new Sketch(s));
                // A run counts only when its chord exceeds a sixteenth of the stroke length,
                // rounded to a whole number. A stroke of length 160 needs a chord longer than 10.
                double t_l = Math.round(stroke_length / 16);
                List<Point> points = Utils.strokeToPoint(stroke);
                // Since j must exceed i + 3, every candidate run spans at least five points, and
                // strokes with fewer than five points yield no lines.
                for (int i = 0; i < stroke.getX().length - 3; i++) {
                    int j = stroke.getX().length - 1;
                    while (j > i + 3) {
                        if (_is_straight_line(stroke, i, j, 1)) {
                            double d = Utils.euclidean_distance(points.get(i), points.get(j));
                            if (d > t_l) {
                                straight_lines.add(_substroke(stroke, i, j));
                            }
                            // Setting i to j and then letting the for-loop add one starts the next
                            // search at j + 1. A run that passes the straightness test but is too
                            // short is still skipped over.
                            i = j;
                            break;
                        }
                        j--;

                    }
                }

            } catch (Exception e) {
                // Any exception inside one stroke prints its message and moves on to the next
                // stroke. Runs already added, including runs from the failing stroke, are kept.
                print(e.getMessage());
                continue;
            }
        }

        return straight_lines;
    }

    /**
     * k_1 and k_2 sit at the one-third and two-thirds indices of the run; for i = 0 and j = 10
     * they are round(3.33) = 3 and round(6.67) = 7. The reference line passes through point i in
     * the direction from point k_1 to point k_2.
     */
    private boolean _is_straight_line(Stroke stroke, int i, int j, int t_d) {
        int k_1 = (int) (Math.round(i + (j - i) / 3.0));
        int k_2 = (int) (Math.round(i + 2 * ((j - i) / 3.0)));

        // Every point from i up to but not including j must lie within t_d of that line, and the
        // first point farther away ends the test with false. A NaN distance, returned when points
        // k_1 and k_2 coincide, does not satisfy d > t_d and so does not reject the run.
        for (int o = i; o < j; o++) {
            double d = _distance(_s_i(stroke, o), _s_i(stroke, k_1), _s_i(stroke, k_2), _s_i(stroke, i));
            if (d > t_d) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns the distance of point s_o from the line through s_i whose direction is s_k2 - s_k1.
     * It does this by projecting s_i - s_o onto the unit normal of that direction.
     */
    private float _distance(float[] s_o, float[] s_k1, float[] s_k2, float[] s_i) {
        double s_k1_x = s_k1[0];
        double s_k1_y = s_k1[1];

        double s_k2_x = s_k2[0];
        double s_k2_y = s_k2[1];

        double s_i_x = s_i[0];
        double s_i_y = s_i[1];

        double s_o_x = s_o[0];
        double s_o_y = s_o[1];

        // Rotating the direction (dx, dy) by 90 degrees gives the normal (-dy, dx). With s_k1 =
        // (0, 0), s_k2 = (4, 0), s_i = (0, 0) and s_o = (2, 3), the normal is (0, 4), the
        // difference is (-2, -3), and the distance is |-12| / 4 = 3.
        double[] perpendicular_vector = {-(s_k2_y - s_k1_y), s_k2_x - s_k1_x};
        double p_x = perpendicular_vector[0];
        double p_y = perpendicular_vector[1];

        double p_norm = Math.sqrt(Math.pow(p_x, 2) + Math.pow(p_y, 2));

        // Coincident k points leave no direction, so NaN is returned instead of dividing by zero.
        if (p_norm == 0) {
            return Float.NaN;
        }

        double[] s_diff = {s_i_x - s_o_x, s_i_y - s_o_y};

        return (float) (Math.abs((p_x * s_diff[0] + p_y * s_diff[1])) / p_norm);
    }

    /**
     * Returns a new two-element array holding the x and y of point i of the stroke.
     */
    private float[] _s_i(Stroke stroke, int i) {
        return new float[]{stroke.getX()[i], stroke.getY()[i]};
    }

    /**
     * The total trajectory length is measured by summing the Euclidean distances between sub-sequent points
     *
     * @param sk the input sketch
     * @return the length of the total trajectory (float)
     */
    public float feature_01_trajectory_length(Sketch sk) {
        // Delegates to Hbf49's trajectory length for the whole sketch.
        return Hbf49.feature_16_trajectory_length(sk);
    }

    public float feature_02_convex_hull_area(Sketch sk) {
        // A null hull maps to NaN; otherwise the hull's area is returned as a float.
        ConvexHull hull = Utils.convexHull(sk);
        if (hull == null) {
            return Float.NaN;
        }
        return (float) hull.area();
    }

    /**
     * This feature describes the "spread" of the sketch points
     *
     * @param sk: the input sketch
     * @return the compactness (float)
     */
    public float feature_03_compactness(Sketch sk) {
        // Returns the squared perimeter of the convex hull divided by its area; a walk of length 4
        // around an area of 1 gives 16.
        ConvexHull convex_hull = Utils.convexHull(sk);

        if (convex_hull == null) {
            return Float.NaN;
        }
        double convex_hull_area = convex_hull.area();
        // A zero hull area would divide by zero, so it returns NaN instead.
        if (convex_hull_area == 0) {
            return Float.NaN;
        }
        List<Point> p = convex_hull.points();

        List<Point> points = new LinkedList<>();
        // Puts the last hull point first, removes from p itself the first entry equal to it, and
        // appends the rest. When the hull points are distinct, the walk therefore begins with the
        // edge from the last hull point to the first.
        points.add(p.get(p.size() - 1));
        p.remove(points.get(0));
        points.addAll(p);

        double length = 0;
        // Adds the Euclidean length of each step between consecutive entries of the reordered
        // list.
        for (int i = 0; i < points.size() - 1; i++) {
            length += Math.sqrt(Math.pow((points.get(i + 1).x - points.get(i).x), 2) + Math.pow((points.get(i + 1).y - points.get(i).y), 2));
        }

        return (float) (Math.pow(length, 2) / convex_hull_area);
    }

    /**
     * This feature describes the eccentricity of the bounding box
     *
     * @param sk the input sketch
     * @return float, result of eccentricity
     */
    public float feature_04_eccentricity(Sketch sk) {
        // get the width and height
        // return the (eccentricity) normalized ratio in the interval [0,1]
        double[] center = Utils.center_of_bounding_box(sk);
        // Entries 2 and 3 from Utils.center_of_bounding_box are used as the two side lengths of
        // the box, and the result is sqrt(1 - (short / long)²). Sides 3 and 5 give sqrt(1 - 9/25)
        // = 0.8, equal sides give 0, and a box with both sides zero gives NaN from 0/0.
        if (center[2] < center[3]) {
            return (float) Math.sqrt(1.0 - (center[2] * center[2]) / (center[3] * center[3]));
        } else {
            return (float) Math.sqrt(1.0 - (center[3] * center[3]) / (center[2] * center[2]));
        }
    }

    /**
     * Although not rotation invariant, the bounding region of the sketch w.r.t. x- and y-axis
     *
     * @param sk
     * @return the ratio of the shorter to the longer side of the bounding box
     */
    public float feature_05_ratio_axes(Sketch sk) {
        // height and width as bounding box
        double[] center = Utils.center_of_bounding_box(sk);
        // Divides the shorter side by the longer, so the result lies in [0, 1]; sides 3 and 5 give
        // 0.6. Both sides zero gives NaN from 0/0.
        if (center[2] < center[3]) {
            return (float) (center[2] / center[3]);
        } else {
            return (float) (center[3] / center[2]);
        }
    }

    public float feature_06_closure(Sketch sk) {
        // Returns the reciprocal of Hbf49's closure value, so 0.25 gives 4. A closure of exactly
        // zero returns NaN instead of infinity.
        double closure = Hbf49.feature_08_closure(sk);
        if (closure == 0d) {
            return Float.NaN;
        }
        else return (float) (1 / closure);
    }

    /**
     * The points of the sketch perfectly fit onto a circle then the variance is zero,
     * while uniformly distributed points result in a high variance value. Since the denominator is already used to
     * normalize the radius to a unit circle, the circular variance can best be compared between sketches of the same
     * size
     *
     * @param sk
     * @return the circular variance
     */
    public float feature_07_circular_variance(Sketch sk) {
        // mu is the centroid of all points, and radius is the mean distance to it from feature_68.
        // Each point adds the squared gap between its own distance and that mean.
        double[] mu = Utils.gravity(sk.getStrokes());
        int n = Utils.number_of_points(sk);
        double radius = feature_68_average_centroidal_radius(sk);
        double deviation = 0;
        for (Stroke st : sk.getStrokes()) {
            float[] X = st.getX();
            float[] Y = st.getY();
            for (int i = 0; i < X.length; i++) {
                deviation += Math.pow((Math.sqrt(Math.pow(X[i] - mu[0], 2) + Math.pow(Y[i] - mu[1], 2)) - radius), 2);
            }
        }
        // A zero denominator, from no points or a zero mean radius, returns NaN.
        if ((n * Math.pow(radius, 2)) == 0) {
            return Float.NaN;
        }
        // Points all at distance 2 from the centroid give a variance of 0. Distances 1 and 3 with
        // mean 2 give (1 + 1) / (2 · 4) = 0.25.
        double variance = deviation / (n * Math.pow(radius, 2));
        return (float) variance;
    }

    public float feature_08_curvature(Sketch sk) {
        return Hbf49.feature_20_curvature(sk);
    }

    public float feature_09_average_curvature(Sketch sk) {
        int n = Utils.number_of_points(sk);
        // Divides the total curvature by n - 2, the number of interior points in a sequence of n
        // points; 3.0 over 8 points gives 0.5. n equal to 2 returns NaN.
        if (n - 2 == 0) {
            return Float.NaN;
        }
        return feature_08_curvature(sk) / (n - 2);
    }

    /**
     * This feature describes the deviation of the curvature.
     *
     * @param sk
     * @return the standard deviation of the curvature
     */
    public float feature_10_deviation_curvature(Sketch sk) {
        // Works on the flattened point list, so the join between the last point of one stroke and
        // the first point of the next also forms turning angles.
        List<Point> points = Utils.toPoints(sk);
        double mean = feature_09_average_curvature(sk);
        double s = 0;
        for (int i = 1; i < points.size() - 1; i++) {
            // Calculate angle_i
            double s0_norm = Math.sqrt(Math.pow((points.get(i).x - points.get(i - 1).x), 2) + Math.pow((points.get(i).y - points.get(i - 1).y), 2));
            double s1_norm = Math.sqrt(Math.pow((points.get(i + 1).x - points.get(i).x), 2) + Math.pow((points.get(i + 1).y - points.get(i).y), 2));
            // sproduct is the dot product of the incoming step (i-1 to i) and the outgoing step (i
            // to i+1). Dividing it by both step lengths gives the cosine of the turning angle.
            double sproduct = (points.get(i).x - points.get(i - 1).x) * (points.get(i + 1).x - points.get(i).x) + (points.get(i).y - points.get(i - 1).y) * (points.get(i + 1).y - points.get (i).y);
            // A zero-length step has no direction, so that point adds nothing to s, although the
            // divisor below still counts it.
            if (s0_norm * s1_norm == 0) {
                continue;
            }
            // Rounding can push the quotient slightly outside [-1, 1], where Math.acos returns
            // NaN, so it is clamped first.
            double val = sproduct / (s0_norm * s1_norm);
            //Round ambiguous numbers
            if (val > 1) {
                val = 1d;
            }
            if (val < -1) {
                val = -1d;
            }
            // acos gives the turning angle in [0, π]. Steps (1, 0) then (0, 1) have dot product 0
            // and turn by π/2, while a straight continuation turns by 0.
            double curvature = Math.acos(val);
            s += Math.pow(curvature - mean, 2);
        }
        // Divides by the number of interior points of the flattened list and takes the square
        // root, giving a population standard deviation around feature_09's mean.
        s /= (double) (points.size() - 2);
        s = Math.sqrt(s);
        return (float) s;
    }

    /**
     * Uses the stroke's first and last timestamps, in the stroke's own time unit; a stroke without
     * timestamps counts as 0.
     */
    public long _stroke_duration(Stroke stroke) {
        if (Utils.has_timestamps(stroke)) {
            return stroke.getTimestamp()[stroke.getTimestamp().length - 1] - stroke.getTimestamp()[0];
        } else {
            return 0;
        }
    }

    /**
     * Sums pen-down time over all strokes; strokes without timestamps add 0.
     */
    public long _total_strokes_duration(Sketch sk) {
        long total_duration = 0l;
        for (Stroke stroke : sk.getStrokes()) {
            total_duration += _stroke_duration(stroke);
        }
        return total_duration;
    }

    /**
     * Adds the gap from the last timestamp of each stroke to the first timestamp of the next.
     * Strokes spanning 0–100 and 150–300 give 50, and a single stroke gives 0.
     */
    public long _time_between_strokes(Sketch sk) {
        if (Utils.has_timestamps(sk)) {
            long total_time = 0;
            for (int i = 0; i < sk.getStrokes().size() - 1; i++) {
                long[] t_i = sk.getStrokes().get(i).getTimestamp();
                long[] t_j = sk.getStrokes().get(i + 1).getTimestamp();
                total_time += t_j[0] - t_i[t_i.length - 1];
            }
            return total_time;
        } else {
            return 0;
        }

    }

    public float feature_11_pen_up_down_ratio(Sketch sk) {
        if (!Utils.has_timestamps(sk)) {
            return Float.NaN;
        }
        double time_strokes = _total_strokes_duration(sk);
        double time_between = _time_between_strokes(sk);
        // Divides pen-up time by pen-down time, so a gap of 50 over 250 of drawing gives 0.2. With
        // zero pen-down time, the double division yields infinity, or NaN when the gap is also
        // zero.
        return (float) (time_between / time_strokes);
    }

    /**
     * The averag movement takes into consideration global movement information This feature describes the angle of the
     * average movement
     *
     * @param sk
     * @return the average direction in radians
     */
    public float feature_12_average_direction(Sketch sk) {
        // Averages the atan2 angle of every step of the flattened sketch, including the jump
        // between strokes, as a plain arithmetic mean in radians; steps at π/2 and 0 give π/4.
        List<Point> points = Utils.toPoints(sk);
        double s = 0;
        for (int i = 0; i < points.size() - 1; i++) {
            s += Math.atan2(points.get(i + 1).y - points.get(i).y, points.get(i + 1).x - points.get(i).x);
        }
        // With a single point the divisor is zero, and 0/0 gives NaN.
        s /= (double) (points.size() - 1);
        return (float) s;
    }

    public float feature_13_perpendicularity(Sketch sk) {
        // Delegates to Hbf49's perpendicularity sum for the whole sketch.
        return Hbf49.feature_21_perpendicularity(sk);
    }

    public float feature_14_average_perpendicularity(Sketch sk) {
        int n = Utils.number_of_points(sk);
        // Divides that sum by n - 2, the number of interior points.
        return Hbf49.feature_21_perpendicularity(sk) / (n - 2);
    }

    public float feature_15_deviation_perpendicularity(Sketch sk) {
        double s = 0;
        double mean = feature_14_average_perpendicularity(sk);
        int n = Utils.number_of_points(sk);
        // Unlike feature_10, iterates stroke by stroke, so no angle is formed across a pen lift.
        // Each interior point adds the squared gap between sin²θ and the mean from feature_14; a
        // right-angle turn has sin²θ = 1 and a straight continuation has 0.
        for (Stroke stroke : sk.getStrokes()) {
            float[] x = stroke.getX();
            float[] y = stroke.getY();
            for (int i = 1; i < x.length - 1; i++) {
                // Calculate angle_i
                double s0_norm = Math.sqrt(Math.pow((x[i] - x[i - 1]), 2) + Math.pow((y[i] - y[i - 1]), 2));
                double s1_norm = Math.sqrt(Math.pow((x[i + 1] - x[i]), 2) + Math.pow((y[i + 1] - y[i]), 2));
                double sproduct = (x[i] - x[i - 1]) * (x[i + 1] - x[i]) + (y[i] - y[i - 1]) * (y[i + 1] - y[i]);
                if (s0_norm * s1_norm == 0) {
                    continue;
                }
                double val = sproduct / (s0_norm * s1_norm);
                //Round ambiguous numbers
                if (val > 1) {
                    val = 1d;
                }
                if (val < -1) {
                    val = -1d;
                }

                double thetai = Math.acos(val);
                s += Math.pow(Math.pow(Math.sin(thetai), 2) - mean, 2);
            }
        }
        // Divides by n - 2 over the whole sketch, not by the number of angles actually added, then
        // takes the square root.
        s /= (double) (n - 2);
        s = Math.sqrt(s);
        return (float) s;
    }

    public float feature_16_centroid_offset(Sketch sk) {
        // mu is the centroid of all points. The offset is the absolute projection onto the second
        // axis p2 of the vector between the PCA box centre and the centroid, so a centroid at the
        // box centre gives 0.
        double[] mu = Utils.gravity(sk.getStrokes());
        PCAInformationHolder pca = _strokes_pca(sk.getStrokes());
        if (pca == null) {
            return Float.NaN;
        }
        INDArray m = Nd4j.create(new float[]{(float) mu[0], (float) mu[1]});
        INDArray center_inverse = pca.getCenter_inverse();

        // scalar_product sums over the elements of p2 multiplied by the difference vector.
        return Math.abs(scalar_product(pca.getP2(), (m.sub(center_inverse))));
    }

    public float feature_17_length_first_principal_axis(Sketch sk) {
        // Returns alpha from _strokes_pca, which is twice the largest absolute projection onto p2
        // of a point's offset from the box centre.
        PCAInformationHolder pca = _strokes_pca(sk.getStrokes());
        if (pca == null) {
            return Float.NaN;
        }
        return (float) pca.getAlpha();
    }

    public float feature_18_sin_principal_axis(Sketch sk) {
        PCAInformationHolder pca = _strokes_pca(sk.getStrokes());
        if (pca == null) {
            return Float.NaN;
        }
        // Returns the y component of p1; for a unit-length axis (0.6, 0.8) that is 0.8, the sine
        // of its angle. PCA fixes an axis only up to sign, so this feature and feature_19 can flip
        // sign together.
        return (float) (pca.getP1().toDoubleVector()[1]);
    }

    public float feature_19_cos_principal_axis(Sketch sk) {
        PCAInformationHolder pca = _strokes_pca(sk.getStrokes());
        if (pca == null) {
            return Float.NaN;
        }
        // Returns the x component of p1, which is the cosine of its angle when p1 has unit length;
        // (0.6, 0.8) gives 0.6.
        return (float) (pca.getP1().toDoubleVector()[0]);
    }

    public float feature_20_rectangularity(Sketch sk) {
        PCAInformationHolder pca = _strokes_pca(sk.getStrokes());
        if (pca == null) {
            return Float.NaN;
        }
        // Divides the convex hull area by the area alpha·beta of the PCA-aligned box, so a hull of
        // area 6 in a 2 by 4 box gives 0.75. A NaN hull area passes straight through to the
        // result.
        double area = feature_02_convex_hull_area(sk);
        if (pca.getAlpha() * pca.getBeta() == 0) {
            return Float.NaN;
        }
        return (float) (area / (pca.getAlpha() * pca.getBeta()));
    }

    public float feature_21_maximum_angular_difference(Sketch sk) {
        // Uses a step of k = 5 points.
        return feature_21_maximum_angular_difference(sk, 5);
    }

    public float feature_21_maximum_angular_difference(Sketch sk, int k) {
        List<Double> thetaks = new LinkedList<>();
        for (Stroke stroke : sk.getStrokes()) {
            float[] x = stroke.getX();
            float[] y = stroke.getY();
            // Inside each stroke, measures the angle between the vector from point i-k to point i
            // and the vector from point i to point i+k. A stroke needs more than 2k points to
            // contribute, so with k = 5 an 11-point stroke gives only i = 5.
            for (int i = k; i < x.length - k; i++) {
                // Calculate angle_i
                double s0_norm = Math.sqrt(Math.pow((x[i] - x[i - k]), 2) + Math.pow((y[i] - y[i - k]), 2));
                double s1_norm = Math.sqrt(Math.pow((x[i + k] - x[i]), 2) + Math.pow((y[i + k] - y[i]), 2));
                double sproduct = (x[i] - x[i - k]) * (x[i + k] - x[i]) + (y[i] - y[i - k]) * (y[i + k] - y[i]);
                if (s0_norm * s1_norm == 0) {
                    continue;
                }
                double val = sproduct / (s0_norm * s1_norm);
                //Round ambiguous numbers
                if (val > 1) {
                    val = 1d;
                }
                if (val < -1) {
                    val = -1d;
                }
                // The angle lies in [0, π], and the largest one over all strokes is returned; if
                // no point qualifies, the result is NaN.
                double thetak = Math.acos(val);
                thetaks.add(thetak);
            }
        }
        if (thetaks.isEmpty()) {
            return Float.NaN;
        }
        double maximum = Double.MIN_VALUE;
        for (Double f : thetaks) {
            maximum = Math.max(f.doubleValue(), maximum);
        }
        return (float) maximum;
    }

    public float feature_22_average_pressure(Sketch sk) {
        if (!Utils.has_pressure(sk)) {
            return Float.NaN;
        }
        double total_pressure = 0d;
        double total_size = 0d;

        for (Stroke stroke : sk.getStrokes()) {
            // The sketch-level check is repeated per stroke, and any stroke without pressure makes
            // the whole result NaN.
            if (!Utils.has_pressure(stroke)) {
                return Float.NaN;
            }
            float[] p = stroke.getPressure();
            double sum = 0d;
            // Averages over every sample of every stroke, so longer strokes weigh more. Samples
            // 0.2 and 0.4 in one stroke and 0.6 in another give 1.2 / 3 = 0.4.
            for (int i = 0; i < p.length; i++) {
                sum += p[i];
            }
            total_pressure += sum;
            total_size += p.length;
        }
        return (float) (total_pressure / total_size);
    }

    public float feature_23_standard_deviation_pressure(Sketch sk) {
        if (!Utils.has_pressure(sk)) {
            return Float.NaN;
        }
        // Population standard deviation around feature_22's mean, dividing by the sample count;
        // 0.2, 0.4 and 0.6 give sqrt(0.08 / 3) ≈ 0.163.
        double average_pressure = feature_22_average_pressure(sk);
        double total_pressure = 0d;
        double total_size = 0d;
        for (Stroke stroke : sk.getStrokes()) {
            if (!Utils.has_pressure(stroke)) {
                return Float.NaN;
            }
            float[] p = stroke.getPressure();
            for (int i = 0; i < p.length; i++) {
                total_pressure += Math.pow((p[i] - average_pressure), 2);
            }
            total_size += p.length;
        }
        return (float) Math.sqrt(total_pressure / total_size);
    }

    public float feature_24_duration(Sketch sk) {
        if (!Utils.has_timestamps(sk)) {
            return Float.NaN;
        }
        // Spans from the first timestamp of the first stroke to the last timestamp of the last
        // stroke, so pauses between strokes are included; strokes spanning 0–100 and 150–300 give
        // 300. The long difference is widened to float on return.
        long first_stroke_first_timestamp = sk.getStrokes().get(0).getTimestamp()[0];
        long last_stroke_last_timestamp = sk.getStrokes().get(sk.getStrokes().size() - 1).getTimestamp()[sk.getStrokes().get(sk.getStrokes().size() - 1).getTimestamp().length - 1];
        return last_stroke_last_timestamp - first_stroke_first_timestamp;
    }

    public double _velocity(Stroke st, int i) {
        if (!Utils.has_timestamps(st)) {
            return Double.NaN;
        }
        // Estimates speed at interior point i from the two steps around it, as path length over
        // the time from i-1 to i+1, so i must satisfy 1 ≤ i ≤ length - 2. Points (0, 0), (3, 4)
        // and (6, 8) at times 0, 10 and 20 give 10 / 20 = 0.5.
        List<Point> points = Utils.toPoints(st);
        long[] t = st.getTimestamp();
        double delta_d = Utils.euclidean_distance(points.get(i - 1), points.get(i)) + Utils.euclidean_distance(points.get(i + 1), points.get(i));
        double delta_t = (t[i + 1] - t[i - 1]);
        // Equal timestamps at i-1 and i+1 give NaN, as does a stroke without timestamps.
        if (delta_t == 0d) {
            return Double.NaN;
        }
        return delta_d / delta_t;
    }

    public float feature_25_average_velocity(Sketch sk) {
        if (!Utils.has_timestamps(sk)) {
            return Float.NaN;
        }
        double total_velocity = 0d;
        double total_size = 0d;
        for (Stroke stroke : sk.getStrokes()) {
            for (int i = 1; i < stroke.getX().length - 1; i++) {
                double v;
                // NaN velocities are left out of the sum, yet each stroke still adds all of its
                // length - 2 interior points to the divisor.
                if (!Double.isNaN(v = _velocity(stroke, i))) {
                    total_velocity += v;
                }
            }
            total_size += stroke.getX().length - 2;
        }
        if (total_size == 0d) {
            return Float.NaN;
        }
        return (float) (total_velocity / total_size);
    }

    public float feature_26_standard_deviation_velocity(Sketch sk) {
        if (!Utils.has_timestamps(sk)) {
            return Float.NaN;
        }
        // Population standard deviation around feature_25's mean. It skips NaN velocities in the
        // sum and uses the same divisor as feature_25.
        double average_velocity = feature_25_average_velocity(sk);
        double total_velocity = 0d;
        double total_size = 0d;
        for (Stroke stroke : sk.getStrokes()) {
            for (int i = 1; i < stroke.getX().length - 1; i++) {
                double v;
                if (!Double.isNaN(v = _velocity(stroke, i))) {
                    total_velocity += Math.pow(v - average_velocity, 2);
                }
            }
            total_size += stroke.getX().length - 2;
        }
        if (total_size == 0d) {
            return Float.NaN;
        }
        return (float) Math.sqrt(total_velocity / total_size);
    }

    public float feature_27_maximum_velocity(Sketch sk) {
        if (!Utils.has_timestamps(sk)) {
            return Float.NaN;
        }
        // Starts at 0, so the result is never negative. A NaN velocity fails v > max_v and is
        // ignored, and a sketch with no interior points gives 0.
        double max_v = 0d;
        for (Stroke stroke : sk.getStrokes()) {
            for (int i = 1; i < stroke.getX().length - 1; i++) {
                double v = _velocity(stroke, i);
                if (v > max_v) {
                    max_v = v;
                }
            }
        }
        return (float) max_v;
    }

    public float feature_28_average_acceleration(Sketch sk) {
        if (!Utils.has_timestamps(sk)) {
            return Float.NaN;
        }
        double total_acceleration = 0d;
        double total_size = 0d;
        for (Stroke stroke : sk.getStrokes()) {
            long[] t = stroke.getTimestamp();
            // Starting at 2 and stopping before length - 2 keeps both i - 1 and i + 1 inside the
            // interior range that _velocity needs. The acceleration at i is the change from the
            // velocity at i-1 to the velocity at i+1, divided by t[i+1] - t[i-1]; a change from
            // 0.3 to 0.5 over 20 gives 0.01.
            for (int i = 2; i < stroke.getX().length - 2; i++) {
                double v_i = _velocity(stroke, i + 1);
                double v_j = _velocity(stroke, i - 1);
                if (t[i + 1] - t[i - 1] != 0 && !Double.isNaN(v_i) && !Double.isNaN(v_j)) {
                    double acceleration = (v_i - v_j) / (t[i + 1] - t[i - 1]);
                    total_acceleration += acceleration;
                }
            }
            // Each stroke adds length - 4 to the divisor, whether or not its terms were skipped.
            total_size += stroke.getX().length - 4;
        }
        if (total_size == 0d) {
            return Float.NaN;
        }
        return (float) (total_acceleration / total_size);
    }

    public float feature_29_standard_deviation_acceleration(Sketch sk) {
        if (!Utils.has_timestamps(sk)) {
            return Float.NaN;
        }
        // Population standard deviation around feature_28's mean, with the same divisor of length
        // - 4 per stroke.
        double average_acceleration = feature_28_average_acceleration(sk);
        double total_acceleration = 0d;
        double total_size = 0d;
        for (Stroke stroke : sk.getStrokes()) {
            long[] t = stroke.getTimestamp();
            for (int i = 2; i < stroke.getX().length - 2; i++) {
                double v_i = _velocity(stroke, i + 1);
                double v_j = _velocity(stroke, i - 1);
                // Skips the same terms as feature 28: equal timestamps or NaN velocities.
                if (t[i + 1] - t[i - 1] != 0 && !Double.isNaN(v_i) && !Double.isNaN(v_j)) {
                    double divisor = t[i + 1] - t[i - 1];
                    if (divisor != 0) {
                        double acceleration = Math.pow(((v_i - v_j) / divisor) - average_acceleration, 2);
                        total_acceleration += acceleration;
                    }
                }
            }
            total_size += stroke.getX().length - 4;
        }
        if (total_size == 0d) {
            return Float.NaN;
        }
        return (float) Math.sqrt(total_acceleration / total_size);
    }

    public float feature_30_maximum_acceleration(Sketch sk) {
        if (!Utils.has_timestamps(sk)) {
            return Float.NaN;
        }
        // Starting at 0 means only positive accelerations can raise the result.
        double max_acceleration = 0;
        for (Stroke stroke : sk.getStrokes()) {
            long[] t = stroke.getTimestamp();
            for (int i = 2; i < stroke.getX().length - 2; i++) {
                double v_i = _velocity(stroke, i + 1);
                double v_j = _velocity(stroke, i - 1);
                if (t[i + 1] - t[i - 1] != 0) {
                    double acceleration = (v_i - v_j) / (t[i + 1] - t[i - 1]);
                    max_acceleration = Math.max(acceleration, max_acceleration);
                }
            }
        }
        return (float) max_acceleration;
    }

    public float feature_31_maximum_deceleration(Sketch sk) {
        if (!Utils.has_timestamps(sk)) {
            return Float.NaN;
        }
        // Keeps the smallest acceleration, that is, the strongest deceleration, starting from the
        // largest double so that the first computed value replaces it.
        double max_deceleration = Double.MAX_VALUE;
        for (Stroke stroke : sk.getStrokes()) {
            long[] t = stroke.getTimestamp();
            for (int i = 2; i < stroke.getX().length - 2; i++) {
                double v_i = _velocity(stroke, i + 1);
                double v_j = _velocity(stroke, i - 1);
                if (t[i + 1] - t[i - 1] != 0) {
                    double acceleration = (v_i - v_j) / (t[i + 1] - t[i - 1]);
                    max_deceleration = Math.min(acceleration, max_deceleration);
                }
            }
        }
        return (float) max_deceleration;
    }

    public float feature_32_cup_count(Sketch sk) {
        double dividend, divisor, t_angle, l_vec[], r_vec[], quotient, angle, threshold;

        double n_cups = 0;
        // pos records the index of the last counted cup and is shared by all strokes, since it is
        // declared outside the stroke loop.
        double pos = 0;

        for (Stroke stroke : sk.getStrokes()) {
            float[] x = stroke.getX();
            float[] y = stroke.getY();
            int n = x.length;
            // The window is half the stroke's length, and i runs from 1 to n - window_size - 2. A
            // stroke of 10 points uses a window of 5 and i = 1 to 3, while strokes with fewer than
            // 5 points add nothing.
            int window_size = n / 2;

            for (int i = 1; i < n - window_size - 1; i++) {
                // angle is the angle in degrees between the raw coordinate vectors of point i and
                // point i + window_size, as seen from the origin of the coordinate system.
                dividend = (x[i]) * (x[i + window_size]) + (y[i]) * (y[i + window_size]);
                divisor = Math.sqrt((x[i]) * (x[i]) + (y[i]) * (y[i])) * Math.sqrt(Math.pow((x[i + window_size]), 2) + Math.pow((y[i + window_size]), 2));
                // A zero-length vector in either test ends the whole feature with NaN, not just
                // that window.
                if (divisor == 0) {
                    return Float.NaN;
                }
                quotient = dividend / divisor;
                if (quotient > 1) {
                    quotient = 1;
                }
                if (quotient < -1) {
                    quotient = -1;
                }
                angle = Math.acos(quotient) * 180 / Math.PI;

                // threshold is the angle in degrees between the first forward step from i and the
                // backward step at the far end of the window. A window counts as a cup when angle
                // exceeds it.
                l_vec = new double[]{x[i + 1] - x[i], y[i + 1] - y[i]};
                r_vec = new double[]{x[i + window_size - 1] - x[i + window_size], y[i + window_size - 1] - y[i + window_size]};

                dividend = (l_vec[0]) * (r_vec[0]) + (l_vec[1]) * (r_vec[1]);
                divisor = Math.sqrt((l_vec[0]) * (l_vec[0]) + (l_vec[1]) * (l_vec[1])) * Math.sqrt(Math.pow((r_vec[0]), 2) + Math.pow((r_vec[1]), 2));
                if (divisor == 0) {
                    return Float.NaN;
                }
                t_angle = dividend / divisor;
                if (t_angle > 1) {
                    t_angle = 1;
                }
                if (t_angle < -1) {
                    t_angle = -1;
                }
                threshold = (Math.acos(t_angle) * 180) / (Math.PI);
                // A new cup also needs pos to be 0 or to lie more than window_size before i; pos
                // is not reset between strokes.
                if (angle > threshold && (pos == 0 || pos < (i - window_size))) {
                    pos = (double) i;
                    n_cups += 1;
                }
            }
        }

        return (float) n_cups;
    }

    public float feature_33_last_cup_offset(Sketch sk) {
        double pos = 0;
        for (Stroke stroke : sk.getStrokes()) {
            float[] x = stroke.getX();
            float[] y = stroke.getY();
            int n = x.length;
            int window_size = n / 2;

            for (int i = 1; i < n - window_size - 1; i++) {
                double dividend = (x[i]) * (x[i + window_size]) + (y[i]) * (y[i + window_size]);
                double divisor = Math.sqrt((x[i]) * (x[i]) + (y[i]) * (y[i])) * Math.sqrt(Math.pow((x[i + window_size]), 2) + Math.pow((y[i + window_size]), 2));
                if (divisor == 0) {
                    return Float.NaN;
                }
                double quotient = dividend / divisor;
                if (quotient > 1) {
                    quotient = 1;
                }
                if (quotient < -1) {
                    quotient = -1;
                }
                double angle = Math.acos(quotient) * 180 / Math.PI;

                double[] l_vec = new double[]{x[i + 1] - x[i], y[i + 1] - y[i]};
                double[] r_vec = new double[]{x[i + window_size - 1] - x[i + window_size], y[i + window_size - 1] - y[i + window_size]};

                dividend = (l_vec[0]) * (r_vec[0]) + (l_vec[1]) * (r_vec[1]);
                divisor = Math.sqrt((l_vec[0]) * (l_vec[0]) + (l_vec[1]) * (l_vec[1])) * Math.sqrt(Math.pow((r_vec[0]), 2) + Math.pow((r_vec[1]), 2));
                if (divisor == 0) {
                    return Float.NaN;
                }
                double t_angle = dividend / divisor;
                if (t_angle > 1) {
                    t_angle = 1;
                }
                if (t_angle < -1) {
                    t_angle = -1;
                }
                double threshold = (Math.acos(t_angle) * 180) / (Math.PI);
                // Same window test as feature_32, but only the index of the last match is kept.
                // pos holds an index within whichever stroke matched last, and no match gives NaN.
                if (angle > threshold && (pos == 0 || pos < (i - window_size))) {
                    pos = (float) i;

                }
            }
        }
        if (pos == 0) {
            return Float.NaN;
        }
        return (float) pos;
    }

    public float feature_34_first_cup_offset(Sketch sk) {
        double pos = 0;
        for (Stroke stroke : sk.getStrokes()) {
            float[] x = stroke.getX();
            float[] y = stroke.getY();
            int n = x.length;
            int window_size = n / 2;

            for (int i = 1; i < n - window_size - 1; i++) {
                double dividend = (x[i]) * (x[i + window_size]) + (y[i]) * (y[i + window_size]);
                double divisor = Math.sqrt((x[i]) * (x[i]) + (y[i]) * (y[i])) * Math.sqrt(Math.pow((x[i + window_size]), 2) + Math.pow((y[i + window_size]), 2));
                if (divisor == 0) {
                    return Float.NaN;
                }
                double quotient = dividend / divisor;
                if (quotient > 1) {
                    quotient = 1;
                }
                if (quotient < -1) {
                    quotient = -1;
                }
                double angle = Math.acos(quotient) * 180 / Math.PI;

                double[] l_vec = new double[]{x[i + 1] - x[i], y[i + 1] - y[i]};
                double[] r_vec = new double[]{x[i + window_size - 1] - x[i + window_size], y[i + window_size - 1] - y[i + window_size]};

                dividend = (l_vec[0]) * (r_vec[0]) + (l_vec[1]) * (r_vec[1]);
                divisor = Math.sqrt((l_vec[0]) * (l_vec[0]) + (l_vec[1]) * (l_vec[1])) * Math.sqrt(Math.pow((r_vec[0]), 2) + Math.pow((r_vec[1]), 2));
                if (divisor == 0) {
                    return Float.NaN;
                }
                double t_angle = dividend / divisor;
                if (t_angle > 1) {
                    t_angle = 1;
                }
                if (t_angle < -1) {
                    t_angle = -1;
                }
                double threshold = (Math.acos(t_angle) * 180) / (Math.PI);
                // Returns the first index i that passes the window test. pos stays 0 here, so the
                // test reduces to angle > threshold.
                if (angle > threshold && (pos == 0 || pos < (i - window_size))) {
                    return i;

                }
            }
        }
        return Float.NaN;
    }

    public float feature_35_initial_horizontal_offset(Sketch sk) {
        double[] infos = Utils.center_of_bounding_box(sk);
        Stroke first_stroke = sk.getStrokes().get(0);
        double s_0_x = first_stroke.getX()[0];
        //x, y min

        float[] box = MinimumBoundingBox.bounding_box(sk);
        double x_min = box[0];
        if (infos[2] == 0) {
            return Float.NaN;
        }
        // infos[2] serves as the horizontal scale and box[0] as the minimum x, and the first x of
        // the first stroke is placed relative to them. x = 5, a minimum of 2 and a width of 6 give
        // 0.5, and a zero scale gives NaN.
        double offset = (s_0_x - x_min) / infos[2];

        return (float) offset;
    }

    /**
     * The final horizontal offset measures the distance between the final point of the first stroke and the minimum x
     * of the bounding box
     *
     * @return final horizontal offset
     */
    public float feature_36_final_horizontal_offset(Sketch sk) {
        double[] infos = Utils.center_of_bounding_box(sk);
        Stroke first_stroke = sk.getStrokes().get(0);
        double s_n_x = first_stroke.getX()[first_stroke.getX().length - 1];
        float[] extrema = MinimumBoundingBox.bounding_box(sk);
        double x_min = extrema[0];
        if (infos[2] == 0) {
            return Float.NaN;
        }
        // Same scaling as feature_35, but using the last point of the first stroke.
        double offset = (s_n_x - x_min) / infos[2];

        return (float) offset;
    }

    public float feature_37_initial_vertical_offset(Sketch sk) {
        double[] infos = Utils.center_of_bounding_box(sk);
        Stroke first_stroke = sk.getStrokes().get(0);
        double s_0_y = first_stroke.getY()[0];
        float[] extrema = MinimumBoundingBox.bounding_box(sk);
        double y_min = extrema[1];
        if (infos[3] == 0) {
            return Float.NaN;
        }
        // Vertical counterpart of feature_35: the first y of the first stroke minus extrema[1],
        // divided by infos[3].
        double offset = (s_0_y - y_min) / infos[3];

        return (float) offset;
    }

    public float feature_38_final_vertical_offset(Sketch sk) {
        double[] infos = Utils.center_of_bounding_box(sk);
        Stroke last_stroke = sk.getStrokes().get(sk.getStrokes().size() - 1);
        // Uses the last point of the last stroke, whereas feature_36 takes the first stroke.
        double s_n_y = last_stroke.getY()[last_stroke.getY().length - 1];
        float[] extrema = MinimumBoundingBox.bounding_box(sk);
        double y_min = extrema[1];
        if (infos[3] == 0) {
            return Float.NaN;
        }
        double offset = (s_n_y - y_min) / infos[3];

        return (float) offset;
    }

    public float feature_39_number_straight_lines(Sketch sk) {
        // Counts the runs returned by _get_straight_lines; each straight-line feature repeats the
        // whole search.
        List<Stroke> straight_lines = _get_straight_lines(sk.getStrokes());
        return straight_lines.size();
    }

    public float feature_40_average_length_straight_lines(Sketch sk) {
        List<Stroke> straight_lines = _get_straight_lines(sk.getStrokes());
        // No straight lines gives 0 rather than NaN, here and in features 41 and 42. Otherwise the
        // runs are wrapped in a new sketch and averaged by feature_86.
        if (straight_lines.size() == 0) {
            return 0;
        }
        return feature_86_average_stroke_length(new Sketch(straight_lines));
    }

    public float feature_41_deviation_straight_line(Sketch sk) {
        List<Stroke> straight_lines = _get_straight_lines(sk.getStrokes());
        if (straight_lines.size() == 0) {
            return 0;
        }
        // Standard deviation of the run lengths, computed by feature_87 on a sketch made from the
        // runs.
        return feature_87_standard_deviation_stroke_length(new Sketch(straight_lines));
    }

    public float feature_42_straight_line_ratio(Sketch sk) {
        List<Stroke> straight_lines = _get_straight_lines(sk.getStrokes());
        if (straight_lines.size() == 0) {
            return 0;
        }
        // Total run length divided by the sketch's trajectory length; runs totalling 30 in a
        // trajectory of 120 give 0.25.
        double straight_lines_length = feature_01_trajectory_length(new Sketch(straight_lines));
        double trajectory_length = feature_01_trajectory_length(sk);
        return (float) (straight_lines_length / trajectory_length);
    }

    public float feature_43_largest_straight_line_ratio(Sketch sk) {
        List<Stroke> straight_lines = _get_straight_lines(sk.getStrokes());
        // Measures each run as its own one-stroke sketch and keeps the longest. With no runs the
        // maximum stays 0, and so does the ratio.
        double maximum = 0;
        for (Stroke stroke : straight_lines) {
            List<Stroke> strokes = new LinkedList<>();
            strokes.add(stroke);
            double line_length = feature_01_trajectory_length(new Sketch(strokes));
            maximum = Math.max(maximum, line_length);
        }
        double trajectory_length = feature_01_trajectory_length(sk);

        return (float) (maximum / trajectory_length);
    }

    public float feature_44_pen_down_strokes(Sketch sk) {
        // The pen-down stroke count is the number of strokes in the sketch.
        return sk.getStrokes().size();
    }

    /**
     * The histogram is created by classifying successive pairs of sketch points according to their slope angle into one
     * of the specified eight orientation octants
     *
     * @param sketch
     * @return a double array
     */
    public double[] _feature_45_52_octant_sample_ratio(Sketch sketch) {
        // Divides each raw octant count by the sketch's point count. The histogram counts steps,
        // one fewer than the points in each stroke, so if number_of_points counts every sample the
        // eight ratios sum to less than 1. For example, one stroke of 5 points gives 4 steps and a
        // sum of 0.8.
        double[] histogram = _absolute_angle_histogram(sketch);
        final int n = Utils.number_of_points(sketch);
        double[] octans = new double[histogram.length];
        int i = 0;
        for (double bins_sum : histogram) {
            octans[i] = bins_sum / n;
            i++;
        }
        return octans;
    }

    public float feature_45_octant_sample_ratio(Sketch sketch) {
        // Each of the eight accessors recomputes the whole histogram and picks one bin. Index 0 is
        // the sector [0, π/4), and the sectors turn counterclockwise from there.
        return (float) _feature_45_52_octant_sample_ratio(sketch)[0];
    }

    public float feature_46_octant_sample_ratio(Sketch sketch) {
        return (float) _feature_45_52_octant_sample_ratio(sketch)[1];
    }

    public float feature_47_octant_sample_ratio(Sketch sketch) {
        return (float) _feature_45_52_octant_sample_ratio(sketch)[2];
    }

    public float feature_48_octant_sample_ratio(Sketch sketch) {
        return (float) _feature_45_52_octant_sample_ratio(sketch)[3];
    }

    public float feature_49_octant_sample_ratio(Sketch sketch) {
        return (float) _feature_45_52_octant_sample_ratio(sketch)[4];
    }

    public float feature_50_octant_sample_ratio(Sketch sketch) {
        return (float) _feature_45_52_octant_sample_ratio(sketch)[5];
    }

    public float feature_51_octant_sample_ratio(Sketch sketch) {
        return (float) _feature_45_52_octant_sample_ratio(sketch)[6];
    }

    public float feature_52_octant_sample_ratio(Sketch sketch) {
        return (float) _feature_45_52_octant_sample_ratio(sketch)[7];
    }

    public boolean _is_intersecting(double[] bbox_1, double[] bbox_2) {
        // Boxes are read as [minX, minY, maxX, maxY], per the inline notes, and two boxes overlap
        // unless one lies wholly to one side on x or on y. The strict comparisons make boxes that
        // only share an edge count as overlapping.
        return !((bbox_1[2] < bbox_2[0])  // a.MaxX < b.MinX)
                || (bbox_1[0] > bbox_2[2])// a.MinX > b.MaxX)
                || (bbox_1[3] < bbox_2[1])// a.MaxY < b.MinY)
                || (bbox_1[1] > bbox_2[3]));// a.MinY > b.MaxY));
    }

    public boolean _on_segment(Point p, Point q, Point r) {
        // True when q lies inside the axis-aligned box spanned by p and r. Callers use it only
        // after finding the three points collinear, where this means q is on the segment.
        return (Math.max(p.x, r.x) >= q.x && q.x >= Math.min(p.x, r.x)
                && Math.max(p.y, r.y) >= q.y && q.y >= Math.min(p.y, r.y));
    }

    public int _orientation(Point p, Point q, Point r) {
        // val is the negated cross product of q - p and r - q: 0 means collinear, 1 a clockwise
        // turn and 2 a counterclockwise turn with y pointing up. For p = (0, 0), q = (1, 0) and r
        // = (1, 1), val = 0·0 - 1·1 = -1, so the result is 2.
        double val = (q.y - p.y) * (r.x - q.x) - (q.x - p.x) * (r.y - q.y);
        if (val == 0) // colinear
        {
            return 0;
        } else if (val > 0) // clock or counterclock wise
        {
            return 1;
        } else {
            return 2;
        }
    }

    public boolean _do_intersect(Point p1, Point q1, Point p2, Point q2) {
        int o1 = _orientation(p1, q1, p2);
        int o2 = _orientation(p1, q1, q2);
        int o3 = _orientation(p2, q2, p1);
        int o4 = _orientation(p2, q2, q1);

        // Segments p1q1 and p2q2 cross in the general case when each segment's endpoints get
        // different orientations relative to the other segment.
        if (o1 != o2 && o3 != o4) {
            return true;
        }

        // When an orientation is 0 the point is collinear, and it touches the other segment only
        // if it also lies within that segment's box; the four checks cover each endpoint against
        // the other segment.
        if (o1 == 0 && _on_segment(p1, p2, q1)) {
            return true;
        }

        if (o2 == 0 && _on_segment(p1, q2, q1)) {
            return true;
        }

        if (o3 == 0 && _on_segment(p2, p1, q2)) {
            return true;
        }

        if (o4 == 0 && _on_segment(p2, q1, q2)) {
            return true;
        }

        return false;
    }

    public boolean _is_touching(Stroke stroke_1, Stroke stroke_2) {
        LinkedList<Stroke> sk1 = new LinkedList<>();
        sk1.add(stroke_1);
        LinkedList<Stroke> sk2 = new LinkedList<>();
        sk2.add(stroke_2);
        // The box test runs first so that stroke pairs far apart skip the loop below, which tests
        // every segment of one stroke against every segment of the other.
        BoundingBox bbox_1 = MinimumBoundingBox.MinimumBoundingBox(new Sketch(sk1));
        BoundingBox bbox_2 = MinimumBoundingBox.MinimumBoundingBox(new Sketch(sk2));
        // A null box from MinimumBoundingBox counts as not touching.
        if (bbox_1 == null || bbox_2 == null) {
            return false;
        }
        boolean intersects = _is_intersecting(bbox_1.getExtrema(), bbox_2.getExtrema());
        if (!intersects) {
            return false;
        }
        for (int i = 0; i < stroke_1.getX().length - 1; i++) {
            float x1 = stroke_1.getX()[i];
            float y1 = stroke_1.getY()[i];
            float x2 = stroke_1.getX()[i + 1];
            float y2 = stroke_1.getY()[i + 1];
            // These points only feed _do_intersect, which reads their x and y; the other
            // constructor arguments are left at zero.
            Point p1 = new Point(x1, y1, 0l, 0);
            Point q1 = new Point(x2, y2, 0l, 0);

            // The inner bound uses getSize of the second stroke while reading its X and Y arrays,
            // so these must agree in length.
            for (int j = 0; j < stroke_2.getSize() - 1; j++) {
                float x3 = stroke_2.getX()[j];
                float y3 = stroke_2.getY()[j];
                float x4 = stroke_2.getX()[j + 1];
                float y4 = stroke_2.getY()[j + 1];
                Point p2 = new Point(x3, y3, 0l, 0);
                Point q2 = new Point(x4, y4, 0l, 0);

                if (_do_intersect(p1, q1, p2, q2)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    
    public List<int[]> _find_touching_strokes(Sketch sk) {
        List<Stroke> strokes = sk.getStrokes();
        List<int[]> touching_strokes = new LinkedList<>();
        // Tests each unordered pair of strokes once, with i < j, and records touching pairs as {i,
        // j}; the number of tests grows with the square of the stroke count.
        for (int i = 0; i < strokes.size() - 1; i++) {
            for (int j = i+1; j < strokes.size(); j++) {
                Stroke stroke_i = strokes.get(i);
                Stroke stroke_j = strokes.get(j);
                if (_is_touching(stroke_i, stroke_j)) {
                    touching_strokes.add(new int[]{i,j});
                }
            }
        }
        return touching_strokes;
    }
    
    // number of connected components in the graph of touching strokes
    public float feature_53_ncocos(Sketch sk) {
        // Builds an undirected adjacency list from the pairs by adding each edge in both
        // directions.
        List<int[]> edges = _find_touching_strokes(sk);
        HashMap<Integer, List<Integer>> adj_list = new HashMap<>();
        HashMap<Integer, List<Integer>> result = new HashMap<>();
        
        for (int[] xy : edges) {
            if (adj_list.containsKey(xy[0])) {
                adj_list.get(xy[0]).add(xy[1]);
            } else {
                adj_list.put(xy[0], new LinkedList<>());
                adj_list.get(xy[0]).add(xy[1]);
            }
            
            if (adj_list.containsKey(xy[1])) {
                adj_list.get(xy[1]).add(xy[0]);
            } else {
                adj_list.put(xy[1], new LinkedList<>());
                adj_list.get(xy[1]).add(xy[0]);
            }

        }
        
        // Strokes that touch no other stroke never enter adj_list, so they are not counted.
        // Strokes 0–1 and 3–4 touching, with stroke 2 alone, give 2. Each depth-first search from
        // an unvisited vertex marks its whole component and files it under that start vertex, so
        // result holds one entry per component.
        Set<Integer> visited = new HashSet<>();
        for (int vertex : adj_list.keySet()) {
            if (!visited.contains(vertex)) {
                _dfs(adj_list, visited, vertex, result, vertex);
            }
        }
        return result.size();
    }
    
    private void _dfs(HashMap<Integer, List<Integer>> adj_list, Set<Integer> visited, int vertex, HashMap<Integer, List<Integer>> result, int key) {
        // Recursive depth-first walk: marks the vertex, appends it to the list stored under key,
        // then recurses into unvisited neighbours with the same key. The recursion can go as deep
        // as the component is large.
        visited.add(vertex);
        // L is null only for the first vertex filed under a key; the put stores the list in either
        // case.
        List<Integer> L = result.get(key);
        if (L == null) {
            L = new LinkedList<>();
        }
        L.add(vertex);
        result.put(key, L);
        
        for (int neighbor : adj_list.get(vertex)) {
            if (!visited.contains(neighbor)) {
                _dfs(adj_list, visited, neighbor, result, key);
            }
        }
    }

    public float feature_54_number_crossings(Sketch sketch) {
        // The first pass tests pairs of segments within one stroke, segment i against every later
        // segment j. Each pair for which _crossing returns 1 adds one to k.
        int k = 0;
        for (Stroke stroke : sketch.getStrokes()) {
            List<Point> p = Utils.toPoints(stroke);
            if (p.size() > 2) {
                for (int i = 0; i < p.size() - 2; i++) {
                    for (int j = i + 1; j < p.size() - 1; j++) {
                        if (_crossing(p.get(i), p.get(i + 1), p.get(j), p.get(j + 1)) != 0) {
                            k++;
                        }
                    }
                }
            }
        }

        // The second pass tests every segment of each stroke against every segment of each later
        // stroke, adding one per crossing pair.
        for (int l = 0; l < sketch.getStrokes().size() - 1; l++) {
            for (int m = l + 1; m < sketch.getStrokes().size(); m++) {
                List<Point> p1 = Utils.toPoints(sketch.getStrokes().get(l));
                List<Point> p2 = Utils.toPoints(sketch.getStrokes().get(m));
                for (int a = 0; a < p1.size() - 1; a++) {
                    for (int b = 0; b < p2.size() - 1; b++) {
                        if (_crossing(p1.get(a), p1.get(a + 1), p2.get(b), p2.get(b + 1)) != 0) {
                            k++;
                        }
                    }
                }

            }
        }
        return k;
    }

    public float feature_55_cosine_initial_angle(Sketch sk) {
        boolean s3_exists = false;
        // Uses the flattened point list; fewer than three points returns NaN.
        List<Point> points = Utils.toPoints(sk);
        if (points.size() >= 3) {
            s3_exists = true;
        }
        if (s3_exists) {
            Point s1 = points.get(0);
            Point s3 = points.get(2);
            // Divides dx by the distance between the first and third points. s1=(0,0), s3=(3,4)
            // gives 3/5 = 0.6. Coincident points give NaN.
            double divisor = Math.sqrt(Math.pow((s3.x - s1.x), 2) + Math.pow((s3.y - s1.y), 2));
            if (divisor == 0) {
                return Float.NaN;
            }
            double cosine = (s3.x - s1.x) / divisor;
            return (float) cosine;
        }
        return Float.NaN;
    }

    public float feature_56_sine_initial_angle(Sketch sk) {
        boolean s3_exists = false;
        List<Point> points = Utils.toPoints(sk);
        if (points.size() >= 3) {
            s3_exists = true;
        }
        if (s3_exists) {
            Point s1 = points.get(0);
            Point s3 = points.get(2);
            // Same form with dy: s1=(0,0), s3=(3,4) gives 4/5 = 0.8.
            double divisor = Math.sqrt(Math.pow((s3.x - s1.x), 2) + Math.pow((s3.y - s1.y), 2));
            if (divisor == 0) {
                return Float.NaN;
            }
            double sine = (s3.y - s1.y) / divisor;
            return (float) sine;
        }
        return Float.NaN;
    }

    public float feature_57_length_boundingbox_diagonal(Sketch sk) {
        // Takes the diagonal from the two side entries, so sides 3 and 4 give 5.
        double[] ctr = Utils.center_of_bounding_box(sk);
        return (float) (Math.sqrt(Math.pow(ctr[2], 2) + Math.pow(ctr[3], 2)));
    }

    public float feature_58_bounding_box_diagonal_angle(Sketch sk) {
        double[] ctr = Utils.center_of_bounding_box(sk);
        // With both sides positive, the atan result lies in (0, π/2), and equal sides give π/4. A
        // zero side returns NaN.
        if (ctr[2] == 0 || ctr[3] == 0) {
            return Float.NaN;
        }
        return (float) (Math.atan(ctr[3] / ctr[2]));
    }

    public float feature_59_distance_first_to_last(Sketch sk) {
        // Delegates to Hbf49's distance between the first and last points.
        return Hbf49.feature_05_norm_first_to_last_vector(sk);
    }

    public float feature_60_cosine_first_last(Sketch sk) {
        boolean s3_exists = false;
        List<Point> points = Utils.toPoints(sk);
        if (points.size() >= 0) {
            s3_exists = true;
        }
        if (s3_exists) {
            Point s1 = points.get(0);
            // s1 is the first point of the first stroke and sn is the last point of the last
            // stroke in the flattened list.
            Point sn = points.get(points.size() - 1);
            // Same form for the first and last points of the flattened sketch: (0,0) to (3,4)
            // gives 3/5. A start equal to the end gives NaN.
            double divisor = Math.sqrt(Math.pow((sn.x - s1.x), 2) + Math.pow((sn.y - s1.y), 2));
            if (divisor == 0) {
                return Float.NaN;
            }
            double cosine = (sn.x - s1.x) / divisor;
            return (float) cosine;
        }
        return Float.NaN;
    }

    public float feature_61_sine_first_last(Sketch sk) {
        boolean s3_exists = false;
        List<Point> points = Utils.toPoints(sk);
        if (points.size() >= 0) {
            s3_exists = true;
        }
        if (s3_exists) {
            Point s1 = points.get(0);
            Point sn = points.get(points.size() - 1);
            // (0,0) to (3,4) gives 4/5.
            double divisor = Math.sqrt(Math.pow((sn.x - s1.x), 2) + Math.pow((sn.y - s1.y), 2));
            if (divisor == 0) {
                return Float.NaN;
            }
            double sine = (sn.y - s1.y) / divisor;
            return (float) sine;
        }
        return Float.NaN;
    }

    public float feature_62_absolute_curvature(Sketch sk) {
        // Sums the turning angle at each interior point of the flattened sketch, including the
        // joins between strokes. The path (0, 0), (1, 0), (1, 1) turns once by π/2, giving about
        // 1.571.
        List<Point> points = Utils.toPoints(sk);
        double s = 0;
        for (int i = 1; i < points.size() - 1; i++) {
            double s0_norm = Math.sqrt(Math.pow((points.get(i).x - points.get(i - 1).x), 2) + Math.pow((points.get(i).y - points.get(i - 1).y), 2));
            double s1_norm = Math.sqrt(Math.pow((points.get(i + 1).x - points.get(i).x), 2) + Math.pow((points.get(i + 1).y - points.get(i).y), 2));
            double sproduct = (points.get(i).x - points.get(i - 1).x) * (points.get(i + 1).x - points.get(i).x) + (points.get(i).y - points.get(i - 1).y) * (points.get(i + 1).y - points.get(i).y);
            if (s0_norm * s1_norm == 0) {
                continue;
            }
            double val = sproduct / (s0_norm * s1_norm);
            //Round ambiguous numbers
            if (val > 1) {
                val = 1d;
            }
            if (val < -1) {
                val = -1d;
            }
            double curvature = Math.acos(val);
            s += Math.abs(curvature);
        }
        return (float) s;
    }
    
    public float feature_63_squared_curvature(Sketch sk) {
        // Squares the same turning angles before summing, so two right-angle turns give 2·(π/2)² ≈
        // 4.93.
        List<Point> points = Utils.toPoints(sk);
        double s = 0;
        for (int i = 1; i < points.size() - 1; i++) {
            // Calculate angle_i
            double s0_norm = Math.sqrt(Math.pow((points.get(i).x - points.get(i - 1).x), 2) + Math.pow((points.get(i).y - points.get(i - 1).y), 2));
            double s1_norm = Math.sqrt(Math.pow((points.get(i + 1).x - points.get(i).x), 2) + Math.pow((points.get(i + 1).y - points.get(i).y), 2));
            double sproduct = (points.get(i).x - points.get(i - 1).x) * (points.get(i + 1).x - points.get(i).x) + (points.get(i).y - points.get(i - 1).y) * (points.get(i + 1).y - points.get(i).y);
            if (s0_norm * s1_norm == 0) {
                continue;
            }
            double val = sproduct / (s0_norm * s1_norm);
            //Round ambiguous numbers
            if (val > 1) {
                val = 1d;
            }
            if (val < -1) {
                val = -1d;
            }
            double curvature = Math.acos(val);
            s += Math.pow(curvature, 2); 
        }
        return (float) s;
    }
    
    public float feature_64_macro_perpendicularity(Sketch sk) {
        // Uses k = 5, like feature_21.
        return feature_64_macro_perpendicularity(sk, 5);
    }

    public float feature_64_macro_perpendicularity(Sketch sk, int k) {
        // Delegates to Hbf49's k-step perpendicularity sum.
        return Hbf49.feature_22_kperpendicularity(sk, k);
    }

    public float feature_65_average_macro_perpendicularity(Sketch sk) {
        return feature_65_average_macro_perpendicularity(sk, 5);
    }

    public float feature_65_average_macro_perpendicularity(Sketch sk, int k) {
        int n = Utils.number_of_points(sk);
        // Divides by n - 2k, the number of points with k neighbours on both sides in a single run
        // of n points; 20 points with k = 5 give 10. A divisor of zero returns NaN.
        if ((n - 2 * k) == 0) {
            return Float.NaN;
        }
        return feature_64_macro_perpendicularity(sk, k) / (n - 2 * k);
    }

    public float feature_66_deviation_macro_perpendicularity(Sketch sk) {
        return feature_66_deviation_macro_perpendicularity(sk, 5);
    }

    public float feature_66_deviation_macro_perpendicularity(Sketch sk, int k) {
        List<Point> points = Utils.toPoints(sk);
        double mean = feature_65_average_macro_perpendicularity(sk, k);
        int n = Utils.number_of_points(sk);
        double s = 0;
        // The mean comes from the k-step average, while each term here uses the turning angle
        // between neighbouring steps of the flattened list. The sum is divided by n - 2k.
        for (int i = 1; i < points.size() - 1; i++) {
            // Calculate angle_i
            double s0_norm = Math.sqrt(Math.pow((points.get(i).x - points.get(i - 1).x), 2) + Math.pow((points.get(i).y - points.get(i - 1).y), 2));
            double s1_norm = Math.sqrt(Math.pow((points.get(i + 1).x - points.get(i).x), 2) + Math.pow((points.get(i + 1).y - points.get(i).y), 2));
            double sproduct = (points.get(i).x - points.get(i - 1).x) * (points.get(i + 1).x - points.get(i).x) + (points.get(i).y - points.get(i - 1).y) * (points.get(i + 1).y - points.get(i).y);
            if (s0_norm * s1_norm == 0) {
                continue;
            }
            double val = sproduct / (s0_norm * s1_norm);
            //Round ambiguous numbers
            if (val > 1) {
                val = 1d;
            }
            if (val < -1) {
                val = -1d;
            }
            double thetak = Math.acos(val);
            s += Math.pow(Math.pow(Math.sin(thetak), 2) - mean, 2);
        }
        if ((n - 2 * k) == 0) {
            return Float.NaN;
        }
        s /= (double) (n - 2 * k);
        s = Math.sqrt(s);
        return (float) s;
    }

    
    public float feature_67_ratio_principal_axes(Sketch sk) {
        PCAInformationHolder pca = _strokes_pca(sk.getStrokes());
        if (pca == null) {
            return Float.NaN;
        }
        // Returns the ratio beta / alpha of the two doubled extents from _strokes_pca; a zero
        // alpha returns NaN.
        if (pca.getAlpha() == 0) {
            return Float.NaN;
        }
        return (float) (pca.getBeta() / pca.getAlpha());
    }
    
    /**
     * This feature measures the average distance from the points of the sketch to the center of gravity
     * @param sk
     * @return the average centroidal radius
     */
    public float feature_68_average_centroidal_radius(Sketch sk) {
        // Hbf49.feature_18_deviation is already the mean distance of the points to the centroid.
        return Hbf49.feature_18_deviation(sk);
    }
    

    public float feature_69_standard_deviation_centroidal_radius(Sketch sk) {
        // Population standard deviation of the point distances to the centroid around feature_68's
        // mean radius; an empty sketch gives NaN from 0/0.
        double[] mu = Utils.gravity(sk.getStrokes());
        int n = Utils.number_of_points(sk);
        double radius = feature_68_average_centroidal_radius(sk);
        double deviation = 0d;
        for (Stroke st : sk.getStrokes()) {
            float[] x = st.getX();
            float[] y = st.getY();
            for (int i = 0; i < x.length; i++) {
                deviation += Math.pow((Math.sqrt(Math.pow((x[i] - mu[0]), 2) + Math.pow((y[i] - mu[1]), 2)) - radius), 2);
            }
        }
        deviation = Math.sqrt(deviation / n);
        return (float)deviation;
    }

    public Sinners _feature_70_86_sin_cos_chain_code(Sketch sk) {
        int cs = 1;
        // For each piece from _eight_segments, takes the direction from its first point to its
        // last point and assigns a sector code cs from 1 to 8, using the same 45-degree boundaries
        // as the histogram. It then stores the sine and cosine of that sector's centre angle.
        List<Stroke> segments = _eight_segments(sk);
        List<Double> sins = new LinkedList<>();
        List<Double> coss = new LinkedList<>();
        for (Stroke s : segments) {
            // A null piece stores 0 for both its sine and its cosine.
            if (s == null) {
                sins.add(0d);
                coss.add(0d);
                continue;
            }
            double first_x = s.getX()[0];
            double last_x = s.getX()[s.getSize() - 1];

            double first_y = s.getY()[0];
            double last_y = s.getY()[s.getSize() - 1];

            double s_ix = last_x - first_x;
            double s_iy = last_y - first_y;
            double alpha = Math.atan2(s_iy, s_ix) - Math.atan2(0, 1);
            if (0 <= alpha && alpha < Math.PI / 4) {
                cs = 1;
            } else if (Math.PI / 4 <= alpha && alpha < Math.PI / 2) {
                cs = 2;
            } else if (Math.PI / 2 <= alpha && alpha < 3 * Math.PI / 4) {
                cs = 3;
            } else if (3 * Math.PI / 4 <= alpha && alpha < Math.PI) {
                cs = 4;
            } else if (alpha == Math.PI) {
                cs = 4;
            } else if (-Math.PI < alpha && alpha < -3 * Math.PI / 4) {
                cs = 5;
            } else if (-3 * Math.PI / 4 <= alpha && alpha < -Math.PI / 2) {
                cs = 6;
            } else if (-Math.PI / 2 <= alpha && alpha < -Math.PI / 4) {
                cs = 7;
            } else if (-Math.PI / 4 <= alpha && alpha < 0) {
                cs = 8;
            }
            // The centre of sector cs is at (cs - 0.5)·π/4. cs = 1 gives π/8, with sine ≈ 0.383
            // and cosine ≈ 0.924; cs = 5 gives 9π/8, with sine ≈ -0.383 and cosine ≈ -0.924.
            sins.add(Math.sin((cs - 0.5) * Math.PI / 4));
            coss.add(Math.cos((cs - 0.5) * Math.PI / 4));
        }
        return new Sinners(sins, coss);
    }
    
    public float feature_70_sin_chain_code(Sketch sk) {
        // Each accessor recomputes the segmentation and reads one entry. Index k needs at least k
        // + 1 pieces; a shorter list makes get throw IndexOutOfBoundsException.
        return _feature_70_86_sin_cos_chain_code(sk).sins.get(0).floatValue();
    }
    
    public float feature_71_sin_chain_code(Sketch sk) {
        return _feature_70_86_sin_cos_chain_code(sk).sins.get(1).floatValue();
    }
    
    public float feature_72_sin_chain_code(Sketch sk) {
        return _feature_70_86_sin_cos_chain_code(sk).sins.get(2).floatValue();
    }
    
    public float feature_73_sin_chain_code(Sketch sk) {
        return _feature_70_86_sin_cos_chain_code(sk).sins.get(3).floatValue();
    }
    
    public float feature_74_sin_chain_code(Sketch sk) {
        return _feature_70_86_sin_cos_chain_code(sk).sins.get(4).floatValue();
    }
    
    public float feature_75_sin_chain_code(Sketch sk) {
        return _feature_70_86_sin_cos_chain_code(sk).sins.get(5).floatValue();
    }
    
    public float feature_76_sin_chain_code(Sketch sk) {
        return _feature_70_86_sin_cos_chain_code(sk).sins.get(6).floatValue();
    }
    
    public float feature_77_sin_chain_code(Sketch sk) {
        return _feature_70_86_sin_cos_chain_code(sk).sins.get(7).floatValue();
    }
    
    public float feature_78_cos_chain_code(Sketch sk) {
        // The cosine accessors mirror the sine ones, reading indices 0 to 7 for the eight pieces.
        return _feature_70_86_sin_cos_chain_code(sk).coss.get(0).floatValue();
    }
    
    public float feature_79_cos_chain_code(Sketch sk) {
        return _feature_70_86_sin_cos_chain_code(sk).coss.get(1).floatValue();
    }
    
    public float feature_80_cos_chain_code(Sketch sk) {
        return _feature_70_86_sin_cos_chain_code(sk).coss.get(2).floatValue();
    }
    
    public float feature_81_cos_chain_code(Sketch sk) {
        return _feature_70_86_sin_cos_chain_code(sk).coss.get(3).floatValue();
    }
    
    public float feature_82_cos_chain_code(Sketch sk) {
        return _feature_70_86_sin_cos_chain_code(sk).coss.get(4).floatValue();
    }
    
    public float feature_83_cos_chain_code(Sketch sk) {
        return _feature_70_86_sin_cos_chain_code(sk).coss.get(5).floatValue();
    }
    
    public float feature_84_cos_chain_code(Sketch sk) {
        return _feature_70_86_sin_cos_chain_code(sk).coss.get(6).floatValue();
    }
    
    public float feature_85_cos_chain_code(Sketch sk) {
        return _feature_70_86_sin_cos_chain_code(sk).coss.get(7).floatValue();
    }

    public float feature_86_average_stroke_length(Sketch sk) {
        double total_length = 0d;
        for (Stroke stroke : sk.getStrokes()) {
            double stroke_length = Utils.stroke_length(stroke);
            total_length += stroke_length;
        }
        // Mean of Utils.stroke_length over the strokes; an empty sketch gives 0/0 = NaN.
        return (float) (total_length/sk.getStrokes().size());
    }
    
    public float feature_87_standard_deviation_stroke_length(Sketch sk) {
        // Population standard deviation of stroke lengths; lengths 2 and 4 give a mean of 3 and a
        // deviation of 1.
        double average_stroke_length = feature_86_average_stroke_length(sk);
        double total_length = 0d;
        for (Stroke stroke : sk.getStrokes()) {
            double stroke_length = Utils.stroke_length(stroke);
            total_length += Math.pow((stroke_length - average_stroke_length), 2);
        }
        return (float) Math.sqrt(total_length/sk.getStrokes().size());
    }
    
    public float feature_88_average_stroke_direction(Sketch sk) {
        // Averages the atan2 angle of each step within each stroke, never across a pen lift, and
        // converts the mean to degrees; steps at 0 and 90 degrees give 45. No steps gives NaN from
        // 0/0.
        int n = 0;
        double total_sum = 0;
        for (Stroke st : sk.getStrokes()) {
            float[] x = st.getX();
            float[] y = st.getY();
            for (int i = 0; i < x.length - 1; i++) {
                // (x_0,y_0) and (x_1,y_1) are two consecutive points of each stroke
                double x_0 = x[i];
                double y_0 = y[i];
                double x_1 = x[i + 1];
                double y_1 = y[i + 1];
                double x_diff = x_1 - x_0;
                double y_dif = y_1 - y_0;
                double radians = Math.atan2(y_dif, x_diff);
                total_sum += radians;
                n += 1;
            }
        }
        return (float)Math.toDegrees(total_sum/n);
    }
    
    public float feature_89_standard_deviation_stroke_direction(Sketch sk) {
        // Standard deviation in degrees of the step angles around feature_88's mean, dividing by
        // the number of steps.
        double average_stroke_direction = feature_88_average_stroke_direction(sk);
        double n = 0;
        double total_sum = 0;
        for (Stroke st : sk.getStrokes()) {
            float[] x = st.getX();
            float[] y = st.getY();
            for (int i = 0; i < x.length - 1; i++) {
                // (x_0,y_0) and (x_1,y_1) are two consecutive points of each stroke
                double x_0 = x[i];
                double y_0 = y[i];
                double x_1 = x[i + 1];
                double y_1 = y[i + 1];
                double x_diff = x_1 - x_0;
                double y_dif = y_1 - y_0;
                double radians = Math.atan2(y_dif, x_diff);
                double degrees = Math.toDegrees(radians);
                total_sum += Math.pow((degrees-average_stroke_direction), 2);
                n += 1;
            }
        }
        return (float)Math.sqrt(total_sum/n);
    }

    
    @Override
    public float calculateFeatureVector(Sketch sk, Feature feat) {
        boolean only_one_feat;
        // only_one_feat is true when no enclosing batch has set the flag; this call then validates
        // and sets the flag itself. A failed validation prints the message and returns NaN without
        // setting the flag.
        if (only_one_feat = !valid_input) {
            try {
                Utils.validate_input(sk);
                valid_input = true;
            } catch (Exception e) {
                print(e.getMessage());
                return Float.NaN;
            }
        }
        float value;
        try {
            // Exceptions thrown by a feature method are not caught here; they reach the caller
            // after the finally block has run.
            switch (feat) {
                // Each willems_fNN constant maps to the feature method with the same number.
                case willems_f01:
                    value = feature_01_trajectory_length(sk);
                    break;
                case willems_f02:
                    value = feature_02_convex_hull_area(sk);
                    break;
                case willems_f03:
                    value = feature_03_compactness(sk);
                    break;
                case willems_f04:
                    value = feature_04_eccentricity(sk);
                    break;
                case willems_f05:
                    value = feature_05_ratio_axes(sk);
                    break;
                case willems_f06:
                    value = feature_06_closure(sk);
                    break;
                case willems_f07:
                    value = feature_07_circular_variance(sk);
                    break;
                case willems_f08:
                    value = feature_08_curvature(sk);
                    break;
                case willems_f09:
                    value = feature_09_average_curvature(sk);
                    break;
                case willems_f10:
                    value = feature_10_deviation_curvature(sk);
                    break;
                case willems_f11:
                    value = feature_11_pen_up_down_ratio(sk);
                    break;
                case willems_f12:
                    value = feature_12_average_direction(sk);
                    break;
                case willems_f13:
                    value = feature_13_perpendicularity(sk);
                    break;
                case willems_f14:
                    value = feature_14_average_perpendicularity(sk);
                    break;
                case willems_f15:
                    value = feature_15_deviation_perpendicularity(sk);
                    break;
                case willems_f16:
                    value = feature_16_centroid_offset(sk);
                    break;
                case willems_f17:
                    value = feature_17_length_first_principal_axis(sk);
                    break;
                case willems_f18:
                    value = feature_18_sin_principal_axis(sk);
                    break;
                case willems_f19:
                    value = feature_19_cos_principal_axis(sk);
                    break;
                case willems_f20:
                    value = feature_20_rectangularity(sk);
                    break;
                case willems_f21:
                    value = feature_21_maximum_angular_difference(sk);
                    break;
                case willems_f22:
                    value = feature_22_average_pressure(sk);
                    break;
                case willems_f23:
                    value = feature_23_standard_deviation_pressure(sk);
                    break;
                case willems_f24:
                    value = feature_24_duration(sk);
                    break;
                case willems_f25:
                    value = feature_25_average_velocity(sk);
                    break;
                case willems_f26:
                    value = feature_26_standard_deviation_velocity(sk);
                    break;
                case willems_f27:
                    value = feature_27_maximum_velocity(sk);
                    break;
                case willems_f28:
                    value = feature_28_average_acceleration(sk);
                    break;
                case willems_f29:
                    value = feature_29_standard_deviation_acceleration(sk);
                    break;
                case willems_f30:
                    value = feature_30_maximum_acceleration(sk);
                    break;
                case willems_f31:
                    value = feature_31_maximum_deceleration(sk);
                    break;
                case willems_f32:
                    value = feature_32_cup_count(sk);
                    break;
                case willems_f33:
                    value = feature_33_last_cup_offset(sk);
                    break;
                case willems_f34:
                    value = feature_34_first_cup_offset(sk);
                    break;
                case willems_f35:
                    value = feature_35_initial_horizontal_offset(sk);
                    break;
                case willems_f36:
                    value = feature_36_final_horizontal_offset(sk);
                    break;
                case willems_f37:
                    value = feature_37_initial_vertical_offset(sk);
                    break;
                case willems_f38:
                    value = feature_38_final_vertical_offset(sk);
                    break;
                case willems_f39:
                    value = feature_39_number_straight_lines(sk);
                    break;
                case willems_f40:
                    value = feature_40_average_length_straight_lines(sk);
                    break;
                case willems_f41:
                    value = feature_41_deviation_straight_line(sk);
                    break;
                case willems_f42:
                    value = feature_42_straight_line_ratio(sk);
                    break;
                case willems_f43:
                    value = feature_43_largest_straight_line_ratio(sk);
                    break;
                case willems_f44:
                    value = feature_44_pen_down_strokes(sk);
                    break;
                case willems_f45:
                    value = feature_45_octant_sample_ratio(sk);
                    break;
                case willems_f46:
                    value = feature_46_octant_sample_ratio(sk);
                    break;
                case willems_f47:
                    value = feature_47_octant_sample_ratio(sk);
                    break;
                case willems_f48:
                    value = feature_48_octant_sample_ratio(sk);
                    break;
                case willems_f49:
                    value = feature_49_octant_sample_ratio(sk);
                    break;
                case willems_f50:
                    value = feature_50_octant_sample_ratio(sk);
                    break;
                case willems_f51:
                    value = feature_51_octant_sample_ratio(sk);
                    break;
                case willems_f52:
                    value = feature_52_octant_sample_ratio(sk);
                    break;
                case willems_f53:
                    value = feature_53_ncocos(sk);
                    break;
                case willems_f54:
                    value = feature_54_number_crossings(sk);
                    break;
                case willems_f55:
                    value = feature_55_cosine_initial_angle(sk);
                    break;
                case willems_f56:
                    value = feature_56_sine_initial_angle(sk);
                    break;
                case willems_f57:
                    value = feature_57_length_boundingbox_diagonal(sk);
                    break;
                case willems_f58:
                    value = feature_58_bounding_box_diagonal_angle(sk);
                    break;
                case willems_f59:
                    value = feature_59_distance_first_to_last(sk);
                    break;
                case willems_f60:
                    value = feature_60_cosine_first_last(sk);
                    break;
                case willems_f61:
                    value = feature_61_sine_first_last(sk);
                    break;
                case willems_f62:
                    value = feature_62_absolute_curvature(sk);
                    break;
                case willems_f63:
                    value = feature_63_squared_curvature(sk);
                    break;
                case willems_f64:
                    value = feature_64_macro_perpendicularity(sk);
                    break;
                case willems_f65:
                    value = feature_65_average_macro_perpendicularity(sk);
                    break;
                case willems_f66:
                    value = feature_66_deviation_macro_perpendicularity(sk);
                    break;
                case willems_f67:
                    value = feature_67_ratio_principal_axes(sk);
                    break;
                case willems_f68:
                    value = feature_68_average_centroidal_radius(sk);
                    break;
                case willems_f69:
                    value = feature_69_standard_deviation_centroidal_radius(sk);
                    break;
                case willems_f70:
                    value = feature_70_sin_chain_code(sk);
                    break;
                case willems_f71:
                    value = feature_71_sin_chain_code(sk);
                    break;
                case willems_f72:
                    value = feature_72_sin_chain_code(sk);
                    break;
                case willems_f73:
                    value = feature_73_sin_chain_code(sk);
                    break;
                case willems_f74:
                    value = feature_74_sin_chain_code(sk);
                    break;
                case willems_f75:
                    value = feature_75_sin_chain_code(sk);
                    break;
                case willems_f76:
                    value = feature_76_sin_chain_code(sk);
                    break;
                case willems_f77:
                    value = feature_77_sin_chain_code(sk);
                    break;
                case willems_f78:
                    value = feature_78_cos_chain_code(sk);
                    break;
                case willems_f79:
                    value = feature_79_cos_chain_code(sk);
                    break;
                case willems_f80:
                    value = feature_80_cos_chain_code(sk);
                    break;
                case willems_f81:
                    value = feature_81_cos_chain_code(sk);
                    break;
                case willems_f82:
                    value = feature_82_cos_chain_code(sk);
                    break;
                case willems_f83:
                    value = feature_83_cos_chain_code(sk);
                    break;
                case willems_f84:
                    value = feature_84_cos_chain_code(sk);
                    break;
                case willems_f85:
                    value = feature_85_cos_chain_code(sk);
                    break;
                case willems_f86:
                    value = feature_86_average_stroke_length(sk);
                    break;
                case willems_f87:
                    value = feature_87_standard_deviation_stroke_length(sk);
                    break;
                case willems_f88:
                    value = feature_88_average_stroke_direction(sk);
                    break;
                case willems_f89:
                    value = feature_89_standard_deviation_stroke_direction(sk);
                    break;
                default:
                    // Constants outside willems_f01 to willems_f89 print an error and give NaN.
                    print("Error: " + feat + " is not a valid feature name");
                    value = Float.NaN;
                    break;
            }
        } finally {
            // Only the call that set the flag clears it, also after a throw. When this runs inside
            // a batch overload, the batch clears it after its last feature.
            if(only_one_feat) valid_input = false;
        }
        return value;
    }
        
    
    
    @Override
    public float calculateFeatureVector(Sketch sk, String meth) {
        boolean only_one_feat;
        // Uses the same validation handshake as the Feature overload.
        if (only_one_feat = !valid_input) {
            try {
                Utils.validate_input(sk);
                valid_input = true;
            } catch (Exception e) {
                print(e.getMessage());
                return Float.NaN;
            }
        }
        float value;
        try {
            // Cases match the exact method names, so renaming a feature method means changing its
            // string here too. An unknown name prints an error and gives NaN.
            switch (meth) {
                case "feature_01_trajectory_length":
                    value = feature_01_trajectory_length(sk);
                    break;
                case "feature_02_convex_hull_area":
                    value = feature_02_convex_hull_area(sk);
                    break;
                case "feature_03_compactness":
                    value = feature_03_compactness(sk);
                    break;
                case "feature_04_eccentricity":
                    value = feature_04_eccentricity(sk);
                    break;
                case "feature_05_ratio_axes":
                    value = feature_05_ratio_axes(sk);
                    break;
                case "feature_06_closure":
                    value = feature_06_closure(sk);
                    break;
                case "feature_07_circular_variance":
                    value = feature_07_circular_variance(sk);
                    break;
                case "feature_08_curvature":
                    value = feature_08_curvature(sk);
                    break;
                case "feature_09_average_curvature":
                    value = feature_09_average_curvature(sk);
                    break;
                case "feature_10_deviation_curvature":
                    value = feature_10_deviation_curvature(sk);
                    break;
                case "feature_11_pen_up_down_ratio":
                    value = feature_11_pen_up_down_ratio(sk);
                    break;
                case "feature_12_average_direction":
                    value = feature_12_average_direction(sk);
                    break;
                case "feature_13_perpendicularity":
                    value = feature_13_perpendicularity(sk);
                    break;
                case "feature_14_average_perpendicularity":
                    value = feature_14_average_perpendicularity(sk);
                    break;
                case "feature_15_deviation_perpendicularity":
                    value = feature_15_deviation_perpendicularity(sk);
                    break;
                case "feature_16_centroid_offset":
                    value = feature_16_centroid_offset(sk);
                    break;
                case "feature_17_length_first_principal_axis":
                    value = feature_17_length_first_principal_axis(sk);
                    break;
                case "feature_18_sin_principal_axis":
                    value = feature_18_sin_principal_axis(sk);
                    break;
                case "feature_19_cos_principal_axis":
                    value = feature_19_cos_principal_axis(sk);
                    break;
                case "feature_20_rectangularity":
                    value = feature_20_rectangularity(sk);
                    break;
                case "feature_21_maximum_angular_difference":
                    value = feature_21_maximum_angular_difference(sk);
                    break;
                case "feature_22_average_pressure":
                    value = feature_22_average_pressure(sk);
                    break;
                case "feature_23_standard_deviation_pressure":
                    value = feature_23_standard_deviation_pressure(sk);
                    break;
                case "feature_24_duration":
                    value = feature_24_duration(sk);
                    break;
                case "feature_25_average_velocity":
                    value = feature_25_average_velocity(sk);
                    break;
                case "feature_26_standard_deviation_velocity":
                    value = feature_26_standard_deviation_velocity(sk);
                    break;
                case "feature_27_maximum_velocity":
                    value = feature_27_maximum_velocity(sk);
                    break;
                case "feature_28_average_acceleration":
                    value = feature_28_average_acceleration(sk);
                    break;
                case "feature_29_standard_deviation_acceleration":
                    value = feature_29_standard_deviation_acceleration(sk);
                    break;
                case "feature_30_maximum_acceleration":
                    value = feature_30_maximum_acceleration(sk);
                    break;
                case "feature_31_maximum_deceleration":
                    value = feature_31_maximum_deceleration(sk);
                    break;
                case "feature_32_cup_count":
                    value = feature_32_cup_count(sk);
                    break;
                case "feature_33_last_cup_offset":
                    value = feature_33_last_cup_offset(sk);
                    break;
                case "feature_34_first_cup_offset":
                    value = feature_34_first_cup_offset(sk);
                    break;
                case "feature_35_initial_horizontal_offset":
                    value = feature_35_initial_horizontal_offset(sk);
                    break;
                case "feature_36_final_horizontal_offset":
                    value = feature_36_final_horizontal_offset(sk);
                    break;
                case "feature_37_initial_vertical_offset":
                    value = feature_37_initial_vertical_offset(sk);
                    break;
                case "feature_38_final_vertical_offset":
                    value = feature_38_final_vertical_offset(sk);
                    break;
                case "feature_39_number_straight_lines":
                    value = feature_39_number_straight_lines(sk);
                    break;
                case "feature_40_average_length_straight_lines":
                    value = feature_40_average_length_straight_lines(sk);
                    break;
                case "feature_41_deviation_straight_line":
                    value = feature_41_deviation_straight_line(sk);
                    break;
                case "feature_42_straight_line_ratio":
                    value = feature_42_straight_line_ratio(sk);
                    break;
                case "feature_43_largest_straight_line_ratio":
                    value = feature_43_largest_straight_line_ratio(sk);
                    break;
                case "feature_44_pen_down_strokes":
                    value = feature_44_pen_down_strokes(sk);
                    break;
                case "feature_45_octant_sample_ratio":
                    value = feature_45_octant_sample_ratio(sk);
                    break;
                case "feature_46_octant_sample_ratio":
                    value = feature_46_octant_sample_ratio(sk);
                    break;
                case "feature_47_octant_sample_ratio":
                    value = feature_47_octant_sample_ratio(sk);
                    break;
                case "feature_48_octant_sample_ratio":
                    value = feature_48_octant_sample_ratio(sk);
                    break;
                case "feature_49_octant_sample_ratio":
                    value = feature_49_octant_sample_ratio(sk);
                    break;
                case "feature_50_octant_sample_ratio":
                    value = feature_50_octant_sample_ratio(sk);
                    break;
                case "feature_51_octant_sample_ratio":
                    value = feature_51_octant_sample_ratio(sk);
                    break;
                case "feature_52_octant_sample_ratio":
                    value = feature_52_octant_sample_ratio(sk);
                    break;
                case "feature_53_ncocos":
                    value = feature_53_ncocos(sk);
                    break;
                case "feature_54_number_crossings":
                    value = feature_54_number_crossings(sk);
                    break;
                case "feature_55_cosine_initial_angle":
                    value = feature_55_cosine_initial_angle(sk);
                    break;
                case "feature_56_sine_initial_angle":
                    value = feature_56_sine_initial_angle(sk);
                    break;
                case "feature_57_length_boundingbox_diagonal":
                    value = feature_57_length_boundingbox_diagonal(sk);
                    break;
                case "feature_58_bounding_box_diagonal_angle":
                    value = feature_58_bounding_box_diagonal_angle(sk);
                    break;
                case "feature_59_distance_first_to_last":
                    value = feature_59_distance_first_to_last(sk);
                    break;
                case "feature_60_cosine_first_last":
                    value = feature_60_cosine_first_last(sk);
                    break;
                case "feature_61_sine_first_last":
                    value = feature_61_sine_first_last(sk);
                    break;
                case "feature_62_absolute_curvature":
                    value = feature_62_absolute_curvature(sk);
                    break;
                case "feature_63_squared_curvature":
                    value = feature_63_squared_curvature(sk);
                    break;
                case "feature_64_macro_perpendicularity":
                    value = feature_64_macro_perpendicularity(sk);
                    break;
                case "feature_65_average_macro_perpendicularity":
                    value = feature_65_average_macro_perpendicularity(sk);
                    break;
                case "feature_66_deviation_macro_perpendicularity":
                    value = feature_66_deviation_macro_perpendicularity(sk);
                    break;
                case "feature_67_ratio_principal_axes":
                    value = feature_67_ratio_principal_axes(sk);
                    break;
                case "feature_68_average_centroidal_radius":
                    value = feature_68_average_centroidal_radius(sk);
                    break;
                case "feature_69_standard_deviation_centroidal_radius":
                    value = feature_69_standard_deviation_centroidal_radius(sk);
                    break;
                case "feature_70_sin_chain_code":
                    value = feature_70_sin_chain_code(sk);
                    break;
                case "feature_71_sin_chain_code":
                    value = feature_71_sin_chain_code(sk);
                    break;
                case "feature_72_sin_chain_code":
                    value = feature_72_sin_chain_code(sk);
                    break;
                case "feature_73_sin_chain_code":
                    value = feature_73_sin_chain_code(sk);
                    break;
                case "feature_74_sin_chain_code":
                    value = feature_74_sin_chain_code(sk);
                    break;
                case "feature_75_sin_chain_code":
                    value = feature_75_sin_chain_code(sk);
                    break;
                case "feature_76_sin_chain_code":
                    value = feature_76_sin_chain_code(sk);
                    break;
                case "feature_77_sin_chain_code":
                    value = feature_77_sin_chain_code(sk);
                    break;
                case "feature_78_cos_chain_code":
                    value = feature_78_cos_chain_code(sk);
                    break;
                case "feature_79_cos_chain_code":
                    value = feature_79_cos_chain_code(sk);
                    break;
                case "feature_80_cos_chain_code":
                    value = feature_80_cos_chain_code(sk);
                    break;
                case "feature_81_cos_chain_code":
                    value = feature_81_cos_chain_code(sk);
                    break;
                case "feature_82_cos_chain_code":
                    value = feature_82_cos_chain_code(sk);
                    break;
                case "feature_83_cos_chain_code":
                    value = feature_83_cos_chain_code(sk);
                    break;
                case "feature_84_cos_chain_code":
                    value = feature_84_cos_chain_code(sk);
                    break;
                case "feature_85_cos_chain_code":
                    value = feature_85_cos_chain_code(sk);
                    break;
                case "feature_86_average_stroke_length":
                    value = feature_86_average_stroke_length(sk);
                    break;
                case "feature_87_standard_deviation_stroke_length":
                    value = feature_87_standard_deviation_stroke_length(sk);
                    break;
                case "feature_88_average_stroke_direction":
                    value = feature_88_average_stroke_direction(sk);
                    break;
                case "feature_89_standard_deviation_stroke_direction":
                    value = feature_89_standard_deviation_stroke_direction(sk);
                    break;
                default:
                    print("Error: " + meth + " is not a valid feature name in class Willems");
                    value = Float.NaN;
                    break;
            }
        } finally {
            // Cleared also after a throw, so later standalone calls validate again.
            if(only_one_feat) valid_input = false;
        }
        return value;
    }

    
    
    @Override
    public float[] calculateFeatureVector(Sketch sk, String[] features) {
        float[] r = new float[features.length];
        try{
            // Validates once for the whole batch; if that fails, every entry is NaN and no feature
            // runs.
            Utils.validate_input(sk);
        }catch(Exception e){
            for(int i=0; i<features.length; i++){
                r[i] = Float.NaN;
            }
            return r;
        }
        // Setting the flag makes each nested single-feature call skip validation and leave the
        // flag alone.
        valid_input = true;
        try {
            for(int i=0; i<features.length; i++){
                // Entries follow the order of the names in features, and a name that matches no
                // case gives NaN in its slot.
                r[i] = calculateFeatureVector(sk, features[i]);
            }
        } finally {
            // Cleared so that a later standalone call validates again, also after a throw.
            valid_input = false;
        }
        return r;
    }

    @Override
    public float[] calculateFeatureVector(Sketch sk) {
        // Computes every feature in listMethods order by going through the Feature[] overload.
        return calculateFeatureVector(sk, listMethods());
    }

    @Override
    public float[] calculateFeatureVector(Sketch sk,Feature[] features) {
        // Same once-only validation and flag handling as the String[] overload, but dispatching by
        // constant.
        float[] r = new float[features.length];
        try{
            Utils.validate_input(sk);
        }catch(Exception e){
            for(int i=0; i<features.length; i++){
                r[i] = Float.NaN;
            }
            return r;
        }
        valid_input = true;
        try {
            for(int i=0; i<features.length; i++){
                r[i] = calculateFeatureVector(sk, features[i]);
            }
        } finally {
            valid_input = false;
        }
        return r;
    }
    
    @Override
    public Feature[] listMethods() {
        // Lists the 89 constants willems_f01 to willems_f89 in order, which fixes the order of the
        // full feature vector.
        return new Feature[]{
      Feature.willems_f01, Feature.willems_f02, Feature.willems_f03, Feature.willems_f04, Feature.willems_f05, Feature.willems_f06, Feature.willems_f07, Feature.willems_f08, Feature.willems_f09,
      Feature.willems_f10, Feature.willems_f11, Feature.willems_f12, Feature.willems_f13, Feature.willems_f14, Feature.willems_f15, Feature.willems_f16, Feature.willems_f17, Feature.willems_f18,
      Feature.willems_f19, Feature.willems_f20, Feature.willems_f21, Feature.willems_f22, Feature.willems_f23, Feature.willems_f24, Feature.willems_f25, Feature.willems_f26, Feature.willems_f27, 
      Feature.willems_f28, Feature.willems_f29, Feature.willems_f30, Feature.willems_f31, Feature.willems_f32, Feature.willems_f33, Feature.willems_f34, Feature.willems_f35, Feature.willems_f36, 
      Feature.willems_f37, Feature.willems_f38, Feature.willems_f39, Feature.willems_f40, Feature.willems_f41, Feature.willems_f42, Feature.willems_f43, Feature.willems_f44, Feature.willems_f45, 
      Feature.willems_f46, Feature.willems_f47, Feature.willems_f48, Feature.willems_f49, Feature.willems_f50, Feature.willems_f51, Feature.willems_f52, Feature.willems_f53, Feature.willems_f54,
      Feature.willems_f55, Feature.willems_f56, Feature.willems_f57, Feature.willems_f58, Feature.willems_f59, Feature.willems_f60, Feature.willems_f61, Feature.willems_f62, Feature.willems_f63, 
      Feature.willems_f64, Feature.willems_f65, Feature.willems_f66, Feature.willems_f67, Feature.willems_f68, Feature.willems_f69, Feature.willems_f70, Feature.willems_f71, Feature.willems_f72, 
      Feature.willems_f73, Feature.willems_f74, Feature.willems_f75, Feature.willems_f76, Feature.willems_f77, Feature.willems_f78, Feature.willems_f79, Feature.willems_f80, Feature.willems_f81, 
      Feature.willems_f82, Feature.willems_f83, Feature.willems_f84, Feature.willems_f85, Feature.willems_f86, Feature.willems_f87, Feature.willems_f88, Feature.willems_f89
        };
    }
}
