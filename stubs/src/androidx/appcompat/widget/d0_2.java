// Stand-in for the appcompat library: its image button (tinting comes from android.widget.ImageButton).
package androidx.appcompat.widget;

import android.content.Context;
import android.widget.ImageButton;

public class d0_2 extends ImageButton {
    public d0_2(Context context) {
        super(context);
    }
}
