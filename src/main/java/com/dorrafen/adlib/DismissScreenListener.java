/*
 * A one-method callback, called through onDismisscreen; its implementers decide what happens.
 */
package com.dorrafen.adlib;

public interface DismissScreenListener {
    void onDismisscreen();
}
