/*
 * Venue record whose coordinates arrive as strings and are parsed on demand, with a distance field
 * that compare uses to sort venues by ascending distance.
 */
package com.belmedor.zhengzhouxing.info;

import com.belmedor.zhengzhouxing.util.StringUtils;

import java.io.Serializable;
import java.util.Comparator;

public class VenueInfo implements Serializable, Comparator<VenueInfo> {
    private static final long serialVersionUID = 1L;
    public String id;
    public String name;
    public String lat;
    public String lng;
    public String vennunStatus;
    public String vtype;
    public String tag;

    private int distance;

    /**
     * Empty coordinate strings, as judged by StringUtils.isEmptyString, yield 0.0; any other text
     * goes to Double.parseDouble, so non-numeric text throws.
     */
    public double getLat() {
        if (!StringUtils.isEmptyString(lat)) {
            return Double.parseDouble(lat);
        }
        return 0.0;
    }

    public double getLng() {
        if (!StringUtils.isEmptyString(lng)) {
            return Double.parseDouble(lng);
        }
        return 0.0;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    /**
     * If either side is null, the pair counts as equal.
     */
    @Override
    public int compare(VenueInfo lhs, VenueInfo rhs) {
        if (lhs != null && rhs != null) {
            return (lhs.distance - rhs.distance);
        }
        return 0;
    }
}
