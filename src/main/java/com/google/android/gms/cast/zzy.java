package com.google.android.gms.cast;

/**
 * Carries the service and its notification settings so the call can be posted as a Runnable and
 * made later.
 */
final class zzy implements Runnable {
    private CastRemoteDisplayLocalService zzekf;
    private CastRemoteDisplayLocalService.NotificationSettings zzeki;

    zzy(CastRemoteDisplayLocalService service, CastRemoteDisplayLocalService.NotificationSettings settings) {
        this.zzekf = service;
        this.zzeki = settings;
    }

    @Override
    public final void run() {
        CastRemoteDisplayLocalService.access$4300(this.zzekf, this.zzeki);
    }
}
