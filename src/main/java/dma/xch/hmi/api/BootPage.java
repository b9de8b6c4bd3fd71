/*
 * Asks another component to change the boot page by broadcasting setting.bootpackage.BROADCAST
 * with a bootpackage extra: a package name, or "org" for the default screen. Both methods return
 * true once the broadcast is sent, because sendBroadcast reports no result.
 */
package dma.xch.hmi.api;

import android.content.Context;
import android.content.Intent;

/**
 * 开机界面
 */
public class BootPage {

    /**
     * 设置是开机页面包名
     *
     * @param packageName 包名
     */

    public boolean setBootPackage(Context context,String packageName) {
        Intent intent = new Intent();
        intent.setAction("setting.bootpackage.BROADCAST");
        intent.putExtra("bootpackage", packageName);
        context.sendBroadcast(intent);
        return true;
    }

    /**
     * 设置开机界面为原生状态
     */

    public boolean setBootOrginal(Context context) {
        Intent intent = new Intent();
        intent.setAction("setting.bootpackage.BROADCAST");
        intent.putExtra("bootpackage", "org");
        context.sendBroadcast(intent);
        return true;
    }
}
