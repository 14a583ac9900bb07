/*
 * Compresses each selected video in turn with FFmpeg, showing the current output path and a native
 * ad, then opens the gallery. onCreate starts one CompressTask. Its onPreExecute builds the output
 * name and FFmpeg arguments for currentIndex, onPostExecute advances currentIndex and schedules
 * the FFmpeg run, and FFmpeg's onFinish starts the next task until every file is done. Items come
 * from Compressor_Activity.videoItems and input paths from VideoUtils.videoFiles at the same
 * index, so both lists must line up. After the last file, finishRunnable opens the gallery,
 * showing an interstitial first when online.
 */
package com.telvoria.multivideocompressor;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.File;
import java.util.Arrays;
import java.util.Date;

public class Video_Creator extends android.support.v7.app.AppCompatActivity
{
    TextView pathText;
    private NativeAd nativeAd;
    /**
     * Index of the file the next CompressTask will prepare. It is shared by every task in the
     * chain and reset to 0 once all files have run.
     */
    public int currentIndex = 0;
    ProgressWheel progressWheel;
    /**
     * Set once in onCreate from the size of VideoUtils.videoFiles; the chain stops when
     * currentIndex reaches it.
     */
    int totalFiles;
    private String timestamp;
    /**
     * Written by each onPreExecute and read by onSuccess to tell the media scanner about the
     * finished file.
     */
    private String outputPath;
    Handler handler = new Handler();
    /**
     * Runs eight seconds after the last file. With a network, the gallery opens only once the
     * interstitial is dismissed or fails; onAdLoaded just shows the ad. Without a network, the
     * gallery opens at once. CLEAR_TOP with NEW_TASK, plus finish(), leave no way back to this
     * screen.
     */
    Runnable finishRunnable = new Runnable()
    {
        @Override
        public void run()
        {

            if (isNetworkAvailable())
            {
                final InterstitialAd interstitialAd = new InterstitialAd(Video_Creator.this, getResources().getString(R.string.fb_interestial));
                interstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {

                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        Intent intent = new Intent(Video_Creator.this, VideoGalleryACT.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        Intent intent = new Intent(Video_Creator.this, VideoGalleryACT.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        interstitialAd.show();
                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                });
                interstitialAd.loadAd();
            }
            else
            {
                Intent intent = new Intent(Video_Creator.this, VideoGalleryACT.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        }
    };
    /**
     * Loads one native ad into native_ad_container. The views are built only in onAdLoaded, so an
     * error leaves the container empty.
     */
    private void loadNativeAd()
    {
        nativeAd = new NativeAd(this, getResources().getString(R.string.fb_native));
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

                // Ignores a callback for any ad other than the current one. Any earlier views are
                // unregistered before the new layout is registered.
                if (nativeAd == null || nativeAd != ad)
                {
                    return;
                }

                nativeAd.unregisterView();

                LinearLayout adContainer = findViewById(R.id.native_ad_container);
                LayoutInflater inflater = LayoutInflater.from(Video_Creator.this);
                LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.native_ads_units, adContainer, false);
                adContainer.addView(adView);

                // Add the AdChoices icon
                RelativeLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
                AdChoicesView adChoicesView = new AdChoicesView(Video_Creator.this, nativeAd, true);
                adChoicesContainer.addView(adChoicesView, 0);

                AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
                TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
                Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

                // Setting the Text.
                nativeAdTitle.setText(nativeAd.getAdvertiserName());
                nativeAdBody.setText(nativeAd.getAdBodyText());
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                // Uses INVISIBLE rather than GONE, so the button keeps its space when the ad has
                // no call to action.
                nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? Button.VISIBLE : Button.INVISIBLE);
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

                // Title and call-to-action are the clickable areas.
                nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, Arrays.asList(new View[]{nativeAdTitle, nativeAdCallToAction}));
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        nativeAd.loadAd();

    }
    /**
     * Returns false when there is no active network, and true while a network is still connecting
     * as well as when it is connected.
     */
    public boolean isNetworkAvailable()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
    /**
     * Left empty, so the back key does nothing while files are being compressed.
     */
    @Override
    public void onBackPressed()
    {

    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.processor_act);
        // Read only once, so paths added to VideoUtils.videoFiles after this point are not
        // processed.
        totalFiles = VideoUtils.videoFiles.size();

