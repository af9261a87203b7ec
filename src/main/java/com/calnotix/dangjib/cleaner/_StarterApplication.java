/*
 * Sets up the app once per process, before any activity: it registers the Parse model subclasses,
 * connects Parse to the configured server, and starts the push and attribution SDKs. Notification
 * clicks and found deep links both write to the single static pendingUrl, so whichever arrives
 * last wins.
 */
package com.calnotix.dangjib.cleaner;

import android.app.Application;

import app.booking.ReservationInfo;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkResult;
import com.flarelane.FlareLane;
import com.flarelane.Notification;
import com.parse.Parse;
import com.parse.ParseObject;
import com.calnotix.dangjib.cleaner.champagne.model.provider.DayBaseProvider;
import com.calnotix.dangjib.cleaner.champagne.model.provider.DayBaseProviderInformation;
import com.calnotix.dangjib.cleaner.champagne.model.provider.HouseCleanCleaner;
import com.calnotix.dangjib.cleaner.champagne.model.provider.HouseCleanCleanerInformation;
import com.calnotix.dangjib.cleaner.champagne.model.provider.MoveCleanProvider;
import com.calnotix.dangjib.cleaner.champagne.model.provider.MoveCleanProviderInformation;
import com.calnotix.dangjib.cleaner.champagne.model.provider.ProviderInfo;
import com.calnotix.dangjib.cleaner.champagne.model.provider.ProviderService;
import com.calnotix.dangjib.cleaner.champagne.model.provider.TimeBaseProvider;

import java.util.HashMap;

public class _StarterApplication extends Application {
   HashMap<Object, Object> cache = new HashMap<Object, Object>();
   /**
    * Holds the last link from a clicked notification or a found deep link; a null notification
    * clears it to null.
    */
   public static String pendingUrl;

   private static void saveNotificationUrl(Notification notification) {
	   pendingUrl = (notification != null) ? notification.url : null;
   }

   private static void saveDeepLinkUrl(DeepLinkResult result) {
		// Only a FOUND result changes pendingUrl; any other status leaves the earlier value in
		// place.
		if (DeepLinkResult.Status.FOUND == result.getStatus()) {
			DeepLink deepLink = result.getDeepLink();

			pendingUrl = deepLink.getDeepLinkValue();
		}
   }

   @Override
   public void onCreate() {
	   super.onCreate();

      // Parse
       ParseObject.registerSubclass(ProviderInfo.class);

       ParseObject.registerSubclass(HouseCleanCleaner.class);
	   ParseObject.registerSubclass(MoveCleanProvider.class);
	   ParseObject.registerSubclass(TimeBaseProvider.class);
	   ParseObject.registerSubclass(DayBaseProvider.class);

	   ParseObject.registerSubclass(HouseCleanCleanerInformation.class);
       ParseObject.registerSubclass(MoveCleanProviderInformation.class);
	   ParseObject.registerSubclass(DayBaseProviderInformation.class);

       ParseObject.registerSubclass(ProviderService.class);
       ParseObject.registerSubclass(ReservationInfo.class);

   	  Parse.initialize(new Parse.Configuration.Builder(this)
				.applicationId(getString(R.string.parse_app_id))
				.clientKey(getString(R.string.parse_client_key))
				.server(getString(R.string.parse_server_url))
				.build()
		);

	  // FlareLane
	  FlareLane.initWithContext(this, getString(R.string.flarelane_project_id), true);
	  // The handler only stores the URL; acting on it is left to whatever reads pendingUrl.
	  FlareLane.setNotificationClickedHandler(notification -> saveNotificationUrl(notification));

	  // AppsFlyer
       AppsFlyerLib.getInstance().init(getString(R.string.apps_flyer_dev_key), null, this);
       AppsFlyerLib.getInstance().start(this);
	   // Deep link results arrive asynchronously after start, and each one is passed to
	   // saveDeepLinkUrl.
	   AppsFlyerLib.getInstance().subscribeForDeepLink(result -> saveDeepLinkUrl(result));
       AppsFlyerLib.getInstance().setOneLinkCustomDomain(getString(R.string.deeplink_domain));
   }
}
