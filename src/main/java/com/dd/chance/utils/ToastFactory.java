/*
 * Shows message as a long-duration toast, and must be called on a thread with a Looper, normally
 * the main thread.
 */
package com.dd.chance.utils;

import android.content.Context;
import android.widget.Toast;

import org.jetbrains.annotations.NotNull;

public class ToastFactory {
    public static void message(@NotNull Context context, @NotNull String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
