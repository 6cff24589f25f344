/*
 * Resolves a city name and coordinates for the poetry weather feature and reports them through a
 * callback. locateWithFlags checks privacy consent, granted permission, a remembered decline and
 * the activity state in turn; any branch that cannot locate answers with the cached city and
 * coordinates or a fixed default. With permission, requestLocation uses a recent last-known fix if
 * there is one, otherwise a single update from the best enabled non-GPS provider with a timeout.
 * reverseGeocodeAndDeliver then looks up the city on a background thread and posts the result to
 * the main thread. A static dialog field stops a second permission prompt from opening while one
 * is showing.
 */
package com.daltetec.com.xichuangzhu.poetryweather;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.DialogBuilders;
import com.daltetec.com.xichuangzhu.utils.PermissionHelper;

import java.util.List;
import java.util.Locale;

public final class PoetryWeatherLocator {

  /**
   * Result handed to callbacks; fromCache is true for every result built by getDefaultLocation and
   * false for results built from a device fix.
   */
  public static final class LocationResult {
    public final String city;
    public final double latitude;
    public final double longitude;
    public final boolean fromCache;

    public LocationResult(String city, double latitude, double longitude, boolean fromCache) {
      this.city = city;
      this.latitude = latitude;
      this.longitude = longitude;
      this.fromCache = fromCache;
    }
  }

  public interface LocationCallback {
    void onLocation(LocationResult result);
  }

  /**
   * Used when nothing is cached and also when reverse geocoding finds no name for a real fix.
   */
  private static final String DEFAULT_CITY = "上海市";
  private static final double DEFAULT_LATITUDE = 31.2304;
  private static final double DEFAULT_LONGITUDE = 121.4737;
  /**
   * A last-known fix older than this is not delivered directly; a live request is tried instead.
   */
  private static final long MAX_LOCATION_AGE_MS = 10 * 60 * 1000L;
  private static final long LOCATION_TIMEOUT_MS = 8000L;
  /**
   * Dialog currently tracked as open; while it is showing, further prompt requests get the default
   * result instead of a second dialog.
   */
  private static Dialog currentDialog;

  private PoetryWeatherLocator() {
  }

