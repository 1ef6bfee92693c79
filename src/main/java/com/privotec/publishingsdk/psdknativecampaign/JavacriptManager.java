/*
 * Supplies the JavaScript that native campaigns run to choose a video, keeping the most recently
 * downloaded script on disk. At construction it restores the URL of the last successful download
 * and, on a background thread, loads code from the cached script directory or falls back to a
 * bundled asset. setUrl starts a background download of a zip when the URL differs from the stored
 * one; the worker unzips into a temporary directory, swaps it in for the cache directory, reads
 * the .js file and records the URL. mState and mJsCode are shared between the caller and these
 * worker threads, and the instance lock orders setUrl's check-and-start against the code updates.
 */
package com.privotec.publishingsdk.psdknativecampaign;

import android.content.res.AssetManager;
import android.util.Log;

import com.privotec.publishingsdk.core.HttpConnector;
import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.core.utils.LocalStorage;
import com.privotec.publishingsdk.core.utils.PublishingSDKFileUtils;
import com.privotec.publishingsdk.core.utils.ZipDecompress;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class JavacriptManager {
    private static final String TAG = "JavacriptManager";
    /**
     * Local storage key for the URL of the last successful download; it is written only after a
     * download's script has been read.
     */
    private static final String PSDK_NATIVE_CAMPAIGN_CACHE_URL = "nativeCampaignJavascriptUrl";
    /**
     * Asset name of the bundled script, used when no downloaded script can be read.
     */
    private static final String PSDK_NATIVE_CAMPAIGN_LOCAL_FILE_NAME = "nativeCampaignJavascript.js";


    /**
     * NONE means no code is held, LOADING means a download is running and further setUrl calls are
     * ignored, READY means code is held and setUrl may start a new download.
     */
    private enum JsMgrState {
        PSDK_JS_NONE,
        PSDK_JS_LOADING,
        PSDK_JS_READY
    };

    private final PublishingSDKAppInfo    mAppInfo;
    private String                        mUrl;
    private JsMgrState                    mState;
    private String                        mJsCode;
    private final String                  mJsFileDir;
    private final LocalStorage            mLocalStorage;

    public JavacriptManager(PublishingSDKAppInfo appInfo){
        mAppInfo = appInfo;
        mState = JsMgrState.PSDK_JS_NONE;

        // Holds the unzipped contents of the last successful download; each successful download
        // deletes and replaces the whole directory.
        mJsFileDir = mAppInfo.getCacheDir() + "/ttpsdk/nativeCampaign/javascript";
        mLocalStorage = new LocalStorage(mAppInfo.getActivity());

        // Restoring the URL lets setUrl skip the download when the same URL arrives again after a
        // restart.
        mUrl = mLocalStorage.getString(PSDK_NATIVE_CAMPAIGN_CACHE_URL);
        initJSCode();
    }

    /**
     * Runs on a new thread, so the constructor returns before any code is loaded and getJsCode or
     * getVideoId may see null until this finishes.
     */
    private void initJSCode() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                PublishingSDKFileUtils utils = new PublishingSDKFileUtils();
                File files[] = utils.listFiles(mJsFileDir);
                String path = null;
                if (files != null) {
                    // If several .js files are present, the last one in the listed order wins.
                    for (File file:files){
                        if (file.getName().endsWith(".js")) {
                            path=file.getAbsolutePath();
                        }
                    }
                }

                // A downloaded script takes priority over the bundled asset; the asset is read
                // only when no .js file exists or its content could not be read.
                if (path != null) {
                    String jsCode = utils.getStringFromFile(path);
                    if (jsCode != null) {
                        setJsCodeUnlessDownloaded(jsCode);
                        Log.v(TAG, "initJSCode found remote js");
                        return; //succsessfully read from remote js
                    }
                }

                AssetManager assetManager = mAppInfo.getActivity().getAssets();
                try {
                    InputStream fileStream = assetManager.open(PSDK_NATIVE_CAMPAIGN_LOCAL_FILE_NAME);
                    String jsCode = utils.convertStreamToString(fileStream);
                    if (jsCode != null) {
                        setJsCodeUnlessDownloaded(jsCode);
                        Log.v(TAG, "initJSCode found local js (native)");
                        return; //successfully read from local js
                    }
                } catch (IOException e) {
                    Log.e(TAG, "initJSCode failed to read local js. e - " + e.getMessage());
                }
                // Nothing is set here, so the state stays as it was and mJsCode stays null unless
                // a download supplies it.
                Log.e(TAG, "initJSCode did not find js.");
            }
        });
        t.start();
    }

    // A download that setUrl started meanwhile keeps the loading state until it ends, so that a
    // second setUrl does not start the same download again. Once a download has finished (READY),
    // its code is newer than what startup read, and is kept.
    private synchronized void setJsCodeUnlessDownloaded(String jsCode) {
        if (mState == JsMgrState.PSDK_JS_READY) {
            return;
        }
        mJsCode = jsCode;
        // Example: startup reads the asset while a download is in LOADING; mJsCode gets the asset
        // code so getVideoId can work meanwhile, and the state stays LOADING so a second setUrl
        // still cannot restart the download.
        if (mState != JsMgrState.PSDK_JS_LOADING) {
            mState = JsMgrState.PSDK_JS_READY;
        }
    }

    /**
     * Reports a download failure to analytics with the message as "reason"; if building the JSON
     * fails, the event is still sent with whatever the object holds.
     */
    private void sendLogEvent(String message) {
        Log.e(TAG, "sendLogEvent:: " + message);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("reason", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ServiceManager.instance().getAnalytics().logEvent(2L,
                "javascriptDownloadFailed",
                jsonObject,false);
    }
    private void startDownloading(final String url) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String tmpDir = mAppInfo.getCacheDir() + "/ttpsdk/nativeCampaign/tmpJavascript";
                PublishingSDKFileUtils utils = new PublishingSDKFileUtils();
                // Clearing first keeps leftovers of an earlier attempt out of the directory that
                // is later renamed into the cache location.
                utils.clearDir(tmpDir);
                if (!utils.isFileExist(tmpDir)) {
                    utils.makeDir(tmpDir);
                }

                HttpConnector connector = new HttpConnector();
                connector.startDownload(url, tmpDir);
                // The downloaded file is expected under the URL's last path segment, e.g. a URL
                // ending in "/scripts/v2.zip" gives tmpDir + "/v2.zip"; success is judged by this
                // file existing.
                String zipFilePath = tmpDir + "/" + url.substring(url.lastIndexOf("/") + 1);
                if (utils.isFileExist(zipFilePath)) {
                    ZipDecompress zipDecompress = new ZipDecompress(zipFilePath, tmpDir);
                    boolean unZipped = zipDecompress.unzip();
                    if (unZipped) {
                        // The zip is removed before the rename so only extracted files end up in
                        // the cache directory.
                        utils.removeFile(zipFilePath);
                        // The old cache is removed so the temporary directory can take its path;
                        // the previous code stays available in mJsCode meanwhile.
                        utils.removeDir(mJsFileDir);
                        boolean renamed = utils.rename(tmpDir, mJsFileDir);
                        if (!renamed) {
                            sendLogEvent("startDownloading: failed to rename tmp folder.");
                            // On a failed rename the state falls back to READY if earlier code is
                            // held, otherwise to NONE, which reopens setUrl.
                            mState = mJsCode != null ? JsMgrState.PSDK_JS_READY : JsMgrState.PSDK_JS_NONE;
                            return;
                        } else {
                            File files[] = utils.listFiles(mJsFileDir);
                            String path = null;
                            if (files != null) {
                                for (File file: files){
                                    if (file.getName().endsWith(".js")) {
                                        path=file.getAbsolutePath();
                                    }
                                }
                            }

                            if (path != null) {
                                String jsCode = utils.getStringFromFile(path);
                                // State, code and URL change together under the lock, so
                                // setJsCodeUnlessDownloaded and setUrl see either all of them old
                                // or all of them new.
                                synchronized (JavacriptManager.this) {
                                    if (jsCode != null) {
                                        mState = JsMgrState.PSDK_JS_READY;
                                        mJsCode = jsCode;
                                        mUrl = url;
                                        // The URL is saved only here, so after any failure the
                                        // same URL is downloaded again on the next setUrl.
                                        mLocalStorage.setString(PSDK_NATIVE_CAMPAIGN_CACHE_URL, url);
                                        Log.d(TAG, "startDownloading: finished successfully");
                                    } else {
                                        mState = JsMgrState.PSDK_JS_NONE;
                                    }
                                }
                                return;
                            } else {
                                sendLogEvent("startDownloading: failed to find js file in unzipped folder");
                            }
                        }
                    }
                    else {
                        sendLogEvent("startDownloading: failed to unzip js extension");
                    }
                }
                else {
                    sendLogEvent("startDownloading: failed to download js extension");
                }
                // Every other failure path ends here: the state returns to READY or NONE depending
                // on whether code is held, allowing setUrl to try again.
                if (mJsCode != null) {
                    mState = JsMgrState.PSDK_JS_READY;
                } else {
                    mState = JsMgrState.PSDK_JS_NONE;
                }
            }
        });
        thread.start();
    }

    /**
     * Returns null until a downloaded or bundled script has been read.
     */
    public synchronized String getJsCode() {
        return mJsCode;
    }

    /**
     * Runs the script's getVideoId with serializedData as its only argument. Only the presence of
     * the "show" key is checked; for a result like {"show":true,"videoId":"v1"} this returns "v1",
     * and without "videoId" it returns null.
     */
    public String getVideoId(JSONObject serializedData) {
        if (serializedData == null || mJsCode == null) {
            return null;
        }
        Log.d(TAG, "serializedData" + serializedData.toString());
        String tmpJsCode = null;
        // The code is copied under the lock so a download replacing mJsCode during execution does
        // not change the script being run.
        synchronized (this) {
            tmpJsCode = mJsCode;
        }
        JSONObject res = ServiceManager.instance().getJSExecutor().execJSON(tmpJsCode, "getVideoId", new Object[]{serializedData});

        Log.d(TAG, "jsonResult:" + res);
        if (res != null) {
            Log.v(TAG, "result from js code - " + res.toString());
            if (res.has("show")) {
                return res.optString("videoId", null);
            } else {
                Log.e(TAG, "getVideoId script result failure - " + res.toString());
                return null;
            }

        }
        Log.e(TAG, "getVideoId script js code failed - did not recieve json response");

        return null;
    }

    /**
     * A null URL, the URL of the last successful download, or any call while LOADING is ignored;
     * an ignored URL is not queued, so a URL that arrives during a download must be set again
     * later.
     */
    public void setUrl(String url) {
        switch (mState) {
            case PSDK_JS_NONE:
            case PSDK_JS_READY:
                if (url != null) {
                    synchronized (this) {
                        if (mUrl == null || !url.equals(mUrl)) {
                            mState = JsMgrState.PSDK_JS_LOADING;
                            startDownloading(url);
                        }
                    }
                }
                break;
            case PSDK_JS_LOADING:
                Log.e(TAG, "setUrl allready in loading state , ignoring.");
                break;
            default:
                Log.e(TAG, "setUrl unknown state , ignoring.");
                break;
        }
    }
}
