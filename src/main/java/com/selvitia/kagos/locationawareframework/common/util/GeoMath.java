/*
 * Geometry helpers behind a lazily created singleton: great-circle distance, time-based position
 * ids, spherical Web Mercator conversion and a line intersection, which calPointUsingAccuracy
 * combines to place a point between two references. Point arrays change order between methods:
 * degreesToMeters yields {y, x}, metersToDegrees takes x then y, and getIntersectPoint works on
 * {x, y}.
 */
package com.selvitia.kagos.locationawareframework.common.util;

import java.util.Random;

public class GeoMath {
    private static GeoMath instance;

    private GeoMath(){

    }

    public static GeoMath getInstance() {
        if (instance == null) {
            synchronized (GeoMath.class) {
                if (instance == null) {
                    instance = new GeoMath();
                }
            }
        }
        return instance;
    }

    public double toRadian(double degree)
    {
        return degree * (Math.PI / 180.0);
    }

    /**
     * Haversine formula on a sphere of radius 6371 km; two equator points one degree of longitude
     * apart give about 111,195 m.
     */
    public double getDistance(double lat1, double lon1, double lat2, double lon2){

        lat1 = toRadian(lat1);
        lon1 = toRadian(lon1);
        lat2 = toRadian(lat2);
        lon2 = toRadian(lon2);

        double elat = Math.sin((lat2 - lat1) / 2);
        double elon = Math.sin((lon2 - lon1) / 2);
        double val1 = Math.pow(elat, 2);
        double val2 = Math.pow(elon, 2);
        double val = val1 + Math.cos(lat1) * Math.cos(lat2) * val2;
        double ds = Math.asin(Math.sqrt(val));
        return ds * 2 * 6371 * 1000; // 1km = 1000m
    }

    /**
     * Appends a zero-padded random 000 to 998 to the time's digits, e.g. time 1000 with draw 7
     * gives "1000007".
     */
    public String getPositionId(long time){
        String id;
        Random r = new Random();
        int randomId = r.nextInt(999); // 0 ~ 998
        id = Long.toString(time) + String.format("%03d",randomId);
        return id;
    }

    // returns {y, x} in Web Mercator meters
    public double[] degreesToMeters(double latitude, double longitude){
        // Longitude 180 maps to x 20037508.34; latitude 0 gives tan(45°) = 1, so y is 0.
        double x = longitude * 20037508.34 / 180;
        double y = Math.log(Math.tan((90 + latitude) * Math.PI / 360)) / (Math.PI/180);
        y = y * 20037508.34 / 180;
        return new double[]{y, x};
    }

    /**
     * Inverse of degreesToMeters, but it takes x before y and returns {latitude, longitude}.
     */
    public double[] metersToDegrees(double x, double y){
        double latitude = Math.atan(Math.exp(y * Math.PI / 20037508.34)) * 360 / Math.PI - 90;
        double longitude = x * 180 / 20037508.34;
        return new double[]{latitude, longitude};
    }

    public double[] getIntersectPoint(double[] p1, double[] p2, double[] p3, double[] p4){
        // a1 is the cross product of the two directions; zero means parallel lines or a
        // zero-length segment, hence null. Lines are unbounded: p1 (0,0), p2 (2,0), p3 (1,-1), p4
        // (1,1) give a1 4, rx 0.5, point (1,0).
        double a1 = (p4[1] - p3[1])*(p2[0] - p1[0]) - (p4[0] - p3[0])*(p2[1] - p1[1]);
        if(a1 == 0.0){
            return null;
        }
        double rx = ((((p4[0] - p3[0])*(p1[1] - p3[1])) - (p4[1] - p3[1])*(p1[0] - p3[0])) / a1);
        return new double[]{p1[0] + (p2[0] - p1[0])*rx, p1[1] + rx*(p2[1] - p1[1])};
    }


    /**
     * Treats A and B as circle centres with radii currentDistance and avgDistance in projected
     * meters; A and B must differ, since their distance is a divisor.
     */
    public double[] calPointUsingAccuracy(double latA, double lngA, double currentDistance, double latB, double lngB, double avgDistance) {
        double[] p1 = degreesToMeters(latA, lngA);
        double[] p2 = degreesToMeters(latB, lngB);

        double x1 = p1[1];
        double y1 = p1[0];
        double x2 = p2[1];
        double y2 = p2[0];

        double yLen = (y2 - y1);
        double xLen = (x2 - x1);

        double distancePoint1and2 = Math.sqrt(Math.abs((yLen * yLen) + (xLen * xLen)));

        // Distance from A along AB to the foot of the circles' common chord; AB 10 with radii 6
        // and 8 gives 3.6 and a half-chord of 4.8.
        double distanceTemp1 = (Math.pow(currentDistance, 2) + Math.pow(distancePoint1and2,2) - Math.pow(avgDistance, 2)) / (2 * distancePoint1and2);

        /*
            x = xp +- h * ((y2 - y1) / dp)
            y = yp -+ h * ((x2 - x1) / dp)
         */


        double pt1y = (y1 + (yLen * distanceTemp1 / distancePoint1and2) + ((xLen / distancePoint1and2) * (Math.sqrt(Math.abs(Math.pow(currentDistance, 2) - Math.pow(distanceTemp1, 2))))));
        // pt1 and pt2 are the foot shifted by the half-chord each way perpendicular to AB;
        // Math.abs keeps the root real when the circles do not meet.
        double pt2x = (x1 + (xLen * distanceTemp1 / distancePoint1and2) + ((yLen / distancePoint1and2) * (Math.sqrt(Math.abs(Math.pow(currentDistance, 2) - Math.pow(distanceTemp1, 2))))));
        double pt1x, pt2y;
        pt1x = (x1 + (xLen * distanceTemp1 / distancePoint1and2) - ((yLen / distancePoint1and2) * (Math.sqrt(Math.abs(Math.pow(currentDistance, 2) - Math.pow(distanceTemp1, 2))))));
        pt2y = (y1 + (yLen * distanceTemp1 / distancePoint1and2) - ((xLen / distancePoint1and2) * (Math.sqrt(Math.abs(Math.pow(currentDistance, 2) - Math.pow(distanceTemp1, 2))))));


        double[] line1s = {x1, y1};
        double[] line1e = {x2, y2};
        double[] line2s = {pt2x, pt2y};
        double[] line2e = {pt1x, pt1y};
        double[] p = getIntersectPoint(line1s, line1e, line2s, line2e);

        double[] mp;

        // The pt2-pt1 line crosses AB at the foot; null arises when the half-chord is zero, and
        // then pt1 is the foot, so the result is the foot either way.
        if(p == null){
            mp = metersToDegrees(pt1x, pt1y);
        }else{
            // p is {x, y}, matching the parameter order of metersToDegrees.
            mp = metersToDegrees(p[0], p[1]);
        }

        return mp;
    }

}
