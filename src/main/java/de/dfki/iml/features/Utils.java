package de.dfki.iml.features;

import de.dfki.iml.features.utils.BoundingBox;
import de.dfki.iml.ink.Point;
import de.dfki.iml.ink.Sketch;
import de.dfki.iml.ink.Stroke;

import java.util.LinkedList;
import java.util.List;

/**
 * Static geometry and validation helpers over sketches, strokes and point lists.
 */
public class Utils {
	/**
	 * @brief Check if strokes or stroke is within an constraints. Used for direct calculations of the feature extractor.
	 * @param strokes (Could be one or multiple strokes)
	 * @throws Exception e
	 */
	public static void validate_input(Sketch strokes) throws Exception
	{
		// Throws on a null or empty sketch, and on any stroke whose X/Y is null, has fewer than
		// two entries, or differs in length. Timestamps and pressure are not checked.
		if (strokes == null)
			throw new Exception("Parameter strokes cannot be None, expected a Sketch");
		if (strokes.getSize() == 0)
			throw new Exception("Parameter strokes cannot be empty");
		for (Stroke stroke : strokes.getStrokes())
		{
			float[] X;
			if ((X = stroke.getX()) == null)
				throw new Exception("Attribute X is null for this Stroke");
			float[] Y;
			if ((Y = stroke.getY()) == null)
				throw new Exception("Attribute Y is null for this Stroke");
			if (X.length <= 1)
				throw new Exception("Expected at least two x coordinates for stroke");
			if (Y.length <= 1)
				throw new Exception("Expected at least two y coordinates for stroke");
			if (X.length != Y.length)
				throw new Exception("Expected equal number of x and y coordinates for stroke");
		}
	}
	/**
	 * @brief Check if a stroke is within the constraints. Used for direct calculations of the feature extractor.
	 * @param stroke {@code Stroke}
	 * @throws Exception
	 */
	public static void validate_input(Stroke stroke) throws Exception
	{
		float[] X;
		if ((X = stroke.getX()) == null)
			throw new Exception("Attribute X is null for this Stroke");
		float[] Y;
		if ((Y = stroke.getY()) == null)
			throw new Exception("Attribute Y is null for this Stroke");
		if (X.length <= 1)
			throw new Exception("Expected at least two x coordinates for stroke");
		if (Y.length <= 1)
			throw new Exception("Expected at least two y coordinates for stroke");
		if (X.length != Y.length)
			throw new Exception("Expected equal number of x and y coordinates for stroke");
	}
	
	/**
	 * Transfer a stroke object to a list of points object.
	 * @param stroke 
	 * @return list of points object
	 */
	public static List<Point> strokeToPoint(Stroke stroke)
	{
		int size;
		// An empty stroke gives an empty list, so callers can pass the result to addAll.
		if ((size = stroke.getSize()) <= 0)
			return new LinkedList<>();
		
		List<Point> list = new LinkedList<>();
		for (int i = 0; i < size; i++)
			list.add(new Point(stroke.getX()[i], stroke.getY()[i], i < stroke.getTimestamp().length ?
					stroke.getTimestamp()[i] : 0, 
					i < stroke.getPressure().length ? stroke.getPressure()[i] : 0));
		
		return list;
	}
	
	/**
	 * Calculate convex hull for a set of strokes
	 * @param sketch {@code Sketch}
	 * @return convex hull
	 */
	public static ConvexHull convexHull(Sketch sketch)
	{
		List<Point> points = new LinkedList<>();
		
		for (Stroke stroke : sketch.getStrokes())
		{
			points.addAll(Utils.strokeToPoint(stroke));
		}
		// Fewer than three points, or all of them on one line, have no two-dimensional hull.
		if (points.size() < 3 || is_line(points))
			return null;
		
		return new ConvexHull(points);
	}
	
