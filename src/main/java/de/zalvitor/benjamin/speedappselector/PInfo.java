/*
 * A plain mutable bean with no validation in any setter. The only behavior beyond field access is
 * incrementOpenCounter, which changes the counter in place. The tests save and delete these beans
 * and match stored rows by pname rather than by id.
 */
package de.zalvitor.benjamin.speedappselector;

import android.graphics.drawable.Drawable;

import java.util.Date;

/**
 * Info of one launchable app, as read from the system or from the database. A fresh PInfo was
 * never opened: its counter is 0 and its open date is the epoch.
 */
public class PInfo {
    /**
     * Stays 0 until setId. AppsDataSourceTest deletes with id 99 and the row sharing the pname is
     * still removed, so there the id does not pick the row.
     */
    private long id;
    private String appname = "";
    private String pname = "";
    private String versionName = "";
    private int versionCode = 0;
    /**
     * Null unless set. An app saved without an icon also comes back with null here.
     */
    private Drawable icon;
    private int openCounter = 0;
    private Date openDate = new Date(0);

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public int getOpenCounter() {
        return openCounter;
    }

    public void setOpenCounter(int openCounter) {
        this.openCounter = openCounter;
    }

    /**
     * Adds one with no bound check, so at Integer.MAX_VALUE the counter wraps to
     * Integer.MIN_VALUE.
     */
    public void incrementOpenCounter() {
        openCounter++;
    }

    public Date getOpenDate() {
        // Returns the held instance itself, so changing the returned Date changes this bean's open
        // date.
        return openDate;
    }

    public void setOpenDate(Date openDate) {
        this.openDate = openDate;
    }
}
