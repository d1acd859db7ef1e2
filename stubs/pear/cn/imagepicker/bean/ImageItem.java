/*
 * Stand-in for the image picker's picked image (pear.cn.imagepicker.bean.ImageItem): the file path
 * of one image the user picked, handed back in the picker's result.
 */
package pear.cn.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {

    public String path;
}
