package app.booking;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public class LocationActivity extends AppCompatActivity {

    public static Double latitude;
    /**
     * Shared by every instance and overwritten by the listener. Both values stay 0.0 until the
     * first fix arrives.
     */
    public static Double longitude = latitude = 0.0;
    private static final String[] locationPermissions = new String[]{
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION"};

    private static final String[] coarsePermissions = new String[]{"android.permission.ACCESS_COARSE_LOCATION"} ;

    private static final String[] finePermissions = new String[]{"android.permission.ACCESS_FINE_LOCATION"} ;

    private LocationActivity.SimpleLocationListener locationListener;
    private LocationManager locationManager;
    private Activity activity;
    /**
     * Static, so a value set through setDeniedPermanently carries over to later instances.
     */
    private static boolean deniedPermanently = false;
    private float minDistance;
    private final int requestCode = 0;
    private long minTime;

    private boolean hasFineLocation() {
        return this.hasPermission("android.permission.ACCESS_FINE_LOCATION");
    }

    private boolean hasCoarseLocation() {
        return this.hasPermission("android.permission.ACCESS_COARSE_LOCATION");
    }

    private boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Wraps a host activity. Permission checks, dialogs and the system service all go through that
     * activity rather than this object. The system never drives this wrapper's own lifecycle, so the
     * host's destroy removes the updates instead of onDestroy.
     */
    public LocationActivity(Activity activity) {
        this.activity = activity;
        if (activity instanceof LifecycleOwner) {
            ((LifecycleOwner) activity).getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    removeLocationUpdates();
                }
            });
        }
    }

    /**
     * Registers the listener for both GPS and network, every 10 seconds with no distance
     * threshold. The listener is made once, so a later call renews its requests instead of adding one.
     */
    private void startLocationUpdates() {
        this.locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        this.minTime = 10000L;
        this.minDistance = 0.0F;
        if (this.locationListener == null) {
            this.locationListener = new LocationActivity.SimpleLocationListener();
        }
        try {
            this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, this.minTime, this.minDistance, this.locationListener);
            this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, this.minTime, this.minDistance, this.locationListener);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    private void showGpsDialog() {
        // Shows the dialog only when the GPS provider is off; otherwise this does nothing.
        if (!this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setCancelable(false);
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    // Back key closes the dialog and the host screen
                    if (keyCode != KeyEvent.KEYCODE_BACK) {
                        return false;
                    }
                    LocationActivity.this.activity.finish();
                    dialogInterface.dismiss();
                    return true;
                }
            });
            builder.setTitle("위치 서비스 설정");
            builder.setMessage("GPS 위성 사용을 체크하셔야 정확한 위치 서비스가 가능합니다.\n위치 서비스 기능을 설정하시겠습니까?");
            builder.setNegativeButton("네", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                    // Started from the host activity with request code 0, so the result is
                    // delivered to that activity.
                    LocationActivity.this.activity.startActivityForResult(intent, requestCode);
                }
            });
            builder.setPositiveButton("아니오", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            }).create().show();
        }
    }

    public boolean isDeniedPermanently() {
        return deniedPermanently;
    }

    // Starts location updates, then reports whether GPS is on and the permission is granted
    public boolean isLocationReady() {
        this.startLocationUpdates();
        // Relies on the call above having assigned locationManager.
        return this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && hasFineLocation() && hasCoarseLocation();
    }

    public void startLocationFlow() {
        this.startLocationUpdates();
        // Order matters: showGpsDialog reads locationManager, which is assigned only by
        // startLocationUpdates.
        this.showGpsDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeLocationUpdates();
    }

    // Updates are removed only when a manager exists and permission is still held.
    private void removeLocationUpdates() {
        if (this.locationManager != null && this.hasFineLocation() && this.hasCoarseLocation()) {
            this.locationManager.removeUpdates(this.locationListener);
        }
    }

    /**
     * Below API 23, permissions are granted at install time, so updates start directly. On newer
     * versions, updates start if permission is held. Otherwise the callback fires if permission
     * was marked denied for good, or a request with code 125 goes to the host activity.
     */
    public void checkPermissionsAndStart() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(hasFineLocation() && hasCoarseLocation()){
                this.startLocationFlow();
            }else if (deniedPermanently){
                // The callback is optional and may be null.
                if (callback != null){
                    callback.onDenied();
                }
            }else {
                ActivityCompat.requestPermissions(this.activity, locationPermissions, 125);
            }
        } else {
            this.startLocationFlow();
        }
    }

    public LocationCallback callback;
    public interface LocationCallback{
        void onDenied();
    }

    public void setCallback(LocationCallback callback){
        this.callback = callback;
    }

    public void setDeniedPermanently(boolean denied) {
        deniedPermanently = denied;
    }

    private class SimpleLocationListener implements LocationListener {
        public void onLocationChanged(Location location) {
            LocationActivity.latitude = location.getLatitude();
            LocationActivity.longitude = location.getLongitude();
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }
    }
}
