/*
 * Describes one selected picture: an id set only through the constructor, and a path that is
 * either a local file or an http address, which GridAdapter.show tells apart.
 */
package com.up366.mobile.course.detail.addimg.util;

/**
 * 选中的一张图片：本地路径或网络地址
 */
public class ImageItem {
    private String imageId;
    private String imagePath;

    public ImageItem() {
    }

    public ImageItem(String imageId, String imagePath) {
        this.imageId = imageId;
        this.imagePath = imagePath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
