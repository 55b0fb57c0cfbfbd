/*
 * Builds relative paths for protocol text documents (privacy, protocol, license, first-run tips,
 * update tips and a switch file) and loads their text from local files, then a remote host, then
 * bundled assets. The four-argument constructor picks the document kind from type, a channel
 * directory from the game id and the sdkCp property, and a file name that is the game id, the game
 * id plus the channel number, or "common". The two-argument constructor only sets up the switch
 * file name used by getSwitchPath and getSwitchData. After a good remote read, getHtml and
 * getSwitchData pass the relative path to CheckAndUpdateProtocolUtil.checkLocalFiles. A remote
 * reply counts as good only when it is not blank and does not contain the poor-network message
 * text.
 */
package com.pritatix.sdk.util;

import android.app.Activity;
import android.content.Context;

import com.pritatix.sdk.SdkConfigManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class UrlChangeHtmlContentUtil {
    public final static String STATIC_DOMAIN_NET = PropertiesUtil.getPropertiesValue("staticDomainUrl", AesUtil.decrypt(""));
    /**
     * Base prefixed to every relative path fetched remotely; it is read once, when the class
     * loads, from the protocolUrl property.
     */
    public final static String OSS_XIEYI_NET = PropertiesUtil.getPropertiesValue("protocolUrl", AesUtil.decrypt(""));
    private String TAG = "com.pritatix.sdk";
    /**
     * Held weakly so the caller's Context can still be collected; getHtml returns "" once it is
     * gone.
     */
    WeakReference<Context> reference;
    String game;
    String channel;
    String switchType;
    String isChannel;
    String channelNo;
    String xieyiType;
    int type;
    boolean isUpdateTips;
    /**
     * Only types 4 and 5 set one of these to true, and getHtml tries the channel-specific common
     * file only when one of them is true.
     */
    boolean isFirstTips;
    boolean isFirstTipsSolo;
    boolean isUpdateTipsSolo;

    public UrlChangeHtmlContentUtil(Context context, String game, String channelNo, int type) {
        this.reference = new WeakReference<>(context);
        this.game = game;
        this.type = type;
        this.channelNo = channelNo;
        String sdkCp = PropertiesUtil.getPropertiesValue("sdkCp");
        // Picks the channel directory. A numeric game id starting with 2 gives "demo" and any
        // other numeric id gives "jys/v1". A non-numeric id gives "demo" only when the sdkCp
        // property is "demo", and "pritatix/v1" otherwise.
        if (PreCheck.isNum(game)) {
            if (game.startsWith("2")) {
                channel = "demo";
            } else {
                channel = "jys/v1";
            }
        } else if ("demo".equals(sdkCp)) {
            channel = "demo";
        } else {
            channel = "pritatix/v1";
        }

        // Non-official channels read from a "/channel" subdirectory of the document kind, e.g.
        // "privacy/channel".
        if (!BaseUtil.isOfficial(channelNo)) {
            isChannel = "/channel";
        } else {
            isChannel = "";
        }


        //隐私政策
        if (type == 1) {
            xieyiType = "privacy";
            isUpdateTips = false;
            isFirstTips = false;
            if (!BaseUtil.isOfficial(channelNo)) {
                // Privacy on a non-official channel uses the game id followed by the channel
                // number, e.g. "10001" and "130005" give "10001130005".
                this.game = this.game + channelNo;
            }
        } else if (type == 2) {
            xieyiType = "protocol";

        } else if (type == 3) {
            xieyiType = "license";
            isUpdateTips = false;
            isFirstTips = false;
            // The context is cast to Activity for types 3 to 5, so passing a Context that is not
            // an Activity throws ClassCastException here.
            String policyLicenseSoloTag = SdkConfigManager.getInstanse().getPolicyLicenseSoloTag(((Activity) context));
            BaseUtil.logDebugMsg(TAG, "getPolicyLicenseSoloTag: " + policyLicenseSoloTag);
            // A solo tag of "1" keeps the per-game file; any other value uses the shared "common"
            // file.
            if ("1".equals(SdkConfigManager.getInstanse().getPolicyLicenseSoloTag(((Activity) context)))) {
                this.game = game;
            } else {
                this.game = "common";
            }

            // For these two channel numbers the name is the constructor's game argument plus the
            // channel number, whatever the solo tag says.
            if ("130001".equals(channelNo) || "130011".equals(channelNo)) {
                this.game = game + channelNo;
            }

        } else if (type == 4) {
            xieyiType = "tips/Android";
            isUpdateTips = false;
            isFirstTips = true;
            // Any tag other than "0" counts as solo.
            if ("0".equals(SdkConfigManager.getInstanse().getPolicyTipsSoloTag(((Activity) context)))) {
                this.isFirstTipsSolo = false;

            } else {
                this.isFirstTipsSolo = true;

            }
            // Only the two listed channel numbers get a per-channel name: game plus channel when
            // solo, "common" plus channel otherwise. All other channels use "common".
            if ("130001".equals(channelNo) || "130011".equals(channelNo)) {
                if (isFirstTipsSolo) {
                    this.game = game + channelNo;
                } else {
                    this.game = "common" + channelNo;
                }
            } else {
                this.game = "common";
            }

        } else if (type == 5) {
            xieyiType = "updateTips/Android";
            isUpdateTips = true;
            isFirstTips = false;
            // The returned tag is compared with equals on itself, so it must not be null here.
            if (SdkConfigManager.getInstanse().getPolicyUpdateTipsSoloTag(((Activity) context)).equals("1")) {
                this.isUpdateTipsSolo = true;
            } else {
                this.isUpdateTipsSolo = false;
                this.game = "common";
            }

            // As for licenses, these two channel numbers always end up with game plus channel,
            // overriding the "common" set above.
            if ("130001".equals(channelNo) || "130011".equals(channelNo)) {
                this.game = game + channelNo;
            }

        } else {
            // An unknown type leaves the kind empty, so paths look like
            // "/protocols/demo//channel/10001.txt".
            xieyiType = "";
        }
    }

    /**
     * Builds no context reference and no document kind, so only the switch methods are meaningful
     * on an instance made here; getSwitchData takes the context as a parameter instead.
     */
    public UrlChangeHtmlContentUtil(String game, String channelNo) {
        this.game = game;
        this.channelNo = channelNo;
        String sdkCp = PropertiesUtil.getPropertiesValue("sdkCp");
        if (PreCheck.isNum(game)) {
            if (game.startsWith("2")) {
                channel = "demo";
            } else {
                channel = "jys/v1";
            }
        } else if ("demo".equals(sdkCp)) {
            channel = "demo";
        } else {
            channel = "pritatix/v1";
        }

        if (!BaseUtil.isOfficial(channelNo)) {
            isChannel = "/channel";
        } else {
            isChannel = "";
        }

        // These two channel numbers get their own switch file, e.g. "switch130001"; all others
        // share "switch".
        if ("130001".equals(channelNo) || "130011".equals(channelNo)) {
            this.switchType = "switch" + channelNo;
        } else {
            this.switchType = "switch";
        }

    }

    public String getHtmlPath(String game_id) {

        // A blank argument falls back to the file name chosen in the constructor.
        if (PreCheck.isAnyBlank(game_id)) {
            game_id = this.game;
        }
        // Example: channel "jys/v1", kind "privacy", isChannel "" and game "10001" give
        // "/protocols/jys/v1/privacy/10001.txt".
        String path = String.format("/protocols/%s/%s%s/%s.txt",
                this.channel,
                this.xieyiType,
                this.isChannel,
                game_id);
        return path;

    }

    public String getSwitchPath() {
        // Example: "/protocols/pritatix/v1/switch/channel/switch130011.txt" for a non-official
        // channel numbered 130011.
        String path = String.format("/protocols/%s/switch%s/%s.txt",
                this.channel,
                this.isChannel,
                this.switchType);

        return path;
    }

    public String getHtml() {

        Context context = reference.get();
        // If the context has been collected, the exception is thrown and caught at once, its trace
        // is printed and "" is returned.
        if (null == context) {
            try {
                throw new NullPointerException("Activity is shutdown !!!");
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }


        try {
            // Three candidates share one directory and differ only in file name: the chosen name,
            // "common", and "common" plus the channel number.
            String htmlUrl = String.format("/protocols/%s/%s%s/%s.txt",
                    this.channel,
                    this.xieyiType,
                    this.isChannel,
                    this.game);

            String commonHtmlUrl = String.format("/protocols/%s/%s%s/%s.txt",
                    this.channel,
                    this.xieyiType,
                    this.isChannel,
                    "common");
            String commonMzHtmlUrl = String.format("/protocols/%s/%s%s/%s.txt",
                    this.channel,
                    this.xieyiType,
                    this.isChannel,
                    "common" + channelNo);

            BaseUtil.logErrorMsg(TAG, "getHtml: htmlUrl=" + htmlUrl);
            BaseUtil.logErrorMsg(TAG, "getHtml: commonHtmlUrl=" + commonHtmlUrl);
            BaseUtil.logErrorMsg(TAG, "getHtml: commonMzLenovoHtmlUrl=" + commonMzHtmlUrl);

            // Local copies live under the app's internal files directory, at the same relative
            // path used remotely.
            File htmlFile = new File(context.getFilesDir().getAbsolutePath() + htmlUrl);
            File commonHtmlFile = new File(context.getFilesDir().getAbsolutePath() + commonHtmlUrl);
            File commonMzHtmlFile = new File(context.getFilesDir().getAbsolutePath() + commonMzHtmlUrl);

            // The lookup order is the per-game file, then the channel-specific common file, then
            // the shared common file. The first existing one is returned without any network call.
            if (htmlFile.exists()) {
                BaseUtil.logErrorMsg("matl", "==========读取本地sd卡目录game文件=========");
                BaseUtil.logErrorMsg("matl", "==========地址========= " + htmlUrl);
                FileInputStream fileInputStream = new FileInputStream(htmlFile.getAbsolutePath());
                return FileUtil.readAssetsTxt(fileInputStream);
            } else if (("130001".equals(channelNo) || "130011".equals(channelNo)) && commonMzHtmlFile.exists() && (isFirstTips || isUpdateTips)) {
                BaseUtil.logErrorMsg("matl", "==========读取本地sd卡目录common文件(Lenovo、Mz)=========");
                BaseUtil.logErrorMsg("matl", "==========地址========= " + commonMzHtmlUrl);
                FileInputStream fileInputStream = new FileInputStream(commonMzHtmlFile.getAbsolutePath());
                return FileUtil.readAssetsTxt(fileInputStream);

            }
            else if (commonHtmlFile.exists()) {
                BaseUtil.logErrorMsg("matl", "==========读取本地sd卡目录common文件=========");
                BaseUtil.logErrorMsg("matl", "==========地址========= " + commonHtmlUrl);
                FileInputStream fileInputStream = new FileInputStream(commonHtmlFile.getAbsolutePath());
                return FileUtil.readAssetsTxt(fileInputStream);
            }
            BaseUtil.logErrorMsg("matl", "==========开始读取线上文件========= " + OSS_XIEYI_NET + htmlUrl);
            // The remote lookup starts with the chosen file name, even if a common file would have
            // matched locally.
            String http = HttpUtils.getForPolicy(OSS_XIEYI_NET + htmlUrl, "");

            if (!PreCheck.isAnyBlank(http) && !http.contains("您当前网络不佳，请稍后再试")) {
                BaseUtil.logErrorMsg("matl", "==========使用线上game=========");
                CheckAndUpdateProtocolUtil.getInstance().checkLocalFiles(context, htmlUrl);
                return http;
            } else {
                // This is the same channel and tips condition as the local lookup, now applied to
                // the remote channel-specific common file.
                if (("130001".equals(channelNo) || "130011".equals(channelNo)) && (isFirstTips || isUpdateTips)) {
                    String httpCommonMzHtmlUrl = HttpUtils.getForPolicy(OSS_XIEYI_NET + commonMzHtmlUrl, "");
                    if (!PreCheck.isAnyBlank(httpCommonMzHtmlUrl) && !httpCommonMzHtmlUrl.contains("您当前网络不佳，请稍后再试")) {
                        BaseUtil.logErrorMsg("matl", "==========使用线上common(Mz、lenovo)=========");
                        CheckAndUpdateProtocolUtil.getInstance().checkLocalFiles(context, commonMzHtmlUrl);
                        return httpCommonMzHtmlUrl;
                    }
                }
                // This assigns the instance field, so later calls on this object build their paths
                // with "common".
                game = "common";
                commonHtmlUrl = String.format("/protocols/%s/%s%s/%s.txt",
                        this.channel,
                        this.xieyiType,
                        this.isChannel,
                        this.game);
                String httpCommon = HttpUtils.getForPolicy(OSS_XIEYI_NET + commonHtmlUrl, "");
                if (!PreCheck.isAnyBlank(httpCommon) && !httpCommon.contains("您当前网络不佳，请稍后再试")) {
                    BaseUtil.logErrorMsg("matl", "==========使用线上common=========");
                    CheckAndUpdateProtocolUtil.getInstance().checkLocalFiles(context, commonHtmlUrl);
                    return httpCommon;
                } else {
                    BaseUtil.logErrorMsg("matl", "==========读取assets目录=========");
                    // As a last resort, the encrypted copy bundled in assets is read at "html"
                    // plus the relative path. A missing asset throws, which the catch below turns
                    // into "".
                    InputStream inputStream = context.getAssets().open("html" + commonHtmlUrl);
                    return FileUtil.readAssetsAesTxt(inputStream);
                }
            }
        } catch (Exception e) {
            // Any read, network or asset failure ends in an empty string rather than an exception.
            e.printStackTrace();
            return "";
        }
    }

    public String getSwitchData(Context context) {
        try {
            // A null context is thrown and then caught below, so this method returns null where
            // getHtml returns "".
            if (null == context) {
                throw new NullPointerException("Activity is shutdown !!!");
            }
            BaseUtil.logDebugMsg(TAG, "getSwitchLocalData: chennel=" + this.channel + " , isChannel=" + this.isChannel + " , game=" + this.game);
            String switchHtmlUrl = String.format("/protocols/%s/switch%s/%s.txt",
                    this.channel,
                    this.isChannel,
                    this.switchType);

            File htmlFile = new File(context.getFilesDir().getAbsolutePath() + switchHtmlUrl);

            // Same order as getHtml without the common fallbacks: local file, then remote, then
            // the encrypted asset.
            if (htmlFile.exists()) {
                BaseUtil.logErrorMsg("matl", "==========读取本地sd卡目录switch文件=========");
                BaseUtil.logErrorMsg("matl", "==========地址========= " + switchHtmlUrl);
                FileInputStream fileInputStream = new FileInputStream(htmlFile.getAbsolutePath());
                return FileUtil.readAssetsTxt(fileInputStream);
            }

            BaseUtil.logErrorMsg("matl", "==========开始读取线上文件========= " + "OSS_XIEYI_NET + switchHtmlUrl =" + OSS_XIEYI_NET + switchHtmlUrl);
            String http = HttpUtils.getForPolicy(OSS_XIEYI_NET + switchHtmlUrl, "");

            if (!PreCheck.isAnyBlank(http) && !http.contains("您当前网络不佳，请稍后再试")) {
                BaseUtil.logErrorMsg("matl", "==========使用线上文件=========");
                CheckAndUpdateProtocolUtil.getInstance().checkLocalFiles(context, switchHtmlUrl);
                return http;
            } else {
                BaseUtil.logErrorMsg("matl", "==========读取assets目录=========");
                BaseUtil.logErrorMsg("matl", "==========地址========= " + switchHtmlUrl);
                InputStream inputStream = context.getAssets().open("html" + switchHtmlUrl);
                return FileUtil.readAssetsAesTxt(inputStream);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
