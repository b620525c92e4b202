// Stand-in for the player library: builder of an HdrPlayer (holds the context; built marks it used).
package player;

import android.content.Context;

public final class HdrPlayerBuilder {
    public final Context context;
    public boolean built;

    public HdrPlayerBuilder(Context context) {
        this.context = context;
    }
}
