/*
 * Completion callback for a Void task. It passes zzdn a message saying whether the remote display
 * stopped, then passes null to access$5200 on the same service.
 */
package com.google.android.gms.cast;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class zzaa implements OnCompleteListener<Void> {
    private CastRemoteDisplayLocalService service;

    zzaa(CastRemoteDisplayLocalService service) {
        this.service = service;
    }

    @Override
    public final void onComplete(@NonNull Task<Void> task) {
        if (task.isSuccessful()) {
            this.service.zzdn("remote display stopped");
        } else {
            this.service.zzdn("Unable to stop the remote display, result unsuccessful");
        }
        // This runs after either branch, so a failed stop still reaches it.
        CastRemoteDisplayLocalService.access$5200(this.service, null);
    }
}
