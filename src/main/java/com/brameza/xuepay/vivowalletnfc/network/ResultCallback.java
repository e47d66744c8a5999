package com.brameza.xuepay.vivowalletnfc.network;

/**
 * code 为 0 表示成功，content 为结果
 */
public interface ResultCallback {
    void onResult(int code, String content);
}