	/**
	 * Check for three points in the same line
	 * @param p1 {@code Point} 
	 * @param p2 {@code Point}
	 * @param p3 {@code Point}
	 * @return {@code true}, the three points are in same line; {@code false} otherwise
	 */
	public static boolean collinear(Point p1, Point p2, Point p3) {
	    return collinear(p1.x, p1.y, p2.x, p2.y, p3.x, p3.y);
	}
	/**
	 * Check for three points in the same line (computational geometry)
	 * @param x1 double
	 * @param y1 double
	 * @param x2 double
	 * @param y2 double
	 * @param x3 double
	 * @param y3 double
	 * @return {@code true}, the three points are in same line; {@code false} otherwise
	 */
	public static boolean collinear (double x1, double y1, double x2, double y2, double x3, double y3) {
	    // Exact cross-product test with no tolerance. Example: (0,0), (1,1), (2,2) gives 2 == 2.
	    return (y1 - y2) * (x1 - x3) == (y1 - y3) * (x1 - x2);
	}
	/**
	 * Check if a list of points is in the same line.
	 * @param points list of points
	 * @return {@code true}, all points are in same line; {@code false} otherwise
	 */
	public static boolean is_line(List<Point> points)
	{
		// Fewer than two points do not count as a line, and two points always do.
		if (points.size() < 2)
			return false;
		if (points.size() == 2)
			return true;
		
		// Marks "no angle yet"; atan2 in degrees stays within [-180, 180]. Every consecutive step
		// must have exactly the same direction, so stepping back along the same line returns
		// false.
		double angle = 999999;
		for (int i = 0; i < points.size() - 1; i++)
		{
			double deltaY = points.get(i).y - points.get(i + 1).y;
		    double deltaX = points.get(i).x - points.get(i + 1).x;
		    double result = Math.toDegrees(Math.atan2(deltaY, deltaX));
		    
		    if (angle == 999999)
		    	angle = result;
		    else if (angle != result)
		    	return false;
		}
		
		return true;
	}
	/**
	 * length of a stroke.
	 * @param stroke {@code Stroke}
	 * @return length of a stroke
	 */
	public static double stroke_length(Stroke stroke)
	{
		double length = 0;
		List<Point> points = toPoints(stroke);
		// A stroke with a single point has length 0.
		for (int i = 0; i < points.size() - 1; i++)
			length += euclidean_distance(points.get(i), points.get(i+1));
		return length;
	}
	/**
	 * Euclidean distance for two points
	 * @param point {@code Point}
	 * @param point1 {@code Point}
	 * @return Euclidean distance for two points
	 */
	public static double euclidean_distance(Point point, Point point1) {
		return Math.sqrt(Math.pow(point.x - point1.x, 2) + Math.pow(point.y - point1.y, 2));
	}

	
	/**
	 * @return "true" if all strokes contain a timestamp
	 */
	public static boolean has_timestamps(Sketch sketch)
	{
		// A sketch with no strokes returns true.
		for (Stroke stroke : sketch.getStrokes())
			if (stroke.getTimestamp() == null || stroke.getTimestamp().length == 0)
				return false;
		return true;
	}
	
	/**
	 * @return "true" if the strokes contain pressure values
	 */
	public static boolean has_pressure(Sketch sketch)
	{
		for (Stroke stroke : sketch.getStrokes())
			if (stroke.getPressure() == null || stroke.getPressure().length == 0)
				return false;
		return true;
	}
	
	/**
	 * @return "true" if the stroke contain a timestamp
	 */
	public static boolean has_timestamps(Stroke stroke)
	{
		return (stroke.getTimestamp() != null && stroke.getTimestamp().length != 0);
	}
	
	/**
	 * @return "true" if the stroke contains pressure values
	 */
	public static boolean has_pressure(Stroke stroke)
	{
		return (stroke.getPressure() != null && stroke.getPressure().length != 0);
	}
	
	/**
	 * Check if counter clock wise
	 * @param a point
	 * @param b point
	 * @param c point
	 * @return {@code true}
	 *         if counter clock wise
	 */
	private static boolean ccw(Point a, Point b, Point c){
		// Strictly positive cross product, so collinear points give false.
		return (b.x - a.x) * (c.y - a.y) > (b.y - a.y) * (c.x - a.x);
	}
	/**
	 * Area of a group of points
	 * @param points list of points
	 * @return area of points
	 */
	public static double area(List<Point> points)
	{
		double _area = 0;
		// The last term closes the polygon from the last point back to the first.
		for (int i = 0; i < points.size(); i++)
		{
			_area += (points.get(i).y + points.get((i+1)%points.size()).y) * 
					(points.get(i).x - points.get((i+1) % points.size()).x);
		}
		// The absolute value makes the result independent of the point order's orientation.
		return  Math.abs(_area / 2.0);
	}
	/**
	 * geometric perimeter
	 * @param points list of points
	 * @return perimeter of points
	 */
	public static double perimeter(List<Point> points)
	{
		double perimeter = 0;
		// Open path: the closing edge is included only if the last point repeats the first.
		for (int i = 0; i < points.size() - 1; i++)
			perimeter += distance(points.get(i), points.get(i+1));
		return perimeter;
	}
	
	/**
	 * Euclidean distance between two points
	 * @param p1 {@code Point}
	 * @param p2 {@code Point}
	 * @return distance
	 */
	public static double distance( Point p1, Point p2)
	{
		return Math.sqrt(Math.pow(p1.x - p2.x, 2) + Math.pow(p1.y - p2.y, 2));
	}
	/**
	 * mean_centroid_distance
	 * @return mean_centroid_distance
	 */
	public static double mean_centroid_distance(Sketch sketch)
	{
		Point center = centroid(sketch);
		int n = 0;
		double s = 0.0;
		for (Stroke stroke : sketch.getStrokes())
		{
			float[] X = stroke.getX();
			float[] Y = stroke.getY();
			// Loops to getSize(), so X and Y must hold at least that many entries. No points gives
			// 0/0 = NaN.
			for (int i = 0; i < stroke.getSize(); i++)
			{
				double d = Math.sqrt(Math.pow(center.x - X[i], 2) + Math.pow(center.y - Y[i], 2));
				s += d;
				n++;
			}
		}

		return s / n;
	}
	
