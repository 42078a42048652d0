// Stands in for ExoMedia 4's listener of the same name.
package com.devbrackets.android.exomedia.listener;

public interface OnPreparedListener {
    void onPrepared();
}
