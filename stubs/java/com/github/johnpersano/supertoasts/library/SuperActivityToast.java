/*
 * Stand-in for SuperToasts 2's SuperActivityToast, which no registry serves: only the members the
 * app calls. It shows a plain Android toast with the given text, colour and duration; the frame
 * and animation styles are accepted and not drawn.
 */
package com.github.johnpersano.supertoasts.library;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

public class SuperActivityToast {
    private final Context context;
    private String text;
    private int duration;
    private int color = Color.DKGRAY;

    private SuperActivityToast(Context context) {
        this.context = context;
    }

    public static SuperActivityToast create(Context context) {
        return new SuperActivityToast(context);
    }

    public SuperActivityToast setText(String text) {
        this.text = text;
        return this;
    }

    /** Milliseconds: up to 2750 a short toast (2 s) shows, above it a long one (3.5 s). */
    public SuperActivityToast setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public SuperActivityToast setFrame(int frame) {
        return this;
    }

    public SuperActivityToast setColor(int color) {
        this.color = color;
        return this;
    }

    public SuperActivityToast setAnimations(int animations) {
        return this;
    }

    public void show() {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(color);
        view.setPadding(32, 24, 32, 24);
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(duration > 2750 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
    }
}
