package de.dfki.iml.features;

import de.dfki.iml.features.utils.BoundingArea;
import de.dfki.iml.features.utils.BoundingBox;
import de.dfki.iml.ink.Point;
import de.dfki.iml.ink.Sketch;
import de.dfki.iml.ink.Stroke;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Calculates the minimum bounding box for a convex hull by testing a bounding rectangle
 * aligned with each side of the hull.
 * 
 */
public class MinimumBoundingBox {

	/**
	 * calculate axis aligned bounding box of a sketch. Helper function.
	 * 
	 * @param sketch {@code Sketch}
	 * @return	{@code bounding_box(sketch) -> min_x, min_y, max_x, max_y}
	 */
	public static float[] bounding_box(Sketch sketch)
	{
		// One slot per stroke for its own extrema; the slots are then reduced to the overall box.
		int n = sketch.getStrokes().size();
		double[] x_max = new double[n];
		double[] x_min = new double[n];
		double[] y_max = new double[n];
		double[] y_min = new double[n];

		int i = 0;
		for (Stroke stroke: sketch.getStrokes()) {
			double x_ma, y_ma, x_mi, y_mi;
			// Sentinels: a stroke with no coordinates keeps them, and the reduction below ignores
			// them whenever another stroke has points.
			x_ma = y_ma = -Double.MAX_VALUE;
			x_mi = y_mi = Double.MAX_VALUE;
			for (double x : stroke.getX())
			{
				x_ma = Math.max(x_ma, x);
				x_mi = Math.min(x_mi, x);
			}
			for (double y : stroke.getY())
			{
				y_ma = Math.max(y_ma, y);
				y_mi = Math.min(y_mi, y);
			}
			x_max[i] = x_ma;
			x_min[i] = x_mi;
			y_max[i] = y_ma;
			y_min[i] = y_mi;
			i++;
		}
		// An empty sketch gives {Infinity, Infinity, -Infinity, -Infinity}, because
		// Double.MAX_VALUE overflows float.
		return new float[] {(float) Utils.min(x_min), (float) Utils.min(y_min),(float) Utils.max(x_max), (float) Utils.max(y_max)};
	}


	/**
	 * Minimum bounding box for a sketch
	 * @param sketch {@code Sketch}
	 * @return min bounding box for a sketch.
	 */
	public static BoundingBox MinimumBoundingBox(Sketch sketch)
	{

		ConvexHull convex_hull = Utils.convexHull(sketch);
		// No hull for fewer than three points or all points on one line; callers get null.
		if (convex_hull == null)
			return null;

		Iterable<Point> hull_iter = convex_hull.hull();

		List<Point> hull_ordered = new LinkedList<>();
		Point first = null;
		for (Point p : hull_iter)
		{
			if (first == null)
				first = p;

			hull_ordered.add(p);
		}
		// Repeat the first hull point so the closing edge (last back to first) is also tested,
		// since boundingArea reads index + 1.
		hull_ordered.add(first);

		BoundingArea min_rectangle = boundingArea(0, hull_ordered);

		// Each hull edge starts at an index from 0 to size - 2; index 0 was done above.
		for (int i =1; i < hull_ordered.size()-1; i++)
		{
			BoundingArea rect = boundingArea(i, hull_ordered);
			if (rect.getArea() < min_rectangle.getArea())
				min_rectangle = rect;
		}

		// Edge direction in radians from the x axis, within (-π, π].
		min_rectangle.setUnit_vector_angle(Math.atan2(min_rectangle.getUnit_vector()[1], min_rectangle.getUnit_vector()[0]));
		// boundingArea gives the center in the (parallel, orthogonal) frame; this maps it back to
		// x/y.
		min_rectangle.setRectangle_center(to_xy_coordinates(min_rectangle.getUnit_vector_angle(), min_rectangle.getRectangle_center()));
		return new BoundingBox(min_rectangle.getArea(), min_rectangle.getLength_parallel(), 
				min_rectangle.getLength_orthogonal(), min_rectangle.getRectangle_center(), 
				min_rectangle.getUnit_vector(), min_rectangle.getUnit_vector_angle(), 
				rectangle_corners(min_rectangle), min_rectangle.getWidth(), min_rectangle.getHeigth());
		
	}

	private static Set<Point> rectangle_corners(BoundingArea min_rectangle) {
		Set<Point> points = new HashSet<>();
		// Offsets of ±0.5 of each side length give the four combinations (+,+), (+,-), (-,-),
		// (-,+). The HashSet keeps no corner order.
		double[] I1 = {0.5,-0.5};
		for (double i1: I1)
		{
			double[] I2 = {i1, -1 *i1};
			for (double i2 : I2)
			{
				points.add(new Point(min_rectangle.getRectangle_center()[0] + (float) (i1 * min_rectangle.getLength_parallel()), 
						min_rectangle.getRectangle_center()[1]+ (float) (i2 * min_rectangle.getLength_orthogonal()), 0, 0));
			}
		}


		return rotate_points(min_rectangle.getRectangle_center(), min_rectangle.getUnit_vector_angle(), points);
	}

