/*
 * Sends analytics events to a remote log endpoint, mirroring most of them to ADBrix. Each sendALog
 * overload builds a new form from the ASettingManager credentials, the user id, a numeric type
 * string and up to ten values. It posts that form asynchronously, then usually hands the type and
 * the first two values to sendADBrix, which maps the type to one ADBrix call. A login log (type
 * "1") stores the user id in ASettingManager.kakaoid, and sendAVersion later reads it back. The
 * HTTP client and the form holder are static, so every instance shares them, and request results
 * are only written to the debug log.
 */
package com.valravan.alog;

import android.util.Log;

import com.valravan.asetting.ASettingManager;
import com.igaworks.adbrixtracersdk.interfaces.ADBrixManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Every log is sent twice: once as a POST to log_url, and once to ADBrix through sendADBrix. The
 * ADBrix step is skipped only by sendAVersion and by the two-argument overload for non-login
 * types.
 */
public class ALogManager {
    
    /**
     * Every overload and sendAVersion post to this single endpoint; it is an instance field, so
     * each ALogManager carries its own copy of the same value.
     */
    private final String log_url = "https://collect.example/mobile/api/collect_log.php";
    
    /**
     * One client is shared by all instances, so every request from every ALogManager goes through
     * it; post returns at once and the outcome arrives later in the handler callbacks.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();
    /**
     * Shared holder for the form being built. Each send method replaces it with a fresh
     * RequestParams before adding fields, so keys from a longer earlier call, such as col_value5,
     * never carry into a shorter later request. After a call it still refers to the last form
     * built.
     */
    private static RequestParams params = new RequestParams();
    
    public ALogManager() {
    }

    /**
     * Maps a numeric type string to one ADBrix call; any type outside "1" to "13" passes every
     * branch and does nothing. col_type must not be null, because equals is called on it and would
     * throw NullPointerException. Only col_value1 and col_value2 are ever read, and only by some
     * types.
     */
    public void sendADBrix(String col_type, String col_value1, String col_value2){
        //firstTimeExperience - type1
        if(col_type.equals("1")){
            // Type "1" ignores both values and always reports the same fixed first-time event
            // name.
            ADBrixManager.firstTimeExperience("KaKaoTalkConnectSuccess");
            
        }else if(col_type.equals("2")){
            // The first value goes straight to buy, so sendADBrix("2", "500", "") calls
            // buy("500").
            ADBrixManager.buy(col_value1);
        //Retention - type3~13
        }else if(col_type.equals("3")){
            // Types 3, 4, 9, 10, 12 and 13 build the retention name by prefixing col_value1; for
            // example, type "3" with "sword" gives "BuyItem_sword".
            ADBrixManager.retention("BuyItem_" + col_value1);
        }else if(col_type.equals("4")){
            ADBrixManager.retention("UseItem_" + col_value1);
        }else if(col_type.equals("5")){
            // The only branch that reads col_value2 instead of col_value1, so the suffix depends
            // on which overload called in; the three-argument sendALog passes "" here and yields
            // just "SendItem_".
            ADBrixManager.retention("SendItem_" + col_value2);
        }else if(col_type.equals("6")){
            // Types 6, 7, 8 and 11 send fixed retention names and ignore both values.
            ADBrixManager.retention("ReceiveItem");
        }else if(col_type.equals("7")){
            ADBrixManager.retention("EndStage");
        }else if(col_type.equals("8")){
            ADBrixManager.retention("Unregister");
        }else if(col_type.equals("9")){
            ADBrixManager.retention("ReceiveItem_" + col_value1);
        }else if(col_type.equals("10")){
            ADBrixManager.retention("StartStage_" + col_value1);
        }else if(col_type.equals("11")){
            ADBrixManager.retention("InviteFriend");
        }else if(col_type.equals("12")){
            ADBrixManager.retention("Post_" + col_value1);
        }
          else if(col_type.equals("13")){
              // Types "12" and "13" produce the same "Post_" name, so ADBrix cannot tell them
              // apart; only the server log keeps the two col_type values distinct.
              ADBrixManager.retention("Post_" + col_value1);
        }
    }
    
    
    /**
     * The smallest form: three credentials, the user id and the type. For every type except "1",
     * sendADBrix is never called, so sendALog(id, "7") reaches the server but never reports the
     * "EndStage" retention.
     */
    public void sendALog(String kakao_user_id, String col_type){
        params = new RequestParams();
        // The credentials are read from static ASettingManager fields at call time, so a change
        // there applies from the next log on.
        params.put("cp_id", ASettingManager.cp_id);
        params.put("cp_key", ASettingManager.cp_key);
        params.put("cp_os", ASettingManager.cp_os);
        params.put("kakao_id", kakao_user_id);        
        params.put("col_type", col_type);
        
        // Login: the user id is kept for sendAVersion and gcm_regid goes out as col_value1. Here
        // the ADBrix event fires before the post is queued, while the other overloads queue the
        // post first.
        if(col_type.equals("1")){
            Log.d("AvocadoSDK", "STEP2 sendALog login");
            ASettingManager.kakaoid = kakao_user_id;
            params.put("col_value1", ASettingManager.gcm_regid);
            
            sendADBrix(col_type,"","");
        }
        
        // Asynchronous post whose handler only logs the result; a failed request is neither
        // retried nor reported back to the caller.
        client.post(log_url, params, new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(String response) {
                Log.d("AvocadoSDK", "sendALog onSuccess " + response);
            }
            @Override
            public void onFailure(Throwable error) {
                Log.d("AvocadoSDK", "sendALog onFailure onFailure " + error);
            }
        });
        
