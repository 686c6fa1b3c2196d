// Stand-in for Play Games' GamesClient: Play Games draws no popups here, so the view is not used.
package com.google.android.gms.games;

import android.view.View;

public class GamesClient {

    public void setViewForPopups(View view) {
    }
}
