/**
 * Keeps a growing list of rectangular touch areas, each stored as a row of id, x, y, width and
 * height, and maps a touch point to the id of the area containing it. addRegion appends a row and,
 * when the logger is at debug level, reports overlaps with rows already present; findRegion scans
 * the rows and records the matching row in hitIndex.
 */
public final class TouchRegions {
    /**
     * Each row is {id, x, y, width, height}; null until the first addRegion.
     */
    public int[][] regions;
    /**
     * Row index of the last successful findRegion; a miss leaves it unchanged.
     */
    public int hitIndex = -1;

    public final int findRegion(int x, int y) {
        if (this.regions == null) {
            // 0 is returned both when nothing is registered and when nothing is hit, so a region
            // id of 0 cannot be told apart from a miss.
            return 0;
        }
        // Scanning from the last row means the most recently added region wins where regions
        // overlap. Edges are inclusive: a region at x 10 with width 20 matches any x from 10 to
        // 30.
        for (int i = this.regions.length - 1; i >= 0; i--) {
            if (x < this.regions[i][1]
                    || y < this.regions[i][2]
                    || x
                            > this.regions[i][1]
                                    + this.regions[i][3]
                    || y
                            > this.regions[i][2]
                                    + this.regions[i][4]) {
                continue;
            }
            this.hitIndex = i;
            return this.regions[i][0];
        }
        return 0;
    }

    public final int addRegion(int id, int x, int y, int width, int height) {
        int excludedIndex = -1;
        // in debug mode, report overlaps with already registered regions
        if (Logger.getLevel() == LogLevel.DEBUG && this.regions != null) {
            for (int i = this.regions.length - 1; i >= 0; i--) {
                // Two rectangles overlap unless one lies wholly above, left of, below or right of
                // the other; edges that merely touch count as overlapping.
                if (-1 == i
                        || y
                                        + height
                                < this.regions[i][2]
                        || x
                                        + width
                                < this.regions[i][1]
                        || y
                                > this.regions[i][2]
                                        + this.regions[i][4]
                        || x
                                > this.regions[i][1]
                                        + this.regions[i][3]) {
                    continue;
                }
                Logger.logDebug(
                        new StringBuffer("Panel.IsValid():")
                                .append(x)
                                .append(",")
                                .append(y)
                                .append(",")
                                .append(width)
                                .append(",")
                                .append(height)
                                .append("\u4e0e\u5176\u4ed6\u6309\u952e\u89e6\u6478\u8303\u56f4\u6709\u4e00\u90e8\u5206\u91cd\u53e0")
                                .append(",\u8303\u56f4\u4e3a:")
                                .append(this.regions[i][1])
                                .append(",")
                                .append(this.regions[i][2])
                                .append(",")
                                .append(this.regions[i][3])
                                .append(",")
                                .append(this.regions[i][4])
                                .toString());
            }
        }
        // The array grows by exactly one row per call, carrying the existing row references over,
        // so earlier rows keep their indexes and the new row goes last.
        if (this.regions == null) {
            this.regions = new int[1][5];
        } else {
            int[][] oldRegions = this.regions;
            this.regions = null;
            this.regions = new int[oldRegions.length + 1][5];
            System.arraycopy(oldRegions, 0, this.regions, 0, oldRegions.length);
        }
        int idx = this.regions.length - 1;
        this.regions[idx][0] = id;
        this.regions[idx][1] = x;
        this.regions[idx][2] = y;
        this.regions[idx][3] = width;
        this.regions[idx][4] = height;
        return idx;
    }
}
