package com.dalvivo.user.comm;

public class DataItem {
    public String userId;           // 用户 id
    public String userHeadImg;      // 用户头像
    public double longitudeX;       // 经度 X
    public double latitudeY;        // 纬度 Y
    /**
     * Geometry of the point as Well-Known Text.
     */
    public String geomWkt;          // 几何 Well-Known Text/ geomWkt
    public String nickName;         // 昵称
    public String distance;         // 与点之间的距离
}
