/*
 * Builds the app's server calls as FMRequest objects and queues them. Each public builder fills a
 * list of name/value pairs and sends it one of three ways. sendRequest signs the pairs itself and
 * sends them encoded to the n_base_url host. sendDRequest signs through getsign and sends to
 * d_base_url. The static builders sign with getsign, then format the values and sign into a string
 * resource appended to s_base_url. Signing appends appId and reorders the caller's list in place.
 * Answers reach the caller's listeners as raw text, unless jsonListener wraps them as JSONObject.
 */
package com.tortemex.duobao.util;

import android.text.TextUtils;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.FMRequest;
import com.tortemex.duobao.R;
import com.tortemex.duobao.application.DuobaoApplication;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestTool {
    /**
     * httpResponseSuccess treats only this code as success; every other value, negative ones
     * included, is a failure.
     */
    private static final int RESPONSE_CODE_SUCCESS = 0;
    /**
     * Orders pairs by name alone with String.compareTo, which is case-sensitive. So 'pId' sorts
     * before 'pageNum' ('I' is 73, 'a' is 97), and names starting upper-case sort before
     * lower-case ones. Collections.sort is stable, so duplicate names keep the order they were
     * added in.
     */
    private static final Comparator<BasicNameValuePair> comparator = new Comparator<BasicNameValuePair>() {
        @Override
        public int compare(BasicNameValuePair lhs, BasicNameValuePair rhs) {
            // A null name would throw here; every name added in this class is a string literal.
            return lhs.getName().compareTo(rhs.getName());
        }
    };

    /**
     * Sends the stored uid with the caller's consignee text through sendRequest; the listener gets
     * the raw answer text.
     */
    public static FMRequest addReceptAddress(Response.Listener<String> listener,
                                          Response.ErrorListener errorListener,
                                          String consiginfo, String tag)
    {
        List<BasicNameValuePair> para = new ArrayList<>();

        // The user id is read from DictionaryUtils when the method is called, not passed in, so it
        // must already be stored under "uid".
        para.add(new BasicNameValuePair("uId", DictionaryUtils.getInstance().getString("uid")));
        para.add(new BasicNameValuePair("addConsigInfo", consiginfo));
        return sendRequest(R.string.addReceptAddress, para, listener, errorListener, tag);
    }
    /**
     * Same shape as addReceptAddress plus consigRid. After sorting, the signed text runs appId,
     * consigRid, uId, updateConsigInfo, because 'I' (73) sorts below 'p' (112).
     */
    public static FMRequest updateReceptAddress(Response.Listener<String> listener,
                                          Response.ErrorListener errorListener,
                                          String updateConsigInfo,String consigid, String tag)
    {
        List<BasicNameValuePair> para = new ArrayList<>();

        para.add(new BasicNameValuePair("uId", DictionaryUtils.getInstance().getString("uid")));
        para.add(new BasicNameValuePair("updateConsigInfo", updateConsigInfo));
        para.add(new BasicNameValuePair("consigRid",consigid));
        return sendRequest(R.string.updateReceptAddress, para, listener, errorListener, tag);
    }

    /**
     * Sends fixed fromType and platForm values, the client IP and app version from StaticMethod,
     * and the caller's userData through sendRequest.
     */
    public static FMRequest login(Response.Listener<String> listener,
                                          Response.ErrorListener errorListener,
                                          String userData, String tag)
    {
        List<BasicNameValuePair> para = new ArrayList<>();

        para.add(new BasicNameValuePair("fromType", "1"));
        para.add(new BasicNameValuePair("platForm", "2"));
        para.add(new BasicNameValuePair("clientIp", StaticMethod.getIpAdress()));
        para.add(new BasicNameValuePair("version", StaticMethod.getVersionName(DuobaoApplication.getAppContext())));
        para.add(new BasicNameValuePair("userData",userData));
        return sendRequest(R.string.login, para, listener, errorListener, tag);
    }


    /**
     * Goes through sendDRequest, so it reaches the d_base_url host rather than n_base_url; it is
     * signed in the order appId, pList, uId.
     */
    public static FMRequest checkstatus(Response.Listener<String> listener,
                                          Response.ErrorListener errorListener,
                                          String pList, String tag)
    {
        List<BasicNameValuePair> para = new ArrayList<>();

        para.add(new BasicNameValuePair("pList", pList));
        para.add(new BasicNameValuePair("uId",DictionaryUtils.getInstance().getString("uid")));
        return sendDRequest(R.string.checkstatus, para, listener, errorListener, tag);
    }

    /**
     * Takes the user id as an argument instead of reading DictionaryUtils, so the caller picks the
     * account; payWay is fixed.
     */
    public static FMRequest Rechargeorder(Response.Listener<String> listener,
                                             Response.ErrorListener errorListener,
                                             String price,String id, String tag)
    {
        List<BasicNameValuePair> para = new ArrayList<>();

        para.add(new BasicNameValuePair("payPrice", price));
        para.add(new BasicNameValuePair("uId",id));
        para.add(new BasicNameValuePair("payWay","1"));
        para.add(new BasicNameValuePair("clientIp",StaticMethod.getIpAdress()));
        return sendRequest(R.string.rechargeorder, para, listener, errorListener, tag);
    }

    /**
     * Signed order after sorting: appId, clientIp, pList, payType, payWay, uId ('L' 76 sorts
     * before 'a' 97, and 'T' 84 before 'W' 87).
     */
    public static FMRequest PostOrder(Response.Listener<String> listener,
                                          Response.ErrorListener errorListener,
                                          String info,String paytype, String tag)
    {
        List<BasicNameValuePair> para = new ArrayList<>();

        para.add(new BasicNameValuePair("uId",DictionaryUtils.getInstance().getString("uid")));
        para.add(new BasicNameValuePair("clientIp",StaticMethod.getIpAdress()));
        para.add(new BasicNameValuePair("payType",paytype));
        para.add(new BasicNameValuePair("pList", info));
        para.add(new BasicNameValuePair("payWay","1"));
        return sendRequest(R.string.postDbOrder, para, listener, errorListener, tag);
    }

    /**
     * Shares login's fixed fields, but identifies the user by the passed id instead of sending
     * userData.
     */
    public static FMRequest loginout(Response.Listener<String> listener,
                                      Response.ErrorListener errorListener,
                                      String id,String tag)
    {
        List<BasicNameValuePair> para = new ArrayList<>();

        para.add(new BasicNameValuePair("fromType", "1"));
        para.add(new BasicNameValuePair("platForm", "2"));
        para.add(new BasicNameValuePair("clientIp", StaticMethod.getIpAdress()));
        para.add(new BasicNameValuePair("version", StaticMethod.getVersionName(DuobaoApplication.getAppContext())));
        para.add(new BasicNameValuePair("uId",id));
        return sendRequest(R.string.loginout, para, listener, errorListener, tag);
    }
    /**
     * The caller's listener expects a JSONObject, so the raw answer goes through jsonListener.
     * Text that does not parse reaches errorListener as a ParseError.
     */
    public static FMRequest RegisterWithMail(Response.Listener<JSONObject> listener,
                                             Response.ErrorListener errorListener,
                                             String email, String password, String nickname, String tag)
    {
        List<BasicNameValuePair> para = new ArrayList<>();

        para.add(new BasicNameValuePair("email", email));
        para.add(new BasicNameValuePair("password", password));
        para.add(new BasicNameValuePair("nickName", nickname));
        return sendRequest(R.string.registerWithMail, para, jsonListener(listener, errorListener), errorListener, tag);
    }

    /**
     * Signs only appId and email, giving the text 'appId=...&email=...&' followed by the app key.
     */
    public static FMRequest userSendValidateCode(Response.Listener<JSONObject> listener,
                                                 Response.ErrorListener errorListener,
                                                 String email, String tag)
    {
        List<BasicNameValuePair> para = new ArrayList<>();

        para.add(new BasicNameValuePair("email", email));
        return sendRequest(R.string.sendValidateCode, para, jsonListener(listener, errorListener), errorListener, tag);
    }

    /**
     * Signed order: appId, email, newPassword, validateCode.
     */
    public static FMRequest modifyPwd(Response.Listener<JSONObject> listener,
                                      Response.ErrorListener errorListener,
                                      String email, String newPassword, String validateCode, String tag)
    {
        List<BasicNameValuePair> para = new ArrayList<>();

        para.add(new BasicNameValuePair("email", email));
        para.add(new BasicNameValuePair("newPassword", newPassword));
        para.add(new BasicNameValuePair("validateCode", validateCode));
        return sendRequest(R.string.modifyPwd, para, jsonListener(listener, errorListener), errorListener, tag);
    }

    /**
     * Hands the answer on as a JSON object; an answer that is not one goes to the error listener.
     */
    private static Response.Listener<String> jsonListener(final Response.Listener<JSONObject> listener,
                                                          final Response.ErrorListener errorListener)
    {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The JSONObject constructor throws JSONException when the text is not a JSON
                // object. Wrapping it in ParseError sends it down the same error channel Volley
                // uses for network failures.
                try {
                    listener.onResponse(new JSONObject(response));
                } catch (JSONException e) {
                    errorListener.onErrorResponse(new ParseError(e));
                }
            }
        };
    }

    /**
     * Appends appId, sorts the list by name, joins it as name=value& with the trailing ampersand
     * kept, and hashes that text followed by the app key. The upper-case digest is appended as
     * sign after the sort, so it comes last and is not part of its own input. Example: email=a
     * gives 'appId=X&email=a&' plus the key. The caller's list is changed and must be an
     * ArrayList, because of the trimToSize cast.
     */
    private static FMRequest sendRequest(int urlResId, List<BasicNameValuePair> para,
                                         Response.Listener<String> listener,
                                         Response.ErrorListener errorListener,
                                         String tag)
    {
        para.add(new BasicNameValuePair("appId", DuobaoApplication.getAppContext().getString(R.string.appid)));

        String plainText = "";
        Collections.sort(para,comparator);
        for(int i = 0, size = para.size(); i < size; i++) {
            BasicNameValuePair bnvp = para.get(i);
            // Values are signed unencoded while the request carries the URL-encoded form. A null
            // value is joined as the text 'null'.
            plainText += bnvp.getName() + "=" + bnvp.getValue() + "&";
        }

        String sign = md5(plainText +
                DuobaoApplication.getAppContext().getString(R.string.appkey));
        // Locale.US upper-cases the hex letters a to f the same way whatever the device locale.
        sign = sign.toUpperCase(Locale.US);
        para.add(new BasicNameValuePair("sign", sign));
        ((ArrayList<BasicNameValuePair>)para).trimToSize();

        // Encodes every pair, sign included, as UTF-8 form text joined by '&'.
        String paraStr = URLEncodedUtils.format(para,"UTF-8");
        // The URL is the n_base_url resource followed by the endpoint path resource the caller
        // chose.
        FMRequest req = new FMRequest(
                DuobaoApplication.getAppContext().getString(R.string.n_base_url) +
                        DuobaoApplication.getAppContext().getString(urlResId),paraStr,
                listener,
                errorListener
        );
        // Caching is off, so a repeated call is not answered from a stored response.
        req.setShouldCache(false);
        // The request is queued here under the caller's tag, so the returned object is already
        // queued when the caller receives it.
        DuobaoApplication.getAppContext().addToRequestQueue(req, tag);

        return req;
    }

    /**
     * Same signing and encoding steps as sendRequest; only the base URL differs, read from
     * d_test_url.
     */
    private static FMRequest sendTestRequest(int urlResId, List<BasicNameValuePair> para,
                                             Response.Listener<String> listener,
                                             Response.ErrorListener errorListener,
                                             String tag)
    {
        para.add(new BasicNameValuePair("appId", DuobaoApplication.getAppContext().getString(R.string.appid)));

        String plainText = "";
        Collections.sort(para,comparator);
        for(int i = 0, size = para.size(); i < size; i++) {
            BasicNameValuePair bnvp = para.get(i);
            plainText += bnvp.getName() + "=" + bnvp.getValue() + "&";
        }

        String sign = md5(plainText +
                DuobaoApplication.getAppContext().getString(R.string.appkey));
        sign = sign.toUpperCase(Locale.US);
        para.add(new BasicNameValuePair("sign", sign));
        ((ArrayList<BasicNameValuePair>)para).trimToSize();

        String paraStr = URLEncodedUtils.format(para,"UTF-8");
        FMRequest req = new FMRequest(
                DuobaoApplication.getAppContext().getString(R.string.d_test_url) +
                        DuobaoApplication.getAppContext().getString(urlResId),paraStr,
                listener,
                errorListener
        );
        req.setShouldCache(false);
        DuobaoApplication.getAppContext().addToRequestQueue(req, tag);

        return req;
    }
    
    /**
     * getsign adds appId and sorts para in place, and sign is then appended last. So the sent
     * parameters match sendRequest's, and only the host, d_base_url, differs.
     */
    private static FMRequest sendDRequest(int urlResId, List<BasicNameValuePair> para,
                                             Response.Listener<String> listener,
                                             Response.ErrorListener errorListener,
                                             String tag)
    {
        String sign = getsign(para);
        para.add(new BasicNameValuePair("sign", sign));
        ((ArrayList<BasicNameValuePair>)para).trimToSize();

        String paraStr = URLEncodedUtils.format(para,"UTF-8");
        FMRequest req = new FMRequest(
                DuobaoApplication.getAppContext().getString(R.string.d_base_url) +
                        DuobaoApplication.getAppContext().getString(urlResId),paraStr,
                listener,
                errorListener
        );
        req.setShouldCache(false);
        DuobaoApplication.getAppContext().addToRequestQueue(req, tag);

        return req;
    }

    /**
     * Static requests carry their parameters in the URL. getsign signs level and code, then the
     * getcitys format resource receives appid, level, parentCode and sign in that positional
     * order, which must match its placeholders.
     */
    public static FMRequest getCitys(Response.Listener<String> listener,
                                     Response.ErrorListener errorListener,
                                     String level,String parentCode, String tag) {
        List<BasicNameValuePair> para = new ArrayList<>();

        para.add(new BasicNameValuePair("level", level));
        para.add(new BasicNameValuePair("code", parentCode));
        // The list serves only for signing; its sorted contents, with appId added, are not sent.
        String sign = RequestTool.getsign(para);
        return sendStaticRequest(
                listener, errorListener, tag,
                DuobaoApplication.getAppContext().getString(R.string.getcitys,
                    DuobaoApplication.getAppContext().getString(R.string.appid), level,parentCode,sign)
                );
    }

    /**
     * Sends the timestamp kept under wintimestamp. Only when that key is empty is the current time
     * in milliseconds taken as decimal text and written back under the same key, so later calls
     * read it instead of making a new one.
     */
    public static FMRequest getUserNewWinRecord(Response.Listener<String> listener,
                                                Response.ErrorListener errorListener,
                                                String tag) {
        String uid = DictionaryUtils.getInstance().getString("uid");
        String timeStamp = DictionaryUtils.getInstance().getString("wintimestamp");
        // TextUtils.isEmpty counts both null and an empty string as missing.
        if(TextUtils.isEmpty(timeStamp))
        {
            timeStamp = "" + System.currentTimeMillis();
            DictionaryUtils.getInstance().putString("wintimestamp", timeStamp);
        }
        List<BasicNameValuePair> para = new ArrayList<>();

        para.add(new BasicNameValuePair("uId", uid));
        para.add(new BasicNameValuePair("timeStamp", timeStamp));
        String sign = RequestTool.getsign(para);
        return sendStaticRequest(
                listener, errorListener, tag,
                DuobaoApplication.getAppContext().getString(R.string.getUserNewWinRecord,
                    DuobaoApplication.getAppContext().getString(R.string.appid),
                    uid, timeStamp, sign)
        );
    }
    /**
     * Signed order is appId, pageNum, uId, while the format resource gets appid, uId, pageNum,
     * sign in its own order.
     */
    public static FMRequest getDuobaoNote(Response.Listener<String> listener,
                                     Response.ErrorListener errorListener,
                                     String uId,String pageNum, String tag) {
        List<BasicNameValuePair> para = new ArrayList<>();

        para.add(new BasicNameValuePair("uId", uId));
        para.add(new BasicNameValuePair("pageNum", pageNum));
        String sign =RequestTool.getsign(para);
        return sendStaticRequest(
                listener, errorListener, tag,
                DuobaoApplication.getAppContext().getString(R.string.getduobaonote,
                    DuobaoApplication.getAppContext().getString(R.string.appid),uId,pageNum,sign)
        );
    }
    /**
     * The resource receives orderId before uId. The signature does not depend on that order,
     * because getsign sorts the pairs to appId, orderId, uId.
     */
    public static FMRequest getOrderInfo(Response.Listener<String> listener,
                                          Response.ErrorListener errorListener,
                                          String uId,String orderId, String tag) {
        List<BasicNameValuePair> para = new ArrayList<>();

        para.add(new BasicNameValuePair("orderId", orderId));
        para.add(new BasicNameValuePair("uId", uId));
        String sign =RequestTool.getsign(para);
        return sendStaticRequest(
                listener, errorListener, tag,
                DuobaoApplication.getAppContext().getString(R.string.getOrderInfo,
                        DuobaoApplication.getAppContext().getString(R.string.appid),orderId,uId,sign)
        );
    }
    /**
     * Same parameters and signing as getDuobaoNote, formatted into the getWinRecord resource
     * instead.
     */
    public static FMRequest getWinRecorder(Response.Listener<String> listener,
                                         Response.ErrorListener errorListener,
                                         String uId,String pageNum, String tag) {
        List<BasicNameValuePair> para = new ArrayList<>();

        para.add(new BasicNameValuePair("uId", uId));
        para.add(new BasicNameValuePair("pageNum", pageNum));
        String sign =RequestTool.getsign(para);
        return sendStaticRequest(
                listener, errorListener, tag,
                DuobaoApplication.getAppContext().getString(R.string.getWinRecord,
                        DuobaoApplication.getAppContext().getString(R.string.appid),uId,pageNum,sign)
        );
    }
    /**
     * Signs only appId and uId.
     */
    public static FMRequest getUserData(Response.Listener<String> listener,
                                     Response.ErrorListener errorListener,
                                     String userId, String tag) {
        List<BasicNameValuePair> para = new ArrayList<>();

        para.add(new BasicNameValuePair("uId", userId));
        String sign =RequestTool.getsign(para);
        return sendStaticRequest(
                listener, errorListener, tag,
                DuobaoApplication.getAppContext().getString(R.string.getUserInfo,
                        DuobaoApplication.getAppContext().getString(R.string.appid),userId,sign)
                );
    }
    /**
     * The only static request here with no signature or appId; the getCurretUser resource is used
     * as it stands.
     */
    public static FMRequest getCurrentUser(Response.Listener<String> listener,
                                        Response.ErrorListener errorListener,
                                        String tag) {
        return sendStaticRequest(
                listener, errorListener, tag,
                DuobaoApplication.getAppContext().getString(R.string.getCurretUser)
                );
    }

    /**
     * With an empty list, getsign signs just 'appId=X&' plus the app key.
     */
    public static FMRequest getBannerData(Response.Listener<String> listener,
                                        Response.ErrorListener errorListener,
                                        String tag) {
        List<BasicNameValuePair> para = new ArrayList<>();

        String sign =RequestTool.getsign(para);
        return sendStaticRequest(
                listener, errorListener, tag,
                DuobaoApplication.getAppContext().getString(R.string.getBanner,
                        DuobaoApplication.getAppContext().getString(R.string.appid),sign)
                );
    }
    /**
     * Signs appId and pageNum.
     */
    public static FMRequest getNewestIssueList(Response.Listener<String> listener,
                                          Response.ErrorListener errorListener,
                                          String pagenum, String tag) {
        List<BasicNameValuePair> para = new ArrayList<>();

        para.add(new BasicNameValuePair("pageNum", pagenum));
        String sign =RequestTool.getsign(para);
        return sendStaticRequest(
                listener, errorListener, tag,
                DuobaoApplication.getAppContext().getString(R.string.getNewestIssueList,
                        DuobaoApplication.getAppContext().getString(R.string.appid),pagenum,sign)
        );
    }

    /**
     * Sorting puts pId before pageNum because 'I' (73) is below 'a' (97); the resource also gets
     * pId before pagenum.
     */
    public static FMRequest getHistoryIssueList(Response.Listener<String> listener,
                                               Response.ErrorListener errorListener,
                                               String pId,String pagenum, String tag) {
        List<BasicNameValuePair> para = new ArrayList<>();

        para.add(new BasicNameValuePair("pageNum", pagenum));
        para.add(new BasicNameValuePair("pId",pId));
        String sign =RequestTool.getsign(para);
        return sendStaticRequest(
                listener, errorListener, tag,
                DuobaoApplication.getAppContext().getString(R.string.getHistoryIssueList,
                        DuobaoApplication.getAppContext().getString(R.string.appid),pId,pagenum,sign)
        );
    }
    /**
     * Signs only appId and uId.
     */
    public static FMRequest getReceptAddress(Response.Listener<String> listener,
                                             Response.ErrorListener errorListener,
                                             String userId,String tag) {
        List<BasicNameValuePair> para = new ArrayList<>();

        para.add(new BasicNameValuePair("uId", userId));
        String sign =RequestTool.getsign(para);
        return sendStaticRequest(
                listener, errorListener, tag,
                DuobaoApplication.getAppContext().getString(R.string.getReceptAddress,
                        DuobaoApplication.getAppContext().getString(R.string.appid),userId,sign)
        );
    }

    /**
     * Signed order appId, issueId, pageNum.
     */
    public static FMRequest getDuobaoRecord(Response.Listener<String> listener,
                                           Response.ErrorListener errorListener,
                                           String issueId,String pageNum, String tag) {
        List<BasicNameValuePair> para = new ArrayList<>();

        para.add(new BasicNameValuePair("issueId", issueId));
        para.add(new BasicNameValuePair("pageNum", pageNum));
        String sign =RequestTool.getsign(para);
        return sendStaticRequest(
                listener, errorListener, tag,
                DuobaoApplication.getAppContext().getString(R.string.getDuobaoRecord,
                DuobaoApplication.getAppContext().getString(R.string.appid),issueId,pageNum,sign)
                );
    }

    /**
     * Signed order appId, pageNum, uId.
     */
    public static FMRequest getUserRechargeRecordList(Response.Listener<String> listener,
                                            Response.ErrorListener errorListener,
                                            String uid,String pageNum, String tag) {
        List<BasicNameValuePair> para = new ArrayList<>();

        para.add(new BasicNameValuePair("uId", uid));
        para.add(new BasicNameValuePair("pageNum", pageNum));
        String sign =RequestTool.getsign(para);
        return sendStaticRequest(
                listener, errorListener, tag,
                DuobaoApplication.getAppContext().getString(R.string.getUserRechargeRecordList,
                        DuobaoApplication.getAppContext().getString(R.string.appid),uid,pageNum,sign)
                );
    }

    /**
     * Like getBannerData, only appId is signed.
     */
    public static FMRequest getHotProduct(Response.Listener<String> listener,
                                          Response.ErrorListener errorListener, String tag) {
        List<BasicNameValuePair> para = new ArrayList<>();

        String sign =RequestTool.getsign(para);
        return sendStaticRequest(
                listener, errorListener, tag,
                DuobaoApplication.getAppContext().getString(R.string.getmainhotproduct,
                    DuobaoApplication.getAppContext().getString(R.string.appid),sign)
                );
    }

    /**
     * Goes through sendDRequest; the signed order becomes appId, issueId, pId, uId.
     */
    public static FMRequest getProductDetail(Response.Listener<String> listener,
                                             Response.ErrorListener errorListener,
                                             String pid, String issueId,String uId, String tag) {
        List<BasicNameValuePair> para = new ArrayList<>();
        para.add(new BasicNameValuePair("pId", pid));
        para.add(new BasicNameValuePair("issueId", issueId));
        para.add(new BasicNameValuePair("uId", uId));

        return sendDRequest(R.string.getProductIssueStatus, para, listener, errorListener, tag);
    }

    /**
     * Signs appId and pList and sends them to the d_base_url host.
     */
    public static FMRequest getProNewIssue(Response.Listener<String> listener,
                                           Response.ErrorListener errorListener,
                                           String pList, String tag) {
        List<BasicNameValuePair> para = new ArrayList<>();
        para.add(new BasicNameValuePair("pList", pList));
        return sendDRequest(R.string.getProNewIssue, para, listener, errorListener, tag);
    }

    /**
     * Builds an FMRequest from the URL alone, with no parameter string, sets caching from the flag
     * and queues it under tag. sendStaticRequest always passes false.
     */
    public static FMRequest get(String url, boolean useCache,
                                Response.Listener<String> listener,
                                Response.ErrorListener errorListener,
                                String tag){
        FMRequest request = new FMRequest(url,listener, errorListener);

        request.setShouldCache(useCache);
        DuobaoApplication.getAppContext().addToRequestQueue(request,tag);
        return request;
    }

    /**
     * Prefixes s_base_url to a path that the caller has already formatted and signed.
     */
    private static FMRequest sendStaticRequest(Response.Listener<String> listener,
                                               Response.ErrorListener errorListener,
                                               String tag, String url){
        return get(DuobaoApplication.getAppContext().getString(R.string.s_base_url) + url,
        		false, listener, errorListener, tag);
    }
    /**
     * Uses the d_base_url host with an empty parameter string and no signing, so url must already
     * hold any parameters.
     */
    private static FMRequest sendDStaticRequest(Response.Listener<String> listener,
                                               Response.ErrorListener errorListener,
                                               String tag,String url)
    {
        FMRequest req = new FMRequest(
                DuobaoApplication.getAppContext().getString(R.string.d_base_url)+url, "",
                listener,
                errorListener
        );
        req.setShouldCache(false);
        DuobaoApplication.getAppContext().addToRequestQueue(req, tag);

        return req;
    }
    /**
     * Appends appId to para, sorts para in place and returns the upper-case MD5 of the joined
     * 'name=value&' text followed by the app key. A second call on the same list would add and
     * sign a second appId; each caller here calls it once. sendDRequest relies on the appId left
     * in the list so that it gets sent.
     */
    public static String getsign(List<BasicNameValuePair> para) {
    	para.add(new BasicNameValuePair("appId", DuobaoApplication.getAppContext().getString(R.string.appid)));

        String plainText = "";
        Collections.sort(para,comparator);
        for(int i = 0, size = para.size(); i < size; i++) {
            BasicNameValuePair bnvp = para.get(i);
            plainText += bnvp.getName() + "=" + bnvp.getValue() + "&";
        }

        // Example: pageNum=2 and uId=7 become 'appId=X&pageNum=2&uId=7&', and the key follows with
        // no separator.
        String sign = md5(plainText + DuobaoApplication.getAppContext().getString(R.string.appkey));
        return sign.toUpperCase(Locale.US);
    }

    /**
     * Hashes the UTF-8 bytes and writes each of the 16 digest bytes as two lower-case hex digits,
     * so a successful result is 32 characters.
     */
    public static String md5(String plainText) {
        StringBuilder sb = new StringBuilder();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(plainText.getBytes("UTF-8"));
            byte b[] = md.digest();
            for (byte aB : b) {
                // Java bytes are signed; adding 256 maps -1 to 255 (ff) and -128 to 128 (80).
                int i = aB;
                if (i < 0)
                    i += 256;
                // Pads single-digit values, so byte 10 becomes '0a' rather than 'a' and the length
                // stays fixed.
                if (i < 16)
                    sb.append("0");
                sb.append(Integer.toHexString(i));
            }
        } catch (Exception e) {
            // After printing the trace, the method returns what was built so far, which is empty
            // when getInstance or getBytes is the call that throws.
            e.printStackTrace();
        }

        return sb.toString();
    }

    /**
     * Null or empty text returns null without calling JsonTool; any other text is handed to
     * JsonTool to parse into FMHttpResponse.
     */
    public static FMHttpResponse parseBaseHttpResponse(String httpResult) {
        return !TextUtils.isEmpty(httpResult) ? JsonTool.parseObject(httpResult, FMHttpResponse.class) : null;
    }

    public static boolean httpResponseSuccess(int code) {
        return code == RESPONSE_CODE_SUCCESS;
    }
}
