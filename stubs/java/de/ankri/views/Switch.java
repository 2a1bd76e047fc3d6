// Stand-in for the ankri switch backport (not served by any registry): the platform's switch
// does the work.
package de.ankri.views;

import android.content.Context;
import android.util.AttributeSet;

public class Switch extends android.widget.Switch {
    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
