/*
 * Keeps a static queue of loaded native ads and renders them into a caller's container.
 * loadNativeAds asks the ad library for up to three app-install or content ads, using the unit id
 * AdManager returns for "native_advanced", and each ad that arrives is appended to adQueue by the
 * loader callbacks. showNextAd takes the oldest queued ad and hands it to showAd, which inflates
 * the layout for the ad's type, fills it through the populate helpers and replaces the container's
 * children. An empty queue, before or after showing, starts a fresh load, so a call on an empty
 * queue shows nothing and only begins loading.
 */
package com.pelrario.ads;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dexati.adclient.AdManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.pelrario.catinphone.R;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.NoSuchElementException;

public class NativeAdHelper
{

	/**
	 * Shared by the load callbacks, which append at the tail, and showNextAd, which pops from the
	 * head, so ads are shown in the order they arrived; nothing bounds its size.
	 */
	static Deque<NativeAd> adQueue = new ArrayDeque<>();


	public static void loadNativeAds(Activity activity)
	{

		// A null id means no native unit is configured, and then no request is made at all.
		String adUnitID = AdManager.getAdUnitId(activity.getApplication(),
				"native_advanced");

		if (adUnitID != null)
		{

			AdLoader.Builder builder = new AdLoader.Builder(activity, adUnitID);



			builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener()
			{
				@Override
				public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd)
				{
					Log.v("KM", "onAppInstallAdLoaded - " + appInstallAd);

					adQueue.add(appInstallAd);


				}

			});

			builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener()
			{
				@Override
				public void onContentAdLoaded(NativeContentAd contentAd)
				{

					Log.v("KM", "onContentAdLoaded - " + contentAd);
					adQueue.add(contentAd);
				}

			});


			// A failure is only logged: nothing is queued and nothing is retried here, so the next
			// attempt happens when showNextAd finds the queue empty.
			builder.withAdListener(new AdListener()
			{
				@Override
				public void onAdFailedToLoad(int errorCode)
				{
					Log.v("KM", "onAdFailedToLoad");
				}
			});


			builder.withNativeAdOptions(new NativeAdOptions.Builder()
			.build());

			// addTestDevice marks one device so the ads library serves test ads to it; requests
			// from other devices are ordinary.
			AdRequest adRequest=new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();

			// Asks for up to three ads in one call; each that loads arrives through the
			// type-specific listener above, so one load can add up to three entries to the queue.
			builder.build().loadAds(adRequest,3);


		}
	}


	/**
	 * Shows the oldest queued ad and keeps the queue topped up. Example: with one ad queued it is
	 * popped and shown, the size drops to 0, and a new load of up to three starts; with none
	 * queued, no ad is shown and only a load starts.
	 */
	public static void showNextAd(ViewGroup container, Activity activity)
	{
        Log.v("KM","Number of Ads:"+adQueue.size());

		NativeAd ad = null;

		try
		{
			// On an empty ArrayDeque pop throws NoSuchElementException, which the catch treats as
			// the empty-queue signal.
			ad = adQueue.pop();

		}
		catch (NoSuchElementException e)
		{
			loadNativeAds(activity);
			return;
		}

		showAd(container,activity,ad);

        if (adQueue.size()<=0)
        {
			loadNativeAds(activity);
        }


	}



	/**
	 * Chooses the layout by runtime type: app-install ads get ad_app_install, content ads get
	 * ad_content, and any other NativeAd leaves the container untouched. The new view is filled
	 * before the old children are removed, so the container is cleared only once a replacement is
	 * ready.
	 */
	public static void showAd(ViewGroup container,Activity activity  , NativeAd ad)
	{

		if (ad instanceof NativeAppInstallAd)
		{
			NativeAppInstallAd appInstallAd = (NativeAppInstallAd) ad;

			// Inflated with a null parent, so the XML root's layout params are not applied; the
			// view is attached only by addView below.
			NativeAppInstallAdView adView = (NativeAppInstallAdView)  activity.getLayoutInflater()
					.inflate(R.layout.ad_app_install, null);

			populateAppInstallAdView(appInstallAd, adView);
            container.removeAllViews();
            container.addView(adView);
		}
		else if (ad instanceof NativeContentAd)
		{
			NativeContentAd contentAd = (NativeContentAd) ad;

			NativeContentAdView adView = (NativeContentAdView)  activity.getLayoutInflater()
					.inflate(R.layout.ad_content, null);

			// isSmall is passed as false, so the logo and advertiser views are registered and
			// filled for this layout.
			populateContentAdView(contentAd, adView,false);
            container.removeAllViews();
            container.addView(adView);
		}


	}

	/**
	 * Registers each asset view with the ad view, then fills it from the ad; setNativeAd comes
	 * last, once every asset view is registered.
	 */
	private static void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd,
                                                 NativeAppInstallAdView adView) {
		VideoController videoController = nativeAppInstallAd.getVideoController();
		videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
			@Override
			public void onVideoEnd() {
				super.onVideoEnd();
			}
		});

		adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
		adView.setBodyView(adView.findViewById(R.id.appinstall_body));
		adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
		adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
		adView.setPriceView(adView.findViewById(R.id.appinstall_price));
		adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
		adView.setStoreView(adView.findViewById(R.id.appinstall_store));

		((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
		((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
		((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
		((ImageView) adView.getIconView()).setImageDrawable(
				nativeAppInstallAd.getIcon().getDrawable());

		MediaView mediaView = (MediaView) adView.findViewById(R.id.appinstall_media);
		ImageView imageView = (ImageView) adView.findViewById(R.id.appinstall_image);

		// Only one of the two media views is registered and visible: a video ad uses the MediaView
		// and hides the ImageView, any other ad shows its first image and hides the MediaView.
		if (videoController.hasVideoContent()) {
			adView.setMediaView(mediaView);
			imageView.setVisibility(View.GONE);
		} else {
			adView.setImageView(imageView);
			mediaView.setVisibility(View.GONE);

			NativeAd.Image image = nativeAppInstallAd.getImages().get(0);
			((ImageView) adView.getImageView()).setImageDrawable(
					image.getDrawable());
		}

		// Price, store and star rating are optional; when absent they are made INVISIBLE rather
		// than GONE, so they keep their space in the layout.
		if (nativeAppInstallAd.getPrice() == null)
		{
			adView.getPriceView().setVisibility(View.INVISIBLE);
		}
		else
		{
			adView.getPriceView().setVisibility(View.VISIBLE);
			((TextView) adView.getPriceView()).setText(nativeAppInstallAd.getPrice());
		}

		if (nativeAppInstallAd.getStore() == null)
		{
			adView.getStoreView().setVisibility(View.INVISIBLE);
		}
		else
		{
			adView.getStoreView().setVisibility(View.VISIBLE);
			((TextView) adView.getStoreView()).setText(nativeAppInstallAd.getStore());
		}

		if (nativeAppInstallAd.getStarRating() == null)
		{
			adView.getStarRatingView().setVisibility(View.INVISIBLE);
		}
		else
		{
			((RatingBar) adView.getStarRatingView())
					.setRating(nativeAppInstallAd.getStarRating().floatValue());
			adView.getStarRatingView().setVisibility(View.VISIBLE);
		}

		adView.setNativeAd(nativeAppInstallAd);
	}


	/**
	 * With isSmall true, the logo and advertiser views are neither registered nor given text; the
	 * other assets are handled the same either way.
	 */
	private static void populateContentAdView(NativeContentAd nativeContentAd,
                                              NativeContentAdView adView, boolean isSmall)
	{
		adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
		adView.setImageView(adView.findViewById(R.id.contentad_image));
		adView.setBodyView(adView.findViewById(R.id.contentad_body));
		adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
		if (!isSmall) {
			adView.setLogoView(adView.findViewById(R.id.contentad_logo));
			adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));
		}

		((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
		((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
		((Button) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
		if (!isSmall) {
			((TextView) adView.getAdvertiserView()).setText(nativeContentAd.getAdvertiser());
		}

		List<NativeAd.Image> images = nativeContentAd.getImages();

		// An ad with no images leaves the image view showing whatever the layout gave it.
		if (images.size() > 0)
		{
			((ImageView) adView.getImageView()).setImageDrawable(
					images.get(0).getDrawable());
		}

		// Some ads have no logo; hide the logo view then.
		NativeAd.Image logoImage = nativeContentAd.getLogo();
		if (logoImage == null) {
			adView.getLogoView().setVisibility(View.INVISIBLE);
		} else {
			((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
			adView.getLogoView().setVisibility(View.VISIBLE);
		}

		// Called after all asset views are registered and filled, as in the app-install path.
		adView.setNativeAd(nativeContentAd);

	}



}
