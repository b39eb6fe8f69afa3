package com.app.free.studio.lockscreen;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device admin (res/xml/device_policy.xml, force-lock) whose rights let LockManagerView call
 * lockNow after the screen time-out.
 */
public class DevicePolicy extends DeviceAdminReceiver {
}