        pathText = findViewById(R.id.txtPath);
        progressWheel = findViewById(R.id.progress_wheel);
        new CompressTask().execute();
        loadNativeAd();
    }

    private class CompressTask extends AsyncTask<Void, Void, Void>
    {
        /**
         * Does no work here. The real steps are onPreExecute on the UI thread, which prepares the
         * command, and onPostExecute, which schedules it.
         */
        protected Void doInBackground(Void... params)
        {
            return null;
        }

        private String[] ffmpegArgs;
        private String outputDir;
        private String fileNamePrefix;

        float startTime;
        float duration;

        /**
         * Each task has its own handler. The retry loop and its removal in onFinish use this
         * handler, while finishRunnable is posted to the activity's handler.
         */
        Handler handler = new Handler();
        /**
         * Runs the FFmpeg command for one file. The chain advances only from onFinish; if
         * execute throws because a command is still running, the same file is tried again later.
         */
        Runnable retryRunnable = new Runnable() {
            public void run() {
                try {
                    Compressor_Activity.ffmpeg.execute(ffmpegArgs, new ExecuteBinaryResponseHandler() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onProgress(String message) {
                            System.out.println("FFmpegProgress-" + message);
                        }

                        @Override
                        public void onFailure(String message) {
                            System.out.println("FFmpegFailure-" + message);
                        }

                        @Override
                        public void onSuccess(String message) {
                            System.out.println("FFmpegSuccess-" + message);
                            // The output exists now; outputPath still names it, because the next
                            // task's onPreExecute runs only from onFinish.
                            MediaScannerConnection.scanFile(Video_Creator.this, new String[]
                                    {outputPath}, new String[]
                                    {"video/*"}, null);
                        }

                        @Override
                        public void onFinish() {
                           // onPostExecute has already advanced currentIndex, so it counts the
                           // files started so far. With two files: after the first run it is 1, so
                           // a second task starts. After the second run it is 2, so the index
                           // resets and finishRunnable is posted for eight seconds later.
                           if (currentIndex < totalFiles)
                           {
                               new CompressTask().execute();
                           }
                           else
                           {
                               currentIndex = 0;
                               handler.removeCallbacks(retryRunnable);
                               Video_Creator.this.handler.postDelayed(finishRunnable, 8000);
                           }
                        }
                    });
                } catch (FFmpegCommandAlreadyRunningException ex)
                {
                    handler.postDelayed(this, 4000);
                }

            }
        };

        @Override
        protected void onPostExecute(Void result)
        {
        // The index is advanced before the run is scheduled, so the next task prepares the
        // following file. The four-second delay comes before every FFmpeg start.
        currentIndex++;
        handler.postDelayed(retryRunnable, 4000);

        }

        protected void onPreExecute()
        {
            // A 24-hour clock plus day, month and year. 14:05:09 on 21 March 2026 gives
            // "14_05_09_21_03_2026", so two files with the same prefix in the same second get the
            // same name.
            timestamp = DateFormat.format("kk_mm_ss_dd_MM_yyyy", new Date()).toString();
            // All reads here use the item at currentIndex, which onPostExecute has not yet
            // advanced for this task.
            startTime = Compressor_Activity.videoItems.get(currentIndex).getStartTime();
            duration = Compressor_Activity.videoItems.get(currentIndex).getDuration();
            // This is the same folder that listVideoFiles scans, so finished files appear in the
            // gallery list. mkdirs creates nothing if the folder already exists.
            File folderRoot = new File(VideoUtils.storageRoot + getString(R.string.app_name) + "/");
            folderRoot.mkdirs();
            System.out.println("input = " + VideoUtils.videoFiles.get(0));
            System.out.println("output = " + outputPath);
            outputDir = VideoUtils.storageRoot + getString(R.string.app_name) + "/";
            // A name longer than ten characters contributes its first ten plus an underscore, so
            // "holiday_trip.mp4" gives "holiday_tr_". Shorter names fall back to "Multi_VComp_".
            if (Compressor_Activity.videoItems.get(currentIndex).getName().length() > 10)
            {
                fileNamePrefix = TextUtils.substring(Compressor_Activity.videoItems.get(currentIndex).getName(), 0, 10) + "_";
            } else
            {
                fileNamePrefix = "Multi_VComp_";
            }
            outputPath = outputDir + fileNamePrefix + timestamp + ".mp4";
            // Quality 1 to 4 selects 320x240, 640x480, 720x480 or 1080x720; any other value falls
            // back to 320x240.
            if (Compressor_Activity.videoItems.get(currentIndex).getQuality() == 1)
            {
                ffmpegArgs = CommandBuilder.buildCompressCommand(startTime, duration, VideoUtils.videoFiles.get(currentIndex), "320x240", outputPath);
            }
            else if (Compressor_Activity.videoItems.get(currentIndex).getQuality() == 2)
            {
                ffmpegArgs = CommandBuilder.buildCompressCommand(startTime, duration, VideoUtils.videoFiles.get(currentIndex), "640x480", outputPath);
            }
            else if (Compressor_Activity.videoItems.get(currentIndex).getQuality() == 3)
            {
                ffmpegArgs = CommandBuilder.buildCompressCommand(startTime, duration, VideoUtils.videoFiles.get(currentIndex), "720x480", outputPath);
            }
            else if (Compressor_Activity.videoItems.get(currentIndex).getQuality() == 4)
            {
                ffmpegArgs = CommandBuilder.buildCompressCommand(startTime, duration, VideoUtils.videoFiles.get(currentIndex), "1080x720", outputPath);
            }
            else
            {
                ffmpegArgs = CommandBuilder.buildCompressCommand(startTime, duration, VideoUtils.videoFiles.get(currentIndex), "320x240", outputPath);
            }
            pathText.setText(outputPath);
        }
    }
}
