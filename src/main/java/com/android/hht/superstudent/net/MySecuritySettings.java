package com.android.hht.superstudent.net;

import com.dalteria.common.permission.SecuritySettings;

/**
 * 上传请求的参数签名，与SecuritySettings相同
 */
public class MySecuritySettings extends SecuritySettings {
}
