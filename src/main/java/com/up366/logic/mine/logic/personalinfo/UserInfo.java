/*
 * A plain bean of the platform's user, held inside AuthInfo and stored with it. Besides identity
 * and contact fields it carries the school placement (organ, class, class code, student id) and
 * the birth date as three ints. Its one static method checks the signed-in user through IAuthMgr,
 * not this instance.
 */
package com.up366.logic.mine.logic.personalinfo;

import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.mine.logic.authlogin.IAuthMgr;

/**
 * The signed-in user as the platform describes it (getUserInfoV10); uid 0 when signed out.
 * utype 101 is a teacher, 102 a student.
 */
public class UserInfo {
    /**
     * 0 in a signed-out state; AuthMgr.saveUserInfo compares it before accepting new info.
     */
    private int uid;
    /**
     * Joined to preference keys such as the voucher count, so each user keeps separate counters.
     */
    private String uuid;
    /**
     * AuthMgr keys the saved photo by this name and compares it with the login name when info is
     * refreshed.
     */
    private String username;
    private String realname;
    /**
     * Compared only with 101, in isTeacher; 0 when unset.
     */
    private int utype;
    private String email;
    private String mobile;
    /**
     * Kept as sent; the gender edit posts its value unchanged.
     */
    private int gender;
    /**
     * Saved at sign-in under "USER_PHOTO" plus the username.
     */
    private String photoUrl;
    private int organId;
    private String organName;
    private int classId;
    private String className;
    private String classCode;
    private String stuId;
    /**
     * Year, month and day are separate ints, each 0 when unset.
     */
    private int birthYear;
    private int birthMonth;
    private int birthDay;

    /**
     * Static: ignores this instance and checks the user held by IAuthMgr, so a signed-out state
     * with utype 0 gives false.
     */
    public static boolean isTeacher() {
        return ContextMgr.getService(IAuthMgr.class).getUserInfo().getUtype() == 101;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public int getUtype() {
        return utype;
    }

    public void setUtype(int utype) {
        this.utype = utype;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public int getOrganId() {
        return organId;
    }

    public void setOrganId(int organId) {
        this.organId = organId;
    }

    public String getOrganName() {
        return organName;
    }

    public void setOrganName(String organName) {
        this.organName = organName;
    }

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getClassCode() {
        return classCode;
    }

    public void setClassCode(String classCode) {
        this.classCode = classCode;
    }

    public String getStuId() {
        return stuId;
    }

    public void setStuId(String stuId) {
        this.stuId = stuId;
    }

    public int getBirthYear() {
        return birthYear;
    }

    public void setBirthYear(int birthYear) {
        this.birthYear = birthYear;
    }

    public int getBirthMonth() {
        return birthMonth;
    }

    public void setBirthMonth(int birthMonth) {
        this.birthMonth = birthMonth;
    }

    public int getBirthDay() {
        return birthDay;
    }

    public void setBirthDay(int birthDay) {
        this.birthDay = birthDay;
    }
}
