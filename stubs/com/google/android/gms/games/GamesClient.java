// Plain stand-in for Play Games' client (GamesClient): popup settings are accepted and ignored.
package com.google.android.gms.games;

import android.view.View;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesClient {

    GamesClient() {
    }

    public Task<Void> setViewForPopups(View view) {
        return Tasks.forResult(null);
    }

    public Task<Void> setGravityForPopups(int gravity) {
        return Tasks.forResult(null);
    }
}
