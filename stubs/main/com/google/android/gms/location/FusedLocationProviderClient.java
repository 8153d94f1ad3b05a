// Stand-in for Google Play services location (com.google.android.gms.location.FusedLocationProviderClient):
// no Play services on this device, so it fuses the fixes of Android's LocationManager providers.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class FusedLocationProviderClient {
    /** How long getCurrentLocation waits for a first fix before it answers null. */
    private static final long CURRENT_LOCATION_TIMEOUT_MS = 30_000;

    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest fix any enabled provider holds, or null. */
    public Task<Location> getLastLocation() {
        try {
            return Tasks.forResult(newestKnownFix());
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }

    /** A held fix at once, else the next one a provider reports; null when none comes in time. */
    public Task<Location> getCurrentLocation(int priority, CancellationToken token) {
        // The priority argument is ignored in this stub, unlike the fused provider, which chooses
        // its sources and power use by it.
        TaskCompletionSource<Location> fix = token == null ? new TaskCompletionSource<>() : new TaskCompletionSource<>(token);
        try {
            Location known = newestKnownFix();
            if (known != null) {
                fix.trySetResult(known);
                return fix.getTask();
            }
            Updates updates = new Updates(1, location -> fix.trySetResult(location));
            updates.start(0, Looper.getMainLooper());
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                updates.stop();
                fix.trySetResult(null);
            }, CURRENT_LOCATION_TIMEOUT_MS);
        } catch (SecurityException e) {
            fix.trySetException(e);
        }
        return fix.getTask();
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        try {
            // Each enabled provider except the passive one reports on its own, not fused into one
            // stream, so one interval can give one callback per provider, each a LocationResult of
            // a single fix, until maxUpdates in total; request.priority is ignored.
            new Updates(request.maxUpdates, location -> callback.onLocationResult(new LocationResult(location)))
                    .start(request.intervalMillis, looper);
            return Tasks.forResult(null);
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }

    private Location newestKnownFix() {
        Location newest = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getElapsedRealtimeNanos() > newest.getElapsedRealtimeNanos())) {
                newest = location;
            }
        }
        return newest;
    }

    /** Listens on every enabled provider and hands on fixes until maxUpdates have arrived. */
    private final class Updates {
        private final List<LocationListener> listeners = new ArrayList<>();
        private final LocationListener target;
        private int left;

        Updates(int maxUpdates, LocationListener target) {
            this.left = maxUpdates;
            this.target = target;
        }

        void start(long intervalMillis, Looper looper) {
            for (String provider : locationManager.getProviders(true)) {
                if (LocationManager.PASSIVE_PROVIDER.equals(provider)) continue;
                LocationListener listener = location -> {
                    if (left <= 0) return;
                    if (--left == 0) stop();
                    target.onLocationChanged(location);
                };
                listeners.add(listener);
                locationManager.requestLocationUpdates(provider, intervalMillis, 0f, listener, looper);
            }
        }

        void stop() {
            left = 0;
            for (LocationListener listener : listeners) locationManager.removeUpdates(listener);
            listeners.clear();
        }
    }
}