	/**
	 * Rotate a set of points
	 * @param center_of_rotation rotation starting point
	 * @param angle angle to rotate
	 * @param points set of points to rotate
	 * @return set of rotated points
	 */
	public static Set<Point> rotate_points(float[] center_of_rotation,double angle, Set<Point> points)
	{
		Set<Point> rot_points = new HashSet<>();
		for (Point p : points)
		{
			// Rotate by adding to the polar angle while keeping the radius. Example: diff (1,0)
			// with angle π/2 becomes (0,1).
			double[] diff = {p.x - center_of_rotation[0], p.y - center_of_rotation[1]};
			double diff_angle = Math.atan2(diff[1], diff[0]) + angle;
			double diff_length = Math.sqrt(Math.pow(diff[0], 2) + Math.pow(diff[1], 2));
			rot_points.add(new Point(center_of_rotation[0] + (float) (diff_length * Math.cos(diff_angle)), 
					center_of_rotation[1] + (float) (diff_length * Math.sin(diff_angle)), 0, 0));
			
		}

		return rot_points;
	}
	
	/**
	 * 
	 * @param unit_vector_angle angle (direction)
	 * @param point {@code Point}
	 * @return to xy coordinates
	 */
	public static float[] to_xy_coordinates(double unit_vector_angle, float[] point)
	{
		// The orthogonal axis is the unit direction turned +90°, matching orthogonal_vector.
		// Example: angle π/2 maps (1,0) to (0,1).
		double angle_orthogonal = unit_vector_angle + Math.PI / 2.0;
		return new float[] {(float) (( Math.cos(unit_vector_angle) * point[0]) +  (Math.cos(angle_orthogonal) * point[1])), 
				(float) ((point[0] * Math.sin(unit_vector_angle)) + (point[1] * Math.sin(angle_orthogonal)))};
	}
	
	/**
	 * Unit vector given two points p0, p1
	 * @param pt0 {@code Point}
	 * @param pt1 {@code Point}
	 * @return unit vector
	 */
	public static double[] unit_vector(Point pt0, Point pt1)
	{
		// Coincident points make this 0, and both components become NaN.
		double dis_0_to_1 = Math.sqrt(Math.pow(pt0.x - pt1.x, 2) + Math.pow(pt0.y - pt1.y, 2) );
		return new double[] {(pt1.x - pt0.x) / dis_0_to_1, (pt1.y - pt0.y) / dis_0_to_1};
	}

	
	/**
	 * Unit vector given two points p0, p1
	 * @param pt0 {@code Point}
	 * @param pt1 {@code Point}
	 * @return unit vector
	 */
	public static double[] unit_vector(double[] pt0, double[] pt1)
	{
		double dis_0_to_1 = Math.sqrt(Math.pow(pt0[0] - pt1[0], 2) + Math.pow(pt0[1] - pt1[1], 2) );
		return new double[] {(pt1[0] - pt0[0]) / dis_0_to_1, (pt1[1] - pt0[1]) / dis_0_to_1};
	}
	
	/**
	 * Calculate orthogonal vector to vector.
	 * 
	 * @param vector array vector
	 * @return	orthogonal vector
	 */
	public static double [] orthogonal_vector(double[] vector)
	{
		// Turns (x, y) into (-y, x), i.e. +90°. Example: (1,0) becomes (0,1).
		return new double[] { -1 * vector[1], vector[0]};
	}
	
	/**
	 * Scalar product for two points
	 * @param p1 array
	 * @param p2 array
	 * @return the scalar product
	 */
	public static double scalar_product(double[] p1, double[] p2)
	{
		double r = 0;
		// Length comes from p1; p2 must have at least as many entries.
		for (int i = 0; i < p1.length; i++)
		{
			r += p1[i] * p2[i]; 
		}
		
		return r;
	}

	/**
	 * Bounding rectangle for one side of convex hull.
	 * @param index Index of convex hull 
	 * @param hull ordered points of the convex hull
	 * @return	Bounding rectangle for one side of convex hull.
	 */
	public static BoundingArea boundingArea(int index, List<Point> hull)
	{
		// Needs index + 1 < hull.size(); the closed hull list guarantees this for every edge.
		double[] unit_vector_p = unit_vector(hull.get(index), hull.get(index + 1));
		double[] unit_vector_o = orthogonal_vector(unit_vector_p);

		double[] dis_p = new double[hull.size()];
		double[] dis_o = new double[hull.size()];

		for (int i = 0; i < hull.size(); i++)
		{
			Point p = hull.get(i);
			// Project every hull point onto the edge direction and its normal. The extents of
			// these projections are the sides of the rectangle aligned with that edge.
			dis_p[i] = scalar_product(unit_vector_p, new double[] {p.x, p.y});
			dis_o[i] = scalar_product(unit_vector_o, new double[] {p.x, p.y});
		}

		double min_p 	= Double.MAX_VALUE;
		double min_o 	= Double.MAX_VALUE; 
		double max_p	= -Double.MAX_VALUE;
		double max_o 	= -Double.MAX_VALUE;

		for (int i = 0; i < dis_p.length; i++)
		{
			min_o = Math.min(min_o, dis_o[i]); 
			min_p = Math.min(min_p, dis_p[i]); 
			max_o = Math.max(max_o, dis_o[i]); 
			max_p = Math.max(max_p, dis_p[i]); 
		}

		double len_p = max_p - min_p;
		double len_o = max_o - min_o;

		// Example: a 2×3 axis-aligned rectangle with an edge along x gives len_p 2, len_o 3 and
		// area 6.
		float area 	= (float) (len_p * len_o);

		BoundingArea box = new BoundingArea(area, len_p, len_o,
				new float[] { (float) (min_p + len_p / 2.0), (float) (min_o + len_o / 2.0)}, unit_vector_p, len_p, len_o);
		return box;

	}

}
