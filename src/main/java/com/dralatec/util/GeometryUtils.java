/*
 * Immutable 3D math helpers: points, vectors and shapes with final float fields, plus static tests
 * that build on each other. subtract turns two points into a vector, and distanceToLine uses two
 * such vectors in a cross product. intersectsSphere compares that distance with the radius.
 * intersectLinePlane solves for the point where a line meets a plane. Every operation returns a
 * new object.
 */
package com.dralatec.util;

public class GeometryUtils {

    public static class Point3 {
        public final float x, y, z;

        public Point3(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        public Point3 translate(Vector3 vector) {
            return new Point3(
                    x + vector.x,
                    y + vector.y,
                    z + vector.z);
        }

        public Point3 moveY(float y) {
            return new Point3(this.x, this.y + y, this.z);
        }
    }

    public static class Vector3 {
        public final float x, y, z;

        public Vector3(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        public float length() {
            return (float) Math.sqrt(x * x + y * y + z * z);
        }

        /**
         * Example: (1,0,0) cross (0,1,0) gives (0,0,1).
         */
        public Vector3 cross(Vector3 other) {
            return new Vector3(
                    (y * other.z) - (z * other.y),
                    (z * other.x) - (x * other.z),
                    (x * other.y) - (y * other.x));
        }

        public float dot(Vector3 other) {
            return x * other.x + y * other.y + z * other.z;
        }

        public Vector3 scale(float scalar) {
            return new Vector3(x * scalar, y * scalar, z * scalar);
        }
    }

    public static class Sphere {
        public final Point3 center;
        public final float radius;

        public Sphere(Point3 center, float radius) {
            this.center = center;
            this.radius = radius;
        }
    }

    public static class Line {
        public final Point3 origin;
        public final Vector3 direction;

        public Line(Point3 origin, Vector3 direction) {
            this.origin = origin;
            this.direction = direction;
        }
    }

    public static class Quad {
        public final Point3 origin;
        public final float width, height;

        public Quad(Point3 origin, float width, float height) {
            this.origin = origin;
            this.width = width;
            this.height = height;
        }
    }

    public static class ScaledPoint {
        public final Point3 origin;
        public final float factor;

        public ScaledPoint(Point3 origin, float factor) {
            this.origin = origin;
            this.factor = factor;
        }

        /**
         * Multiplies the factor and keeps the same origin.
         */
        public ScaledPoint scale(float scalar) {
            return new ScaledPoint(origin, factor * scalar);
        }
    }

    /**
     * Returns rhs minus lhs, the vector from lhs to rhs. Example: (1,1,1) to (4,5,1) gives
     * (3,4,0).
     */
    public static Vector3 subtract(Point3 lhs, Point3 rhs) {
        return new Vector3(
                rhs.x - lhs.x,
                rhs.y - lhs.y,
                rhs.z - lhs.z);
    }

    /**
     * Measures against the whole infinite line, so the sign of the direction is ignored. A tangent
     * line, at a distance equal to the radius, does not count.
     */
    public static boolean intersectsSphere(Sphere sphere, Line ray) {
        float distanceFromCenterToRay = distanceToLine(sphere.center, ray);
        return distanceFromCenterToRay < sphere.radius;
    }

    /**
     * The cross product's length is the area of the parallelogram spanned by the vectors from the
     * point to two points on the line. Dividing by the base length gives its height, which is the
     * distance. Example: the point (0,1,0) and the x axis give 1. A zero direction gives NaN.
     */
    public static float distanceToLine(Point3 point, Line line) {
        Vector3 v1 = subtract(line.origin, point);
        Point3 p2 = line.origin.translate(line.direction);
        Vector3 v2 = subtract(p2, point);

        return v1.cross(v2).length() / line.direction.length();
    }

    public static class Plane {
        public final Point3 point;
        public final Vector3 normal;

        public Plane(Point3 point, Vector3 normal) {
            this.point = point;
            this.normal = normal;
        }
    }

    /**
     * t = ((plane point - origin) · normal) / (direction · normal). Example: origin 0, direction
     * (0,0,2), plane through (0,0,4) with normal (0,0,1): t = 4/2 = 2, giving (0,0,4). A parallel
     * line divides by zero.
     */
    public static Point3 intersectLinePlane(Line line, Plane plane) {
        Vector3 v = subtract(line.origin, plane.point);
        float dot1 = v.dot(plane.normal);
        float dot2 = line.direction.dot(plane.normal);
        float t = dot1 / dot2;

        return line.origin.translate(line.direction.scale(t));
    }
}
