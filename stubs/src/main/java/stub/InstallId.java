// Part of the SDK stand-ins below: an id made on first use and kept for the rest of the install.
package stub;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class InstallId {

    public static String get(Context context, String name) {
        SharedPreferences prefs = context.getSharedPreferences("stub_install_ids", Context.MODE_PRIVATE);
        String id = prefs.getString(name, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(name, id).commit();
        }
        return id;
    }
}
