package brameza.commerce.core;

/**
 * 请求结果回调：status 为 0 表示成功，data 为结果或错误信息
 */
public interface PersonSyncCallback {
    void onResult(int accountType, int status, Object data);
}
