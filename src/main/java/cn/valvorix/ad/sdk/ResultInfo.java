package cn.valvorix.ad.sdk;

/**
 * ResultInfo(返回的json结果基类)
 */
public class ResultInfo {

    private int code;
    private String message;

    public ResultInfo() {
    }

    public ResultInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
