/*
 * Builds a purchase report from the payment session, the device and the SIM and network state, and
 * posts it as JSON to the buyer-info endpoint on a background HTTP task. The server's answer
 * arrives later in requestExecuted, which only parses and logs it. One shared instance is reused,
 * and each getInstance call sets the project secret that signs the next request's checksum.
 */
package com.mironix.android.rt.impl.ws;

import com.mironix.android.api.MironixActivity;
import com.mironix.android.rt.impl.LogUtil;
import com.mironix.android.rt.impl.config.WSUrl;
import com.mironix.android.rt.impl.model.MironixSession;
import com.mironix.android.rt.impl.tasks.HTTPPostRequestTask;
import com.mironix.android.rt.impl.tasks.IOnRequestExecuted;
import com.mironix.android.rt.impl.util.AndroidSDKUtil;
import com.mironix.android.rt.impl.util.CryptoTool;
import com.mironix.android.rt.impl.util.IdGenerator;
import com.mironix.android.rt.impl.util.JsonParser;
import com.mironix.android.rt.impl.ws.model.BuyerInfoReq;
import com.mironix.android.rt.impl.ws.model.BuyerInfoRes;

import org.apache.http.client.methods.HttpPost;

/**
 * This class organizes the sending of further purchase information to the server.
 *
 */
public class SubmitBuyerInfoController<T extends MironixActivity> extends AbstractController implements IOnRequestExecuted {

    /**
     * Created lazily by getInstance and reused by every later call.
     */
    private static SubmitBuyerInfoController instance;

    private SubmitBuyerInfoController(String pProjectSecret) {
        super(pProjectSecret);
    }

    public static SubmitBuyerInfoController getInstance(String pProjectSecret) {
        if (instance == null) {
            instance = new SubmitBuyerInfoController(pProjectSecret);
        } else {
            // An existing instance keeps its running tasks but takes the new secret, so the next
            // checksum is signed with whichever secret was passed last.
            instance.setProjectSecret(pProjectSecret);
        }
        return instance;
    }

