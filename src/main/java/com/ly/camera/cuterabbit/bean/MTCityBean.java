/*
 * Plain Java bean with getters and setters for a located place, from the code and province down to
 * the area name, plus its coordinates. Every field stays null or zero until it is set.
 */
package com.ly.camera.cuterabbit.bean;

/** The last located place; state 1 means located, 0 failed. */
public class MTCityBean {
    /**
     * The camera mark shows the city only when this is 1; any other value shows a fixed failure
     * text.
     */
    private int state;
    private String code;
    private String province;
    private String city;
    private String district;
    private String aoiName;
    /**
     * Both coordinates start at 0.0, so a zero pair cannot be told apart from a place that was
     * never set.
     */
    private double latitude;
    private double longitude;

    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getProvince() { return province; }
    public void setProvince(String province) { this.province = province; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getDistrict() { return district; }
    public void setDistrict(String district) { this.district = district; }
    public String getAoiName() { return aoiName; }
    public void setAoiName(String aoiName) { this.aoiName = aoiName; }
    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
}
