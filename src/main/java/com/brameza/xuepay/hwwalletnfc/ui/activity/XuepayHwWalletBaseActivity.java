package com.brameza.xuepay.hwwalletnfc.ui.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * 华为钱包模块界面基类
 */
public class XuepayHwWalletBaseActivity extends AppCompatActivity {
}
