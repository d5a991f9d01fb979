/*
 * Stand-in helper shared by the ad SDK stand-ins in stubs/ (no SDK's code): the plain ad they all
 * show, the word "AD" on a solid colour, as a banner or over the whole screen. No network.
 */
package adstandin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class AdFace {

    private AdFace() {
    }

    /** Makes v a banner: "AD" in white on the given colour, 50dp high. */
    public static void paint(TextView v, int colour) {
        v.setText("AD");
        v.setTextColor(Color.WHITE);
        v.setBackgroundColor(colour);
        v.setGravity(Gravity.CENTER);
        v.setMinHeight((int) (50 * v.getResources().getDisplayMetrics().density));
    }

    /**
     * Shows the ad over the screen of context (an Activity). A tap on the ad runs onClick; the
     * "CLOSE" mark or the back key dismisses it, which runs onClosed.
     */
    public static Dialog overlay(Context context, int colour, View.OnClickListener onClick,
            DialogInterface.OnDismissListener onClosed) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(context);
        TextView ad = new TextView(context);
        paint(ad, colour);
        ad.setOnClickListener(onClick);
        root.addView(ad, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        TextView close = new TextView(context);
        close.setText("CLOSE");
        close.setTextColor(Color.WHITE);
        close.setBackgroundColor(Color.DKGRAY);
        close.setPadding(24, 16, 24, 16);
        close.setOnClickListener(v -> dialog.dismiss());
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        dialog.setContentView(root);
        dialog.setOnDismissListener(onClosed);
        dialog.show();
        return dialog;
    }

    /** Runs r on the main thread after the current work, as an ad service's answer comes later. */
    public static void later(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
