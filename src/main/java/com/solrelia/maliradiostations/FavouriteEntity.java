/*
 * Holds one favourite: its numeric id, used as the preferences key, and its encoded display
 * string.
 */
package com.solrelia.maliradiostations;

public class FavouriteEntity {
    public FavouriteEntity(int StationId, String StationName) {
        this.StationId = StationId;
        this.StationName = StationName;
    }
    public int  StationId;
    public String StationName;
}