  /**
   * Returns false without privacy consent even if the system permission is granted; only coarse
   * location is checked.
   */
  public static boolean hasLocationPermission(Context context) {
    if (!isPrivacyAccepted(context)) {
      return false;
    }
    return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
        == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Precedence: cached city with cached coordinates, then cached city with the default
   * coordinates, then the default city; index 0 of the cached array is used as latitude and index
   * 1 as longitude.
   */
  public static LocationResult getDefaultLocation(Context context) {
    String cachedCity = PoetryWeatherCache.getLastCity(context);
    double[] cachedLocation = PoetryWeatherCache.getLastLocation(context);
    if (!TextUtils.isEmpty(cachedCity) && cachedLocation != null) {
      return new LocationResult(cachedCity, cachedLocation[0], cachedLocation[1], true);
    }

    if (!TextUtils.isEmpty(cachedCity)) {
      return new LocationResult(cachedCity, DEFAULT_LATITUDE, DEFAULT_LONGITUDE, true);
    }

    return new LocationResult(DEFAULT_CITY, DEFAULT_LATITUDE, DEFAULT_LONGITUDE, true);
  }

  public static void locate(Context context,
                            boolean askPermission,
                            LocationCallback callback) {
    locateWithFlags(context, askPermission, false, callback);
  }

  /**
   * Each early return answers the callback at once; forceRequest only skips the remembered
   * decline, so a user action can show the prompt again.
   */
  public static void locateWithFlags(Context context,
                                     boolean askPermission,
                                     boolean forceRequest,
                                     LocationCallback callback) {
    if (callback == null) {
      return;
    }

    if (!isPrivacyAccepted(context)) {
      callback.onLocation(getDefaultLocation(context));
      return;
    }

    if (hasLocationPermission(context)) {
      // Permission exists now, so a decline remembered earlier no longer applies.
      PoetryWeatherPreferences.setLocationPromptDeclined(context, false);
      requestLocation(context, callback);
      return;
    }

    // The prompt needs a FragmentActivity, so other contexts and callers that do not want to
    // prompt get the fallback.
    if (!askPermission || !(context instanceof FragmentActivity)) {
      callback.onLocation(getDefaultLocation(context));
      return;
    }

    if (!forceRequest && PoetryWeatherPreferences.isLocationPromptDeclined(context)) {
      callback.onLocation(getDefaultLocation(context));
      return;
    }

    FragmentActivity activity = (FragmentActivity) context;
    if (activity.isFinishing() || activity.isDestroyed()) {
      callback.onLocation(getDefaultLocation(context));
      return;
    }

    showPermissionDialog(activity, callback);
  }

  @SuppressLint("MissingPermission")
  private static void requestLocation(Context context,
                                      LocationCallback callback) {
    // Checked again because this method is also reached from the permission grant callback.
    if (!hasLocationPermission(context)) {
      callback.onLocation(getDefaultLocation(context));
      return;
    }

    try {
      LocationManager locationManager =
          (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
      if (locationManager == null) {
        callback.onLocation(getDefaultLocation(context));
        return;
      }

      Location lastKnownLocation = findLastKnownLocation(locationManager);
      // A fix taken 12 minutes ago fails the 10-minute check and falls through to a live request.
      boolean hasFreshLocation = lastKnownLocation != null
          && System.currentTimeMillis() - lastKnownLocation.getTime() < MAX_LOCATION_AGE_MS;
      if (hasFreshLocation) {
        reverseGeocodeAndDeliver(context, lastKnownLocation, callback);
        return;
      }

      Criteria criteria = new Criteria();
      criteria.setAccuracy(Criteria.ACCURACY_COARSE);
      criteria.setPowerRequirement(Criteria.POWER_LOW);
      String bestProvider = locationManager.getBestProvider(criteria, true);
      // With no usable provider, or only GPS, no live request is made and a stale last-known fix
      // is preferred over the default.
      if (TextUtils.isEmpty(bestProvider) || LocationManager.GPS_PROVIDER.equals(bestProvider)) {
        if (lastKnownLocation != null) {
          reverseGeocodeAndDeliver(context, lastKnownLocation, callback);
        } else {
          callback.onLocation(getDefaultLocation(context));
        }
        return;
      }

      Handler handler = new Handler(Looper.getMainLooper());
      // Shared flag between the listener and the timeout; whichever runs first delivers and the
      // other returns, and both run on the main looper.
      boolean[] delivered = new boolean[]{false};
      LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
          if (delivered[0]) {
            return;
          }
          delivered[0] = true;
          try {
            locationManager.removeUpdates(this);
          } catch (Exception ignored) {
          }
          reverseGeocodeAndDeliver(context, location, callback);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
      };

      locationManager.requestSingleUpdate(bestProvider, listener, Looper.getMainLooper());
      // Fall back to the last known location if no update arrives in time.
      handler.postDelayed(() -> {
        if (delivered[0]) {
          return;
        }
        delivered[0] = true;
        try {
          locationManager.removeUpdates(listener);
        } catch (Exception ignored) {
        }

        // The providers are scanned again because a fix may have been recorded during the wait.
        Location fallbackLocation = findLastKnownLocation(locationManager);
        if (fallbackLocation != null) {
          reverseGeocodeAndDeliver(context, fallbackLocation, callback);
        } else {
          callback.onLocation(getDefaultLocation(context));
        }
      }, LOCATION_TIMEOUT_MS);
    } catch (Exception ignored) {
      // Any failure from the location manager ends with the default result, so the callback is
      // still answered.
      callback.onLocation(getDefaultLocation(context));
    }
  }

  private static void reverseGeocodeAndDeliver(Context context,
                                               Location location,
                                               LocationCallback callback) {
    // Geocoding runs on a new thread and the callback is posted to the main thread; an empty city
    // becomes the default name while keeping the fix's coordinates.
    new Thread(() -> {
      String city = geocodeCityName(context, location);
      new Handler(Looper.getMainLooper()).post(() -> callback.onLocation(new LocationResult(
          TextUtils.isEmpty(city) ? DEFAULT_CITY : city,
          location.getLatitude(),
          location.getLongitude(),
          false
      )));
    }).start();
  }

  @SuppressLint("MissingPermission")
  private static Location findLastKnownLocation(LocationManager locationManager) {
    Location bestLocation = null;
    try {
      for (String provider : locationManager.getProviders(true)) {
        if (LocationManager.GPS_PROVIDER.equals(provider)) {
          continue;
        }
        Location location = locationManager.getLastKnownLocation(provider);
        if (location != null && (bestLocation == null || location.getTime() > bestLocation.getTime())) {
          bestLocation = location;
        }
      }
    } catch (Exception ignored) {
    }
    return bestLocation;
  }

  private static String geocodeCityName(Context context,
                                        Location location) {
    try {
      if (!Geocoder.isPresent()) {
        return null;
      }
      // Locale.CHINA asks the geocoder for Chinese place names.
      Geocoder geocoder = new Geocoder(context, Locale.CHINA);
      List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
      if (addresses == null || addresses.isEmpty()) {
        return null;
      }
      Address address = addresses.get(0);
      // Falls back from locality to sub-admin area to admin area; null when all are empty, no
      // address is found, no geocoder is present or the lookup throws.
      if (!TextUtils.isEmpty(address.getLocality())) {
        return address.getLocality();
      }
      if (!TextUtils.isEmpty(address.getSubAdminArea())) {
        return address.getSubAdminArea();
      }
      if (!TextUtils.isEmpty(address.getAdminArea())) {
        return address.getAdminArea();
      }
    } catch (Exception ignored) {
    }
    return null;
  }

  private static boolean isPrivacyAccepted(Context context) {
    // A null context counts as no consent.
    return context != null && AppPrefs.getBoolean2(context, "PRIVACY_SHOW");
  }

  private static void showPermissionDialog(FragmentActivity activity,
                                           LocationCallback callback) {
    if (currentDialog != null && currentDialog.isShowing()) {
      callback.onLocation(getDefaultLocation(activity));
      return;
    }

    // Not cancelable, so the dialog closes only through one of its two buttons, and each button
    // leads to the callback being answered.
    currentDialog = DialogBuilders.createDialogBuilder(activity)
        .setMessage(R.string.poetry_location_permission_message)
        .setCancelable(false)
        .setPositiveButton(R.string.poetry_allow_location, (dialog, which) ->
            requestLocationPermission(activity, callback))
        .setNegativeButton(R.string.poetry_not_allow_location, (dialog, which) -> {
          // Remembered so later calls without forceRequest skip the prompt and use the fallback.
          PoetryWeatherPreferences.setLocationPromptDeclined(activity, true);
          callback.onLocation(getDefaultLocation(activity));
        })
        .create();

    // Captured so the dismiss listener clears the field only if it still refers to this dialog and
    // not a newer one.
    Dialog dialog = currentDialog;
    currentDialog.setOnDismissListener(d -> {
      if (currentDialog == dialog) {
        currentDialog = null;
      }
    });
    try {
      currentDialog.show();
    } catch (Exception ignored) {
      currentDialog = null;
      callback.onLocation(getDefaultLocation(activity));
    }
  }

  private static void requestLocationPermission(FragmentActivity activity,
                                                LocationCallback callback) {
    boolean requested = PoetryWeatherPreferences.isLocationSystemRequested(activity);
    // When the system request was made before and no rationale is offered, the system dialog is
    // not expected to appear, so app settings are opened and the default is delivered without
    // waiting for the user.
    if (requested && !ActivityCompat.shouldShowRequestPermissionRationale(
        activity,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )) {
      Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
          .setData(Uri.fromParts("package", activity.getPackageName(), null));
      activity.startActivity(intent);
      callback.onLocation(getDefaultLocation(activity));
      return;
    }

    // Recorded before asking so the next attempt can tell a first request from a repeated one.
    PoetryWeatherPreferences.setLocationSystemRequested(activity, true);
    PermissionHelper.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, "",
        new PermissionHelper.PermissionCallback() {
          @Override
          public void onGranted() {
            PoetryWeatherPreferences.setLocationPromptDeclined(activity, false);
            // On grant the decline flag is cleared and the normal location lookup runs with the
            // same callback.
            requestLocation(activity, callback);
          }

          @Override
          public void onRefused(String permission) {
            PoetryWeatherPreferences.setLocationPromptDeclined(activity, true);
            callback.onLocation(getDefaultLocation(activity));
          }
        });
  }
}
