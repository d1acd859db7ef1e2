package cn.valvorix.ad.sdk.util;

/**
 * ReflectUtil(反射工具)
 */
public class ReflectUtil {

    /**
     * 类存在且有这个字段
     */
    public static boolean hasField(String className, String fieldName) {
        try {
            Class.forName(className).getDeclaredField(fieldName);
            return true;
        } catch (ClassNotFoundException | NoSuchFieldException e) {
            return false;
        }
    }
}
