/*
 * An eagerly built controller whose getUploader returns OkUpload.getInstance() on each call
 * instead of holding its own reference.
 */
package cn.draromex.browser.controllers;

import pear.cn.okmainpart.okserver.OkUpload;

/**
 * 图片上传的入口：任务页和应用任务的截图都排进同一个上传队列
 */
public class UploadController {

    private static final UploadController instance = new UploadController();

    public static UploadController getInstance() {
        return instance;
    }

    public OkUpload getUploader() {
        return OkUpload.getInstance();
    }
}
