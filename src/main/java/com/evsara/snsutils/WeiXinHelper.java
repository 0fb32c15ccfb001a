/*
 * Lazily created singleton that sends WeChat share and invite requests through the SDK's IWXAPI
 * and rewards successful shares. initSession must run first, with an Activity that implements
 * IWXAPIEventHandler, because it creates wxapi and loads the kWeixinInfo dictionary that the
 * publish and response methods read. The public publish methods check installation and
 * initialization and then call publishAppLink, which picks the scene, thumbnail, texts and link
 * from a feed type, stores that type in currentRequestType, and sends a SendMessageToWX request.
 * onResp later reads currentRequestType to treat a successful response as a timeline share or an
 * invite, updating per-day counters kept in SNSConfigManager defaults and the game data listener
 * and granting prizes.
 */
package com.evsara.snsutils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.GetMessageFromWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiXinHelper extends BroadcastReceiver {

    private static WeiXinHelper helperInstance = null;
    private Activity activity = null;
    private IWXAPI wxapi;
    private WeiXinListener wxlistener = null;
    /**
     * Loaded by initSession and read by getGiftInfo, publishAppLink and onResp, so those must run
     * only after a successful initSession.
     */
    JSONObject weixinInfo = null;
    /**
     * Set only once an app id is configured, so initSession keeps retrying on later calls while
     * the id is missing.
     */
    private boolean isInitialized = false;
    /**
     * Holds the last request's feed type: 0, 1, 4 or 5 from publishAppLink (3 is resolved to 0 or
     * 1 first), or 100 from publishCustomerFeed. onResp treats 0 as a timeline share and any other
     * value as an invite.
     */
    private int currentRequestType = 0;
    
    static public WeiXinHelper getHelper() {
        if (helperInstance == null){
            helperInstance =new WeiXinHelper();
        }
        return helperInstance;
    }

    /**
     * Runs its body only until it succeeds; with a null or empty app id nothing is assigned and
     * wxapi stays null.
     */
    public void initSession(Activity act) {
        if (!isInitialized) {
            activity = act;
            String APP_ID = SNSConfigManager.getConfigManager().getSystemInfoValue("kWeiXinAppID");
            if (APP_ID != null && APP_ID.length() != 0){
                wxapi = WXAPIFactory.createWXAPI(act, APP_ID, true);
                wxapi.registerApp(APP_ID);
                // Passes any launch intent to the SDK at once; the cast throws ClassCastException
                // if the activity does not implement IWXAPIEventHandler.
                wxapi.handleIntent(activity.getIntent(), (IWXAPIEventHandler) activity);
                weixinInfo = SNSConfigManager.getConfigManager().getSystemInfoDict("kWeixinInfo");
                isInitialized = true;
            }
        }
    }
    
    public void setWXlistener(WeiXinListener listener){
    	wxlistener = listener;
    }
    
    /**
     * Like weixinOpen, this only opens the app through wxapi, so initSession must have created it.
     */
    public void launchWeiXin() {
        wxapi.openWXApp();
    }
    
    /**
     * When the app is missing, this returns false at once and shows a two-button prompt; button
     * index 0 opens the download site in a browser, and the other button does nothing.
     */
    public boolean checkWeixinInstalled() {
        boolean result = true;
        if (!wxapi.isWXAppInstalled()){
            SNSDialogListener handle = new SNSDialogListener() {
                @Override
                public void onButtonClick(int idx) {
                    if (idx == 0) {
                        SNSConfigManager.getConfigManager().openURLByBrowser("http://weixin.qq.com");
                    }
                }};
            SNSConfigManager.getConfigManager().showAlertDialog("尚未安装微信", String.format("需要先安装微信才能使用微信分享功能，要现在安装吗？"), 
                    new String[] {"现在安装", "取消"}, handle);
            result = false;
        }
        return result;
    }

    /**
     * The count lives in the NS defaults and the date of the last invite in the game data
     * listener. A stored date before today makes the count read as 0 without resetting the stored
     * value, so with yesterday's date and a stored 4 this returns 0.
     */
    public int getTodayInviteCount() {
        SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        int today = mgr.getTodayDate();
        int lastDate = mgr.getGameDataListener().getExtraInfoInt("kWeixinInviteDate");
        int todayTimes = mgr.getNSDefaultInt("kWeixinTodayInviteTimes");
        if (lastDate < today) todayTimes = 0;
        return todayTimes;
    }

    public int getTodayPublishCount() {
        SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        int today = mgr.getTodayDate();
        int lastDate = mgr.getGameDataListener().getExtraInfoInt("kWeixinDate");
        int todayTimes = mgr.getNSDefaultInt("kWeixinTodayTimes");
        if (lastDate < today) todayTimes = 0;
        return todayTimes;
    }

    public void weixinOpen() {
        wxapi.openWXApp();
    }

    /**
     * The publish wrappers differ only in feed type: 3 for this one, 0 for a note, 1 for an
     * invite, 5 for unlimited life and 4 for adding a friend. checkWeixinInstalled uses wxapi
     * before isInitialized is tested, so wxapi must already exist.
     */
    public void publishFeedToFriendCircle() {
        if (checkWeixinInstalled()) {
            if (isInitialized) {
                publishAppLink(3);
            }
        }
    }
    
    public void publishNote() {
        if (checkWeixinInstalled()) {
            if (isInitialized) {
                publishAppLink(0);
            }
        }
    }

    public void inviteFriend() {
        if (checkWeixinInstalled()) {
            if (isInitialized) {
                publishAppLink(1);
            }
        }
    }

    public void unlimitLife() {
        if (checkWeixinInstalled()) {
            if (isInitialized) {
                publishAppLink(5);
            }
        }
    }
    
    public void addFriend() {
        if (checkWeixinInstalled()) {
            if (isInitialized) {
                publishAppLink(4);
            }
        }
    }

    /**
     * Type 0 reads the circle gift from the defaults; any other type reads the invite gift. The
     * gift JSON comes from the defaults text, or from weixinInfo when that text is absent or fails
     * to parse. The returned object is that source JSON with an added "params" query string, or
     * null when no source exists.
     */
    public JSONObject getGiftInfo(int type){
        SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        JSONObject info = null;
        String txt;
        if (type == 0) txt = mgr.getNSDefaultValue("kWeixinCircleGift");
        else txt = mgr.getNSDefaultValue("kWeixinInviteGift");
        // Text of three characters or fewer, such as "{}", is treated as absent.
        if (txt != null && txt.length() > 3) {
            try {
                info = new JSONObject(txt);
            } catch (JSONException e) {
                info = null;
                e.printStackTrace();
            }
        }
        if (info == null) { 
            if (type == 0) info = weixinInfo.optJSONObject("publishGift");
            else info = weixinInfo.optJSONObject("inviteGift");
        }
        if (info == null) {
            info = null;
        } else {
            JSONObject giftInfo = new JSONObject();
            try {
                giftInfo.put("from_uid", mgr.getCurrentUserID());
                giftInfo.put("type", info.optInt("type"));
                giftInfo.put("count", info.optInt("count"));
                giftInfo.put("hint", info.optString("hint"));
                int today = mgr.getTodayDate();
                // The id is the digits of today's date value followed by the gift type's digits,
                // so each gift type gets one id per day.
                String gid = String.format("%s%s", today, info.optInt("type"));
                giftInfo.put("gid", gid);
                String giftTxt = giftInfo.toString();
                // The signature is MD5 of (MD5 of the gift JSON followed by the salt string); it
                // is taken before URL-encoding, so it covers the raw JSON.
                String sig = MD5Util.getMD5String(String.format("%s%s", MD5Util.getMD5String(giftTxt),  "YOUR_GIFT_SIG_SALT"));
                try {
                    giftTxt = URLEncoder.encode(giftTxt, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Forms "gift=<encoded JSON>&sig=<hash>&ver=<package version>", which
                // publishAppLink appends to the feed link.
                String params = String.format("gift=%s&sig=%s&ver=%s", giftTxt, sig, mgr.getPackageVersion());
                info.put("params", params);
            } catch (JSONException e) {
                e.printStackTrace();
                info = null;
            }
        }
        return info;
    }
    
    
    /**
     * Feed type picks everything: 1 sends an invite to a chat session with the invite icon; 4 and
     * 5 go to a session with the add-friend icon and the unlimitLife texts; 0 goes to the timeline
     * and switches to the pass-level thumbnail once a share has been counted today.
     */
    public void publishAppLink(int feedType) {
        int scene = SendMessageToWX.Req.WXSceneSession;     // 0分享到微信会话，1:分享多微信朋友圈
        String thumbFileName = "weixin-feed-thumb.jpg";
        String passlevelFileName = "weixin-passlevel.jpg";
        // Type 3 becomes an invite (1) after a share has been recorded and a timeline note (0)
        // before that.
        if (feedType == 3) {
            if (hasConnected()) {
                feedType = 1;
            } else {
                feedType = 0;
            }
        }
        // Stored after the type 3 mapping, so onResp sees 0 or 1, never 3.
        currentRequestType = feedType;
        if (feedType == 1) {
            scene = SendMessageToWX.Req.WXSceneSession;
            thumbFileName = "weixin-invite-icon.jpg";
        } else if (feedType == 4 || feedType == 5) {
            scene = SendMessageToWX.Req.WXSceneSession;
            thumbFileName = "weixin-addfrd-icon.jpg";
        } else {
            scene = SendMessageToWX.Req.WXSceneTimeline;
            if (getTodayPublishCount() > 0) {
                thumbFileName = "weixin-passlevel-thumb.jpg";
            }
        }
        // The chosen feedInfo entry must exist in weixinInfo, since its fields are read below
        // without a check.
        JSONObject feedInfo = weixinInfo.optJSONObject("feedInfo");
        if (feedType == 4 || feedType == 5) {
            feedInfo = weixinInfo.optJSONObject("unlimitLife");
        }
        String nsText =  feedInfo.optString("title");
        String nsDesc = feedInfo.optString("desc");
        String titleCircle = feedInfo.optString("titleCircle");

        SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        String remotePath = mgr.getItemImagePath();
        String remoteThumb = String.format("%s%s",  remotePath, thumbFileName);
        String remoteFile = String.format("%s%s",  remotePath, passlevelFileName);

        // Downloaded images are used only when both the item image directory and the thumbnail
        // file exist; otherwise the listener supplies a bundled bitmap.
        boolean useRemote = false;
        File file1 = new File(remotePath);
        File file2 = new File(remoteThumb);
        if (file1.exists() && file2.exists()) useRemote = true;

        Bitmap thumbImage = null;
        if (useRemote) {
        	thumbImage = BitmapFactory.decodeFile(remoteThumb);
        }
        // Without a listener the request is dropped after logging, and currentRequestType has
        // already been changed.
        if (thumbImage == null) {
        	if(wxlistener == null) {
        		mgr.logErrorInfo("WeiXinListener is null");
        		return;
        	}
        	thumbImage = wxlistener.getNativeThumbBitmap(thumbFileName);
        }
        if (thumbImage != null) {
            JSONObject giftInfo  = null;
            // Gifts attach only after a recorded share: to type 0 always, and to invites except on
            // the first day of connecting.
            if (hasConnected() && ((feedType == 1 && !isConnectedFirstDay()) || feedType == 0)) {
                giftInfo = getGiftInfo(feedType);
            }
            if (giftInfo != null) {
                if (feedType == 1) {
                    nsText = giftInfo.optString("msgTitle");
                    nsDesc = giftInfo.optString("msgDetail");
                } else {
                    titleCircle = giftInfo.optString("noteTitle");
                }
            }
            String feedLink = feedInfo.optString("link");
            // The gift's params are joined to the base link with '&'.
            if (giftInfo != null) feedLink = String.format("%s&%s", feedLink, giftInfo.optString("params"));
            // Types 4 and 5 use the base link followed directly by from_uid and the current user
            // id.
            if (feedType == 4 || feedType == 5) {
                feedLink = String.format("%sfrom_uid=%s", feedInfo.optString("link"), mgr.getCurrentUserID());
            }

            boolean publishImageFeed = false;
            WXWebpageObject webpage = new WXWebpageObject();
            WXMediaMessage msg = new WXMediaMessage(webpage);
            WXMediaMessage imgmsg = new WXMediaMessage();
 
            // Invite and friend messages carry title and description; timeline messages get only
            // titleCircle as their title.
            if (feedType == 1 || feedType == 4 || feedType == 5) {
                msg.title = nsText;
                imgmsg.title = nsText;
                msg.description = nsDesc;
                imgmsg.description = nsDesc;
            } else {
                msg.title = titleCircle;
                imgmsg.title = titleCircle;
                // When a share was already counted today, the pass-level image becomes the media
                // object and a THUMB_SIZE square of the thumbnail is attached as PNG bytes.
                if (getTodayPublishCount() > 0) {
                        Bitmap imgData = null;
                        if (useRemote) {
                        imgData = BitmapFactory.decodeFile(remoteFile);
                        }
                        SNSConfigManager.getConfigManager().logErrorInfo("imgData 1:" + imgData);
                        if (imgData == null) {
                        	if(wxlistener == null) {
                        		mgr.logErrorInfo("WeiXinListener is null");
                        		return;
                        	}
                        	imgData = wxlistener.getNativeThumbBitmap(passlevelFileName);
                        }
                        if (imgData != null) {
                            WXImageObject imgObj = new WXImageObject(imgData);
                            msg.mediaObject = imgObj;
    
                            // Scaled to a THUMB_SIZE square. bmpToByteArray recycles this scaled
                            // copy, unless thumbImage already had that size and came back itself.
                            Bitmap thumbBmp = Bitmap.createScaledBitmap(thumbImage, THUMB_SIZE, THUMB_SIZE, true);
                            imgData.recycle();
                            msg.thumbData = bmpToByteArray(thumbBmp, thumbBmp != thumbImage);  // 设置缩略图
                            SNSConfigManager.getConfigManager().logErrorInfo("imgobj msg:" + msg.mediaObject 
                                    + " width:" + thumbImage.getWidth() + " height:" + thumbImage.getHeight()
                                    + " length:" + msg.thumbData.length);
                        }
                }
            }
            
            // The transaction is "webpage" followed by the current millis, and the scene is the
            // one chosen above.
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            if (publishImageFeed == false) {
                msg.setThumbImage(thumbImage);
                webpage.webpageUrl = feedLink;
                req.transaction = buildTransaction("webpage");
                req.message = msg;
            } else {
                req.transaction = buildTransaction("img");
                req.message = imgmsg;
            }
            req.scene = scene;
            wxapi.sendReq(req);
            SNSConfigManager.getConfigManager().logErrorInfo("publishAppLink :" + req.toString());
        }
    }
    
    /**
     * True once a positive date is stored under kWeixinDate, which onResp writes after a rewarded
     * type 0 share.
     */
    public boolean hasConnected() {
        SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        int lastDate = mgr.getGameDataListener().getExtraInfoInt("kWeixinDate");
        return lastDate > 0;
    }
    
    /**
     * kWeixinConnectDate is written by onResp only on the first rewarded share, so this is true
     * just on that day.
     */
    public boolean isConnectedFirstDay() {
        SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        int lastDate = mgr.getGameDataListener().getExtraInfoInt("kWeixinConnectDate");
        return lastDate == mgr.getTodayDate();
    }
    
    /**
     * Gives, for example, "img" followed by the current millis; a null type gives the bare millis.
     */
    private String buildTransaction(String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : (type + System.currentTimeMillis());
    }
    
    public void onReq(BaseReq req) {

    }
    
    /**
     * On success a type 0 share is rewarded at most once per day and an invite up to 5 times per
     * day, both counted by date and count pairs; repeats show only a hintAgain message. An
     * authorization denial shows a failure dialog, a user cancel is only logged, and other codes
     * are ignored.
     */
    public void onResp(BaseResp resp) {
        SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        SNSGameDataListener data = mgr.getGameDataListener();
        switch (resp.errCode) {
        case BaseResp.ErrCode.ERR_OK:
        {
            String title = "分享成功";
            String hint = null;
            int lastDate = data.getExtraInfoInt("kWeixinDate");
            int today = mgr.getTodayDate();
            int todayTimes = mgr.getNSDefaultInt("kWeixinTodayTimes");
            if (currentRequestType == 0) {
                // A stored date before today restarts the count at 1; on the same day it goes up
                // only while below the limit.
                if (lastDate < today || (lastDate == today && todayTimes < 1)){
                    if (lastDate < today) {
                        todayTimes = 1;
                    } else {
                        todayTimes += 1;
                    }
                    int prizeCount = 0, prizeType = 0;
                    JSONObject info;
                    // A stored date of 0 means no share was ever rewarded, so the connect prize
                    // applies and the connect date is recorded.
                    if (lastDate == 0) {
                        info = weixinInfo.optJSONObject("connectPrize");
                        if (info != null) {
                            prizeCount = info.optInt("amount");
                            prizeType = info.optInt("type");
                            hint = info.optString("hint");
                        }
                    } else {
                        info = weixinInfo.optJSONObject("dailyPrize");
                        if (info != null) {
                            prizeCount = info.optInt("amount");
                            prizeType = info.optInt("type");
                            hint = info.optString("hint");
                        }
                    }
                    // The count and date are written before the prize is added; a prize needs both
                    // a positive type and a positive amount.
                    mgr.setNSDefaultInt("kWeixinTodayTimes", todayTimes);
                    data.setExtraInfoInt("kWeixinDate", today);
                    if (lastDate == 0) data.setExtraInfoInt("kWeixinConnectDate", today);
                    if (prizeType > 0 && prizeCount > 0) data.addGameResource(prizeType, prizeCount);
                } else {
                    JSONObject info = weixinInfo.optJSONObject("dailyPrize");
                    hint = info.optString("hintAgain");
                }
            } else {
                lastDate = data.getExtraInfoInt("kWeixinInviteDate");
                todayTimes = mgr.getNSDefaultInt("kWeixinTodayInviteTimes");
                // Example: the second invite today moves todayTimes from 1 to 2; hint is formatted
                // with 2 and hintMore with 5 - 2 = 3, then both are joined.
                if (lastDate < today || (lastDate == today && todayTimes < 5)){
                    if (lastDate < today) {
                        todayTimes = 1;
                    } else {
                        todayTimes += 1;
                    }
                    int prizeCount = 0, prizeType = 0;
                    JSONObject info;
                    info = weixinInfo.optJSONObject("dailyInvitePrize");
                    if (info != null) {
                        prizeCount = info.optInt("amount");
                        prizeType = info.optInt("type");
                        hint = info.optString("hint");
                        // The configured hint is used as a format string with the day's invite
                        // count as its argument.
                        hint = String.format(hint, todayTimes);
                        if (todayTimes < 5) {
                            String hint2 = info.optString("hintMore");
                            if (hint2 != null) {
                                hint2 = String.format(hint2, 5 - todayTimes);
                                hint = String.format("%s%s", hint, hint2);
                            }
                        }
                    }
                    mgr.setNSDefaultInt("kWeixinTodayInviteTimes", todayTimes);
                    data.setExtraInfoInt("kWeixinInviteDate", today);
                    if (prizeType > 0 && prizeCount > 0) data.addGameResource(prizeType, prizeCount);
                } else {
                    JSONObject info = weixinInfo.optJSONObject("dailyPrize");
                    hint = info.optString("hintAgain");
                }
            }
            // hint stays null when the prize entry is absent, and then no dialog appears.
            if (hint != null) {
                SNSDialogListener handle = new SNSDialogListener() {
                    @Override
                    public void onButtonClick(int idx) {
                    }};
                SNSConfigManager.getConfigManager().showAlertDialog(title, hint, 
                        new String[] {"确定"}, handle);
            }
            SNSConfigManager.getConfigManager().logErrorInfo("weixinhelper onResp() sccess!");
            break;
        }
        case BaseResp.ErrCode.ERR_AUTH_DENIED:
        {
            SNSDialogListener handle = new SNSDialogListener() {
                @Override
                public void onButtonClick(int idx) {
                }};
            SNSConfigManager.getConfigManager().showAlertDialog("分享失败", "微信分享失败", 
                    new String[] {"返回"}, handle);
            SNSConfigManager.getConfigManager().logErrorInfo("weixinhelper onResp() failed!");

        }
        break;
        case BaseResp.ErrCode.ERR_USER_CANCEL:
            SNSConfigManager.getConfigManager().logErrorInfo("weixinhelper onResp() cancel!");
            break;
        }
    }

    /**
     * Reads the transaction id from the extras of the activity's launch intent.
     */
    private String getTransaction() {
        GetMessageFromWX.Req req = new GetMessageFromWX.Req(activity.getIntent().getExtras());
        return req.transaction;
    }


    /**
     * Side length in pixels of the square thumbnail built in publishAppLink.
     */
    private static final int THUMB_SIZE = 150;
    /**
     * The bitmap is compressed to PNG, which ignores the quality value, before any recycling, so
     * its bytes are captured while the pixels are still valid.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        String APP_ID = SNSConfigManager.getConfigManager().getSystemInfoValue("kWeiXinAppID");
        api.registerApp(APP_ID);
    }
    
    public void publishCustomerFeed(String imagePath) {
        // Set before the checks, so it changes even when nothing is sent, and onResp then handles
        // the next response as an invite.
        currentRequestType = 100;
        if (checkWeixinInstalled()) {
            if (isInitialized) {
                int scene = SendMessageToWX.Req.WXSceneTimeline;     // 0分享到微信会话，1:分享多微信朋友圈
                Bitmap imgData = BitmapFactory.decodeFile(imagePath);
                // A path that cannot be decoded sends nothing; on success the bitmap is recycled
                // right after sendReq.
                if (imgData != null) {
                    // 初始化 WXImageObject 和 WXMediaMessage 对象
                    WXMediaMessage msg = new WXMediaMessage();
                    WXImageObject imgObj = new WXImageObject(imgData);
                    msg.mediaObject = imgObj;
                    
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("img");
                    req.message = msg;
                    req.scene = scene;
                    wxapi.sendReq(req);
                    imgData.recycle();
                }
            }
        }
    }

}
