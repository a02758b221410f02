// Stand-in for the WiFi SDK's manager base class.
package pelmelix.common.creator;

import android.content.Context;

public abstract class BaseManagerC {

    /** 2 keeps one instance for the process; any other type gets a new one on every request. */
    public abstract int getSingletonType();

    public abstract void onCreate(Context context);
}