        // Runs right after the post is queued, usually before either callback, and prints
        // gcm_regid even for non-login types, which did not send it.
        Log.d("AvocadoSDK", "sendALog " + kakao_user_id +"/"+col_type+"/"+ASettingManager.gcm_regid);
    }
    
    /**
     * The caller's col_value1 is always sent, so for a login the registration id moves to
     * col_value2. Unlike the two-argument overload, this one reaches sendADBrix for every type.
     */
    public void sendALog(String kakao_user_id, String col_type, String col_value1){
        params = new RequestParams();
        params.put("cp_id", ASettingManager.cp_id);
        params.put("cp_key", ASettingManager.cp_key);
        params.put("cp_os", ASettingManager.cp_os);
        params.put("kakao_id", kakao_user_id);
        params.put("col_type", col_type);
        params.put("col_value1", col_value1);
        
        // Same login handling as the two-argument overload: after this call, sendAVersion reports
        // this user id.
        if(col_type.equals("1")){
            Log.d("AvocadoSDK", "STEP2 sendALog login");
            ASettingManager.kakaoid = kakao_user_id;
            params.put("col_value2", ASettingManager.gcm_regid);
        }

        // The three overload-specific keys plus the fixed five give six fields for a normal log
        // and seven for a login.
        client.post(log_url, params, new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(String response) {
                Log.d("AvocadoSDK", "sendALog onSuccess " + response);
            }
            @Override
            public void onFailure(Throwable error) {
                Log.d("AvocadoSDK", "sendALog onFailure onFailure " + error);
            }
        });
        
      //ADBrix
        sendADBrix(col_type, col_value1, "");
        
        // sendADBrix has already run with "" as its second value, so any value-based ADBrix event
        // here depends only on col_value1.
        Log.d("AvocadoSDK", "sendALog " + kakao_user_id +"/"+col_type+"/"+col_value1+"/"+ASettingManager.gcm_regid);
    }
    
    /**
     * Has no login branch: type "1" neither updates ASettingManager.kakaoid nor adds gcm_regid,
     * yet sendADBrix still fires the first-time event. Both values reach ADBrix, so type "5" with
     * col_value2 "gift" reports "SendItem_gift".
     */
    public void sendALog(String kakao_user_id, String col_type, String col_value1, String col_value2){
        params = new RequestParams();
        params.put("cp_id", ASettingManager.cp_id);
        params.put("cp_key", ASettingManager.cp_key);
        params.put("cp_os", ASettingManager.cp_os);
        params.put("kakao_id", kakao_user_id);
        params.put("col_type", col_type);
        params.put("col_value1", col_value1);
        params.put("col_value2", col_value2);
        
        // The form has seven fields: the five fixed keys plus col_value1 and col_value2.
        client.post(log_url, params, new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(String response) {
                Log.d("AvocadoSDK", "sendALog onSuccess " + response);
            }
            @Override
            public void onFailure(Throwable error) {
                Log.d("AvocadoSDK", "sendALog onFailure onFailure " + error);
            }
        });
        
      //ADBrix
        sendADBrix(col_type, col_value1, col_value2);
        
        // String concatenation prints a null argument as "null" rather than failing.
        Log.d("AvocadoSDK", "sendALog " + kakao_user_id +"/"+col_type+"/"+col_value1+"/"+col_value2);
    }

    /**
     * From this overload up, the extra values go only to the server form. sendADBrix receives just
     * col_value1 and col_value2, so nothing ADBrix sees depends on col_value3 or later.
     */
    public void sendALog(String kakao_user_id, String col_type, String col_value1, String col_value2, String col_value3){
        params = new RequestParams();
        params.put("cp_id", ASettingManager.cp_id);
        params.put("cp_key", ASettingManager.cp_key);
        params.put("cp_os", ASettingManager.cp_os);
        params.put("kakao_id", kakao_user_id);
        params.put("col_type", col_type);
        params.put("col_value1", col_value1);
        params.put("col_value2", col_value2);
        params.put("col_value3", col_value3);
        
        client.post(log_url, params, new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(String response) {
                Log.d("AvocadoSDK", "sendALog onSuccess " + response);
            }
            @Override
            public void onFailure(Throwable error) {
                Log.d("AvocadoSDK", "sendALog onFailure onFailure " + error);
            }
        });
        
          //ADBrix
        sendADBrix(col_type, col_value1, col_value2);
        
        // Printed after the ADBrix call, so an exception thrown inside sendADBrix would skip this
        // line, but the post is already queued.
        Log.d("AvocadoSDK", "sendALog " + kakao_user_id +"/"+col_type+"/"+col_value1+"/"+col_value2+"/"+col_value3);
    }
    
    /**
     * Same flow as the five-value overload with col_value4 added: five fixed keys plus four values
     * make nine form fields.
     */
    public void sendALog(String kakao_user_id, String col_type, String col_value1, String col_value2, String col_value3, String col_value4){
        params = new RequestParams();
        params.put("cp_id", ASettingManager.cp_id);
        params.put("cp_key", ASettingManager.cp_key);
        params.put("cp_os", ASettingManager.cp_os);
        params.put("kakao_id", kakao_user_id);
        params.put("col_type", col_type);
        params.put("col_value1", col_value1);
        params.put("col_value2", col_value2);
        params.put("col_value3", col_value3);
        params.put("col_value4", col_value4);
        
        client.post(log_url, params, new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(String response) {
                Log.d("AvocadoSDK", "sendALog onSuccess " + response);
            }
            @Override
            public void onFailure(Throwable error) {
                Log.d("AvocadoSDK", "sendALog onFailure onFailure " + error);
            }
        });
        
          //ADBrix
        sendADBrix(col_type, col_value1, col_value2);
        
        Log.d("AvocadoSDK", "sendALog " + kakao_user_id +"/"+col_type+"/"+col_value1+"/"+col_value2+"/"+col_value3+"/"+col_value4);
    }

    /**
     * Adds col_value5, for ten form fields; the ADBrix step still sees only the first two values.
     */
    public void sendALog(String kakao_user_id, String col_type, String col_value1, String col_value2, String col_value3, String col_value4, String col_value5){
        params = new RequestParams();
        params.put("cp_id", ASettingManager.cp_id);
        params.put("cp_key", ASettingManager.cp_key);
        params.put("cp_os", ASettingManager.cp_os);
        params.put("kakao_id", kakao_user_id);
        params.put("col_type", col_type);
        params.put("col_value1", col_value1);
        params.put("col_value2", col_value2);
        params.put("col_value3", col_value3);
        params.put("col_value4", col_value4);
        params.put("col_value5", col_value5);
        
        client.post(log_url, params, new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(String response) {
                Log.d("AvocadoSDK", "sendALog onSuccess " + response);
            }
            @Override
            public void onFailure(Throwable error) {
                Log.d("AvocadoSDK", "sendALog onFailure onFailure " + error);
            }
        });
        
          //ADBrix
        sendADBrix(col_type, col_value1, col_value2);
        
        Log.d("AvocadoSDK", "sendALog " + kakao_user_id +"/"+col_type+"/"+col_value1+"/"+col_value2+"/"+col_value3+"/"+col_value4+"/"+col_value5);
    }

    /**
     * Adds col_value6, for eleven form fields. There is no login branch, so type "1" does not
     * store the user id.
     */
    public void sendALog(String kakao_user_id, String col_type, String col_value1, String col_value2, String col_value3, String col_value4, String col_value5, String col_value6){
        params = new RequestParams();
        params.put("cp_id", ASettingManager.cp_id);
        params.put("cp_key", ASettingManager.cp_key);
        params.put("cp_os", ASettingManager.cp_os);
        params.put("kakao_id", kakao_user_id);
        params.put("col_type", col_type);
        params.put("col_value1", col_value1);
        params.put("col_value2", col_value2);
        params.put("col_value3", col_value3);
        params.put("col_value4", col_value4);
        params.put("col_value5", col_value5);
        params.put("col_value6", col_value6);
        
        client.post(log_url, params, new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(String response) {
                Log.d("AvocadoSDK", "sendALog onSuccess " + response);
            }
            @Override
            public void onFailure(Throwable error) {
                Log.d("AvocadoSDK", "sendALog onFailure onFailure " + error);
            }
        });
        
          //ADBrix
        sendADBrix(col_type, col_value1, col_value2);
        
        Log.d("AvocadoSDK", "sendALog " + kakao_user_id +"/"+col_type+"/"+col_value1+"/"+col_value2+"/"+col_value3+"/"+col_value4+"/"+col_value5+"/"+col_value6);
    }

    /**
     * Adds col_value7, for twelve form fields; values three through seven reach only the server.
     */
    public void sendALog(String kakao_user_id, String col_type, String col_value1, String col_value2, String col_value3, String col_value4, String col_value5, String col_value6, String col_value7){
        params = new RequestParams();
        params.put("cp_id", ASettingManager.cp_id);
        params.put("cp_key", ASettingManager.cp_key);
        params.put("cp_os", ASettingManager.cp_os);
        params.put("kakao_id", kakao_user_id);
        params.put("col_type", col_type);
        params.put("col_value1", col_value1);
        params.put("col_value2", col_value2);
        params.put("col_value3", col_value3);
        params.put("col_value4", col_value4);
        params.put("col_value5", col_value5);
        params.put("col_value6", col_value6);
        params.put("col_value7", col_value7);
        
        client.post(log_url, params, new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(String response) {
                Log.d("AvocadoSDK", "sendALog onSuccess " + response);
            }
            @Override
            public void onFailure(Throwable error) {
                Log.d("AvocadoSDK", "sendALog onFailure onFailure " + error);
            }
        });
        
          //ADBrix
        sendADBrix(col_type, col_value1, col_value2);
        
        Log.d("AvocadoSDK", "sendALog " + kakao_user_id +"/"+col_type+"/"+col_value1+"/"+col_value2+"/"+col_value3+"/"+col_value4+"/"+col_value5+"/"+col_value6+"/"+col_value7);
    }
    
    /**
     * Adds col_value8, for thirteen form fields; the response handling is the same log-only
     * callback as in every overload.
     */
    public void sendALog(String kakao_user_id, String col_type, String col_value1, String col_value2, String col_value3, String col_value4, String col_value5, String col_value6, String col_value7, String col_value8){
        params = new RequestParams();
        params.put("cp_id", ASettingManager.cp_id);
        params.put("cp_key", ASettingManager.cp_key);
        params.put("cp_os", ASettingManager.cp_os);
        params.put("kakao_id", kakao_user_id);
        params.put("col_type", col_type);
        params.put("col_value1", col_value1);
        params.put("col_value2", col_value2);
        params.put("col_value3", col_value3);
        params.put("col_value4", col_value4);
        params.put("col_value5", col_value5);
        params.put("col_value6", col_value6);
        params.put("col_value7", col_value7);
        params.put("col_value8", col_value8);
        
        client.post(log_url, params, new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(String response) {
                Log.d("AvocadoSDK", "sendALog onSuccess " + response);
            }
            @Override
            public void onFailure(Throwable error) {
                Log.d("AvocadoSDK", "sendALog onFailure onFailure " + error);
            }
        });
        
          //ADBrix
        sendADBrix(col_type, col_value1, col_value2);
        
        Log.d("AvocadoSDK", "sendALog " + kakao_user_id +"/"+col_type+"/"+col_value1+"/"+col_value2+"/"+col_value3+"/"+col_value4+"/"+col_value5+"/"+col_value6+"/"+col_value7+"/"+col_value8);
    }
    
    /**
     * Adds col_value9, for fourteen form fields; the form is still rebuilt from scratch, so it
     * never keeps a value from an earlier call.
     */
    public void sendALog(String kakao_user_id, String col_type, String col_value1, String col_value2, String col_value3, String col_value4, String col_value5, String col_value6, String col_value7, String col_value8, String col_value9){
        params = new RequestParams();
        params.put("cp_id", ASettingManager.cp_id);
        params.put("cp_key", ASettingManager.cp_key);
        params.put("cp_os", ASettingManager.cp_os);
        params.put("kakao_id", kakao_user_id);
        params.put("col_type", col_type);
        params.put("col_value1", col_value1);
        params.put("col_value2", col_value2);
        params.put("col_value3", col_value3);
        params.put("col_value4", col_value4);
        params.put("col_value5", col_value5);
        params.put("col_value6", col_value6);
        params.put("col_value7", col_value7);
        params.put("col_value8", col_value8);
        params.put("col_value9", col_value9);
        
        client.post(log_url, params, new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(String response) {
                Log.d("AvocadoSDK", "sendALog onSuccess " + response);
            }
            @Override
            public void onFailure(Throwable error) {
                Log.d("AvocadoSDK", "sendALog onFailure onFailure " + error);
            }
        });
        
          //ADBrix
        sendADBrix(col_type, col_value1, col_value2);
        
        Log.d("AvocadoSDK", "sendALog " + kakao_user_id +"/"+col_type+"/"+col_value1+"/"+col_value2+"/"+col_value3+"/"+col_value4+"/"+col_value5+"/"+col_value6+"/"+col_value7+"/"+col_value8+"/"+col_value9);
    }

    /**
     * The largest overload: five fixed keys plus ten values make fifteen form fields, while ADBrix
     * still receives only col_value1 and col_value2.
     */
    public void sendALog(String kakao_user_id, String col_type, String col_value1, String col_value2, String col_value3, String col_value4, String col_value5, String col_value6, String col_value7, String col_value8, String col_value9, String col_value10){
        params = new RequestParams();
        params.put("cp_id", ASettingManager.cp_id);
        params.put("cp_key", ASettingManager.cp_key);
        params.put("cp_os", ASettingManager.cp_os);
        params.put("kakao_id", kakao_user_id);
        params.put("col_type", col_type);
        params.put("col_value1", col_value1);
        params.put("col_value2", col_value2);
        params.put("col_value3", col_value3);
        params.put("col_value4", col_value4);
        params.put("col_value5", col_value5);
        params.put("col_value6", col_value6);
        params.put("col_value7", col_value7);
        params.put("col_value8", col_value8);
        params.put("col_value9", col_value9);
        params.put("col_value10", col_value10);
        
        client.post(log_url, params, new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(String response) {
                Log.d("AvocadoSDK", "sendALog onSuccess " + response);
            }
            @Override
            public void onFailure(Throwable error) {
                Log.d("AvocadoSDK", "sendALog onFailure onFailure " + error);
            }
        });
        
          //ADBrix
        sendADBrix(col_type, col_value1, col_value2);
        
        Log.d("AvocadoSDK", "sendALog " + kakao_user_id +"/"+col_type+"/"+col_value1+"/"+col_value2+"/"+col_value3+"/"+col_value4+"/"+col_value5+"/"+col_value6+"/"+col_value7+"/"+col_value8+"/"+col_value9+"/"+col_value10);
    }

    /**
     * Sends a version report with col_type fixed to "99" and never calls sendADBrix. The user id
     * is not a parameter but ASettingManager.kakaoid, which holds the id from the most recent
     * login log sent through the two- or three-argument overload. The int is converted with
     * String.valueOf, so 42 is sent as "42".
     */
    public void sendAVersion(int col_value1){
        params = new RequestParams();
        params.put("cp_id", ASettingManager.cp_id);
        params.put("cp_key", ASettingManager.cp_key);
        params.put("cp_os", ASettingManager.cp_os);
        // Before any login log, this sends whatever value ASettingManager.kakaoid already holds.
        params.put("kakao_id", ASettingManager.kakaoid);
        params.put("col_type", "99");
        params.put("col_value1", String.valueOf(col_value1));
        
        // The handlers log under sendAVersion tags so version reports can be told apart from event
        // logs.
        client.post(log_url, params, new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(String response) {
                Log.d("AvocadoSDK", "sendAVersion onSuccess " + response);
            }
            @Override
            public void onFailure(Throwable error) {
                Log.d("AvocadoSDK", "sendAVersion onFailure onFailure " + error);
            }
        });
        
        // Printed right after the post is queued, usually before either callback.
        Log.d("AvocadoSDK", "sendAVersion " + ASettingManager.kakaoid +"/"+col_value1);
    }
}
