/*
 * Copies plain text to the clipboard and reads the first clip item back as text. Reading goes
 * through UnityPlayer.currentActivity rather than a context that the caller passes in.
 */
package com.solralor.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.unity3d.player.UnityPlayer;

public class ClipboardTools {

    /**
     * 拷贝文本到剪切板
     */
    public static void copyTextToClipboard(Context context, String content) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the whole primary clip with one plain-text item labelled "text".
        clipboard.setPrimaryClip(ClipData.newPlainText("text", content));
    }

    /**
     * 读取剪切板文本，通过Unity所在的Activity；剪切板为空时返回""
     */
    public static String getTextFromClipboard() {
        Context context = UnityPlayer.currentActivity;
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return "";
        }
        // coerceToText also yields text for items holding a URI or an intent, not only plain text.
        return clip.getItemAt(0).coerceToText(context).toString();
    }
}
