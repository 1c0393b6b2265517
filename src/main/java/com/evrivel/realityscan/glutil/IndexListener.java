/*
 * Callback with one method that is given an int index.
 */
package com.evrivel.realityscan.glutil;

public interface IndexListener {
    void onIndexChanged(int i);
}
