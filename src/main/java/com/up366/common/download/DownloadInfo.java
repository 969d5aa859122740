/*
 * Holds one download record that xUtils persists in the table named download under its key, while
 * @Transient fields live only in memory. current and total feed getDownPercent, and
 * compressPercent carries the unzip progress that UnzipEngineB sets before it posts the record.
 * getFilePath derives the final target path from filePath and needUnzip, and getFileTempPath
 * builds the in-progress path from that result. Calling getFilePath can change filePath and
 * needUnzip, so the order of setters and getters matters.
 */
package com.up366.common.download;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.up366.common.log.Logger;
import com.up366.common.utils.StringUtils;

import java.io.File;
import java.io.Serializable;

@Table(name = "download")
public class DownloadInfo implements Serializable {

    private static final long serialVersionUID = 1752669199919483484L;

    /** 准备下载 */
    public static final int STAT_WAIT = 1;
    /** 下载中 */
    public static final int STAT_DOWN_ING = 2;

    /** 解压 */
    public static final int STAT_UNZIP_ING = 3;

    /**
     * Final state: isSuccess compares against it, and UnzipEngineB sets it with a compress percent
     * of 100 once extraction and validation pass.
     */
    public static final int STAT_SUCCESS = 4;
    /** 不下载 */
    public static final int STAT_NOT_DOWN = 0;
    /** 下载失败 */
    public static final int STAT_FAILED = -1;

    public static final int DOWN_TYPE_ALL = 100;

    /**
     * Primary key of the row; UnzipEngineB also passes it to DownloadMgr.removeDownKey when an
     * extraction ends, whether it succeeds or fails.
     */
    @Id(column = "key")
    private String key;

    @Column(column = "addtime")
    protected long addtime;

    @Column(column = "name")
    private String name;

    @Column(column = "trycount")
    private int trycount = 0;

    @Column(column = "downtype")
    private int downtype;

    @Column(column = "filesize")
    private long filesize;
    /**
     * Unzip progress in percent, not stored in the table; UnzipEngineB caps each value it sets at
     * 100.
     */
    @Transient
    private int compressPercent;

    @Column(column = "displayorder")
    private String displayorder;

    @Column(column = "filePath")
    private String filePath;

    @Column(column = "file_version")
    private String fileVersion;

    @Column(column = "password")
    private String password;

    /**
     * Persisted flag, but getFilePath may also switch it on when filePath ends in a separator.
     */
    @Column(column = "needunzip")
    private boolean needUnzip;

    @Column(column = "needcheck")
    private boolean needCheck;

    @Column(column = "downloadUrl")
    private String downloadUrl;

    /**
     * Together with current it drives getDownPercent; both must use the same unit for the
     * percentage to mean anything.
     */
    @Column(column = "total")
    private long total;
    @Column(column = "state")
    private int state;
    @Column(column = "current")
    private long current;

    @Column(column = "fileMD5")
    private String fileMD5;

    @Transient
    private String info;

    @Transient
    private String idindex;
    /**
     * Not persisted; a newly constructed object starts at 1.
     */
    @Transient
    private int downOrder = 1;


    public int getDownOrder() {
        return downOrder;
    }
    

    public void setDownOrder(int downorder) {
        this.downOrder = downorder;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDisplayorder() {
        return displayorder;
    }

    public void setDisplayorder(String displayorder) {
        this.displayorder = displayorder;
    }

    public String getFileVersion() {
        return fileVersion;
    }

    public void setFileVersion(String fileVersion) {
        this.fileVersion = fileVersion;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public long getCurrent() {
        return current;
    }

    public void setCurrent(long current) {
        this.current = current;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getCompressPercent() {
        return compressPercent;
    }

    public void setCompressPercent(int compressPercent) {
        this.compressPercent = compressPercent;
    }

    /**
     * Multiplies in long before dividing, then narrows to int, e.g. current 512 and total 2048
     * give 51200 / 2048 = 25. A total of 0 returns 0 instead of dividing, and a current larger
     * than total yields a value above 100.
     */
    public int getDownPercent() {
        return (int) (total == 0 ? 0 : (current * 100 / total));
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public long getAddtime() {
        return addtime;
    }

    public void setAddtime(long addtime) {
        this.addtime = addtime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTrycount() {
        return trycount;
    }

    public int getDowntype() {
        return downtype;
    }

    public void setDowntype(int downtype) {
        this.downtype = downtype;
    }

    public String getIdindex() {
        return idindex;
    }

    public void setIdindex(String idindex) {
        this.idindex = idindex;
    }

    public String getFilePath() {
        // A null or empty filePath is logged and answered with an empty string, which
        // getFileTempPath passes on unchanged.
        if (StringUtils.isEmptyOrNull(filePath)) {
            Logger.error("getFilePath error," + this.filePath);
            return "";
        }
        // A path ending in the separator is treated as needing extraction, and the flag is written
        // to the field, not only used locally.
        if (filePath.endsWith(File.separator)) {
            needUnzip = true;
        }
        // The suffix is stored back into filePath, and the endsWith check keeps repeated calls
        // from appending it twice, e.g. with separator / the path a/b/ becomes a/b/.zip.
        if (needUnzip && !filePath.endsWith(ZIP_SUFFIX)) {
            filePath = filePath + ZIP_SUFFIX;
        }
        return filePath;
    }

    public static final String TEMP_SUFFIX = ".tem";
    public static final String ZIP_SUFFIX = ".zip";

    /**
     * Builds on getFilePath, so it inherits its side effects on filePath and needUnzip. A .zip
     * path gets .tem inserted before the suffix, e.g. c/x.zip becomes c/x.tem.zip, and replace
     * rewrites every occurrence of .zip in the path. Any other path gets .tem appended, e.g.
     * c/x.pdf becomes c/x.pdf.tem.
     */
    public String getFileTempPath() {
        String filePath = getFilePath();
        if (StringUtils.isEmptyOrNull(filePath)) {
            return "";
        }
        if (filePath.endsWith(ZIP_SUFFIX)) {
            return filePath.replace(ZIP_SUFFIX, TEMP_SUFFIX + ZIP_SUFFIX);
        } else {
            return filePath + TEMP_SUFFIX;
        }
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getFilesize() {
        return filesize;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    public void setTrycount(int trycount) {
        this.trycount = trycount;
    }

    public String getFileMD5() {
        return fileMD5;
    }

    public void setFileMD5(String fileMD5) {
        this.fileMD5 = fileMD5;
    }

    @Override
    public String toString() {
        return "DownloadInfo [key=" + key + ", downloadUrl=" + downloadUrl + ", filePath=" + filePath + ", total=" + total + ", state=" + state + ", current="
                + current + ", compressPercent=" + compressPercent + ", password=" + password + ", addtime=" + addtime + ", name=" + name + ", trycount=" + trycount
                + ", downtype=" + downtype + ", fileMD5=" + fileMD5 + ", filesize=" + filesize + ", displayorder=" + displayorder + ", idindex=" + idindex + ", downorder="
                + downOrder + "]";
    }

    public boolean isNeedUnzip() {
        return needUnzip;
    }

    public void setNeedUnzip(boolean needUnzip) {
        this.needUnzip = needUnzip;
    }

    public boolean isNeedCheck() {
        return needCheck;
    }

    public void setNeedCheck(boolean needCheck) {
        this.needCheck = needCheck;
    }

    public String getInfo() {
        return this.info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public boolean isSuccess() {
        return this.state == STAT_SUCCESS;
    }
}
