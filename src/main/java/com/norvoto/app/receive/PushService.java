package com.norvoto.app.receive;

import cn.jpush.android.service.JCommonService;

/**
 * Adds no behaviour and only gives the app its own JCommonService subclass.
 */
public class PushService extends JCommonService {
}
