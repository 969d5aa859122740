package com.up366.logic.course.logic.imgupload;

import java.util.ArrayList;
import java.util.List;

/**
 * 一次提交要上传的附件
 */
public class ImagesUpload {
    private final List<ImageAttachInfo> attachUrls = new ArrayList<>();

    public List<ImageAttachInfo> getAttachUrls() {
        return attachUrls;
    }
}
