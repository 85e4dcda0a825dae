/*
 * Plain data holder whose private fields each have one getter and one setter, with no validation
 * or logic. BranchJ fills userName, userNumber and images for each home-list entry. It later reads
 * those three back to build the ProjectDetails extras. Every field except Id is a String, so
 * reading a field that was never set returns null, while Id returns 0.
 */
package com.dalvivo.user.embranchment;

public class InstallationListHuNan {
    /**
     * Holds text, unlike Id, and nothing in this class ties the two together; the setter's
     * lowercase parameter writes this capitalised field.
     */
    private String SelectId; //点击的id
    /**
     * Being an int, it defaults to 0 rather than null, so a missing id cannot be told apart from
     * id 0.
     */
    private int Id; //id
    private String sheng; // 地区,省
    private String xian; // 地区,县
    private String powerSupply; // 供电线路
    private String taiwanRegion; //所属台区
    /**
     * BranchJ stores an entry's descriptive sentence here and sends it as UserNumber, so the field
     * holds free text rather than a number.
     */
    private String userNumber;//用户编号
    private String outsideNumber;//外部编号
    private String insertCapacity;//插入容量
    private String deType;//调动类型
    /**
     * BranchJ stores each entry's display title here, read back for the UserName extra.
     */
    private String userName;//客户名称
    private String userAddr;//用户地址
    private String cjqNumber;//集中器编号
    private String anTime;//安装时间
    /**
     * This reading and the current and voltage fields below are kept as strings, so format and
     * units are whatever the caller supplies; nothing here parses them.
     */
    private String hi;//集抄高底读数
    private String ai;//A相电流
    private String bi;//B相电流
    private String ci;//C相电流
    private String av;//A相电压
    private String bv;//B相电压
    private String cv;//C相电压
    private String nbqType;//内部器型号
    private String nbqManufacturer;//内部器厂家
    /**
     * The coordinates are strings too, so any conversion to numbers must happen in the calling
     * code.
     */
    private String installLong;//安装经度
    private String installLat;//安装纬度
    private String installOphen;//安装地点
    private String installUser;//安装人员
    /**
     * Holds text, not a boolean, so each caller decides which strings count as yes.
     */
    private String isRonghe;//是否融合

    public String getSelectId() {
        return SelectId;
    }

    public void setSelectId(String selectId) {
        SelectId = selectId;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getSheng() {
        return sheng;
    }

    public void setSheng(String sheng) {
        this.sheng = sheng;
    }

    public String getHi() {
        return hi;
    }

    public void setHi(String hi) {
        this.hi = hi;
    }

    public String getXian() {
        return xian;
    }

    public void setXian(String xian) {
        this.xian = xian;
    }

    public String getPowerSupply() {
        return powerSupply;
    }

    public void setPowerSupply(String powerSupply) {
        this.powerSupply = powerSupply;
    }

    public String getTaiwanRegion() {
        return taiwanRegion;
    }

    public void setTaiwanRegion(String taiwanRegion) {
        this.taiwanRegion = taiwanRegion;
    }

    public String getUserNumber() {
        return userNumber;
    }

    public void setUserNumber(String userNumber) {
        this.userNumber = userNumber;
    }

    public String getOutsideNumber() {
        return outsideNumber;
    }

    public void setOutsideNumber(String outsideNumber) {
        this.outsideNumber = outsideNumber;
    }

    public String getInsertCapacity() {
        return insertCapacity;
    }

    public void setInsertCapacity(String insertCapacity) {
        this.insertCapacity = insertCapacity;
    }

    public String getDeType() {
        return deType;
    }

    public void setDeType(String deType) {
        this.deType = deType;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserAddr() {
        return userAddr;
    }

    public void setUserAddr(String userAddr) {
        this.userAddr = userAddr;
    }

    public String getCjqNumber() {
        return cjqNumber;
    }

    public void setCjqNumber(String cjqNumber) {
        this.cjqNumber = cjqNumber;
    }

    public String getAnTime() {
        return anTime;
    }

    public void setAnTime(String anTime) {
        this.anTime = anTime;
    }

    public String getAi() {
        return ai;
    }

    public void setAi(String ai) {
        this.ai = ai;
    }

    public String getBi() {
        return bi;
    }

    public void setBi(String bi) {
        this.bi = bi;
    }

    public String getCi() {
        return ci;
    }

    public void setCi(String ci) {
        this.ci = ci;
    }

    public String getAv() {
        return av;
    }

    public void setAv(String av) {
        this.av = av;
    }

    public String getBv() {
        return bv;
    }

    public void setBv(String bv) {
        this.bv = bv;
    }

    public String getCv() {
        return cv;
    }

    public void setCv(String cv) {
        this.cv = cv;
    }

    public String getNbqType() {
        return nbqType;
    }

    public void setNbqType(String nbqType) {
        this.nbqType = nbqType;
    }

    public String getNbqManufacturer() {
        return nbqManufacturer;
    }

    public void setNbqManufacturer(String nbqManufacturer) {
        this.nbqManufacturer = nbqManufacturer;
    }

    public String getInstallLong() {
        return installLong;
    }

    public void setInstallLong(String installLong) {
        this.installLong = installLong;
    }

    public String getInstallLat() {
        return installLat;
    }

    public void setInstallLat(String installLat) {
        this.installLat = installLat;
    }

    public String getInstallOphen() {
        return installOphen;
    }

    public void setInstallOphen(String installOphen) {
        this.installOphen = installOphen;
    }

    public String getInstallUser() {
        return installUser;
    }

    public void setInstallUser(String installUser) {
        this.installUser = installUser;
    }

    public String getIsRonghe() {
        return isRonghe;
    }

    public void setIsRonghe(String isRonghe) {
        this.isRonghe = isRonghe;
    }

    /**
     * An ordinary field despite sitting after the other accessors; BranchJ stores a picture URL
     * here, which ProjectDetails receives under Images.
     */
    private String images;

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }
}
