/*
 * Computes the 89 Willems features of a Sketch of strokes, one float each, through the
 * calculateFeatureVector overloads. Each entry point first runs checkNeeds. It scans the requested
 * features and fills only the shared fields they read, such as the point list, convex hull,
 * bounding box, centroid, PCA rectangle, straight lines and the octant and chain-code arrays. The
 * internal dispatcher then calls one feature method, stores the result in cached_results and turns
 * any exception into NaN. Feature methods read those fields, so calling one directly without
 * checkNeeds meets null or a previous sketch's values. Several features fold the last stroke into
 * running totals or their earlier cached value, so results depend on earlier calls on the same
 * instance.
 */
package de.dfki.iml.features.cached;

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
 * Willems Feature Class
 */
public class Willems extends FeatureCalculator {
    /* Instance variables */
    private HashMap<Feature, Float> cached_results = new HashMap<>();

    private ConvexHull hull = null;

    //F04, F05
    private double[] center = null;

    //F07, F16, F69
    private double[] mu = null;

    //F21
    private List<Double> thetaks = new LinkedList<Double>();

    //F02, F03
    private ConvexHull convex_hull = null;

    //F04, F05, F35, F36, F37, F38, F57, F58
    private double[] center_of_bounding_box = null;

    //F16, F17, F18, F19, F20, F67
    private PCAInformationHolder pca = null;

    //F35, F36, F37, F38
    private float[] bounding_box = null;

    //F39, F40, F41, F42, F43
    private List<Stroke> straight_lines = null;

    //F45, F46, F47, F48, F49, F50, F51, F52
    private double[] precomputed_45_52 = null;

    //F70, F71, F72, F73, F74, F75, F76, F77, F78, F79, F80, F81, F82, F83, F84, F85
    private Sinners precomputed_70_86 = null;

    /**
     * Flattened point list of the sketch from Utils.toPoints. checkNeeds replaces it on every
     * call, whatever features are requested. Features 10, 12, 55, 56, 60 to 63 and 66, and the
     * eight-segment split, walk this list rather than the strokes of their sketch argument.
     */
    private List<Point> points = null;

    //F22
    private double total_pressure = 0.0;
    /**
     * Running sum and count behind feature 22. Each call adds only the last stroke's pressures and
     * its point count, and nothing resets either field. The result is therefore the mean over
     * every last stroke this instance has seen.
     */
    private double total_size = 0.0;

    //F26
    private double total_velocity = 0.0;
    /**
     * Running numerator and denominator of feature 26. Each call adds the squared velocity
     * deviations of the last stroke and its interior-point count (length minus 2), and nothing
     * resets them.
     */
    private double total_size_f26 = 0.0;

    //F29
    private double total_acceleration = 0.0;
    //F28
    private double total_size_f28 = 0.0;
    /**
     * Numerator for feature 28. With total_size_f28 it accumulates across calls and is never reset.
     */
    private double total_acceleration_f28 = 0.0;
    //F29
    private double total_size_f29 = 0.0;

    //F33
    private int past_pos = 0;

    /**
     * Features 7, 9, 10, 15, 20, 21, 23, 26, 29, 32, 40 to 43, 64 to 66, 69, 87 and 89 call
     * methods of this noncached Willems instance rather than the same-named methods of this class.
     */
    private de.dfki.iml.features.noncached.Willems willems = new de.dfki.iml.features.noncached.Willems();

    public Willems(){ }

    public Willems(boolean verbose){
        this.verbose = verbose;
    }

    private float scalar_product(INDArray v1, INDArray v2) {
        double[] vec1 = v1.toDoubleVector();
        double[] vec2 = v2.toDoubleVector();
        float scalar = 0;
        for (int i = 0; i < vec1.length; i++) {
            scalar += vec1[i] * vec2[i];
        }
        return scalar;
    }

    /**
     * Fits the rectangle spanned by the two principal axes of all points of the given strokes.
     * Returns null when the PCA fails (e.g. all points lie on one line) or yields other than two
     * components. Features reading pca then throw inside the dispatcher's try and become NaN.
     */
    public PCAInformationHolder _strokes_pca(List<Stroke> strokeList) {
        // Every point of every stroke becomes a 1x2 row; the rows are stacked below into an n x 2
        // matrix of raw coordinates.
        List<INDArray> points = new LinkedList<>();
        for (Stroke stroke: strokeList) {
            for (int i=0; i<stroke.getY().length; i++) {
                float xy[] = {stroke.getX()[i], stroke.getY()[i]};
                INDArray array = Nd4j.create(xy, new int[] {1, 2});
                points.add(array);
            }
        }
        INDArray matrix = Nd4j.create(points, new int[] {points.size(), 2});
        // og_matrix keeps the uncentred coordinates for the extent loop at the end, because matrix
        // is replaced by its centred version on the next lines.
        INDArray og_matrix = matrix.dup();

        // Column means (mean x, mean y). For points (0,0), (2,0) and (4,2) this gives (2, 0.667),
        // and the centred rows become (-2,-0.667), (0,-0.667) and (2,1.333), which PCA then
        // receives.
        INDArray means = row_mean(matrix);
        // subtract the mean from every data point
        matrix = matrix.sub(means);

        PCA pca;
        try {
            // PCA construction can throw on degenerate input. The warning is printed and null goes
            // back to checkNeeds, which stores it in pca.
            pca = new PCA(matrix);
        } catch (Exception e) {
            print("WARNING: Error with PCA, "+e.getMessage());
            return null;
        }

        /**
         * We specifically ask for 2 components
         */
        INDArray components = pca.reducedBasis(2);
        INDArray p1 = components.getRow(0);
        INDArray p2 = components.getRow(1);

        if (components.shape()[0] != 2) {
            print("WARNING: Error with PCA, found "+components.shape()[0]+" components, expected to find 2 components");
            return null;
        }

        /**
         * transform the points into new coordinates
         */
        INDArray xnew = matrix.mmul(components.transpose());

        /**
         * calculate the dimensions of the rectangle
         */
        double xnew_min = matrix_min(xnew).toDoubleVector()[0];
        // xnew holds each centred point in the axis frame: column 0 along the first row of
        // components, column 1 along the second. Their column minima and maxima are the
        // rectangle's extent in that rotated frame.
        double xnew_max = matrix_max(xnew).toDoubleVector()[0];
        double ynew_min = matrix_min(xnew).toDoubleVector()[1];
        double ynew_max = matrix_max(xnew).toDoubleVector()[1];

        // Midpoint of each extent in the rotated frame. For example, projections from -3 to 5 on
        // the first axis give a center coordinate of 1.
        double center_xnew = (xnew_min + xnew_max) / 2;
        double center_ynew = (ynew_min + ynew_max) / 2;

        /**
         * get the center of the rectangle in original coordinates
         */
        INDArray center = Nd4j.create(new float[] { (float) center_xnew, (float) center_ynew });
        center = center.reshape(new int[] {1,2});

        INDArray center_inverse = Nd4j.tensorMmul(components, center, new int[][] { {1}, {1} }).transposei().addiRowVector(pca.getMean());
        // Maps the rectangle center back to sketch coordinates: the 1x2 center times the 2x2
        // components rotates it into the x-y frame, and adding the column means undoes the
        // centring.
        center_inverse = center.mmul(components).add(means);

        // As 1x2 rows, p1 and p2 can be multiplied with the 2x1 offset column c below, yielding a
        // 1x1 projection.
        p1 = p1.reshape(new int[] {1,2});
        p2 = p2.reshape(new int[] {1,2});

        // alpha becomes twice the largest absolute projection of any point's offset from the
        // center onto p2, and beta the same onto p1. A farthest projection of 1.5 on p2 gives
        // alpha = 3.
        double alpha = 0;
        double beta = 0;

        for (int row_index=0; row_index<matrix.rows(); row_index++) {
            INDArray row = og_matrix.getRow(row_index);

            // Offset from the point to the rectangle center, transposed to a 2x1 column so that
            // p1.mmul(c) and p2.mmul(c) give scalar projections.
            INDArray c = center_inverse.sub(row).transpose();
            double r1 = Math.abs(p1.mmul(c).toDoubleVector()[0]);
            double r2 = Math.abs(p2.mmul(c).toDoubleVector()[0]);
            if (2 * r2 > alpha) alpha = 2 * r2;
            if (2 * r1 > beta) beta = 2 * r1;
        }

        return new PCAInformationHolder(alpha, beta, p1, p2, center_inverse);
    }

    /**
     * Builds a 1 x columns row holding each column's smallest value; for xnew this is the lower
     * end on each axis. matrix_max below mirrors it with maxNumber.
     */
    private INDArray matrix_min(INDArray matrix) {
        INDArray matrx = Nd4j.create(new int[] {1, matrix.columns()});
        for (int i=0; i<matrix.columns(); i++) {
            INDArray column = matrix.getColumn(i);
            matrx.put(0, i, column.minNumber());
        }
        return matrx;
    }
    private INDArray matrix_max(INDArray matrix) {
        INDArray matrx = Nd4j.create(new int[] {1, matrix.columns()});
        for (int i=0; i<matrix.columns(); i++) {
            INDArray column = matrix.getColumn(i);
            matrx.put(0, i, column.maxNumber());
        }
        return matrx;
    }
    /**
     * Column means as a float vector, one entry per column; _strokes_pca subtracts it from the
     * point matrix to centre the data before PCA.
     */
    private INDArray row_mean(INDArray matrix) {
        float[] mean = new float[matrix.columns()];
        for (int i=0; i<matrix.columns(); i++) {
            INDArray column = matrix.getColumn(i);
            mean[i] = column.mean().toFloatVector()[0];
        }
        return Nd4j.create(mean);
    }

    /**
     * Counts every segment between consecutive points of each stroke into one of eight 45-degree
     * bins by its atan2 angle in (-π, π]. Bins 0 to 3 cover [0, π) counterclockwise, bin 4 takes
     * ±π and (-π, -3π/4), and bins 5 to 7 cover [-3π/4, 0). atan2(0,1) is 0, so the subtraction
     * leaves alpha unchanged. Segment (1,1) has angle π/4 and lands in bin 1. Segment (-1,-0.1)
     * has angle about -3.04 and lands in bin 4. A zero-length segment gives atan2(0,0) = 0 and
     * lands in bin 0. One-point strokes add nothing.
     */
    public double[] _absolute_angle_histogram(Sketch sketch) {
        double[] bins = {0, 0, 0, 0, 0, 0, 0, 0};
        for(Stroke stroke: sketch.getStrokes()) {
            float[] x = stroke.getX();
            float[] y = stroke.getY();
            for (int i = 0; i < x.length - 1; i++) {
                double s_ix = x[i + 1] - x[i];
                double s_iy = y[i + 1] - y[i];
                double alpha = Math.atan2(s_iy, s_ix) - Math.atan2(0, 1);

                if (0 <= alpha && alpha < (Math.PI / 4)) {
                    bins[0] += 1;
                } else if ((Math.PI / 4) <= alpha && alpha < (Math.PI / 2)) {
                    bins[1] += 1;
                } else if ((Math.PI / 2) <= alpha && alpha < (3 * Math.PI / 4)) {
                    bins[2] += 1;
                } else if ((3 * Math.PI / 4) <= alpha && alpha < (Math.PI)) {
                    bins[3] += 1;
                } else if (alpha == (Math.PI) || alpha == (-Math.PI)) {
                    bins[4] += 1;
                } else if ((-Math.PI) < alpha && alpha < (-3 * Math.PI / 4)) {
                    bins[4] += 1;
                } else if ((-3 * Math.PI / 4) <= alpha && alpha < (-Math.PI / 2)) {
                    bins[5] += 1;
                } else if ((-Math.PI / 2) <= alpha && alpha < (-Math.PI / 4)) {
                    bins[6] += 1;
                } else if ((-Math.PI / 4) <= alpha && alpha < 0) {
                    bins[7] += 1;
                }
            }
        }
        return bins;
    }

    /**
     * z component of (p2-p1) × (p3-p1). It is positive when p3 lies to the left of the directed
     * line p1→p2 in a y-up frame, negative on the right, and zero when the three points are
     * collinear. Example: p1=(0,0), p2=(1,0), p3=(0,1) gives 1·1 - 0·0 = 1.
     */
    public double _cross(double[] p1, double[] p2, double[] p3) {
        double x1 = p2[0] - p1[0];
        double y1 = p2[1] - p1[1];
        double x2 = p3[0] - p1[0];
        double y2 = p3[1] - p1[1];
        return (x1*y2 - x2*y1);
    }

    public float _crossing(Point p1, Point p2, Point p3, Point p4) {
        return _crossing(new double[]{p1.x, p1.y}, new double[]{p2.x, p2.y}, new double[]{p3.x, p3.y}, new double[]{p4.x, p4.y});
    }