	/**
	 * mean_centroid_distance
	 * @return mean_centroid_distance compared to given point center
	 */
	public static double mean_centroid_distance(Sketch sketch, Point center)
	{
		int n = 0;
		double s = 0.0;
		for (Stroke stroke : sketch.getStrokes())
		{
			float[] X = stroke.getX();
			float[] Y = stroke.getY();
			for (int i = 0; i < stroke.getSize(); i++)
			{
				double d = Math.sqrt(Math.pow(center.x - X[i], 2) + Math.pow(center.y - Y[i], 2));
				s += d;
				n++;
			}
		}

		return s / n;
	}
	
	/**
	 * sketch center (average x, average y)
	 * @param sketch {@code Sketch}
	 * @return sketch center (average x, average y)
	 */
	public static Point centroid(Sketch sketch)
	{
		double X = 0.0;
		double Y = 0.0;
		double length = 0.0;
		for (Stroke stroke: sketch.getStrokes())
		{
			// Each point has equal weight, so longer strokes pull the center more. With no points
			// the center is NaN.
			length += stroke.getSize();
			for (double x : stroke.getX())
				X += x;
			for (double y : stroke.getY())
				Y += y;
		}

		return new Point((float) (X / length), (float) (Y / length), 0, 0);	
	}
	
	/**
	 * @brief isclose
	 * @param a float
	 * @param b float
	 * @return equal or not
	 */
	public static boolean isclose(double a, double b)
	{
		double atol = 1e-08;
		double rtol = 1e-05;
		// Asymmetric: the tolerance scales with |b| only. Example: a = 100000, b = 100001 gives a
		// difference of 1, within 1e-8 + 1.00001, so the values count as close.
		return Math.abs(a - b) <= atol + rtol * Math.abs(b);
	}
	
	/**
	 * <br>Convert strokes to points
	 * @param strokes
	 * @return List<Point> of mixed strokes
	 */
	public static List<Point> toPoints(Sketch strokes)
	{
		List<Point> points = new LinkedList<>();
		for (Stroke stroke : strokes.getStrokes())
			points.addAll(strokeToPoint(stroke));
		
		return points;
	}
	
	/**
	 * Major and minor side lengths of the minimum bounding box of a sketch
	 * @param sketch, {@code Sketch} object
	 * @return  {@code BoundingBox.Major} {@code BoundingBox.Minor}
	 */
	public static double[] convex_hull_major_minor(Sketch sketch) 
	{
		BoundingBox boundingBox = MinimumBoundingBox.MinimumBoundingBox(sketch);
		if (boundingBox == null)
			return new double[] {Double.NaN, Double.NaN};
		// Sorted by size, so the result does not depend on which hull edge won.
		double minor = Math.min(boundingBox.getLength_parallel(), boundingBox.getLength_orthogonal());
		double major = Math.max(boundingBox.getLength_parallel(), boundingBox.getLength_orthogonal());
		return new double[] {major, minor};
		
	}
	/**
	 * @brief Check if strokes contain timestamps for each point and there are of equal size
	 * @throws Exception e
	 */
	public static void expect_timestamps(Sketch sketch) throws Exception 
	{
		for (Stroke stroke : sketch.getStrokes())
		{
			// Timestamps must match X one to one; X itself is not checked for null here.
			if (stroke.getTimestamp() == null)
				throw new Exception("attribute timestamp is null for stroke");
			if (stroke.getTimestamp().length != stroke.getX().length)
				throw new Exception("expected equal number of x/y coordinates and timestamps for stroke");
		}
		
	}
	
	/**
	 * <br> Converts a sketch into a List<Point>
	 * @param sketch {@code Sketch}
	 * @return list of points
	 */
	public static List<Point> sketchToPoints(Sketch sketch)
	{
		List<Point> p = new LinkedList<>();
		
		for (Stroke stroke : sketch.getStrokes())
		{
			p.addAll(Utils.strokeToPoint(stroke));
		}
		
		return p;
	}
	
	/**
	 * total length of all strokes
	 * @param sketch sketch object
	 * @return total length of all strokes
	 */
	public static double total_length(Sketch sketch)
	{
		double s = 0.0;
		for (Stroke stroke : sketch.getStrokes())
		{
			float[] x = stroke.getX();
			float[] y = stroke.getY();
			
			// Sums the segments inside each stroke only; gaps between strokes are not counted. Y
			// must be at least as long as X.
			for (int i = 0; i < x.length -1; i++)
			{
				double norm = Math.sqrt(Math.pow(x[i] - x[i+1], 2)+ Math.pow(y[i] - y[i+1], 2));
				
				s += norm;
			}
		}
		
		return s;
	}
	
