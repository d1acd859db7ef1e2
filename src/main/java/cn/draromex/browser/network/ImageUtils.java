/*
 * Shows the app's own image resources through Fresco, opens the image picker, and queues picked
 * images for upload to one of two endpoints. The picker returns to the calling activity under
 * REQUEST_PICK_IMAGES. That activity then calls uploadImage or addUploadTask once per image. Both
 * build a POST of form fields and pass it to queue, which attaches the file and registers the
 * upload.
 */
package cn.draromex.browser.network;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

import pear.cn.imagepicker.bean.ImageItem;
import pear.cn.imagepicker.ui.ImageGridActivity;
import pear.cn.okmainpart.OkGo;
import pear.cn.okmainpart.okmain.request.PostRequest;
import pear.cn.okmainpart.okserver.OkUpload;

/**
 * 图片：本应用图片资源的显示；选图与图片上传：选图结果(resultCode 1004, extra_result_items)回到发起的界面，由界面把每张图排进上传队列
 */
public class ImageUtils {

    /** 选图的 requestCode */
    public static final int REQUEST_PICK_IMAGES = 100;

    /**
     * Task-page images go to this URL; app-task screenshots go to the one below.
     */
    static final String TASK_UPLOAD_URL = "http://api.taskcenter.example/api/UploadImage.ashx";
    static final String APP_TASK_UPLOAD_URL = "http://api.app-portal.example/api/UploadPic.ashx";

    /** 用 Fresco 的 res:// 地址显示本应用的一张图片资源 */
    public static void loadDrawable(SimpleDraweeView view, int resId) {
        view.setImageURI(Uri.parse("res://" + view.getContext().getPackageName() + "/" + resId));
    }

    /** 打开选图界面，最多选 maxCount 张 */
    public static void requestImagePick(Activity activity, int maxCount) {
        Intent intent = new Intent(activity, ImageGridActivity.class);
        // The picker lets the user select at most maxCount images.
        intent.putExtra(ImageGridActivity.EXTRA_SELECT_LIMIT, maxCount);
        activity.startActivityForResult(intent, REQUEST_PICK_IMAGES);
    }

    /** 任务页的图片：页面要求的宽高和格式随图上传 */
    public static void uploadImage(ImageItem item, String userId, String phoneDid, int width, int height, String format, int index) {
        // Every number goes as a string field; String.valueOf sends a null format as the text
        // "null".
        PostRequest<String> request = OkGo.<String>post(TASK_UPLOAD_URL)
                .params("userid", userId)
                .params("phonedid", phoneDid)
                .params("width", String.valueOf(width))
                .params("height", String.valueOf(height))
                .params("format", String.valueOf(format))
                .params("index", String.valueOf(index));
        queue(request, item);
    }

    /** 应用任务的截图：带任务模块和流水号上传 */
    public static void addUploadTask(ImageItem item, String userId, String deviceId, int moduleId, int moduleType, String waterId, int index) {
        // This request carries module and serial fields in place of the size and format fields
        // that uploadImage sends.
        PostRequest<String> request = OkGo.<String>post(APP_TASK_UPLOAD_URL)
                .params("userid", userId)
                .params("phonedid", deviceId)
                .params("module_id", String.valueOf(moduleId))
                .params("module_type", String.valueOf(moduleType))
                .params("water_id", String.valueOf(waterId))
                .params("index", String.valueOf(index));
        queue(request, item);
    }

    private static void queue(PostRequest<String> request, ImageItem item) {
        // The image itself travels as the "file" field. item.path also tags the upload task, so
        // queuing the same path twice gives two uploads the same tag.
        request.params("file", new File(item.path));
        OkUpload.request(item.path, request).save();
    }
}
