package com.dalvoza.itbgp.clockIn.bluetooth;

import java.util.Arrays;

/**
 * @className 多边形工具类
 */
public class PolygonUtils {


    // 坐标代表多边形的顶点

    /**
     * @param X  经纬度x的数组
     * @param Y  经纬度y的数组
     * @param x  检查点的x坐标
     * @param y  检查点的y坐标
     * @return boolean true表示点在多边形内
     */
    public static boolean isPointInPolygon(double[] X, double[] Y, double x, double y) {
        // Tracks the distance to the nearest edge, but it is never returned and does not affect
        // the result.
        double closestDist = Double.MAX_VALUE;
        double maxX, maxY,minX,minY;

        // Empty X or Y throws NoSuchElementException from getAsDouble(); X and Y must have the
        // same length.
        minX = Arrays.stream(X).min().getAsDouble();
        maxX = Arrays.stream(X).max().getAsDouble();
        minY = Arrays.stream(Y).min().getAsDouble();
        maxY = Arrays.stream(Y).max().getAsDouble();

        //out-of-bounds check, its outcome does not decide the result
        if (x > maxX || x < minX || y > maxY) {
            // outside the bounding box
        } else if (y < minY) {
            // below the bounding box
        }

        //axis-intercept check
        int i,j;
        boolean isInside =false;
        // Loop through the edges of the polygon
        for (i = 0, j = X.length - 1; i < X.length; j = i++)
        {
            // Check if the ray passing
            // through the point
            // intersects the current edge
            if (((Y[i] > y) != (Y[j] > y))
                    && (x < (X[j] - X[i]) * (y - Y[i])
                    / (Y[j] - Y[i]) + X[i]))
            {
                // Ray-casting rule: each edge crossed by the horizontal ray to the right of the
                // point flips the state, so an odd count means inside. The first condition ensures
                // Y[j] != Y[i], so the division is never by zero.
                isInside = !isInside;
            }
            double curr1_x = X[i];
            double curr1_y = Y[i];
            double curr2_x = X[j];
            double curr2_y = Y[j];
            double length2 = (curr2_x - curr1_x)*(curr2_x - curr1_x) +
                    (curr2_y - curr1_y)*(curr2_y - curr1_y);

            double projx,projy;

            //Handle length==0
            if (length2 == 0){
                projx = curr1_x;
                projy = curr1_y;
            }else{
                // t is the position of the point's projection along the edge: 0 at vertex i, 1 at
                // vertex j. For an edge from (0,0) to (2,0) and the point (1,5), t = 0.5 and the
                // projection is (1,0).
                double t = ((x-curr1_x) * (curr2_x - curr1_x) +
                        (y-curr1_y) * (curr2_y - curr1_y)) / length2;
                //Clamp the projection onto the edge
                if (t >= 1.0){
                    projx = curr2_x;
                    projy = curr2_y;
                }else if (t > 0.0){
                    projx = curr1_x + t*(curr2_x - curr1_x);
                    projy = curr1_y + t*(curr2_y - curr1_y);
                }else{
                    projx = curr1_x;
                    projy = curr1_y;
                }
            }

            //Compare distance
            double distance;
            double disX = projx - x;
            double disY = projy - y;
            distance = Math.sqrt(disX*disX+disY*disY);
            if (distance < closestDist) {
                closestDist = distance;
            }
        }
        // Points exactly on an edge may fall either inside or outside, depending on the direction
        // of the edge.
        return isInside;
    }
}
