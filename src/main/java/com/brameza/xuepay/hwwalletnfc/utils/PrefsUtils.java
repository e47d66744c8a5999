package com.brameza.xuepay.hwwalletnfc.utils;

import brameza.commerce.utils.SpUtils;

/**
 * 华为钱包模块的本地存储，即应用的 SpUtils
 */
public class PrefsUtils extends SpUtils {
}
