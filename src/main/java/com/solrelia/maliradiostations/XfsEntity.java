/*
 * A plain record of an id, a title and an int icon, all public fields set by the constructor.
 */
package com.solrelia.maliradiostations;

public class XfsEntity {
    public int XfsId;
    public String XfsTitle;
    public int XfsIcon;

    public XfsEntity(int XfsId, String XfsTitle, int XfsIcon) {
        this.XfsId = XfsId;
        this.XfsTitle = XfsTitle;
        this.XfsIcon = XfsIcon;
    }
}
