package my.fun.cam.thinkure;

/**
 * One snapshot of the gallery: its file path, its day (yyyy-MM-dd, also given for the week and
 * month groupings) and the number of the date section it is shown under.
 */
public class GridItem {
    private String path;
    private String time;
    private String time_w;
    private String time_m;
    /**
     * section stays 0 until setSection. The adapter compares neighbours, so the items of one
     * section must be adjacent in the list.
     */
    private int section;

    public GridItem(String path, String time, String time_w, String time_m) {
        this.path = path;
        this.time = time;
        this.time_w = time_w;
        this.time_m = time_m;
    }

    public String getPath() {
        return path;
    }

    public String getTime() {
        return time;
    }

    public int getSection() {
        return section;
    }

    public void setSection(int section) {
        this.section = section;
    }
}
