package brameza.commerce.views.offlineqrcode.bean;

/**
 * 服务器返回：code 为 "0" 时 data 有效，否则 message 为错误信息
 */
public class BaseResponse<T> {
    private String code;
    private String message;
    private T data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
