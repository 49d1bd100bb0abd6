/*
 * Empty subclass of the JPush common service, inheriting all its behaviour.
 */
package com.tools.utils.JPushUtil;

import cn.jpush.android.service.JCommonService;

public class JPushService extends JCommonService {
}
