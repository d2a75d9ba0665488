package de.dfki.iml.features;

import de.dfki.iml.ink.Point;
import de.dfki.iml.ink.Sketch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Convex hull of a set of points (monotone chain). Fewer than three points, or points on one
 * line, give a degenerate hull of area 0.
 */
public class ConvexHull {

    private final List<Point> hull;

    public ConvexHull(Sketch sketch) {
        this(Utils.sketchToPoints(sketch));
    }

    public ConvexHull(List<Point> points) {
        List<Point> sorted = new ArrayList<>(points);
        sorted.sort(Comparator.<Point>comparingDouble(p -> p.x).thenComparingDouble(p -> p.y));
        List<Point> lower = halfHull(sorted);
        Collections.reverse(sorted);
        List<Point> upper = halfHull(sorted);
        // Each half ends where the other begins, so its last point is dropped.
        hull = new ArrayList<>(lower.subList(0, Math.max(0, lower.size() - 1)));
        hull.addAll(upper.subList(0, Math.max(0, upper.size() - 1)));
        if (hull.isEmpty() && !sorted.isEmpty())
            hull.add(sorted.get(0));
    }

    /**
     * Walks the sorted points and keeps only left turns (counter-clockwise).
     */
    private static List<Point> halfHull(List<Point> sorted) {
        List<Point> half = new ArrayList<>();
        for (Point p : sorted) {
            Point last = half.isEmpty() ? null : half.get(half.size() - 1);
            if (last != null && last.x == p.x && last.y == p.y)
                continue; // a repeated point is kept once
            while (half.size() >= 2 && cross(half.get(half.size() - 2), half.get(half.size() - 1), p) <= 0)
                half.remove(half.size() - 1);
            half.add(p);
        }
        return half;
    }

    private static double cross(Point o, Point a, Point b) {
        return ((double) a.x - o.x) * ((double) b.y - o.y) - ((double) a.y - o.y) * ((double) b.x - o.x);
    }

    /**
     * @return the hull's vertices counter-clockwise, each once
     */
    public List<Point> hull() {
        return Collections.unmodifiableList(hull);
    }

    /**
     * @return a new list of the hull's vertices closed by the first one again
     */
    public List<Point> points() {
        List<Point> closed = new ArrayList<>(hull);
        if (!hull.isEmpty())
            closed.add(hull.get(0));
        return closed;
    }

    public double area() {
        return Utils.area(points());
    }

    public double perimeter() {
        return Utils.perimeter(points());
    }
}
