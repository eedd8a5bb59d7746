/*
 * Installs or removes packages in two ways: through system Intents that show a confirmation
 * screen, or by sending a pm command to an su shell. doPm writes the command and an exit line to
 * the shell, waits for it to end, then reads its error stream to decide the result. isRoot only
 * checks whether an su file exists at two fixed paths.
 */
package com.valsato.help.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class InstallUtil {

    private Context mContext;

    public InstallUtil(Context context) {
        this.mContext = context;
    }

    /**
     * True means an su file is present, not that su access will be granted.
     */
    public boolean isRoot() {
        try {
            return new File("/system/bin/su").exists() ||
                    new File("/system/xbin/su").exists();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean doPm(String command) {
        Process process = null;
        DataOutputStream os = null;
        BufferedReader successResult = null;
        try {
            process = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(process.getOutputStream());
            //translate command to byte[],use utf-8 encoding
            os.write(command.getBytes(Charset.forName("utf-8")));
            os.flush();
            // The command already ends with a newline, so the shell runs it before this exit line
            // closes the session.
            os.writeBytes("exit\n");
            os.flush();
            process.waitFor();
            successResult = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            String successMsg = "";
            String line;
            while ((line = successResult.readLine()) != null) {
                successMsg += line;
            }
            Log.d("TAG", "install msg is " + successMsg);
            // An empty error stream counts as success, since only the word "Failure" marks a
            // failed run; any exception instead falls through to return false.
            if (successMsg.contains("Failure")) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            Log.e("TAG", e.getMessage(), e);
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (successResult != null) {
                    successResult.close();
                }
            } catch (IOException e) {
                Log.e("TAG", e.getMessage(), e);
            }
            // Destroying the shell also closes its standard output, which is never read.
            if (process != null) {
                process.destroy();
            }
        }
        return false;
    }

    /**
     * 系统默认安装APP模式，需要用户手动操作确认
     */
    public void normalInstall(String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets this start from a Context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri apkUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File file = new File(filePath);
            apkUri = FileProvider.getUriForFile(mContext, "com.valsato.help.FileProvider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            apkUri = Uri.fromFile(new File(filePath));
        }
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        mContext.startActivity(intent);
    }

    /**
     * 系统默认卸载APP，需要用户手动操作确认
     */
    public void normalUninstall(String apkName) {
        Uri uri = Uri.parse("package:" + apkName);
        Intent intent = new Intent(Intent.ACTION_DELETE);
        intent.setData(uri);
        mContext.startActivity(intent);
    }

    /**
     * 利用pm命令静默安装APP，需要手机root
     */
    public boolean silentInstall(String filePath) {
        // -r replaces an already installed package while keeping its data.
        return doPm("pm install -r " + filePath + "\n");
    }

    /**
     * 静默卸载APP
     */
    public boolean silentUninstall(String packageName) {
        return doPm("pm uninstall " + packageName + "\n");
    }

}
