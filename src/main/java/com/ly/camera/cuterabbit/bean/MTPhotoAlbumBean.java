/*
 * Mutable Java bean for one page: its path and two flags, both false until they are set.
 */
package com.ly.camera.cuterabbit.bean;

/** One page in the document screen's selection list. */
public class MTPhotoAlbumBean {
    private String path;
    /**
     * MTPhotoComplateChooseAdapter flips this flag in place and reads it on each bind to set the
     * mark.
     */
    private boolean choose;
    private boolean showChoose;

    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public boolean isChoose() { return choose; }
    public void setChoose(boolean choose) { this.choose = choose; }
    public boolean isShowChoose() { return showChoose; }
    public void setShowChoose(boolean showChoose) { this.showChoose = showChoose; }
}
