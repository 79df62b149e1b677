package com.ixvetor.callernameannouncer.ads;

import android.graphics.Bitmap;

/**
 * Row form of a SavedAds record, where type maps to ad_type and googleplayurl to appurl. The
 * no-argument constructor leaves every field null, so each text setter must run before Insert.
 */
public class SavedAdsBean {

    String appname, googleplayurl, slno, packagename, type,downloadType;
    Bitmap AppIcon;

    public SavedAdsBean() {
    }

    public SavedAdsBean(String appname, String googleplayurl, String slno, String packagename, String type  , Bitmap AppIcon,String downloadType) {
        this.appname = appname;
        this.googleplayurl = googleplayurl;
        this.slno = slno;
        this.packagename = packagename;
        this.type = type;
        this.AppIcon=AppIcon;
        this.downloadType=downloadType;
    }
    public String getDownloadType() {
        return downloadType;
    }

    public void setDownloadType(String downloadType) {
        this.downloadType = downloadType;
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

    public String getSlno() {
        return slno;
    }

    public void setSlno(String slno) {
        this.slno = slno;
    }

    public String getPackagename() {
        return packagename;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
    public Bitmap getAppIcon() {
        return AppIcon;
    }

    public void setAppIcon(Bitmap appIcon) {
        AppIcon = appIcon;
    }


}
