/*
 * Sends two encrypted POST calls and handles their replies. The platform ad info reply fills the
 * AdSlotManager slot's AdConfig, and a successful statistics report clears the matching counter.
 * Each request runs on its own AdsApiSender thread, and the reply returns through
 * dispatchResponse, which picks the handler by the msgCode put in the response's data before
 * sending.
 */
package com.telnetec.ads;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class AdsApi
{
  /**
   * Message codes stored under msgCode so dispatchResponse can route a reply.
   */
  public static final int reqPlatformAdsInfoCode = 10001;
  public static final int reqReportStatisDataCode = 10002;
  
  public void reqPlatformAdsInfo(String appName, String packageName, String channelId, String deviceId, String subscriberId, String androidId)
    throws JSONException
  {
    // No request is sent for an empty or null package name.
    if (!TextUtils.isEmpty(packageName))
    {
      JSONObject requestJson = new JSONObject();
      requestJson.put("pt", "ff");
      requestJson.put("an", appName);
      requestJson.put("pn", packageName);
      requestJson.put("hl", channelId);
      requestJson.put("ie", deviceId);
      requestJson.put("is", subscriberId);
      requestJson.put("id", androidId);
      
      // The POST body is the UTF-8 bytes of the AdsCipher text; every Java platform must support
      // UTF-8, so the catch is not reached.
      String encryptText = AdsCipher.encrypt(requestJson.toString());
      
      HttpRequest request = new HttpRequest();
      HttpMessage response = new HttpMessage();
      
      request.url = AdConfig2.getPlatformAdsInfoUrl();
      request.method = "POST";
      try
      {
        request.body = encryptText.getBytes("UTF-8");
      }
      catch (UnsupportedEncodingException ex) {}
      
      // responsePlatformAdsInfo reads response.body, so it must exist before sending.
      response.body = new HttpResponseBody();
      
      JSONObject responseJson = new JSONObject();
      responseJson.put("msgCode", reqPlatformAdsInfoCode);
      
      response.setData(responseJson);
      
      sendHttpMessageByNewThread(request, response);
    }
  }
  
  public void responsePlatformAdsInfo(HttpMessage response)
  {
    
    // ensureSlot supplies the slot to fill; every failure below resets it, which also drops its
    // counters.
    AdConfig config = AdSlotManager.getInstance().ensureSlot();
    if (response.isOk())
    {
      String encodeString = response.body.getBodyString();
      
      // null when the reply is no cipher text (a page from a proxy, say): read as no JSON
      String responseText = AdsCipher.decrypt(encodeString);
      try {
        JSONObject json = new JSONObject(responseText == null ? "" : responseText);
        // A reply needs a positive "in"; a missing "in" or "p" throws into the catch and the slot
        // is reset.
        if (json.getInt("in") > 0)
        {

          if (json.has("id")) {
        	  config.requestId = json.getString("id");
          }

          if (json.has("hl")) {
        	  json.getString("hl");
          }

          if (json.has("pf")) {
        	  json.getString("pf");
          }

          if (json.has("rk")) {
        	  json.getString("rk");
          }

          // "p" holds the platform fields as JSON text, parsed a second time. For example, p with
          // pt 2, pid "x", at 0 and aid "b" gives platformType 2, platformId "x" and bannerAdId
          // "b".
          JSONObject asi = new JSONObject(json.getString("p"));
          
          config.platformType = asi.optInt("pt", -1);
          asi.optString("an", null);
          asi.optString("pn", null);
          asi.optString("vn", null);
          asi.optInt("vc", 0);
          asi.optString("ed");
          
          config.platformId = asi.optString("pid", null);
          
          // at picks the field for aid: 0 is banner, 1 is interstitial, and other values store no
          // ad id.
          int at = asi.optInt("at", -1);
          if (at == 0) {
            config.bannerAdId = asi.optString("aid", null);
          } else if (at == 1) {
            config.interstitialAdId = asi.optString("aid", null);
          }
          
          // The slot is kept only with a request id, a platform type and a platform id.
          if ((AdUtil.isNullOrBlank(config.requestId)) 
              || (config.platformType == -1) 
              || (AdUtil.isNullOrBlank(config.platformId)))
          {
            config.reset();
          }
          
          if (at == 0)
          {
        	  if(AdUtil.isNullOrBlank(config.bannerAdId))
        		  config.reset();
        		  
        	  // A slot cleared above stays cleared; otherwise a missing aid throws into the catch.
        	  if (config.platformType != -1)
        		  config.bannerAdId = asi.getString("aid");
        	  return;
          }
          // For at 1 a blank interstitial id clears the slot; for any other at the slot is kept as
          // filled.
          if ((at == 1) 
              && (AdUtil.isNullOrBlank(config.interstitialAdId))) {
        	  config.reset();
          }
          return;
        }
        config.reset();
        return;
      }
      catch (JSONException ex) {}
    }
    // reached on a failed request or an unparsable response
    config.reset();
  }
  
  public void reqReportStatisData(String androidId, int pt, int at, int req, int shw, int clk, int dwnd, int ins, int open)
    throws JSONException
  {
    JSONObject requestJson = new JSONObject();
    requestJson.put("id", androidId);
    requestJson.put("pt", pt);
    requestJson.put("at", at);
    requestJson.put("req", req);
    requestJson.put("shw", shw);
    requestJson.put("clk", clk);
    requestJson.put("dwnd", dwnd);
    requestJson.put("ins", ins);
    requestJson.put("open", open);
    
    String encryptText = AdsCipher.encrypt(requestJson.toString());
    
    HttpRequest request = new HttpRequest();
    HttpMessage response = new HttpMessage();
    
    request.url = AdConfig2.getReportStatisDataUrl();
    request.method = "POST";
    try {
      request.body = encryptText.getBytes("UTF-8");
    }
    catch (UnsupportedEncodingException ex) {}
    
    response.body = new HttpResponseBody();
    
    JSONObject responseJson = new JSONObject();
    responseJson.put("msgCode", reqReportStatisDataCode);
    // pt and at travel in the response data so responseReportStatisData knows which counter to
    // clear.
    responseJson.put("adPlatID", pt);
    responseJson.put("adType", at);
    
    response.setData(responseJson);
    
    sendHttpMessageByNewThread(request, response);
  }
  
  public void responseReportStatisData(HttpMessage response)
  {
    // Success here is only the HTTP state; the reply body is not read.
    if (response.isOk()) {
      try
      {
        JSONObject responseJson = (JSONObject)response.getData();
        int pt = responseJson.getInt("adPlatID");
        int at = responseJson.getInt("adType");
        
        // With no slot for pt, nothing is cleared.
        AdConfig asi = AdSlotManager.getInstance().getSlot(pt);
        if (asi != null)
        {
          AdStatCounter asc = asi.getAdStat(at);
          if (asc != null)
          {
            // The counter keeps its adType, and its counts restart at zero.
            asc.clearCounts();
          }
        }
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    }
  }
  
  public void sendHttpMessageByNewThread(HttpRequest request, HttpMessage response)
  {
    // A fresh sender per request; its onResponse calls dispatchResponse.
    new AdsApiSender(this).send(request, response);
  }
  
  final void dispatchResponse(HttpMessage response)
  {
    int messageCode = 0;
    
    JSONObject data = (JSONObject)response.getData();
    try {
      // A missing msgCode leaves 0, which matches neither code, so the reply is dropped.
      messageCode = data.getInt("msgCode");
    }
    catch (JSONException e) {
      e.printStackTrace();
    }
    
    if (messageCode == reqPlatformAdsInfoCode) {
      responsePlatformAdsInfo(response);
    } else if (messageCode == reqReportStatisDataCode) {
      responseReportStatisData(response);
    }
  }
}
