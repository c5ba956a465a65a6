/*
 * Computes a file's MD5 as a hex string and compares it with an expected value, allowing for the
 * leading zeros that the BigInteger conversion drops.
 */
package com.evdelix.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;

public class MD5 {
   /**
    * Returns null when the path is not a regular file or reading fails. Otherwise it returns
    * lowercase hex with no leading zeros, because BigInteger(1, ...) reads the digest as a
    * positive number.
    */
   private static String getMd5ByFile(File file) {
            String value = null;
            FileInputStream in = null;
            if (file.isFile()) {
                byte[] buffer = new byte[1024];
                int len;
                try {
                    MessageDigest digest = MessageDigest.getInstance("MD5");
                    in = new FileInputStream(file);
                    while ((len = in.read(buffer, 0, 1024)) != -1) {
                        digest.update(buffer, 0, len);
                    }
                    BigInteger bigInt = new BigInteger(1, digest.digest());
                    Log.e("_update_", "_md5_" +bigInt.toString(16));
                    value = bigInt.toString(16);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return value;
        }

        public static boolean isFileMd5(String saveFile, String md5) {
            // 去掉前导0，与 BigInteger 生成的十六进制串对齐
            int zeroCount = 0;
            // Example: for 00a1… the loop sets zeroCount to 0, then 1, then 2 at 'a' and breaks,
            // so substring(2) starts at a1…. An all-zero string keeps its last 0, matching
            // BigInteger's text for zero.
            if (md5.startsWith("0")) {
                for (int i = 0; i < md5.length(); i++) {
                    zeroCount = i;
                    if (md5.charAt(i) != '0') {
                        break;
                    }
                }
            }
            String real = md5.substring(zeroCount);
            String fileMd5 = getMd5ByFile(new File(saveFile));
            // equals is case-sensitive, so the expected value must be lowercase hex. A null
            // fileMd5 gives false.
            return real.equals(fileMd5);
        }
}
