/*
 * A plain data holder for a subscription record: subscription id and time, project id, project
 * name, and the xiangmuhuodong string. It has only getters and setters, with no validation, and
 * every field stays null until its setter is called.
 */
package com.dalvivo.user.embranchment;

public class Subscribe {
    private String subscrible_id;
    private String subscrible_time;
    private String pro_id;
    private String xiangmuhuodong;
    private String proName;

    public String getSubscrible_id() {
        return subscrible_id;
    }

    public void setSubscrible_id(String subscrible_id) {
        this.subscrible_id = subscrible_id;
    }

    public String getSubscrible_time() {
        return subscrible_time;
    }

    public void setSubscrible_time(String subscrible_time) {
        this.subscrible_time = subscrible_time;
    }

    public String getPro_id() {
        return pro_id;
    }

    public void setPro_id(String pro_id) {
        this.pro_id = pro_id;
    }

    public String getXiangmuhuodong() {
        return xiangmuhuodong;
    }

    public void setXiangmuhuodong(String xiangmuhuodong) {
        this.xiangmuhuodong = xiangmuhuodong;
    }

    public String getProName() {
        return proName;
    }

    public void setProName(String proName) {
        this.proName = proName;
    }


}
