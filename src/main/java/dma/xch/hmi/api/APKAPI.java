/*
 * Starts the system installer for an APK file on disk and the system uninstaller for an installed
 * package. Both return false without launching anything when the file is absent or the package is
 * not installed. Installs cast the Context to Activity, because the installer is launched for a
 * result with the caller's request code.
 */
package dma.xch.hmi.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

/**
 * 程序包操作类
 * <p>
 * <p>
 * 1.安装应用程序，参数设置具体路径和程序名称即可
 * 2.卸载应用程序，参数设置具体包名即可。
 */
public class APKAPI {
    /***
     * 安装apk
     *
     * @param context
     * @param apkPath：路径
     * @param apkName：名称
     * @param requestCode：结果码
     * @return
     */
    public boolean installAPK(Context context, String apkPath, String apkName,
                              int requestCode) {
        // Path and name are joined as they are, so apkPath must end with a separator; for example
        // "/sdcard/" + "a.apk" gives "/sdcard/a.apk".
        File f = new File(apkPath + apkName);
        if (!f.exists())
            return false;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The file URI uses the same joined path, and the package-archive MIME type routes it to
        // the installer; a Context that is not an Activity fails the cast below with
        // ClassCastException.
        intent.setDataAndType(Uri.parse("file://" + apkPath + apkName),
                "application/vnd.android.package-archive");
        ((Activity) context).startActivityForResult(intent, requestCode);
        return true;
    }

    /***
     * 安装静默apk
     *
     * @param context：上下文
     * @param apkPath：路径
     * @param apkName：名称
     * @param requestCode：结果码
     * @return
     */
    public boolean installAPKSlient(Context context, String apkPath, String apkName, int requestCode) {
        File f = new File(apkPath + apkName);
        if (!f.exists())
            return false;
        // Same steps as installAPK, but with a custom action string that the device's system must
        // handle; if no activity matches it, startActivityForResult throws
        // ActivityNotFoundException.
        Intent intent = new Intent("android.intent.action.VIEW.HIDE");
        intent.setDataAndType(Uri.parse("file://" + apkPath + apkName), "application/vnd.android.package-archive");
        ((Activity) context).startActivityForResult(intent, requestCode);
        return true;
    }

    /***
     * 卸载apk
     *
     * @param mContext
     * @param packageName 包名
     * @return
     */
    public boolean uninstallAPK(Context mContext, String packageName)//删除应用程序
    {
        // The check comes first, so the uninstaller is never opened for an unknown package; the
        // user sees a toast instead.
        if (!isApkInstalled(mContext, packageName)) {
            // 应用程序未安装
            Toast.makeText(mContext, "程序未安装，无需卸载！", Toast.LENGTH_SHORT).show();
            return false;
        }
        // 启动卸载程序
        Uri packageURI = Uri.parse("package:" + packageName);
        // ACTION_DELETE with a package: URI opens the uninstall confirmation, so true only means
        // the screen was launched, not that the package was removed.
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
        mContext.startActivity(uninstallIntent);
        return true;
    }

    /**
     * 判断程序是否安装
     */
    private boolean isApkInstalled(Context context, String packageName) {
        try {
            // An unknown package makes getPackageInfo throw NameNotFoundException, which becomes
            // false; flags 0 asks for no extra details.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