    /**
     * Segment intersection test returning 1 or 0. First the axis-aligned boxes of both segments
     * must overlap. Then each segment's endpoints must lie on opposite sides of, or on, the other
     * segment's line. Because the products are compared with <= 0, shared endpoints and collinear
     * overlaps count. Example: (0,0)-(2,2) against (0,2)-(2,0) gives cross values 4 and -4,
     * product -16; the other side is symmetric, so the result is 1.
     */
    public float _crossing(double[] p1, double[] p2, double[] p3, double[] p4) {
        if ( (Math.max(p1[0], p2[0]) >= Math.min(p3[0], p4[0])) &&
            (Math.max(p3[0], p4[0]) >= Math.min(p1[0], p2[0])) &&
            (Math.max(p1[1], p2[1]) >= Math.min(p3[1], p4[1])) &&
            (Math.max(p3[1], p4[1]) >= Math.min(p1[1], p2[1])) )
        {
            if (_cross(p1, p2, p3) * _cross(p1, p2, p4) <= 0){
                if (_cross(p3, p4, p1) * _cross(p3, p4, p2) <= 0) {
                    return 1;
                }
            }
        }
        return 0;
    }

    /**
     * Splits the points list into up to eight pieces of about equal arc length. It adds segment
     * lengths until the running sum passes one eighth of Utils.total_length, closes a piece from
     * begin to i, and after seven pieces hands all remaining points to the eighth. Reads the
     * points field, so checkNeeds must have set it for this sketch. If the walk ends before seven
     * cuts, fewer than eight pieces are returned, and a sketch with under two points gives an
     * empty list.
     */
    public List<Stroke> _eight_segments(Sketch sketch) {
        double length = Utils.total_length(sketch);
        double part_length = length / 8;

        List<Stroke> segments = new LinkedList<>();
        double s = 0;
        int begin = 0;
        int i = 0;
        while (i < points.size() - 1) {
            s += Math.sqrt(Math.pow((points.get(i).x-points.get(i+1).x),2) + Math.pow((points.get(i).y-points.get(i+1).y),2));
            // On a cut, i is not advanced and s restarts at 0, so the segment from i to i+1 is
            // added again as the first length of the next piece. Example: a total length of 8
            // gives part_length 1, and points 0.6 apart are cut after the second segment.
            if (s > part_length && segments.size() < 7) {

                Stroke strk = Utils.stroke_from_points_and_index(points, begin, i);
                segments.add(strk);
                begin = i;
                s = 0;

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

    public Stroke _substroke(Stroke stroke, int i, int j) {
        return Utils.substroke(stroke, i, j);
    }

    /**
     * For each stroke, every start index i is tried against end indices j from the last point down
     * to i+4, so the longest straight run from i is found first. A run is kept only if its
     * endpoint distance exceeds t_l, the stroke length divided by 16 and rounded: a 100-unit
     * stroke gives 6.25, rounded to 6. Either way the scan resumes after j, because i = j is
     * followed by the loop's i++. Strokes with fewer than five points yield nothing. An exception
     * abandons the rest of that stroke after printing it, keeping lines already found.
     */
    public List<Stroke> _get_straight_lines(List<Stroke> strokes) {
        List<Stroke> straight_lines = new LinkedList<>();

        for (Stroke stroke : strokes) {
            try {
                List<Stroke> s = new LinkedList<>();
                s.add(stroke);
                double stroke_length = de.dfki.iml.features.noncached.Hbf49.feature_16_trajectory_length(new Sketch(s));
                double t_l = Math.round(stroke_length / 16.0);

                List<Point> points = Utils.strokeToPoint(stroke);
                for (int i = 0; i < stroke.getX().length - 3; i++) {
                    for (int j = stroke.getX().length - 1; j > i + 3; j--) {
                        if (_is_straight_line(stroke, i, j, 1)) {
                            double d = Utils.euclidean_distance(points.get(i), points.get(j));
                            if (d > t_l) {
                                Stroke line = _substroke(stroke, i, j);
                                straight_lines.add(line);
                            }
                            i = j;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return straight_lines;
    }

    /**
     * Reference indices at about one and two thirds of the way from i to j; i=0 and j=9 give k_1=3
     * and k_2=6. Every point o in [i, j) must lie within t_d of the line through point i whose
     * direction runs from point k_1 to point k_2. A NaN distance is not greater than t_d, so it
     * does not reject the run.
     */
    private boolean _is_straight_line(Stroke stroke, int i, int j, int t_d) {
        int k_1 = (int) Math.round(i+(j-i)/3.);
        int k_2 = (int) Math.round(i+2.*((j-i)/3.));

        for (int o = i; o < j; o++) {
            double d = _distance(_s_i(stroke, o), _s_i(stroke, k_1), _s_i(stroke, k_2), _s_i(stroke, i));
            if (d > t_d) return false;
        }
        return true;
    }

    /**
     * Perpendicular distance of s_o from the line through s_i with direction s_k2 - s_k1. p is
     * that direction turned by 90 degrees, and |p · (s_i - s_o)| / |p| is the offset along p.
     * Example: k1=(0,0) and k2=(2,0) give p=(0,2); s_i=(0,0) and s_o=(1,0.5) give |0·(-1) +
     * 2·(-0.5)| / 2 = 0.5. NaN comes back when the two reference points coincide.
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

        double[] perpendicular_vector = new double[] {
                -(s_k2_y - s_k1_y),
                s_k2_x - s_k1_x
        };

        double p_x = perpendicular_vector[0];
        double p_y = perpendicular_vector[1];

        double p_norm = Math.sqrt(Math.pow(p_x, 2) + Math.pow(p_y, 2));
        if (p_norm == 0) return Float.NaN;

        double[] s_diff = new double[] {
                s_i_x - s_o_x,
                s_i_y - s_o_y
        };

        return (float) (Math.abs(p_x * s_diff[0] + p_y * s_diff[1]) / p_norm);
    }

    private float[] _s_i(Stroke stroke, int i) {
        return new float[] {stroke.getX()[i], stroke.getY()[i]};
    }

    /**
     * Feature 01: Trajectory length
     * Total length of the trajectory, i.e. the sum of the Euclidean distances between all consecutive points
     */
    public float feature_01_trajectory_length(Sketch sketch) {
        return de.dfki.iml.features.noncached.Hbf49.feature_16_trajectory_length(sketch);
    }

    /**
     * Feature 02: Convex hull area
     * Area of the convex hull of the trajectory
     */
    private float feature_02_convex_hull_area(Sketch sketch) {
        // convex_hull stays null until checkNeeds has run for feature 2, 3 or 20, and null gives
        // NaN here instead of an exception.
        if (convex_hull == null) return Float.NaN;
        return (float) convex_hull.area();
    }

    /**
     * Feature 03: Compactness
     * Ratio between the square of the length of the convex hull of the trajectory and the area of the convex hull
     */
    public float feature_03_compactness(Sketch sketch) {
        if (convex_hull == null) return Float.NaN;

        double convex_hull_area = convex_hull.area();
        // Collinear or single points give a hull of zero area, which would divide by zero below,
        // so NaN is returned instead.
        if (convex_hull_area == 0) return Float.NaN;

        // The hull's last point is moved to the front; List.remove(Object) drops its first equal
        // occurrence. The perimeter is then summed over consecutive pairs of this sequence, and
        // the result is perimeter squared over area: perimeter 4 and area 1 give 16.
        List<Point> p = convex_hull.points();
        List<Point> points = new LinkedList<>();
        points.add(p.get(p.size()-1));
        p.remove(points.get(0));
        points.addAll(p);

        double length = 0;
        for (int i = 0; i < points.size()-1; i++) {
            length += Math.sqrt(Math.pow(points.get(i+1).x-points.get(i).x,2) + Math.pow(points.get(i+1).y-points.get(i).y,2));
        }
        return (float) (Math.pow(length,2) / convex_hull_area);
    }

    /**
     * Feature 04: Eccentricity
     * Computed from the shorter and the larger side of the trajectory's bounding rectangle.
     */
    public float feature_04_eccentricity(Sketch sketch) {
        // Entries 2 and 3 of center_of_bounding_box serve as the two side lengths; features 35 to
        // 38 divide x offsets by entry 2 and y offsets by entry 3. The branch divides the smaller
        // side by the larger so the root stays real. Sides 3 and 5 give sqrt(1 - 9/25) = 0.8.
        // Equal sides give 0, and two zero sides give NaN from 0/0. The value is also copied into
        // the center field.
        center = center_of_bounding_box;
        if (center[2] < center[3])
            return (float) Math.sqrt(1 - (center[2] * center[2]) / (center[3] * center[3]));
        return (float) Math.sqrt(1 - (center[3] * center[3]) / (center[2] * center[2]));
    }

    /**
     * Feature 05: Size ratio of the bounding box
     * Ratio between the length of the shorter and the larger side of the trajectory's bounding rectangle.
     */
    public float feature_05_ratio_axes(Sketch sketch) {
        // Smaller side over larger, e.g. 3 and 5 give 0.6; feature 4 is sqrt(1 - r²) of this same
        // ratio r.
        center = center_of_bounding_box;
        if (center[2] < center[3])
            return (float) (center[2] / center[3]);
        return (float) (center[3] / center[2]);
    }

    /**
     * Feature 06: Closure
     * Inverse of the closure feature of Hbf49
     */
    public float feature_06_closure(Sketch sketch) {
        // A closure of 0 would divide by zero, so it maps to NaN; otherwise the reciprocal is
        // returned, e.g. 0.25 gives 4.
        double closure = de.dfki.iml.features.noncached.Hbf49.feature_08_closure(sketch);
        if (closure == 0) return Float.NaN;
        return (float) (1./closure);
    }

    /**
     * Feature 07: Circular variance
     */
    public float feature_07_circular_variance(Sketch sketch) {
        // Sums (distance of each point to the centroid mu - mean radius)² over all points and
        // divides by n·radius². mu comes from checkNeeds for features 7, 16 or 69, and the radius
        // from the noncached feature 68. Example: two points at distances 1 and 3 with radius 2
        // give (1 + 1) / (2·4) = 0.25.
        int n = Utils.number_of_points(sketch);

        double radius = willems.feature_68_average_centroidal_radius(sketch);

        double deviation = 0;
        for (Stroke stroke : sketch.getStrokes()) {
            float[] X = stroke.getX();
            float[] Y = stroke.getY();
            for (int i = 0; i < X.length; i++) {
                deviation += Math.pow((Math.sqrt(Math.pow(X[i]-mu[0], 2) + Math.pow(Y[i]-mu[1], 2)) - radius), 2);
            }
        }

        // A zero mean radius (all points on the centroid) or zero points would divide by zero, so
        // NaN is returned.
        if (n*Math.pow(radius, 2) == 0) return Float.NaN;

        double variance = deviation / (n*Math.pow(radius, 2));
        return (float) variance;
    }

    /**
     * Feature 08: Curvature
     * Sum of the difference of the directions between consecutive points
     */
    public float feature_08_curvature(Sketch sketch) {
        return de.dfki.iml.features.noncached.Hbf49.feature_20_curvature(sketch);
    }

    /**
     * Feature 09: Average curvature
     * Sum of the difference of the directions between consecutive points divided by the number of points
     */
    public float feature_09_average_curvature(Sketch sketch) {
        // Divides the noncached curvature by the number of turning points, n-2, guarding only n =
        // 2. A curvature of 3.0 over 5 points gives 1.0.
        int n = Utils.number_of_points(sketch);

        if (n-2 == 0) return Float.NaN;

        return willems.feature_08_curvature(sketch) / (n-2);
    }

    /**
     * Feature 10: Average curvature standard deviation
     * Take the square root of the quadratic differences of the curvature with the average curvature
     */
    public float feature_10_deviation_curvature(Sketch sketch) {
        // Mean turning angle comes from the noncached feature 9. Each interior point of the points
        // list then gives the angle between its incoming and outgoing segments, the acos of their
        // normalised dot product. Clamping to [-1, 1] keeps rounding from pushing acos into NaN.
        // Segments (1,0) then (0,1) have dot 0 and give π/2. A point with a zero-length
        // neighbouring segment adds nothing to the sum but is still counted in the divisor size-2.
        double mean = willems.feature_09_average_curvature(sketch);

        double s = 0;
        for (int i = 1; i < points.size()-1; i++) {
            double s0_norm = Math.sqrt(Math.pow(points.get(i).x-points.get(i-1).x,2) + Math.pow(points.get(i).y-points.get(i-1).y,2));
            double s1_norm = Math.sqrt(Math.pow(points.get(i+1).x-points.get(i).x,2) + Math.pow(points.get(i+1).y-points.get(i).y,2));
            double sproduct = (points.get(i).x-points.get(i-1).x)*(points.get(i+1).x-points.get(i).x)
                    + (points.get(i).y-points.get(i-1).y)*(points.get(i+1).y-points.get(i).y);

            if (s0_norm*s1_norm != 0) {
                double val = sproduct / (s0_norm * s1_norm);
                if (val > 1) val = 1;
                if (val < -1) val = -1;

                double curvature = Math.acos(val);

                s += Math.pow(curvature - mean, 2);
            }
        }
        s /= (double) (points.size()-2);
        s = Math.sqrt(s);
        return (float) s;
    }

    /**
     * Time from the first to the last timestamp of one stroke, or 0 when the stroke carries no
     * timestamps.
     */
    public long _stroke_duration(Stroke stroke) {
        if (Utils.has_timestamps(stroke)) {
            return stroke.getTimestamp()[stroke.getTimestamp().length - 1] - stroke.getTimestamp()[0];
        } else {
            return 0;
        }
    }

    public long _total_strokes_duration(Sketch sketch) {
        long total_duration = 0;
        for (Stroke stroke: sketch.getStrokes()) {
            total_duration += _stroke_duration(stroke);
        }
        return total_duration;
    }

    /**
     * Sum of the pen-up gaps between the end of each stroke and the start of the next, e.g. an end
     * at 100 and a next start at 160 add 60. Returns 0 without timestamps.
     */
    public long _time_between_strokes(Sketch sketch) {
        if (Utils.has_timestamps(sketch)) {
            long total_time = 0;
            for (int i = 0; i < sketch.getStrokes().size() - 1; i++) {
                long[] t_i = sketch.getStrokes().get(i).getTimestamp();
                long[] t_j = sketch.getStrokes().get(i + 1).getTimestamp();
                total_time += t_j[0] - t_i[t_i.length - 1];

            }
            return total_time;
        } else {
            return 0;
        }
    }
    /**
     * Feature 11: Ratio between sum of the signing stroke time length and the sum of the inter-stroke time length
     */
    public float feature_11_pen_up_down_ratio(Sketch sketch) {
        // Pen-up time over pen-down time, e.g. 60 over 240 gives 0.25. Both are divided as
        // doubles, so a zero pen-down time yields Infinity or NaN rather than an exception.
        if (!Utils.has_timestamps(sketch)) return Float.NaN;
        double time_strokes = _total_strokes_duration(sketch);
        double time_between = _time_between_strokes(sketch);
        return (float) (time_between / time_strokes);
    }

    /**
     * Feature 12: Average Direction
     * Average direction computed using arctangent for any set of points
     */
    public float feature_12_average_direction(Sketch sketch) {
        // Plain mean of the atan2 directions, in radians, of consecutive segments in the points
        // list; segments (1,0) and (0,1) give (0 + π/2) / 2 = π/4.
        double s = 0;
        for (int i = 0; i < points.size()-1; i++) {
            s += Math.atan2((points.get(i+1).y-points.get(i).y), points.get(i+1).x-points.get(i).x);
        }
        s /= (double) (points.size()-1);
        return (float) s;
    }

    /**
     * Feature 13: Perpendicularity
     * Curvature weighted by a quadratic function of the sine of the ith angle
     */
    public float feature_13_perpendicularity(Sketch sketch) {
        return de.dfki.iml.features.noncached.Hbf49.feature_21_perpendicularity(sketch);
    }

    /**
     * Feature 14: Average Perpendicularity
     * Perpendicularity divided by the number of points
     */
    public float feature_14_average_perpendicularity(Sketch sketch) {
        // Same n-2 divisor as feature 9, applied to Hbf49 perpendicularity.
        int n = Utils.number_of_points(sketch);
        return de.dfki.iml.features.noncached.Hbf49.feature_21_perpendicularity(sketch) / (n-2);
    }

    /**
     * Feature 15: Average perpendicularity standard deviation
     */
    public float feature_15_deviation_perpendicularity(Sketch sketch) {
        // Mean comes from the noncached feature 14. Each stroke is walked on its own, so no angle
        // spans two strokes, and (sin²θ - mean)² is summed per interior point. A right angle has
        // sin²θ = 1. The sum is divided by n-2 over all points and square-rooted.
        double s = 0;
        double mean = willems.feature_14_average_perpendicularity(sketch);
        int n = Utils.number_of_points(sketch);

        for (Stroke stroke : sketch.getStrokes()) {
            float[] x = stroke.getX();
            float[] y = stroke.getY();

            for (int i = 1; i < x.length - 1; i++) {
                double s0_norm = Math.sqrt(Math.pow(x[i] - x[i - 1], 2) + Math.pow(y[i] - y[i - 1], 2));
                double s1_norm = Math.sqrt(Math.pow(x[i + 1] - x[i], 2) + Math.pow(y[i + 1] - y[i], 2));
                double sproduct = (x[i] - x[i - 1]) * (x[i + 1] - x[i]) + (y[i] - y[i - 1]) * (y[i + 1] - y[i]);

                if (s0_norm * s1_norm != 0) {
                    double val = sproduct / (s0_norm * s1_norm);
                    if (val > 1) val = 1;
                    if (val < -1) val = -1;

                    double thetai = Math.acos(val);

                    s += Math.pow(Math.pow(Math.sin(thetai), 2) - mean, 2);
                }
            }
        }
        s /= (double) (n-2);
        s = Math.sqrt(s);
        return (float) s;
    }

    /**
     * Feature 16: Centroid Offset
     * Absolute value of the dot product of a unit vector showing the direction of the second principal component and a vector starting from the trajectory center of gravity and ending at the term's starting point
     */
    public float feature_16_centroid_offset(Sketch sketch) {
        // Measures how far the centroid mu lies from the PCA rectangle center along the second
        // axis p2. Needs both mu and pca, and checkNeeds builds both for feature 16. Example:
        // p2=(0,1), mu=(2,3) and center (2,1) give |0·0 + 1·2| = 2.
        INDArray m = Nd4j.create(new float[] {(float)mu[0], (float)mu[1]});

        INDArray center_inverse = pca.getCenter_inverse();

        return Math.abs(scalar_product(pca.getP2(), m.sub(center_inverse)));
    }

    /**
     * Feature 17: Length of the first principal axis
     */
    public float feature_17_length_first_principal_axis(Sketch sketch) {
        return (float) pca.getAlpha();
    }

    /**
     * Feature 18: Sin of the angle between x-axis and the first principal component
     */
    public float feature_18_sin_principal_axis(Sketch sketch) {
        // For a unit axis at angle φ to the x-axis, p1 = (cos φ, sin φ), so entry 1 is the sine
        // and entry 0, read by feature 19, the cosine. An axis at 30 degrees gives (0.866, 0.5).
        return (float) pca.getP1().toDoubleVector()[1];
    }

    /**
     * Feature 19: Cos of the angle between x-axis and the first principal component
     */
    public float feature_19_cos_principal_axis(Sketch sketch) {
        return (float) pca.getP1().toDoubleVector()[0];
    }

    /**
     * Feature 20: Trajectory rectangularity
     * Ratio between the area of the convex hull of the trajectory and the area of a rectangle built on the two principle axes
     */
    public float feature_20_rectangularity(Sketch sketch) {
        // Hull area comes from the noncached feature 2, divided by the area of the PCA rectangle;
        // a hull of area 6 in a 3 by 4 rectangle gives 0.5. A zero side gives NaN.
        double area = willems.feature_02_convex_hull_area(sketch);
        if ((pca.getAlpha()*pca.getBeta()) == 0) return Float.NaN;
        return (float) (area/(pca.getAlpha()*pca.getBeta()));
    }

    /**
     * Feature 21: Maximum Angular Difference
     * Maximum of the directions' absolute difference between two consecutive term points, not necessarily consecutive
     */
    public float feature_21_maximum_angular_difference(Sketch sketch) {
        return willems.feature_21_maximum_angular_difference(sketch, 5);
    }

    /**
     * Walks the last stroke at indices i with k points on both sides and measures the angle
     * between s[i]-s[i-k] and s[i+k]-s[i]. With k=5 and 20 points, i runs from 5 to 14. Angles are
     * appended to the thetaks field, which no method clears, so the maximum covers every call of
     * this overload on the instance. A stroke shorter than 2k+1 points adds nothing, and NaN comes
     * back only while thetaks is empty.
     */
    public float feature_21_maximum_angular_difference(Sketch sketch, int k) {
        Stroke stroke = sketch.getStrokes().get(sketch.getStrokes().size()-1);

        float[] x = stroke.getX();
        float[] y = stroke.getY();

        for (int i = k; i < x.length - k; i++) {
            double s0_norm = Math.sqrt(Math.pow(x[i] - x[i - k], 2) + Math.pow(y[i] - y[i - k], 2));
            double s1_norm = Math.sqrt(Math.pow(x[i + k] - x[i], 2) + Math.pow(y[i + k] - y[i], 2));
            double sproduct = (x[i] - x[i - k]) * (x[i + k] - x[i]) + (y[i] - y[i - k]) * (y[i + k] - y[i]);

            if (s0_norm * s1_norm != 0) {
                double val = sproduct / (s0_norm * s1_norm);
                if (val > 1) val = 1;
                if (val < -1) val = -1;

                double thetak = Math.acos(val);

                thetaks.add(thetak);
            }
        }

        if (thetaks.isEmpty()) return Float.NaN;

        double maximum = Double.MIN_VALUE;
        for (double f: thetaks) maximum = Math.max(f, maximum);

        return (float) maximum;
    }

    /**
     * Feature 22: Average pressure
     * Mean of the pressure of all points composing the last stroke of the term.
     */
    public float feature_22_average_pressure(Sketch sketch){
        // Both pressure checks return before touching the running totals. Example: a first
        // last-stroke with pressure sum 3 over 6 points gives 0.5; a next one with sum 6 over 4
        // points gives 9/10 = 0.9.
        if (!Utils.has_pressure(sketch)) return Float.NaN;
        Stroke stroke = sketch.getStrokes().get(sketch.getStrokes().size()-1);
        if (!Utils.has_pressure(stroke)) return Float.NaN;

        float[] p = stroke.getPressure();

        double sum = 0.0;
        for (int i = 0; i < p.length; i++) {
            sum += p[i];
        }
        total_pressure += sum;
        total_size += p.length;

        return (float) (total_pressure / total_size);
    }

    /**
     * Feature 23: Pressure standard deviation
     * Standard deviation of the pressure of all points of the trajectory.
     */
    public float feature_23_standard_deviation_pressure(Sketch sketch){
        if (!Utils.has_pressure(sketch)) return Float.NaN;

        // Mean comes from the noncached feature 22. The root-mean-square deviation is then taken
        // over every point of every stroke, and a single stroke without pressure makes the whole
        // result NaN. The local totals shadow the fields of feature 22, so this method leaves them
        // untouched.
        double average_pressure = willems.feature_22_average_pressure(sketch);

        double total_pressure = 0.0;
        double total_size = 0.0;
        for (Stroke stroke: sketch.getStrokes()) {
            if (!Utils.has_pressure(stroke)) return Float.NaN;

            float[] p = stroke.getPressure();

            for (int i = 0; i < p.length; i++) {
                total_pressure += Math.pow(p[i]-average_pressure, 2);
            }
            total_size += p.length;
       }
       return (float) Math.sqrt(total_pressure/total_size);
    }

    /**
     * Feature 24: Duration of the trajectory
     * Definition : Last timestamp of the trajectory - First timestamp of the trajectory
     */
    public float feature_24_duration(Sketch sketch){
        if (!Utils.has_timestamps(sketch)) return Float.NaN;

        // Span from the first stroke's first timestamp to the last stroke's last one. The long
        // difference is returned as float, so values above 2^24 lose their lowest digits.
        long first_stroke_first_timestamp = sketch.getStrokes().get(0).getTimestamp()[0];
        long last_stroke_last_timestamp = sketch.getStrokes().get(sketch.getStrokes().size()-1).getTimestamp()[sketch.getStrokes().get(sketch.getStrokes().size()-1).getTimestamp().length-1];

        return last_stroke_last_timestamp - first_stroke_first_timestamp;
    }

    /**
     * Central velocity at point i: path length from i-1 through i to i+1, over the time from
     * t[i-1] to t[i+1]. Points (0,0), (3,4) and (6,8) at times 0, 10 and 20 give (5 + 5) / 20 =
     * 0.5. Valid for 1 <= i <= size-2. NaN without timestamps or when the two times are equal.
     */
    public double _velocity(Stroke stroke, int i) {
        if (!Utils.has_timestamps(stroke))
            return Double.NaN;

        List<Point> points = Utils.toPoints(stroke);
        long[] t = stroke.getTimestamp();

        double delta_d = Utils.euclidean_distance(points.get(i-1), points.get(i)) + Utils.euclidean_distance(points.get(i+1), points.get(i));
        double delta_t = t[i+1] - t[i-1];

        if (delta_t == 0) return Double.NaN;

        return delta_d / delta_t;
    }

    /**
     * Feature 25: Average velocity
     * Sum of the instant speeds divided by the numbers of points
     */
    public float feature_25_average_velocity(Sketch sketch) {
        // Adds the non-NaN velocities of every interior point of every stroke and divides by the
        // interior count, length minus 2 per stroke. Strokes of 5 and 4 points give 3 + 2 = 5. A
        // NaN velocity is left out of the sum but still counted.
        if (!Utils.has_timestamps(sketch)) return Float.NaN;

        double total_velocity = 0;
        double total_size = 0;

        for (Stroke stroke: sketch.getStrokes()) {
            for (int i = 1; i < stroke.getX().length - 1; i++) {
                double v = _velocity(stroke, i);
                if (!Double.isNaN(v)) total_velocity += v;
            }
            total_size += stroke.getX().length - 2;
        }

        if (total_size == 0) return Float.NaN;

        return (float) (total_velocity / total_size);
    }

    /**
     * Feature 26: Standard deviation from the average of instant speeds, divided by the numbers of points
     */
    public float feature_26_standard_deviation_velocity(Sketch sketch) {
        if (!Utils.has_timestamps(sketch)) return Float.NaN;

        // Mean velocity is taken over the whole sketch by the noncached feature 25. Squared
        // deviations of only the last stroke's velocities are added to the running fields, and the
        // square root of their ratio is returned. Terms added in earlier calls keep the mean that
        // was current then.
        double average_velocity = willems.feature_25_average_velocity(sketch);

        Stroke stroke = sketch.getStrokes().get(sketch.getStrokes().size()-1);

        for (int i = 1; i < stroke.getX().length - 1; i++) {
            double v = _velocity(stroke, i);
            if (!Double.isNaN(v)) total_velocity += Math.pow(v-average_velocity, 2);
        }

        total_size_f26 += stroke.getX().length - 2;

        if (total_size_f26 == 0) return Float.NaN;

        return (float) Math.sqrt((total_velocity / total_size_f26));
    }

    /**
     * Feature 27: Maximum velocity
     * Maximum value of the velocity
     */
    public float feature_27_maximum_velocity(Sketch sketch) {
        if (!Utils.has_timestamps(sketch)) return Float.NaN;

        // Largest velocity at the last stroke's interior points, starting from 0; a NaN velocity
        // never wins the > comparison. The result is then combined with this feature's previous
        // cached value, so it is a running maximum over all calls on this instance.
        double max_v = 0;

        Stroke stroke = sketch.getStrokes().get(sketch.getStrokes().size()-1);

        for (int i = 1; i < stroke.getX().length-1; i++) {
            double v = _velocity(stroke, i);

            if (v > max_v) max_v = v;
        }

        if (cached_results.containsKey(Feature.willems_f27))
            return (float) Math.max(max_v, cached_results.get(Feature.willems_f27));
        return (float) max_v;
    }

    /**
     * Feature 28: Average acceleration
     * Sum of instant accelerations divided by the numbers of points
     */
    public float feature_28_average_acceleration(Sketch sketch) {
        // Acceleration at i is the change between the velocities at i+1 and i-1 over
        // t[i+1]-t[i-1]; 0.8 and 0.5 over a span of 10 give 0.03. i runs from 2 to length-3, so
        // both velocity points have neighbours. Each call adds the last stroke's terms and its
        // length minus 4 to fields that persist across calls.
        if (!Utils.has_timestamps(sketch)) return Float.NaN;
        Stroke stroke = sketch.getStrokes().get(sketch.getStrokes().size()-1);

        long[] t = stroke.getTimestamp();

        for (int i = 2; i < stroke.getX().length - 2; i++) {
            double v_i = _velocity(stroke, i + 1);
            double v_j = _velocity(stroke, i - 1);

            if (t[i+1] - t[i-1] != 0 && !Double.isNaN(v_i) && !Double.isNaN(v_j)) {
                double acceleration = (v_i - v_j) / (t[i+1] - t[i-1]);
                total_acceleration_f28 += acceleration;
            }
        }

        total_size_f28 += stroke.getX().length - 4;

        if (total_size_f28 == 0) return Float.NaN;

        return (float) (total_acceleration_f28 / total_size_f28);
    }

    /**
     * Feature 29: Standard deviation from the average of instant accelerations, divided by the numbers of points
     */
    public float feature_29_standard_deviation_acceleration(Sketch sketch) {
        if (!Utils.has_timestamps(sketch)) return Float.NaN;

        // Mean comes from the noncached feature 28. Squared deviations of the last stroke's
        // accelerations and its length minus 4 go into total_acceleration and total_size_f29,
        // which persist across calls like the feature 28 fields.
        double average_acceleration = willems.feature_28_average_acceleration(sketch);

        Stroke stroke = sketch.getStrokes().get(sketch.getStrokes().size()-1);
        long[] t = stroke.getTimestamp();

        for (int i = 2; i < stroke.getX().length - 2; i++) {
            double v_i = _velocity(stroke, i + 1);
            double v_j = _velocity(stroke, i - 1);

            // Skips the same terms as feature 28: equal timestamps or NaN velocities.
            if (t[i+1] - t[i-1] != 0 && !Double.isNaN(v_i) && !Double.isNaN(v_j)) {
                if (t[i + 1] - t[i - 1] != 0) {
                    double acceleration = Math.pow((v_i - v_j)/(t[i+1] - t[i-1]) - average_acceleration, 2);
                    total_acceleration += acceleration;
                }
            }
        }

        total_size_f29 += stroke.getX().length - 4;

        if (total_size_f29 == 0) return Float.NaN;

        return (float) Math.sqrt(total_acceleration / total_size_f29);
    }

    /**
     * Feature 30: Maximum acceleration
     */
    public float feature_30_maximum_acceleration(Sketch sketch) {
        if (!Utils.has_timestamps(sketch)) return Float.NaN;

        // Starts at 0, so a stroke that only slows down reports 0, and the cached feature 30 value
        // makes it a running maximum. NaN velocities are not filtered here, and Math.max returns
        // NaN when either argument is NaN.
        double max_acceleration = 0;

        Stroke stroke = sketch.getStrokes().get(sketch.getStrokes().size()-1);

        long[] t = stroke.getTimestamp();

        for (int i = 2; i < stroke.getX().length - 2; i++) {
            double v_i = _velocity(stroke, i + 1);
            double v_j = _velocity(stroke, i - 1);

            if (t[i+1] - t[i-1] != 0) {
                double acceleration = (v_i - v_j) / (t[i+1] - t[i-1]);
                max_acceleration = Math.max(acceleration, max_acceleration);
            }
        }

        if (cached_results.containsKey(Feature.willems_f30))
            return (float) Math.max(max_acceleration, cached_results.get(Feature.willems_f30));
        return (float) max_acceleration;
    }

    /**
     * Feature 31: Maximum deceleration
     */
    public float feature_31_maximum_deceleration(Sketch sketch) {
        if (!Utils.has_timestamps(sketch)) return Float.NaN;

        // Most negative acceleration of the last stroke, combined with the cached feature 31 value
        // as a running minimum. With fewer than five points no term exists, and (float)
        // Double.MAX_VALUE becomes positive infinity unless a smaller value is cached.
        double max_deceleration = Double.MAX_VALUE;

        Stroke stroke = sketch.getStrokes().get(sketch.getStrokes().size()-1);
        long[] t = stroke.getTimestamp();

        for (int i = 2; i < stroke.getX().length - 2; i++) {
            double v_i = _velocity(stroke, i + 1);
            double v_j = _velocity(stroke, i - 1);
            if (t[i+1] - t[i-1] != 0) {
                double acceleration = (v_i - v_j) / (t[i+1] - t[i-1]);
                max_deceleration = Math.min(acceleration, max_deceleration);
            }
        }

        if (cached_results.containsKey(Feature.willems_f31))
            return (float) Math.min(max_deceleration, cached_results.get(Feature.willems_f31));
        return (float) max_deceleration;
    }

    /**
     * Feature 32: Cusp count
     * Number of cusps in a trajectory
     */
    public float feature_32_cup_count(Sketch sketch) {
        return willems.feature_32_cup_count(sketch);
    }

    /**
     * Feature 33: Last cusp offset
     * Index of the last cusp
     * Definition : Compute the angle th between s[i] and s[i+n], with n the number of points of the last stroke / 2
     * Compute the angle tho between s[i+1]-s[i] and s[i+n]-s[i+n-1]
     */
    public float feature_33_last_cup_offset(Sketch sketch) {
        // Starts from past_pos, the position found by the previous call, and scans the last stroke
        // with a window w of half its length. Ten points give w=5, so i runs from 1 to 3.
        double pos = past_pos;

        Stroke stroke = sketch.getStrokes().get(sketch.getStrokes().size()-1);

        float[] x = stroke.getX();
        float[] y = stroke.getY();

        int n = x.length;
        int window_size = n / 2;

        for (int i = 1; i < n-window_size-1; i++) {
            // angle is the angle, in degrees, between the position vectors of s[i] and s[i+w] seen
            // from the coordinate origin. A zero vector returns NaN before past_pos is updated.
            double dividend = x[i] * x[i + window_size] + y[i] * y[i + window_size];
            double divisor = Math.sqrt(x[i] * x[i] + y[i] * y[i]) * Math.sqrt(Math.pow(x[i+window_size],2) + Math.pow(y[i+window_size],2));
            if (divisor == 0) return Float.NaN;

            double quotient = dividend / divisor;
            if (quotient > 1) quotient = 1;
            if (quotient < -1) quotient = -1;
            double angle = Math.acos(quotient) * 180 / Math.PI;

            // threshold is the angle between the step leaving i and the reversed step arriving at
            // i+w.
            double[] l_vec = new double[] {x[i+1]-x[i], y[i+1]-y[i]};
            double[] r_vec = new double[] {x[i+window_size-1]-x[i+window_size], y[i+window_size-1]-y[i+window_size]};

            dividend = l_vec[0] * r_vec[0] + l_vec[1] * r_vec[1];
            divisor = Math.sqrt(l_vec[0]*l_vec[0] + l_vec[1]*l_vec[1]) * Math.sqrt(Math.pow(r_vec[0],2) + Math.pow(r_vec[1],2));

            if (divisor == 0) return Float.NaN;

            double t_angle = dividend / divisor;
            if (t_angle > 1) t_angle = 1;
            if (t_angle < -1) t_angle = -1;
            double threshold = Math.acos(t_angle) * 180 / Math.PI;

            // A candidate replaces pos only when none is set yet or it lies more than w indices
            // beyond the current pos, so close candidates keep the earlier position.
            if (angle > threshold && (pos == 0 || pos < i-window_size))
                pos = i;

        }

        // Stored so the next call starts from this position; 0 means no cusp and is reported as
        // NaN.
        past_pos = (int) pos;

        if (pos == 0) return Float.NaN;
        return (float) pos;
    }

    /**
     * Feature 34: First cusp offset
     * Index of the first cusp
     */
    public float feature_34_first_cup_offset(Sketch sketch) {
        // Applies the same angle-versus-threshold test as feature 33 to every stroke in order and
        // returns the first i that passes. The index counts within its own stroke, not across the
        // sketch. NaN comes back when no index passes or a zero vector is met.
        double pos = 0;

        for (Stroke stroke : sketch.getStrokes()) {
            float[] x = stroke.getX();
            float[] y = stroke.getY();

            int n = x.length;
            int window_size = n / 2;

            for (int i = 1; i < n-window_size-1; i++) {
                double dividend = x[i] * x[i + window_size] + y[i] * y[i + window_size];
                double divisor = Math.sqrt(x[i] * x[i] + y[i] * y[i]) * Math.sqrt(Math.pow(x[i+window_size],2) + Math.pow(y[i+window_size],2));
                if (divisor == 0) return Float.NaN;

                double quotient = dividend / divisor;
                if (quotient > 1) quotient = 1;
                if (quotient < -1) quotient = -1;
                double angle = Math.acos(quotient) * 180 / Math.PI;

                double[] l_vec = new double[] {x[i+1]-x[i], y[i+1]-y[i]};
                double[] r_vec = new double[] {x[i+window_size-1]-x[i+window_size], y[i+window_size-1]-y[i+window_size]};

                dividend = l_vec[0] * r_vec[0] + l_vec[1] * r_vec[1];
                divisor = Math.sqrt(l_vec[0]*l_vec[0] + l_vec[1]*l_vec[1]) * Math.sqrt(Math.pow(r_vec[0],2) + Math.pow(r_vec[1],2));

                if (divisor == 0) return Float.NaN;

                double t_angle = dividend / divisor;
                if (t_angle > 1) t_angle = 1;
                if (t_angle < -1) t_angle = -1;
                double threshold = Math.acos(t_angle) * 180 / Math.PI;

                if (angle > threshold && (pos == 0 || pos < i-window_size))
                    return i;
            }
        }
        return Float.NaN;
    }

    /**
     * Feature 35: Initial horizontal offset
     * Ratio between the x-coordinate of the first point and the width of the bounding box of the last stroke.
     */
    public float feature_35_initial_horizontal_offset(Sketch sketch) {
        // Uses the first point of the first stroke, bounding_box[0] and entry 2 of
        // center_of_bounding_box. Both fields come from checkNeeds for features 35 to 38, and a
        // zero entry 2 gives NaN.
        double[] infos = center_of_bounding_box;

        Stroke first_stroke = sketch.getStrokes().get(0);

        double s_0_x = first_stroke.getX()[0];

        float[] box = bounding_box;

        double x_min = box[0];

        if (infos[2] == 0) return Float.NaN;
        double offset = (s_0_x - x_min) / infos[2];
        return (float) offset;
    }

    /**
     * Feature 36: Final horizontal offset
     * Ratio between the x-coordinate of the last point and the width of the bounding box of the last stroke.
     */
    public float feature_36_final_horizontal_offset(Sketch sketch) {
        // Same computation as feature 35, but with the last x of the first stroke. x_min 10, width
        // 40 and x 30 give (30 - 10) / 40 = 0.5.
        double[] infos = center_of_bounding_box;

        Stroke first_stroke = sketch.getStrokes().get(0);

        double s_n_x = first_stroke.getX()[first_stroke.getX().length-1];

        float[] extrema = bounding_box;

        double x_min = extrema[0];

        if (infos[2] == 0) return Float.NaN;
        double offset = (s_n_x - x_min) / infos[2];
        return (float) offset;
    }

    /**
     * Feature 37: Initial vertical offset
     * Ratio between the y-coordinate of the first point and the height of the bounding box of the last stroke.
     */
    public float feature_37_initial_vertical_offset(Sketch sketch) {
        // Vertical version of feature 35: the first y of the first stroke, bounding_box[1] as the
        // lower y bound and entry 3 of center_of_bounding_box as the height. A zero height gives
        // NaN.
        double[] infos = center_of_bounding_box;

        Stroke first_stroke = sketch.getStrokes().get(0);

        double s_0_y = first_stroke.getY()[0];

        float[] extrema = bounding_box;

        double y_min = extrema[1];

        if (infos[3] == 0) return Float.NaN;
        double offset = (s_0_y - y_min) / infos[3];
        return (float) offset;
    }

    /**
     * Feature 38: Final vertical offset
     * Ratio between the y-coordinate of the last point and the height of the bounding box of the last stroke.
     */
    public float feature_38_final_vertical_offset(Sketch sketch) {
        // Unlike features 35 to 37, reads the last point of the last stroke; y_min 0, height 50
        // and y 50 give 1.0.
        double[] infos = center_of_bounding_box;

        Stroke last_stroke = sketch.getStrokes().get(sketch.getStrokes().size()-1);

        double s_n_y = last_stroke.getY()[last_stroke.getY().length-1];

        float[] extrema = bounding_box;

        double y_min = extrema[1];

        if (infos[3] == 0) return Float.NaN;
        double offset = (s_n_y - y_min) / infos[3];
        return (float) offset;
    }

    /**
     * Feature 39: Number of the term's straight lines
     */
    public float feature_39_number_straight_lines(Sketch sketch) {
        // Number of pieces _get_straight_lines kept for the sketch passed to the last checkNeeds
        // covering features 39 to 43.
        return straight_lines.size();
    }

    /**
     * Feature 40: Average length of the term's straight lines
     */
    public float feature_40_average_length_straight_lines(Sketch sketch) {
        // No lines gives 0 rather than NaN; otherwise the line pieces form a new Sketch and their
        // mean stroke length is returned.
        if (straight_lines.size() == 0) return 0f;
        return willems.feature_86_average_stroke_length(new Sketch(straight_lines));
    }

    /**
     * Feature 41: Deviation from the straight lines average length
     */
    public float feature_41_deviation_straight_line(Sketch sketch) {
        if (straight_lines.size() == 0) return 0f;
        return willems.feature_87_standard_deviation_stroke_length(new Sketch(straight_lines));
    }

    /**
     * Feature 42: Straight lines ratio
     */
    public float feature_42_straight_line_ratio(Sketch sketch) {
        // Total length of all line pieces over the full trajectory length; 30 of 120 gives 0.25.
        if (straight_lines.size() == 0) return 0f;

        double straight_lines_length = willems.feature_01_trajectory_length(new Sketch(straight_lines));
        double trajectory_length = willems.feature_01_trajectory_length(sketch);

        return (float) (straight_lines_length / trajectory_length);
    }

    /**
     * Feature 43: Longest straight line ratio
     * Ratio between the longest straight line and the trajectory's length
     */
    public float feature_43_largest_straight_line_ratio(Sketch sketch) {
        // Longest single piece over the trajectory length. With no pieces the maximum stays 0 and
        // the result is 0, or NaN when the trajectory length is also 0.
        double maximum = 0;

        for (Stroke stroke : straight_lines) {
            List<Stroke> strokes = new LinkedList<Stroke>();
            strokes.add(stroke);
            double line_length = willems.feature_01_trajectory_length(new Sketch(strokes));
            maximum = Math.max(maximum, line_length);
        }

        double trajectory_length = willems.feature_01_trajectory_length(sketch);

        return (float) (maximum / trajectory_length);
    }

    /**
     * Feature 44: Pen down strokes
     * Pen down count for a sketch
     */
    public float feature_44_pen_down_strokes(Sketch sketch) {
        return sketch.getStrokes().size();
    }

    /**
     * Features 45 to 52: Ratio of points in the ith octant to the number of points of the sketch
     * Each segment made by two consecutive points is categorized by its angle ti which is a value between -pi and pi.
     */
    public double[] _feature_45_52_octant_sample_ratio(Sketch sketch){
        // Divides each bin by n, the point count, not by the segment count. A stroke of m points
        // contributes m-1 segments, so the eight ratios sum to (n - strokes) / n; two strokes of 5
        // points give 8/10 = 0.8.
        double[] histogram = _absolute_angle_histogram(sketch);

        int n = Utils.number_of_points(sketch);

        double[] octans = new double[histogram.length];
        int i = 0;
        for (double bins_sum : histogram) {
            octans[i] = bins_sum / n;
            i++;
        }
        return octans;
    }

    /**
     * Feature 45: 45-octant sample ratio
     */
    public float feature_45_octant_sample_ratio(Sketch sketch) {
        // Index 0 is the [0, π/4) bin of _absolute_angle_histogram; features 46 to 52 read bins 1
        // to 7 in the same order.
        return (float) precomputed_45_52[0];
    }

    /**
     * Feature 46: 46-octant sample ratio
     */
    public float feature_46_octant_sample_ratio(Sketch sketch) {
        return (float) precomputed_45_52[1];
    }

    /**
     * Feature 47: 47-octant sample ratio
     */
    public float feature_47_octant_sample_ratio(Sketch sketch) {
        return (float) precomputed_45_52[2];
    }

    /**
     * Feature 48: 48-octant sample ratio
     */
    public float feature_48_octant_sample_ratio(Sketch sketch) {
        return (float) precomputed_45_52[3];
    }

    /**
     * Feature 49: 49-octant sample ratio
     */
    public float feature_49_octant_sample_ratio(Sketch sketch) {
        return (float) precomputed_45_52[4];
    }

    /**
     * Feature 50: 50-octant sample ratio
     */
    public float feature_50_octant_sample_ratio(Sketch sketch) {
        return (float) precomputed_45_52[5];
    }

    /**
     * Feature 51: 51-octant sample ratio
     */
    public float feature_51_octant_sample_ratio(Sketch sketch) {
        return (float) precomputed_45_52[6];
    }

    /**
     * Feature 52: 52-octant sample ratio
     */
    public float feature_52_octant_sample_ratio(Sketch sketch) {
        return (float) precomputed_45_52[7];
    }

    /**
     * Feature 53: Number of strictly connected components
     * A pen down stroke (ai) is added to set A different from pen up strokes iff ∃aj ∈ A such that aj touches ai, on all points of ai .
     */
    public boolean _is_intersecting(double[] bbox1, double[] bbox2) {
        // Reading each box as [min x, min y, max x, max y], two boxes overlap unless one lies
        // wholly to one side of the other. Boxes sharing only an edge count as overlapping.
        return !(bbox1[2] < bbox2[0]
                || bbox1[0] > bbox2[2]
                || bbox1[3] < bbox2[1]
                || bbox1[1] > bbox2[3]
        );
    }

    /**
     * True when q lies inside the axis-aligned box of p and r; _do_intersect only calls it once q
     * is collinear with p and r, where that means q is on the segment.
     */
    public boolean _on_segment(Point p, Point q, Point r) {
        return Math.max(p.x, r.x) >= q.x && q.x >= Math.min(p.x, r.x)
                && Math.max(p.y, r.y) >= q.y && q.y >= Math.min(p.y, r.y);
    }

    /**
     * Sign of a cross product of the turn p→q→r: 0 for collinear, 1 for one turn direction and 2
     * for the other. (0,0), (1,0), (1,1) turns left in a y-up frame: val = 0·0 - 1·1 = -1, giving
     * 2.
     */
    public int _orientation(Point p, Point q, Point r) {
        double val = (q.y - p.y) * (r.x - q.x) - (q.x - p.x) * (r.y - q.y);
        if (val == 0)
            return 0; // colinear
        return (val > 0) ? 1 : 2;
    }

    /**
     * Segments p1q1 and p2q2 meet in the general case when each segment's endpoints fall on
     * different sides of the other segment. Otherwise a collinear endpoint lying on the other
     * segment still counts as touching.
     */
    public boolean _do_intersect(Point p1, Point q1, Point p2, Point q2) {
        int o1 = _orientation(p1, q1, p2);
        int o2 = _orientation(p1, q1, q2);
        int o3 = _orientation(p2, q2, p1);
        int o4 = _orientation(p2, q2, q1);
        // General case
        if (o1 != o2 && o3 != o4)
            return true;

        // Special Cases
        if (o1 == 0 && _on_segment(p1, p2, q1)) return true;
        if (o2 == 0 && _on_segment(p1, q2, q1)) return true;
        if (o3 == 0 && _on_segment(p2, p1, q2)) return true;
        if (o4 == 0 && _on_segment(p2, q1, q2)) return true;

        return false; // not touching
    }

    /**
     * Cheap box rejection first; only overlapping boxes lead to testing every segment of stroke1
     * against every segment of stroke2. A null box returns false. A stroke with a single point has
     * no segments, so it never touches.
     */
    public boolean _is_touching(Stroke stroke1, Stroke stroke2) {
        LinkedList<Stroke> sk1 = new LinkedList<>();
        sk1.add(stroke1);

        LinkedList<Stroke> sk2 = new LinkedList<>();
        sk2.add(stroke2);

        BoundingBox bbox_1 = MinimumBoundingBox.MinimumBoundingBox(new Sketch(sk1));
        BoundingBox bbox_2 = MinimumBoundingBox.MinimumBoundingBox(new Sketch(sk2));

        if (bbox_1 == null || bbox_2 == null) return false;

        boolean intersects = _is_intersecting(bbox_1.getExtrema(), bbox_2.getExtrema());
        if (!intersects) return false;
        else {
            for (int i = 0; i < stroke1.getX().length - 1; i++) {
                float x1 = stroke1.getX()[i];
                float y1 = stroke1.getY()[i];
                float x2 = stroke1.getX()[i + 1];
                float y2 = stroke1.getY()[i + 1];
                Point p1 = new Point(x1, y1, 0, 0);
                Point q1 = new Point(x2, y2, 0, 0);
                for (int j = 0; j < stroke2.getSize() - 1; j++) {
                    float x3 = stroke2.getX()[j];
                    float y3 = stroke2.getY()[j];
                    float x4 = stroke2.getX()[j + 1];
                    float y4 = stroke2.getY()[j + 1];

                    Point p2 = new Point(x3, y3, 0, 0);
                    Point q2 = new Point(x4, y4, 0, 0);

                    if (_do_intersect(p1, q1, p2, q2)){
                        return true;
                    }
                }
            }
            return false;
        }
    }
    /**
     * Tests each unordered pair i < j once; 4 strokes give 6 tests. Each touching pair is recorded
     * as {i, j} by position in the sketch.
     */
    public List<int[]> _find_touching_strokes(Sketch sketch) {
        List<Stroke> strokes = sketch.getStrokes();
        List<int[]> touching_strokes = new LinkedList<>();

        for (int i = 0; i < strokes.size()-1; i++) {
            for (int j = i+1; j < strokes.size(); j++) {
                Stroke stroke_i = strokes.get(i);
                Stroke stroke_j = strokes.get(j);

                if(_is_touching(stroke_i, stroke_j)) {
                    touching_strokes.add(new int[] {i, j});
                }
            }
        }

        return touching_strokes;
    }

    /**
     * Turns touching pairs into an undirected adjacency list and counts connected components with
     * depth-first search. Only strokes in at least one pair are vertices, so a stroke that touches
     * nothing adds no component. Example: strokes 0 and 1 touch, 2 and 3 touch, 4 touches none:
     * the result is 2.
     */
    public float feature_53_ncocos(Sketch sketch) {
        List<int[]> edges = _find_touching_strokes(sketch);
        HashMap<Integer, List<Integer>> adj_list = new HashMap<>();
        HashMap<Integer, List<Integer>> result = new HashMap<>();

        for (int[] xy: edges) {
            if (adj_list.containsKey(xy[0]))
                adj_list.get(xy[0]).add(xy[1]);
            else {
                adj_list.put(xy[0], new LinkedList<Integer>());
                adj_list.get(xy[0]).add(xy[1]);
            }
            if (adj_list.containsKey(xy[1]))
                adj_list.get(xy[1]).add(xy[0]);
            else {
                adj_list.put(xy[1], new LinkedList<Integer>());
                adj_list.get(xy[1]).add(xy[0]);
            }
        }

        Set<Integer> visited = new HashSet<>();
        for (int vertex: adj_list.keySet()) {
            if (!visited.contains(vertex))
                _dfs(adj_list, visited, vertex, result, vertex);
        }

        return result.size();
    }

    /**
     * Marks vertex visited and appends it to the component list stored under key, the start
     * vertex, then recurses into unvisited neighbours. Recursion depth can reach the component
     * size.
     */
    private void _dfs(HashMap<Integer, List<Integer>> adj_list, Set<Integer> visited, int vertex, HashMap<Integer, List<Integer>> result, int key) {
        visited.add(vertex);
        List<Integer> L = result.get(key);
        if (L == null) {
            L = new LinkedList<Integer>();
        }
        L.add(vertex);
        result.put(key, L);
        for (int neighbor: adj_list.get(vertex)) {
            if (!visited.contains(neighbor))
                _dfs(adj_list, visited, neighbor, result, key);
        }
    }

    /**
     * Feature 54: Number of Crossings
     */
    public float feature_54_number_crossings(Sketch sketch) {
        // First pass pairs each segment of a stroke with every later segment of the same stroke;
        // strokes of two or fewer points are skipped. The second pass tests every segment of each
        // stroke against every segment of each later stroke, so the work grows with the product of
        // the segment counts.
        int k = 0;
        for (Stroke stroke : sketch.getStrokes()) {
            List<Point> p = Utils.toPoints(stroke);

            if (p.size() > 2) {
                for (int i = 0; i < p.size() - 2; i++) {
                        for (int j = i+1; j < p.size() - 1; j++) {
                            if (_crossing(p.get(i), p.get(i+1), p.get(j), p.get(j+1)) != 0) k++;
                        }
                }
            }
        }
        for (int i = 0; i < sketch.getStrokes().size() - 1; i++) {
            for (int j = i + 1; j < sketch.getStrokes().size(); j++) {
                List<Point> p1 = Utils.toPoints(sketch.getStrokes().get(i));
                List<Point> p2 = Utils.toPoints(sketch.getStrokes().get(j));

                for (int a = 0; a < p1.size()-1; a++) {
                    for (int b = 0; b < p2.size()-1; b++) {
                        if (_crossing(p1.get(a), p1.get(a + 1), p2.get(b), p2.get(b + 1)) != 0) k++;
                    }
                }
            }
        }
        return k;
    }

    /**
     * Feature 55: Cosine of the initial direction
     * Computed from the first and the third point
     */
    public float feature_55_cosine_initial_angle(Sketch sketch) {
        // Direction from point 0 to point 2 of the points list: (0,0) to (3,4) gives cosine 0.6
        // here and sine 0.8 in feature 56. Coincident points give NaN.
        if (points.size() >= 0) {
            Point s1 = points.get(0);
            Point s3 = points.get(2);

            double divisor = Math.sqrt(Math.pow((s3.x-s1.x),2) + Math.pow((s3.y-s1.y),2));
            if (divisor == 0) return Float.NaN;
            double cosine = (s3.x-s1.x)/divisor;
            return (float) cosine;
        } else return Float.NaN;
    }

    /**
     * Feature 56: Sine of the initial direction
     * Computed from the first and the third point
     */
    public float feature_56_sine_initial_angle(Sketch sketch) {
        if (points.size() >= 0) {
            Point s1 = points.get(0);
            Point s3 = points.get(2);

            double divisor = Math.sqrt(Math.pow((s3.x-s1.x),2) + Math.pow((s3.y-s1.y),2));
            if (divisor == 0) return Float.NaN;
            double sine = (s3.y-s1.y)/divisor;
            return (float) sine;
        } else return Float.NaN;
    }

    /**
     * Feature 57: Length of the bounding box diagonal
     */
    public float feature_57_length_boundingbox_diagonal(Sketch sketch) {
        // Diagonal from the side lengths in entries 2 and 3; sides 3 and 4 give 5.
        double[] ctr = center_of_bounding_box;
        return (float) Math.sqrt( Math.pow(ctr[2],2) + Math.pow(ctr[3],2) );
    }

    /**
     * Feature 58: Bounding box diagonal angle
     */
    public float feature_58_bounding_box_diagonal_angle(Sketch sketch) {

        double[] ctr = center_of_bounding_box;

        // atan of height over width, in radians; sides 3 and 4 give atan(4/3) ≈ 0.927. A zero side
        // gives NaN.
        if (ctr[2] == 0 || ctr[3] == 0) return Float.NaN;

        return (float)  Math.atan(ctr[3]/ctr[2]);
    }

    /**
     * Feature 59: Distance between first and last point
     */
    public float feature_59_distance_first_to_last(Sketch sketch) {
        return de.dfki.iml.features.noncached.Hbf49.feature_05_norm_first_to_last_vector(sketch);
    }

    /**
     * Feature 60: Cosine of the angle between the last point - first point vector and the X-axis
     */
    public float feature_60_cosine_first_last(Sketch sketch) {
        // Uses the first and last entries of the points list; first (0,0) and last (-5,0) give
        // cosine -1. When first and last coincide, as in a closed shape, the result is NaN.
        if (points.size() >= 0) {
            Point s1 = points.get(0);
            Point sn = points.get(points.size() - 1);

            double divisor = Math.sqrt(Math.pow((sn.x-s1.x),2) + Math.pow((sn.y-s1.y),2));
            if (divisor == 0) return Float.NaN;
            double cosine = (sn.x-s1.x)/divisor;
            return (float) cosine;
        } else return Float.NaN;
    }

    /**
     * Feature 61: Sine of the angle between the last point - first point vector and the X-axis
     */
    public float feature_61_sine_first_last(Sketch sketch) {
        if (points.size() >= 0) {
            Point s1 = points.get(0);
            Point sn = points.get(points.size() - 1);

            double divisor = Math.sqrt(Math.pow((sn.x-s1.x),2) + Math.pow((sn.y-s1.y),2));
            if (divisor == 0) return Float.NaN;
            double sine = (sn.y-s1.y)/divisor;
            return (float) sine;
        } else return Float.NaN;
    }

    /**
     * Feature 62: Absolute curvature
     * Curvature based on the positive angle differences between consecutive points
     */
    public float feature_62_absolute_curvature(Sketch sketch) {
        // Each turning angle from acos lies in [0, π], so a right-angle corner adds π/2. Points
        // with a zero-length neighbouring segment add nothing.
        double s = 0;
        for (int i = 1; i < points.size()-1; i++) {
            double s0_norm = Math.sqrt(Math.pow(points.get(i).x-points.get(i-1).x,2) + Math.pow(points.get(i).y-points.get(i-1).y,2));
            double s1_norm = Math.sqrt(Math.pow(points.get(i+1).x-points.get(i).x,2) + Math.pow(points.get(i+1).y-points.get(i).y,2));
            double sproduct = (points.get(i).x-points.get(i-1).x)*(points.get(i+1).x-points.get(i).x) + (points.get(i).y-points.get(i-1).y)*(points.get(i+1).y-points.get(i).y);

            if (s0_norm*s1_norm != 0) {
                double val = sproduct / (s0_norm * s1_norm);
                if (val > 1) val = 1;
                if (val < -1) val = -1;

                double curvature = Math.acos(val);

                s += Math.abs(curvature);
            }
        }
        return (float) s;
    }

    /**
     * Feature 63: Squared curvature
     * Sum of the squared angle differences between consecutive points
     */
    public float feature_63_squared_curvature(Sketch sketch) {
        // Squares each turning angle before summing, so a right-angle corner adds π²/4 ≈ 2.47 and
        // sharp turns weigh more than in feature 62.
        double s = 0;
        for (int i = 1; i < points.size()-1; i++) {
            double s0_norm = Math.sqrt(Math.pow(points.get(i).x-points.get(i-1).x,2) + Math.pow(points.get(i).y-points.get(i-1).y,2));
            double s1_norm = Math.sqrt(Math.pow(points.get(i+1).x-points.get(i).x,2) + Math.pow(points.get(i+1).y-points.get(i).y,2));
            double sproduct = (points.get(i).x-points.get(i-1).x)*(points.get(i+1).x-points.get(i).x) + (points.get(i).y-points.get(i-1).y)*(points.get(i+1).y-points.get(i).y);

            if (s0_norm*s1_norm != 0) {
                double val = sproduct / (s0_norm * s1_norm);
                if (val > 1) val = 1;
                if (val < -1) val = -1;

                double curvature = Math.acos(val);

                s += Math.pow(curvature, 2);
            }
        }
        return (float) s;
    }

    /**
     * Feature 64: Macro Perpendicularity
     * Sum of the curvatures weighted by a quadratic function of the sine of every kth angle
     */
    public float feature_64_macro_perpendicularity(Sketch sketch) {
        return willems.feature_64_macro_perpendicularity(sketch, 5);
    }

    public float feature_64_macro_perpendicularity(Sketch sketch, int k) {
        return de.dfki.iml.features.noncached.Hbf49.feature_22_kperpendicularity(sketch, k);
    }

    /**
     * Feature 65: Average macro-perpendicularity
     */
    public float feature_65_average_macro_perpendicularity(Sketch sketch) {
        return willems.feature_65_average_macro_perpendicularity(sketch, 5);
    }

    /**
     * Divides the k-spaced perpendicularity by n-2k; 30 points with k=5 give 20. n = 2k gives NaN.
     */
    public float feature_65_average_macro_perpendicularity(Sketch sketch, int k) {

        int n = Utils.number_of_points(sketch);

        if (n - (2*k) == 0) return Float.NaN;

        return willems.feature_64_macro_perpendicularity(sketch, k) / (n - (2*k));
    }

    /**
     * Feature 66: Macro-Perpendicularity Standard Deviation
     */
    public float feature_66_deviation_macro_perpendicularity(Sketch sketch) {
        return willems.feature_66_deviation_macro_perpendicularity(sketch, 5);
    }

    public float feature_66_deviation_macro_perpendicularity(Sketch sketch, int k) {
        // Mean comes from the noncached feature 65 with the same k. The sum adds (sin²θ - mean)²
        // over the turning angles between consecutive segments of the points list and divides by
        // n-2k; 30 points with k=5 give a divisor of 20.
        double mean = willems.feature_65_average_macro_perpendicularity(sketch, k);
        int n = Utils.number_of_points(sketch);

        double s = 0;
        for (int i = 1; i < points.size()-1; i++) {
            double s0_norm = Math.sqrt(Math.pow(points.get(i).x-points.get(i-1).x,2) + Math.pow(points.get(i).y-points.get(i-1).y,2));
            double s1_norm = Math.sqrt(Math.pow(points.get(i+1).x-points.get(i).x,2) + Math.pow(points.get(i+1).y-points.get(i).y,2));
            double sproduct = (points.get(i).x-points.get(i-1).x)*(points.get(i+1).x-points.get(i).x) + (points.get(i).y-points.get(i-1).y)*(points.get(i+1).y-points.get(i).y);

            if (s0_norm*s1_norm != 0) {
                double val = sproduct / (s0_norm * s1_norm);
                if (val > 1) val = 1;
                if (val < -1) val = -1;

                double thetak = Math.acos(val);

                s += Math.pow((Math.pow(Math.sin(thetak), 2) - mean), 2);
            }
        }

        if (n-(2*k) == 0) return Float.NaN;

        s /= (double) (n-(2*k));
        s = Math.sqrt(s);
        return (float) s;
    }

    /**
     * Feature 67: Ratio between both principal axes
     */
    public float feature_67_ratio_principal_axes(Sketch sketch) {
        // beta over alpha, the rectangle's two side lengths from _strokes_pca; 2 over 8 gives
        // 0.25. A zero alpha gives NaN.
        if (pca.getAlpha() == 0) return Float.NaN;
        return (float) (pca.getBeta() / pca.getAlpha());
    }

    /**
     * Feature 68: Average Centroid Radius
     * Average distance between points and center
     */
    public float feature_68_average_centroidal_radius(Sketch sketch) {
        // Hbf49.feature_18_deviation is already the mean distance of the points to the centroid.
        return de.dfki.iml.features.noncached.Hbf49.feature_18_deviation(sketch);
    }

    /**
     * Feature 69: Centroid Radius Standard Deviation
     * Standard deviation of the distances between points and center
     */
    public float feature_69_standard_deviation_centroidal_radius(Sketch sketch) {
        // Root-mean-square deviation of each point's distance to mu from the mean radius.
        // Distances 1 and 3 around radius 2 give sqrt((1 + 1) / 2) = 1.
        int n = Utils.number_of_points(sketch);

        double radius = willems.feature_68_average_centroidal_radius(sketch);

        double deviation = 0;
        for (Stroke stroke : sketch.getStrokes()) {
            float[] x = stroke.getX();
            float[] y = stroke.getY();
            for (int i = 0; i < x.length; i++) {
                deviation += Math.pow((Math.sqrt(Math.pow(x[i]-mu[0], 2) + Math.pow(y[i]-mu[1], 2)) - radius), 2);
            }
        }
        deviation = Math.sqrt(deviation / n);
        return (float) deviation;
    }

    /**
     * Features 70 to 85: Chain Code Histogram Sine and Cosine
     * Sines and Cosines of the direction classes of the eight segments
     * @return Sinus and Cosinus array
     */
    public Sinners _feature_70_86_sin_cos_chain_code(Sketch sketch) {
        // Each of the eight arc-length pieces gets a direction class from 1 to 8 by the 45-degree
        // sector of its first-to-last vector. The reported values are the sine and cosine of the
        // sector's middle angle, (cs - 0.5)·π/4. A piece heading at π/4 falls in class 2, whose
        // middle angle 3π/8 gives sine 0.924 and cosine 0.383. A null piece contributes 0 and 0,
        // and a zero-length piece gets class 1 from atan2(0,0) = 0.
        List<Stroke> segments = _eight_segments(sketch);
        List<Double> sins = new LinkedList<>();
        List<Double> coss = new LinkedList<>();
        int cs = 1;
        for (Stroke s : segments) {
            if (s == null) {
                sins.add(0.0);
                coss.add(0.0);
                continue;
            }
            double first_x = s.getX()[0];
            double last_x = s.getX()[s.getSize() - 1];

            double first_y = s.getY()[0];
            double last_y = s.getY()[s.getSize() - 1];

            double s_ix = last_x - first_x;
            double s_iy = last_y - first_y;

            double alpha = Math.atan2(s_iy, s_ix) - Math.atan2(0, 1);

            // assign one of 8 direction classes
            if (0 <= alpha && alpha < (Math.PI / 4)) {
                cs = 1;
            } else if ((Math.PI / 4) <= alpha && alpha < (Math.PI / 2)) {
                cs = 2;
            } else if ((Math.PI / 2) <= alpha && alpha < (3 * Math.PI / 4)) {
                cs = 3;
            } else if ((3 * Math.PI / 4) <= alpha && alpha < (Math.PI)) {
                cs = 4;
            } else if (alpha == (Math.PI)) {
                cs = 4;
            } else if ((-Math.PI) < alpha && alpha < (-3 * Math.PI / 4)) {
                cs = 5;
            } else if ((-3 * Math.PI / 4) <= alpha && alpha < (-Math.PI / 2)) {
                cs = 6;
            } else if ((-Math.PI / 2) <= alpha && alpha < (-Math.PI / 4)) {
                cs = 7;
            } else if ((-Math.PI / 4) <= alpha && alpha < 0) {
                cs = 8;
            }
            sins.add(Math.sin((cs - 0.5) * Math.PI / 4));
            coss.add(Math.cos((cs - 0.5) * Math.PI / 4));
        }
        return new Sinners(sins, coss);
    }

    /**
     * Feature 70: Sine of the first angle of the chain code histogram
     */
    public float feature_70_sin_chain_code(Sketch sketch) {
        // Entry k belongs to the k-th arc-length piece; features 78 to 85 read the cosine list in
        // the same order.
        return precomputed_70_86.sins.get(0).floatValue();
    }

    /**
     * Feature 71: Sine of the second angle of the chain code histogram
     */
    public float feature_71_sin_chain_code(Sketch sketch) {
        return precomputed_70_86.sins.get(1).floatValue();
    }

    /**
     * Feature 72: Sine of the third angle of the chain code histogram
     */
    public float feature_72_sin_chain_code(Sketch sketch) {
        return precomputed_70_86.sins.get(2).floatValue();
    }

    /**
     * Feature 73: Sine of the fourth angle of the chain code histogram
     */
    public float feature_73_sin_chain_code(Sketch sketch) {
        return precomputed_70_86.sins.get(3).floatValue();
    }

    /**
     * Feature 74: Sine of the fifth angle of the chain code histogram
     */
    public float feature_74_sin_chain_code(Sketch sketch) {
        return precomputed_70_86.sins.get(4).floatValue();
    }

    /**
     * Feature 75: Sine of the sixth angle of the chain code histogram
     */
    public float feature_75_sin_chain_code(Sketch sketch) {
        return precomputed_70_86.sins.get(5).floatValue();
    }

    /**
     * Feature 76: Sine of the seventh angle of the chain code histogram
     */
    public float feature_76_sin_chain_code(Sketch sketch) {
        return precomputed_70_86.sins.get(6).floatValue();
    }

    /**
     * Feature 77: Sine of the eighth angle of the chain code histogram
     */
    public float feature_77_sin_chain_code(Sketch sketch) {
        return precomputed_70_86.sins.get(7).floatValue();
    }

    /**
     * Feature 78: Cosine of the first angle of the chain code histogram
     */
    public float feature_78_cos_chain_code(Sketch sketch) {
        return precomputed_70_86.coss.get(0).floatValue();
    }

    /**
     * Feature 79: Cosine of the second angle of the chain code histogram
     */
    public float feature_79_cos_chain_code(Sketch sketch) {
        return precomputed_70_86.coss.get(1).floatValue();
    }

    /**
     * Feature 80: Cosine of the third angle of the chain code histogram
     */
    public float feature_80_cos_chain_code(Sketch sketch) {
        return precomputed_70_86.coss.get(2).floatValue();
    }

    /**
     * Feature 81: Cosine of the fourth angle of the chain code histogram
     */
    public float feature_81_cos_chain_code(Sketch sketch) {
        return precomputed_70_86.coss.get(3).floatValue();
    }

    /**
     * Feature 82: Cosine of the fifth angle of the chain code histogram
     */
    public float feature_82_cos_chain_code(Sketch sketch) {
        return precomputed_70_86.coss.get(4).floatValue();
    }

    /**
     * Feature 83: Cosine of the sixth angle of the chain code histogram
     */
    public float feature_83_cos_chain_code(Sketch sketch) {
        return precomputed_70_86.coss.get(5).floatValue();
    }

    /**
     * Feature 84: Cosine of the seventh angle of the chain code histogram
     */
    public float feature_84_cos_chain_code(Sketch sketch) {
        return precomputed_70_86.coss.get(6).floatValue();
    }

    /**
     * Feature 85: Cosine of the eighth angle of the chain code histogram
     */
    public float feature_85_cos_chain_code(Sketch sketch) {
        return precomputed_70_86.coss.get(7).floatValue();
    }

    /**
     * Feature 86: Average stroke length
     */
    public float feature_86_average_stroke_length(Sketch sketch) {
        // Mean of Utils.stroke_length over the strokes; lengths 10, 20 and 30 give 20. An empty
        // sketch gives 0.0/0 = NaN.
        double total_length = 0.0;
        for (Stroke stroke : sketch.getStrokes()) {
            double stroke_length = Utils.stroke_length(stroke);
            total_length += stroke_length;
        }
        return (float) (total_length / sketch.getStrokes().size());
    }

    /**
     * Feature 87: Stroke length Standard Deviation
     */
    public float feature_87_standard_deviation_stroke_length(Sketch sketch) {
        // Population standard deviation, dividing by the stroke count: lengths 10, 20 and 30 give
        // sqrt((100 + 0 + 100) / 3) ≈ 8.165.
        double average_stroke_length = willems.feature_86_average_stroke_length(sketch);
        double total_length = 0.0;
        for (Stroke stroke : sketch.getStrokes()) {
            double stroke_length = Utils.stroke_length(stroke);
            total_length += Math.pow(stroke_length - average_stroke_length, 2);
        }
        return (float) Math.sqrt(total_length / sketch.getStrokes().size());
    }

    /**
     * Feature 88: Average stroke direction
     */
    public float feature_88_average_stroke_direction(Sketch sketch) {
        // Mean atan2 direction of every segment in every stroke, converted to degrees; (1,0) and
        // (0,1) give 45. With no segments n stays 0 and 0.0/0 gives NaN.
        int n = 0;
        double total_sum = 0;
        for (Stroke stroke : sketch.getStrokes()) {
            float[] x = stroke.getX();
            float[] y = stroke.getY();

            for (int i = 0; i < x.length - 1; i++) {
                double x_0 = x[i];
                double y_0 = y[i];

                double x_1 = x[i + 1];
                double y_1 = y[i + 1];

                double x_diff = x_1 - x_0;
                double y_dif = y_1 - y_0;

                double radians = Math.atan2(y_dif, x_diff);

                total_sum += radians;
                n++;
            }
        }
        return (float) Math.toDegrees(total_sum / n);
    }

    /**
     * Feature 89: Standard deviation of the sketch’s strokes direction
     */
    public float feature_89_standard_deviation_stroke_direction(Sketch sketch) {
        // Spread in degrees around the noncached feature 88 mean; directions 0 and 90 around 45
        // give sqrt((2025 + 2025) / 2) = 45.
        double average_stroke_direction = willems.feature_88_average_stroke_direction(sketch);

        double n = 0;
        double total_sum = 0;
        for (Stroke stroke : sketch.getStrokes()) {
            float[] x = stroke.getX();
            float[] y = stroke.getY();

            for (int i = 0; i < x.length - 1; i++) {
                double x_0 = x[i];
                double y_0 = y[i];

                double x_1 = x[i + 1];
                double y_1 = y[i + 1];

                double x_diff = x_1 - x_0;
                double y_dif = y_1 - y_0;

                double radians = Math.atan2(y_dif, x_diff);
                double degrees = Math.toDegrees(radians);

                total_sum += Math.pow(degrees - average_stroke_direction, 2);
                n++;
            }
        }
        return (float) Math.sqrt(total_sum / n);
    }

    /**
     * Dispatcher Method
     * Calculates the respective Feature by name from the handed feature vector.
     *
     * @param sketch
     * @param feature
     * @return
     */
    @Override
    public float calculateFeatureVector(Sketch sketch, Feature feature) {
        // The single-feature entry always rebuilds the shared fields this one feature needs before
        // computing it.
        return calculateFeatureVector(sketch, feature, true);
    }

    /**
     * internal dispatcher method
     *
     * @param sketch
     * @param feature
     * @param checkNeeds
     * @return score
     */
    public float calculateFeatureVector(Sketch sketch, Feature feature, Boolean checkNeeds) {
        // Precompute the fields needed for this feature
        if (checkNeeds)
            checkNeeds(new Feature[]{feature}, sketch);

        float value = Float.NaN;
        try {
            switch (feature) {
                case willems_f01:
                    value = feature_01_trajectory_length(sketch);
                    break;
                case willems_f02:
                    value = feature_02_convex_hull_area(sketch);
                    break;
                case willems_f03:
                    value = feature_03_compactness(sketch);
                    break;
                case willems_f04:
                    value = feature_04_eccentricity(sketch);
                    break;
                case willems_f05:
                    value = feature_05_ratio_axes(sketch);
                    break;
                case willems_f06:
                    value = feature_06_closure(sketch);
                    break;
                case willems_f07:
                    value = feature_07_circular_variance(sketch);
                    break;
                case willems_f08:
                    value = feature_08_curvature(sketch);
                    break;
                case willems_f09:
                    value = feature_09_average_curvature(sketch);
                    break;
                case willems_f10:
                    value = feature_10_deviation_curvature(sketch);
                    break;
                case willems_f11:
                    value = feature_11_pen_up_down_ratio(sketch);
                    break;
                case willems_f12:
                    value = feature_12_average_direction(sketch);
                    break;
                case willems_f13:
                    value = feature_13_perpendicularity(sketch);
                    break;
                case willems_f14:
                    value = feature_14_average_perpendicularity(sketch);
                    break;
                case willems_f15:
                    value = feature_15_deviation_perpendicularity(sketch);
                    break;
                case willems_f16:
                    value = feature_16_centroid_offset(sketch);
                    break;
                case willems_f17:
                    value = feature_17_length_first_principal_axis(sketch);
                    break;
                case willems_f18:
                    value = feature_18_sin_principal_axis(sketch);
                    break;
                case willems_f19:
                    value = feature_19_cos_principal_axis(sketch);
                    break;
                case willems_f20:
                    value = feature_20_rectangularity(sketch);
                    break;
                case willems_f21:
                    value = feature_21_maximum_angular_difference(sketch);
                    break;
                case willems_f22:
                    value = feature_22_average_pressure(sketch);
                    break;
                case willems_f23:
                    value = feature_23_standard_deviation_pressure(sketch);
                    break;
                case willems_f24:
                    value = feature_24_duration(sketch);
                    break;
                case willems_f25:
                    value = feature_25_average_velocity(sketch);
                    break;
                case willems_f26:
                    value = feature_26_standard_deviation_velocity(sketch);
                    break;
                case willems_f27:
                    value = feature_27_maximum_velocity(sketch);
                    break;
                case willems_f28:
                    value = feature_28_average_acceleration(sketch);
                    break;
                case willems_f29:
                    value = feature_29_standard_deviation_acceleration(sketch);
                    break;
                case willems_f30:
                    value = feature_30_maximum_acceleration(sketch);
                    break;
                case willems_f31:
                    value = feature_31_maximum_deceleration(sketch);
                    break;
                case willems_f32:
                    value = feature_32_cup_count(sketch);
                    break;
                case willems_f33:
                    value = feature_33_last_cup_offset(sketch);
                    break;
                case willems_f34:
                    value = feature_34_first_cup_offset(sketch);
                    break;
                case willems_f35:
                    value = feature_35_initial_horizontal_offset(sketch);
                    break;
                case willems_f36:
                    value = feature_36_final_horizontal_offset(sketch);
                    break;
                case willems_f37:
                    value = feature_37_initial_vertical_offset(sketch);
                    break;
                case willems_f38:
                    value = feature_38_final_vertical_offset(sketch);
                    break;
                case willems_f39:
                    value = feature_39_number_straight_lines(sketch);
                    break;
                case willems_f40:
                    value = feature_40_average_length_straight_lines(sketch);
                    break;
                case willems_f41:
                    value = feature_41_deviation_straight_line(sketch);
                    break;
                case willems_f42:
                    value = feature_42_straight_line_ratio(sketch);
                    break;
                case willems_f43:
                    value = feature_43_largest_straight_line_ratio(sketch);
                    break;
                case willems_f44:
                    value = feature_44_pen_down_strokes(sketch);
                    break;
                case willems_f45:
                    value = feature_45_octant_sample_ratio(sketch);
                    break;
                case willems_f46:
                    value = feature_46_octant_sample_ratio(sketch);
                    break;
                case willems_f47:
                    value = feature_47_octant_sample_ratio(sketch);
                    break;
                case willems_f48:
                    value = feature_48_octant_sample_ratio(sketch);
                    break;
                case willems_f49:
                    value = feature_49_octant_sample_ratio(sketch);
                    break;
                case willems_f50:
                    value = feature_50_octant_sample_ratio(sketch);
                    break;
                case willems_f51:
                    value = feature_51_octant_sample_ratio(sketch);
                    break;
                case willems_f52:
                    value = feature_52_octant_sample_ratio(sketch);
                    break;
                case willems_f53:
                    value = feature_53_ncocos(sketch);
                    break;
                case willems_f54:
                    value = feature_54_number_crossings(sketch);
                    break;
                case willems_f55:
                    value = feature_55_cosine_initial_angle(sketch);
                    break;
                case willems_f56:
                    value = feature_56_sine_initial_angle(sketch);
                    break;
                case willems_f57:
                    value = feature_57_length_boundingbox_diagonal(sketch);
                    break;
                case willems_f58:
                    value = feature_58_bounding_box_diagonal_angle(sketch);
                    break;
                case willems_f59:
                    value = feature_59_distance_first_to_last(sketch);  //method used in Hbf49
                    break;
                case willems_f60:
                    value = feature_60_cosine_first_last(sketch);
                    break;
                case willems_f61:
                    value = feature_61_sine_first_last(sketch);
                    break;
                case willems_f62:
                    value = feature_62_absolute_curvature(sketch);
                    break;
                case willems_f63:
                    value = feature_63_squared_curvature(sketch);
                    break;
                case willems_f64:
                    value = feature_64_macro_perpendicularity(sketch);
                    break;
                case willems_f65:
                    value = feature_65_average_macro_perpendicularity(sketch);
                    break;
                case willems_f66:
                    value = feature_66_deviation_macro_perpendicularity(sketch);
                    break;
                case willems_f67:
                    value = feature_67_ratio_principal_axes(sketch);
                    break;
                case willems_f68:
                    value = feature_68_average_centroidal_radius(sketch);
                    break;
                case willems_f69:
                    value = feature_69_standard_deviation_centroidal_radius(sketch);
                    break;
                case willems_f70:
                    value = feature_70_sin_chain_code(sketch);
                    break;
                case willems_f71:
                    value = feature_71_sin_chain_code(sketch);
                    break;
                case willems_f72:
                    value = feature_72_sin_chain_code(sketch);
                    break;
                case willems_f73:
                    value = feature_73_sin_chain_code(sketch);
                    break;
                case willems_f74:
                    value = feature_74_sin_chain_code(sketch);
                    break;
                case willems_f75:
                    value = feature_75_sin_chain_code(sketch);
                    break;
                case willems_f76:
                    value = feature_76_sin_chain_code(sketch);
                    break;
                case willems_f77:
                    value = feature_77_sin_chain_code(sketch);
                    break;
                case willems_f78:
                    value = feature_78_cos_chain_code(sketch);
                    break;
                case willems_f79:
                    value = feature_79_cos_chain_code(sketch);
                    break;
                case willems_f80:
                    value = feature_80_cos_chain_code(sketch);
                    break;
                case willems_f81:
                    value = feature_81_cos_chain_code(sketch);
                    break;
                case willems_f82:
                    value = feature_82_cos_chain_code(sketch);
                    break;
                case willems_f83:
                    value = feature_83_cos_chain_code(sketch);
                    break;
                case willems_f84:
                    value = feature_84_cos_chain_code(sketch);
                    break;
                case willems_f85:
                    value = feature_85_cos_chain_code(sketch);
                    break;
                case willems_f86:
                    value = feature_86_average_stroke_length(sketch);
                    break;
                case willems_f87:
                    value = feature_87_standard_deviation_stroke_length(sketch);
                    break;
                case willems_f88:
                    value = feature_88_average_stroke_direction(sketch);
                    break;
                case willems_f89:
                    value = feature_89_standard_deviation_stroke_direction(sketch);
                    break;
                // Feature values outside f01 to f89 reach this branch, print the message and are
                // cached as NaN.
                default:
                    print("Error: " + feature + " is not a valid feature name");
                    value = Float.NaN;
                    break;
            }
            // Results that return normally, including NaN from guards, are stored under their
            // feature; features 27, 30 and 31 read their own previous entry from here. An
            // exception skips this put and leaves any earlier value in place.
            cached_results.put(feature, value);
            return value;
        } catch (Exception e) {
            e.printStackTrace();
            return Float.NaN;
        }
    }

    /**
     * Dispatcher Method
     * Calculates the respective Feature by name(s) of the feature and their order from the handed feature vector.
     *
     * @param sketch
     * @param features
     * @return
     */
    @Override
    public float[] calculateFeatureVector(Sketch sketch, Feature[] features) {
        // checkNeeds runs once for the whole array, so fields like pca or the straight lines are
        // built once and shared. Each feature then runs with checkNeeds off, and results keep the
        // order of the features argument.
        float[] r = new float[features.length];

        checkNeeds(features, sketch);
        for (int i = 0; i < features.length; i++) {
            r[i] = calculateFeatureVector(sketch, features[i], false);
        }
        return r;
    }

    /**
     * Dispatcher Method
     * Calculates all features listed by listMethods.
     *
     * @param sketch
     * @return
     */
    @Override
    public float[] calculateFeatureVector(Sketch sketch) {
        // Computes every feature from listMethods, with a single checkNeeds pass; position i of
        // the result is feature willems_f(i+1).
        Feature[] featList = listMethods();
        float[] r = new float[featList.length];

        checkNeeds(featList, sketch);
        for (int i = 0; i < featList.length; i++) {
            r[i] = calculateFeatureVector(sketch, featList[i], false);
        }
        return r;
    }

    /**
     * This method is needed for performance reasons - we can check beforehand
     * which operations are necessary to compute the chosen features.
     * This way, we do not have to compute every needed instance variable for
     * every chosen Feature, but only for the ones which need the variables.
     *
     * @param features
     */
    private Feature[] checkNeeds(Feature[] features, Sketch sketch) {
        // The first pass maps each requested feature to the shared values it reads; the second
        // pass builds only those. Feature 16, for example, sets both the gravity and PCA flags.
        boolean need_convex_hull = false;
        boolean need_center_of_bounding_box = false;
        boolean need_gravity = false;
        boolean need_feat09 = false;
        boolean need_feat14 = false;
        boolean need_pca = false;
        boolean need_bounding_box = false;
        boolean need_straight_lines = false;
        boolean need_45_52 = false;
        boolean need_70_86 = false;

        for (Feature feature : features) {
            switch (feature) {
                case willems_f02:
                case willems_f03:
                    need_convex_hull = true;
                    break;
                case willems_f57:
                case willems_f04:
                case willems_f05:
                case willems_f58:
                    need_center_of_bounding_box = true;
                    break;
                case willems_f07:
                case willems_f69:
                    need_gravity = true;
                    break;
                case willems_f10:
                    need_feat09 = true;
                    break;
                case willems_f15:
                    need_feat14 = true;
                    break;
                case willems_f16:
                    need_gravity = true;
                    need_pca = true;
                    break;
                case willems_f67:
                case willems_f17:
                case willems_f18:
                case willems_f19:
                    need_pca = true;
                    break;
                case willems_f20:
                    need_convex_hull = true;
                    need_pca = true;
                    break;
                case willems_f35:
                case willems_f36:
                case willems_f37:
                case willems_f38:
                    need_center_of_bounding_box = true;
                    need_bounding_box = true;
                    break;
                case willems_f39:
                case willems_f40:
                case willems_f41:
                case willems_f42:
                case willems_f43:
                    need_straight_lines = true;
                    break;
                case willems_f45:
                case willems_f46:
                case willems_f47:
                case willems_f48:
                case willems_f49:
                case willems_f50:
                case willems_f51:
                case willems_f52:
                    need_45_52 = true;
                    break;
                case willems_f70:
                case willems_f71:
                case willems_f72:
                case willems_f73:
                case willems_f74:
                case willems_f75:
                case willems_f76:
                case willems_f77:
                case willems_f78:
                case willems_f79:
                case willems_f80:
                case willems_f81:
                case willems_f82:
                case willems_f83:
                case willems_f84:
                case willems_f85:
                    need_70_86 = true;
                    break;
            }
        }

        /* Reset instance variables needed for every Feature */
        points = Utils.toPoints(sketch);

        /* Compute only what the chosen Features need */
        if (need_convex_hull)
            convex_hull = Utils.convexHull(sketch);
        // Fields whose flag stays false keep whatever an earlier call stored, possibly from
        // another sketch.
        if (need_center_of_bounding_box)
            center_of_bounding_box = Utils.center_of_bounding_box(sketch);
        if (need_gravity)
            mu = Utils.gravity(sketch.getStrokes());
        if (need_pca)
            pca = _strokes_pca(sketch.getStrokes());
        if (need_bounding_box)
            bounding_box = MinimumBoundingBox.bounding_box(sketch);
        // For a stroke of m points the straight-line scan can test on the order of m² index pairs,
        // each checking up to m points, so this is the costliest precomputation here.
        if (need_straight_lines)
            straight_lines = _get_straight_lines(sketch.getStrokes());
        if (need_45_52)
            precomputed_45_52 = _feature_45_52_octant_sample_ratio(sketch);
        if (need_70_86)
            precomputed_70_86 = _feature_70_86_sin_cos_chain_code(sketch);

        return null;
    }

    /**
     * The order of this array is the order of values returned by calculateFeatureVector(Sketch).
     */
    @Override
    public Feature[] listMethods() {
        return new Feature[]{
                Feature.willems_f01,
                Feature.willems_f02,
                Feature.willems_f03,
                Feature.willems_f04,
                Feature.willems_f05,
                Feature.willems_f06,
                Feature.willems_f07,
                Feature.willems_f08,
                Feature.willems_f09,
                Feature.willems_f10,
                Feature.willems_f11,
                Feature.willems_f12,
                Feature.willems_f13,
                Feature.willems_f14,
                Feature.willems_f15,
                Feature.willems_f16,
                Feature.willems_f17,
                Feature.willems_f18,
                Feature.willems_f19,
                Feature.willems_f20,
                Feature.willems_f21,
                Feature.willems_f22,
                Feature.willems_f23,
                Feature.willems_f24,
                Feature.willems_f25,
                Feature.willems_f26,
                Feature.willems_f27,
                Feature.willems_f28,
                Feature.willems_f29,
                Feature.willems_f30,
                Feature.willems_f31,
                Feature.willems_f32,
                Feature.willems_f33,
                Feature.willems_f34,
                Feature.willems_f35,
                Feature.willems_f36,
                Feature.willems_f37,
                Feature.willems_f38,
                Feature.willems_f39,
                Feature.willems_f40,
                Feature.willems_f41,
                Feature.willems_f42,
                Feature.willems_f43,
                Feature.willems_f44,
                Feature.willems_f45,
                Feature.willems_f46,
                Feature.willems_f47,
                Feature.willems_f48,
                Feature.willems_f49,
                Feature.willems_f50,
                Feature.willems_f51,
                Feature.willems_f52,
                Feature.willems_f53,
                Feature.willems_f54,
                Feature.willems_f55,
                Feature.willems_f56,
                Feature.willems_f57,
                Feature.willems_f58,
                Feature.willems_f59,
                Feature.willems_f60,
                Feature.willems_f61,
                Feature.willems_f62,
                Feature.willems_f63,
                Feature.willems_f64,
                Feature.willems_f65,
                Feature.willems_f66,
                Feature.willems_f67,
                Feature.willems_f68,
                Feature.willems_f69,
                Feature.willems_f70,
                Feature.willems_f71,
                Feature.willems_f72,
                Feature.willems_f73,
                Feature.willems_f74,
                Feature.willems_f75,
                Feature.willems_f76,
                Feature.willems_f77,
                Feature.willems_f78,
                Feature.willems_f79,
                Feature.willems_f80,
                Feature.willems_f81,
                Feature.willems_f82,
                Feature.willems_f83,
                Feature.willems_f84,
                Feature.willems_f85,
                Feature.willems_f86,
                Feature.willems_f87,
                Feature.willems_f88,
                Feature.willems_f89
        };
    }
}
