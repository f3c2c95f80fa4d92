package com.belriria.keeperclient.service;

import cn.jpush.android.service.JCommonService;

/**
 * @Description: 该服务用于在 AndroidManifest 设置
 */
public final class MyAppService extends JCommonService {
}
