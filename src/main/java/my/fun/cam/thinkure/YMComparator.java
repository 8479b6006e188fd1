package my.fun.cam.thinkure;

import java.util.Comparator;

/**
 * Orders gallery items by day, newest day first. The sort is stable, so items of one day keep the
 * newest-first order the file list already has.
 */
public class YMComparator implements Comparator<GridItem> {
    @Override
    public int compare(GridItem o1, GridItem o2) {
        return o2.getTime().compareTo(o1.getTime());
    }
}