    /**
     * Send buyer information to the server
     */
    public void submitBuyerInfo(T pContext, MironixSession pSession) {
        try {
            // Without a connection nothing is queued or retried; the call only logs and returns.
            if (AndroidSDKUtil.networkConnectionActive(pContext)) {
                BuyerInfoReq buyerInfoReq = new BuyerInfoReq();
                // pSession must carry a used tariff detail and start params, because several
                // fields below read them; if either is null the NullPointerException is caught and
                // logged, and nothing is sent.
                buyerInfoReq.setProjectid(pSession.getProjectId());
                buyerInfoReq.setInappdid(IdGenerator.generateDID(pContext));
                buyerInfoReq.setInapppurchaseid(IdGenerator.generatePurchaseID(pContext, pSession));
                buyerInfoReq.setInappuid(IdGenerator.generateUID(pContext));
                buyerInfoReq.setInappAppid(IdGenerator.generateInappAPPID(pContext));
                buyerInfoReq.setButtonTariffid(pSession.getUsedTariffDetailBO().getButtonTariffId());
                buyerInfoReq.setProductname(pSession.getStartParams().getProductName());
                buyerInfoReq.setMyid(pSession.getStartParams().getMyid());
                buyerInfoReq.setMopaysdkversion(AndroidSDKUtil.getLibVersion());
                buyerInfoReq.setDeviceinfo(AndroidSDKUtil.getDeviceInfo());

                buyerInfoReq.setPaymentTimestamp(pSession.getPaymentTimestamp());
                // Device type and mobile OS device both reuse getDeviceInfo, so they carry the
                // same value as deviceinfo.
                buyerInfoReq.setDeviceType(AndroidSDKUtil.getDeviceInfo());
                buyerInfoReq.setDeviceModel(AndroidSDKUtil.getModelInfo());
                buyerInfoReq.setReportingId(pSession.getStartParams().getReportingId());
                buyerInfoReq.setKeywordId(pSession.getUsedTariffDetailBO().getKeywordId());
                buyerInfoReq.setMsisdn(AndroidSDKUtil.getMsisdn(pContext));
                buyerInfoReq.setRequiredSmsCount(pSession.getUsedTariffDetailBO().getNofbillingsms());
                buyerInfoReq.setSubscriberId(AndroidSDKUtil.getSubscriberId(pContext));
                buyerInfoReq.setNetworkTypeName(AndroidSDKUtil.getNetworkType(pContext));
                buyerInfoReq.setNetworkMcc(AndroidSDKUtil.getNetworkMcc(pContext));
                buyerInfoReq.setNetworkMnc(AndroidSDKUtil.getNetworkMnc(pContext));
                buyerInfoReq.setNetworkCountryIso(AndroidSDKUtil.getNetworkCountryIso(pContext));
                buyerInfoReq.setSimCountryIso(AndroidSDKUtil.getSimCountryIso(pContext));
                buyerInfoReq.setSimMcc(AndroidSDKUtil.getSimMcc(pContext));
                buyerInfoReq.setSimMnc(AndroidSDKUtil.getSimMnc(pContext));
                buyerInfoReq.setSimSerialId(IdGenerator.getSimSerialNumber(pContext));
                buyerInfoReq.setRoaming(AndroidSDKUtil.isRoaming(pContext));
                buyerInfoReq.setPhoneType(AndroidSDKUtil.getPhoneType(pContext));

                // The mobile OS fields repeat the OS, device, model and product strings from
                // AndroidSDKUtil under separate request fields.
                buyerInfoReq.setMobileOsVersion(AndroidSDKUtil.getOSInfo());
                buyerInfoReq.setMobileOsDevice(AndroidSDKUtil.getDeviceInfo());
                buyerInfoReq.setMobileModel(AndroidSDKUtil.getModelInfo());
                buyerInfoReq.setMobileOsProduct(AndroidSDKUtil.getProductInfo());
                buyerInfoReq.setExternalUid(pSession.getStartParams().getExternalUid());

                buyerInfoReq.setServiceName(pSession.getStartParams().getServiceName());
                // The checksum covers the project id and a purchase id from a second
                // generatePurchaseID call with the same arguments. The two null slots mean no data
                // checksum is included, unlike the project config request.
                buyerInfoReq.setChecksum(CryptoTool.calcAccessToken(projectSecret, pSession.getProjectId(), null,
                        IdGenerator.generatePurchaseID(pContext, pSession), null));

                HttpPost httpPost = createHttpPost(WSUrl.getSendBuyerInfoUrl(), JsonParser.serializeBuyerInfo(buyerInfoReq));
                // No file name and a false flag are passed, and the timeout comes from the
                // session's start params. The task reports back to this controller through
                // requestExecuted.
                HTTPPostRequestTask task = new HTTPPostRequestTask(pContext, this, null, false, null, pSession.getStartParams().getHttpRequestTimeoutMsec());
                // The task is recorded in the runningTasks collection inherited from
                // AbstractController before execute starts it.
                runningTasks.add(task);
                LogUtil.logD(this, "Submitting BuyerInfos" + " (" + buyerInfoReq.toString() + ") in HttpPostRequestTask: " + task.toString());
                task.execute(httpPost);
            } else {
                LogUtil.logD(this, "Submitting BuyerInfos stopped, no internet connection available");
            }
        } catch (Exception e) {
            LogUtil.logD(this, "Submitting BuyerInfos not failed:", e);
        }
    }

    @Override
    public <T extends MironixActivity> void requestExecuted(T pContext, String pResponseString, String pFileName) {
        try {
            // A null or empty body counts as unsuccessful; a non-empty body is deserialized only
            // so that it can be logged, and no state changes.
            if ((pResponseString != null) && !pResponseString.isEmpty()) {
                BuyerInfoRes res = JsonParser.deserializeBuyerInfo(pResponseString);
                LogUtil.logD(this, "Submitting BuyerInfos successfull." + " " + res);
            } else {
                LogUtil.logD(this, "Submitting BuyerInfos not successfull." + " " + "Response: " + pResponseString);
            }
        } catch (Exception ex) {
            // Reached when the response does not deserialize into a BuyerInfoRes, or when anything
            // else in the try block throws.
            LogUtil.logD(this, "Submitting BuyerInfos successfull, but deserializing failed:", ex);
        }
    }

    @Override
    protected String getDefaultFilename() {
        // This controller works without a config file, so the file-name hooks required by
        // AbstractController throw if they are called.
        throw new UnsupportedOperationException("getDefaultFilename() not supported in SubmitBuyerInfoController");
    }

    @Override
    protected String getFilePrefix() {
        // The same applies to the file prefix: any call ends in an UnsupportedOperationException.
        throw new UnsupportedOperationException("getFilePrefix() not supported in SubmitBuyerInfoController");
    }
}
