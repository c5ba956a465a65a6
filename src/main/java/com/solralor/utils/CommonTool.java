/*
 * Reads and writes whole UTF-8 text files in the app's private files directory. Failures are
 * logged and never thrown, and a failed read returns "".
 */
package com.solralor.utils;

import android.content.Context;

import com.evdelix.union.dl_common.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CommonTool {

    /**
     * 写入应用私有目录下的文件，覆盖原有内容
     */
    public static void writeFile(Context context, String fileName, String content) {
        try {
            // MODE_PRIVATE truncates an existing file, so writing "" leaves it empty;
            // OnLineService clears its cache this way.
            FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            out.write(content.getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            LogUtil.e("writeFile " + fileName + ": " + e.toString());
        }
    }

    /**
     * 读取应用私有目录下的文件，文件不存在时返回""
     */
    public static String readFile(Context context, String fileName) {
        try {
            FileInputStream in = context.openFileInput(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (FileNotFoundException e) {
            return "";
        } catch (IOException e) {
            LogUtil.e("readFile " + fileName + ": " + e.toString());
            return "";
        }
    }
}
