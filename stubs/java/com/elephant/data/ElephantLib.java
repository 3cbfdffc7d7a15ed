// Stand-in for the ElephantLib ad SDK, which no registry serves: init accepts the key and does nothing.
package com.elephant.data;

import android.content.Context;

public class ElephantLib {
    public static void init(Context context, String appKey) {
    }
}
