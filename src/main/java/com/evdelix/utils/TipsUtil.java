/*
 * Shows three kinds of notice on an Activity: a text dialog, a dialog hosting a WebView page, and
 * a centred custom toast. Layouts, ids and the dialog style are found by name at runtime through
 * getIdentifier. The app's resources must therefore contain tips_dialog, tips_dialog_web,
 * tips_toast, inputDialog and the ids title, msg, button, extra and page. Each dialog hides any
 * part whose text is empty, always sets the extra text, and attaches the caller's click and
 * dismiss listeners.
 */
package com.evdelix.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

public class TipsUtil {

    /**
     * title, message and buttonText must be non-null, since isEmpty is called on each. An empty
     * one is hidden with GONE so it takes no space. The button has no action of its own, so
     * dismissing is up to okClickListener.
     */
    public static void showDialog(Activity context, String title, String message, String buttonText, String extraText, boolean canOutsideCancel, View.OnClickListener okClickListener, DialogInterface.OnDismissListener onDismiss) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = context.getLayoutInflater().inflate(context.getResources().getIdentifier("tips_dialog", "layout", context.getPackageName()), null);
        TextView titleView = view.findViewById(context.getResources().getIdentifier("title", "id", context.getPackageName()));
        TextView msgView = view.findViewById(context.getResources().getIdentifier("msg", "id", context.getPackageName()));
        TextView okView = view.findViewById(context.getResources().getIdentifier("button", "id", context.getPackageName()));
        TextView extraView = view.findViewById(context.getResources().getIdentifier("extra", "id", context.getPackageName()));
        if (!title.isEmpty()) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }
        if (!message.isEmpty()) {
            msgView.setText(message);
        } else {
            msgView.setVisibility(View.GONE);
        }
        if (!buttonText.isEmpty()) {
            okView.setText(buttonText);
        } else {
            okView.setVisibility(View.GONE);
        }

        extraView.setText(extraText);

        builder.setView(view);
        // setCancelable(false) blocks both the back key and touches outside the dialog.
        builder.setCancelable(canOutsideCancel);

        AlertDialog alertDialog = builder.create();
        alertDialog.setOnDismissListener(onDismiss);
        alertDialog.show();
        // The listener is set on the view, so attaching it after show still works.
        okView.setOnClickListener(okClickListener);
        // The window's default background is made transparent so only the inflated layout's own
        // background is drawn.
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }
    /**
     * Works like showDialog, but a WebView page replaces the title and message text, and the
     * builder uses the inputDialog style.
     */
    public static void showWebDialog(Activity context, String url, String buttonText, String extraText, final boolean canOutsideCancel, View.OnClickListener okClickListener, DialogInterface.OnDismissListener onDismiss) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, context.getResources().getIdentifier("inputDialog", "style", context.getPackageName()));
        View view = context.getLayoutInflater().inflate(context.getResources().getIdentifier("tips_dialog_web", "layout", context.getPackageName()), null);
        WebView webView = view.findViewById(context.getResources().getIdentifier("page", "id", context.getPackageName()));
        TextView okView = view.findViewById(context.getResources().getIdentifier("button", "id", context.getPackageName()));
        TextView extraView = view.findViewById(context.getResources().getIdentifier("extra", "id", context.getPackageName()));
        //设置支持Javascript
        webView.getSettings().setJavaScriptEnabled(true);
        //缩放操作
        webView.getSettings().setSupportZoom(false); //是否支持缩放，默认为true。是下面那个的前提。
        webView.getSettings().setBuiltInZoomControls(true); //设置内置的缩放控件。若为false，则该WebView不可缩放
        webView.getSettings().setUseWideViewPort(true); //支持 viewport
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); //自适应屏幕
        webView.getSettings().setLoadWithOverviewMode(true);
        // Both overloads return false so links load inside this WebView instead of being handed to
        // another app. The String form serves older releases and the request form newer ones.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return false;
            }

        });

        webView.loadUrl(url);
        if (!buttonText.isEmpty()) {
            okView.setText(buttonText);
        } else {
            okView.setVisibility(View.GONE);
        }

        extraView.setText(extraText);

        builder.setView(view);
        builder.setCancelable(canOutsideCancel);

        AlertDialog alertDialog = builder.create();
        alertDialog.setOnDismissListener(onDismiss);
        okView.setOnClickListener(okClickListener);
        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * The layout's root must be a TextView, because the inflated view is cast to it directly. The
     * toast is centred on screen and shown for the long duration.
     */
    public static void showToastCenter(Activity context, String message) {
        Toast toast = new Toast(context);
        TextView textView = (TextView) context.getLayoutInflater().inflate(context.getResources().getIdentifier("tips_toast", "layout", context.getPackageName()), null);
        textView.setText(message);
        toast.setView(textView);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();

    }
}
