// A plain stand-in for the Baidu map renderer and location device, which can't run here:
// the location request settings.
package com.baidu.location;

public class LocationClientOption {
    private String coorType = "gcj02";
    private boolean needAddress;
    private boolean openAutoNotify;

    public String getCoorType() { return coorType; }
    public void setCoorType(String coorType) { this.coorType = coorType; }
    public boolean isNeedAddress() { return needAddress; }
    public void setNeedAddress(boolean needAddress) { this.needAddress = needAddress; }
    public void setIsNeedAddress(boolean needAddress) { this.needAddress = needAddress; }
    public boolean isOpenAutoNotifyMode() { return openAutoNotify; }
    public void setOpenAutoNotifyMode() { this.openAutoNotify = true; }
}
