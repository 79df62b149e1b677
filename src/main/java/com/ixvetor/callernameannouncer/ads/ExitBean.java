package com.ixvetor.callernameannouncer.ads;

import android.graphics.Bitmap;

/**
 * One promoted app shown in the grids: its icon and text fields. The one-argument constructor sets
 * only the icon and leaves every string null, so getAppname returns null for such a bean.
 */
public class ExitBean {
    Bitmap ImageIcon;
    String slno,apppackage,appname,googleplayurl,downloadType;

    public ExitBean(Bitmap ImageIcon,String slno,String apppackage,String appname,String googleplayurl,String downloadType)
    {
        this.ImageIcon=ImageIcon;
        this.slno=slno;
        this.apppackage=apppackage;
        this.appname=appname;
        this.googleplayurl=googleplayurl;
        this.downloadType=downloadType;

    }

    public String getSlno() {
        return slno;
    }

    public void setSlno(String slno) {
        this.slno = slno;
    }

    public String getApppackage() {
        return apppackage;
    }

    public String getDownloadType() {
        return downloadType;
    }

    public void setDownloadType(String downloadType) {
        this.downloadType = downloadType;
    }

    public void setApppackage(String apppackage) {
        this.apppackage = apppackage;
    }

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public String getGoogleplayurl() {
        return googleplayurl;
    }

    public void setGoogleplayurl(String googleplayurl) {
        this.googleplayurl = googleplayurl;
    }

    public ExitBean(Bitmap ImageIcon){
        this.ImageIcon=ImageIcon;
    }
    public Bitmap getImageIcon()
    {
        return ImageIcon;
    }
    public void setImageIcon(Bitmap ImageIcon)
    {
        this.ImageIcon=ImageIcon;
    }
}
