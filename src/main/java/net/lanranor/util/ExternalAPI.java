/*
 * External API mode is on exactly when the nova_event_id string resource is not empty.
 */
package net.lanranor.util;

import net.lanranor.R;

public class ExternalAPI {

    public static boolean isExternalAPI() {
        return !ResourceManager.getString(R.string.nova_event_id).equals("");
    }
}
