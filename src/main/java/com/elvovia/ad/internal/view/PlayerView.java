/*
 * A FrameLayout subclass that adds nothing beyond the Context constructor.
 */
package com.elvovia.ad.internal.view;

import android.content.Context;
import android.widget.FrameLayout;

public final class PlayerView extends FrameLayout {

    public PlayerView(Context context) {
        super(context);
    }
}
