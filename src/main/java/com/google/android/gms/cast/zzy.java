/*
 * Runnable that wraps a CastRemoteDisplayLocalService and a NotificationSettings, so that a later
 * run() hands both to access$4300 on whichever thread runs it.
 */
package com.google.android.gms.cast;

final class zzy implements Runnable {
    private CastRemoteDisplayLocalService service;
    private CastRemoteDisplayLocalService.NotificationSettings settings;

    zzy(CastRemoteDisplayLocalService service, CastRemoteDisplayLocalService.NotificationSettings settings) {
        this.service = service;
        this.settings = settings;
    }

    @Override
    public final void run() {
        CastRemoteDisplayLocalService.access$4300(this.service, this.settings);
    }
}