	/**
	 * Center of mass for strokes
	 * @param strokes
	 * @return center of mass for strokes
	 */
	public static double[] gravity(List<Stroke> strokes)
	{
		double mu_x = 0;
		double mu_y = 0;
		int n = 0;
		
		for (Stroke stroke : strokes)
		{
			float[] X = stroke.getX();
			float[] Y = stroke.getY();
			
			for (int i = 0; i < X.length; i++)
			{
				mu_x += X[i];
				mu_y += Y[i];
				n += 1;
			}
		}
		
		// With no points, both means are 0/0 = NaN.
		mu_x /= n;
		mu_y /= n;
		return new double[] {mu_x, mu_y};
		
	}
	/**
	 * @return  the total number of points in all strokes
	 */
	public static int number_of_points(Sketch sketch)
	{
		int count = 0;
		for (Stroke stroke : sketch.getStrokes())
		{
			// Counts X entries only; Y length is not checked.
			count += stroke.getX().length;
		}
		
		return count;
	}
	/**
	 * Create a stroke from points
	 * @param points list of points
	 * @return {@code Stroke}
	 */
	public static Stroke stroke_from_points_and_index(List<Point> points, int begin, int i)
	{
		// i is exclusive. The arrays are sized before the begin == i check, so begin must not
		// exceed i.
		float[] X = new float[i - begin];
		float[] Y = new float[i - begin];
		long[]  T = new long[i - begin];
		float[] P = new float[i - begin];
		if (begin == i)
			return null;
		int s = 0;
		for (int j = begin; j < i; j++)
		{
			X[s] = points.get(j).x;
			Y[s] = points.get(j).y;
			T[s] = points.get(j).timestamp;
			P[s] = points.get(j).pressure;
			s++;
		}
		
		return new Stroke(X, Y, T, P);
	}
	
	/**
	 * Sub stroke, beginning at index i
	 * @param stroke {@code Stroke}
	 * @param i index
	 * @param j index end
	 * @return sub stroke
	 */
	public static Stroke substroke(Stroke stroke, int i, int j)
	{
		float[] X = new float[j - i];
		float[] Y = new float[j - i];
		long[] T;
		// Timestamps and pressure are copied only when the source array reaches j; otherwise the
		// substroke gets null for them.
		if (stroke.getTimestamp() == null || stroke.getTimestamp().length < j)
			T = null;
		else
			T = new long[j - i];
		float[] P;
		if (stroke.getPressure() == null || stroke.getPressure().length < j)
			P = null;
		else
			P = new float[j - i];
		
		for (int k = 0; k < j - i; k ++)
		{
			X[k] = stroke.getX()[i + k];
			Y[k] = stroke.getY()[i + k];
			
			if (stroke.getTimestamp() != null && stroke.getTimestamp().length >= j)
				T[k] = stroke.getTimestamp()[i + k];
			
			if (stroke.getPressure() != null && stroke.getPressure().length >= j)
				P[k] = stroke.getPressure()[i + k];
		}
		
		Stroke _stroke = new Stroke(X, Y, T, P);
		
		return _stroke;
	}
	
	/**
	 * Convert a stroke into points
	 * @param stroke {@code Stroke}
	 * @return Points
	 */
	public static List<Point> toPoints(Stroke stroke)
	{
		List<Point> points = new LinkedList<>();
		points.addAll(Utils.strokeToPoint(stroke));
		return points;
	}
	
	/**
	 * calculates the center x, center y, width, height
	 * @param sketch {@link Sketch} Object
	 * @return center x, center y, w, h of bounding box
	 */
	public static double[] center_of_bounding_box(Sketch sketch)
	{
		float[] bbox = MinimumBoundingBox.bounding_box(sketch);
		// Example: bbox {0, 0, 4, 2} gives center (2, 1), w 4, h 2.
		double center_x = (bbox[0] + bbox[2]) / 2.0;
		double center_y = (bbox[1] + bbox[3]) / 2.0;
		double w = bbox[2] - bbox[0];
        double h = bbox[3] - bbox[1];
        return new double[] {center_x, center_y, w, h};
	}
	
	public static double min(double[] values) {
		// An empty array returns Double.MAX_VALUE; max below returns -Double.MAX_VALUE.
		double min = Double.MAX_VALUE;
		for (double x : values)
			min = Math.min(min, x);
		return min;
	}

	public static double max(double[] values) {
		double max = -Double.MAX_VALUE;
		for (double x : values)
			max = Math.max(max, x);
		return max;
	}
}
