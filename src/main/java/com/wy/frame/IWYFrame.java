/*
 * Contract for a named, versioned unit run with an Android Context, returning a String, and
 * cancellable.
 */
package com.wy.frame;

import android.content.Context;

public interface IWYFrame {
    int version();
    String name();
    String description();
    String execute(Context context);
    void cancel();
}
