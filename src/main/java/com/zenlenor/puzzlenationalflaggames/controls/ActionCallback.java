/*
 * No-argument, no-result callback; its single method allows lambda implementations.
 */
package com.zenlenor.puzzlenationalflaggames.controls;

public interface ActionCallback {
    void onAction();
}
