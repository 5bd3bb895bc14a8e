// Stand-in for the U8SDK resource lookup (com.u8.sdk.plugin.utils.ResourceHelper): "R.<type>.<name>" by name.
package com.u8.sdk.plugin.utils;

import android.content.Context;
import android.view.View;
import android.view.Window;

public class ResourceHelper {
    /** The id of "R.type.name" in the app's resources, 0 when absent. */
    public static int getIdentifier(Context context, String ref) {
        String[] parts = ref.split("\\.", 3);
        return context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
    }

    public static View getViewByWindow(Window window, String ref) {
        return window.findViewById(getIdentifier(window.getContext(), ref));
    }
}
