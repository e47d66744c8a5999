package com.brameza.xuepay.vivowalletnfc.ui.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * vivo 钱包模块界面基类
 */
public class SynVivoWalletBaseActivity extends AppCompatActivity {
}
