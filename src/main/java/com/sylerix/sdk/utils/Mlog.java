package com.sylerix.sdk.utils;

import cn.midedor.core.utils.MLog;

/**
 * 旧 SDK 的日志类名, 即 MLog
 */
public class Mlog extends MLog {
}
