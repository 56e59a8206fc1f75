/*
 * Holds one station's id, display name, icon reference (web address or drawable path) and stream
 * path in public mutable fields.
 */
package com.solrelia.maliradiostations;

public class StationEntity {

    public int StationId;
    public String StationName;
    public String StationIcon;
    public String SreamPath;

    /**
     * The constructor takes the icon before the name.
     */
    public StationEntity(int StationId, String StationIcon, String StationName, String SreamPath) {
        this.StationId = StationId;
        this.StationIcon = StationIcon;
        this.StationName = StationName;
        this.SreamPath = SreamPath;
    }

}
