/*
 * Collects NotificationInfo entries in the order they are added. getNotificationList returns the
 * field itself, so changes made through it show up here.
 */
package com.up366.mobile.course.detail.urged;

import java.util.ArrayList;
import java.util.List;

/**
 * 一次发送的催促通知
 */
public class NotificationList {
    private final List<NotificationInfo> notificationList = new ArrayList<>();

    public void addNotificationInfo(NotificationInfo info) {
        notificationList.add(info);
    }

    public List<NotificationInfo> getNotificationList() {
        return notificationList;
    }
}
