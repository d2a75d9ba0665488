/*
 * Checks the geometry helpers. ConvexHull's area, perimeter and closed vertex list are tested on a
 * square, and the minimum bounding box, hull side lengths and axis-aligned box on a rotated
 * rectangle. Utils.convexHull must answer null for collinear points, and Utils.area must close an
 * open polygon.
 */
package de.dfki.iml.features;

import de.dfki.iml.features.utils.BoundingBox;
import de.dfki.iml.ink.Point;
import de.dfki.iml.ink.Sketch;
import org.junit.jupiter.api.Test;

import java.util.List;

import static de.dfki.iml.features.Ink.sketch;
import static de.dfki.iml.features.Ink.stroke;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

class GeometryTest {

    @Test
    void convexHullOfASquareWithAPointInside() {
        Point inside = new Point(1, 1, 0, 0);
        // A square of side 2 with (1,1) inside it gives area 4 and perimeter 8.
        ConvexHull hull = new ConvexHull(List.of(new Point(0, 0, 0, 0), new Point(2, 0, 0, 0), inside,
                new Point(2, 2, 0, 0), new Point(0, 2, 0, 0)));

        assertEquals(4, hull.area(), 1e-9);
        assertEquals(8, hull.perimeter(), 1e-9);
        List<Point> points = hull.points();
        assertEquals(5, points.size());
        // The closing vertex is the same object as the first, not a copy.
        assertSame(points.get(0), points.get(4));
        assertEquals(4, hull.hull().size());
        // The interior point is dropped from the hull.
        assertEquals(-1, points.indexOf(inside));
    }

    @Test
    void minimumBoundingBoxOfARotatedRectangle() {
        // A 2√2 x √2 rectangle turned by 45°; the axis-aligned box around it is 3 x 3.
        Sketch s = sketch(stroke(0, 0, 0, 2, 2, 1, 3, -1, 1));
        // The corners are (0,0), (2,2), (1,3) and (-1,1). The side from (0,0) to (2,2) is 2√2, the
        // side from (2,2) to (1,3) is √2, and their product is the area, 4.
        BoundingBox box = MinimumBoundingBox.MinimumBoundingBox(s);

        assertEquals(4, box.getArea(), 1e-5);
        double[] sides = Utils.convex_hull_major_minor(s);
        assertEquals(2 * Math.sqrt(2), sides[0], 1e-5);
        assertEquals(Math.sqrt(2), sides[1], 1e-5);
        // The box is ordered min x, min y, max x, max y: x spans -1 to 2 and y spans 0 to 3.
        assertArrayEquals(new float[]{-1, 0, 2, 3}, MinimumBoundingBox.bounding_box(s));
    }

    @Test
    void noHullOfPointsOnOneLine() {
        // The points (0,0), (1,2), (2,4) all lie on y = 2x.
        assertNull(Utils.convexHull(sketch(stroke(0, 0, 0, 1, 2, 2, 4))));
    }

    @Test
    void areaClosesAnOpenVertexList() {
        // The closing edge from (4,3) back to (0,0) carries the whole area.
        assertEquals(6, Utils.area(List.of(new Point(0, 0, 0, 0), new Point(4, 0, 0, 0), new Point(4, 3, 0, 0))), 1e-9);
    }
}
