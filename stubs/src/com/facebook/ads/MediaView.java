/* Stand-in for Facebook Audience Network (not the real SDK): an ad's media or icon, shown as a
 * plain grey box with the word "Ad". */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import standin.AdPlaceholder;

public class MediaView extends FrameLayout {

    public MediaView(@NonNull Context context) {
        this(context, null);
    }

    public MediaView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TextView placeholder = AdPlaceholder.of(context);
        addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
