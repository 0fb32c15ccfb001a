/*
 * Keeps an in-memory list of promotional notices as JSON objects, held in static fields behind a
 * lazily created singleton, together with a count of unread notices and a cursor index into the
 * list. addNotice and loadNoticeList fill the list. getCurrentNotice, nextNotice and
 * previousNotice move the cursor. setViewStatus marks a notice as read and saves the list.
 * doNoticeAction grants or defers rewards, opens the action link, reports the notice and removes
 * it. The list is saved as JSON text to notice.plist under the config manager's document root, and
 * doNoticeAction acts on the notice last returned by getCurrentNotice, so that call must come
 * first.
 */
package com.evsara.snsutils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SNSPromotionViewController {
  
  private static SNSPromotionViewController controller = null;
  private static JSONArray _promotionNoticeList = new JSONArray();
  /**
   * Set only by getCurrentNotice and read by doNoticeAction, so it can still refer to a notice
   * that has since been removed from the list.
   */
  private static JSONObject noticeInfo = null;
  
  /**
   * Number of notices whose "shown" flag is 0; setViewStatus clamps it at zero, while deleteNotice
   * never lowers it.
   */
  static int _promotionNewNoticeCount = 0;
  /**
   * Cursor into _promotionNoticeList; nextNotice and previousNotice wrap it, and getCurrentNotice
   * resets it to 0 when it runs past the end.
   */
  static int _promotionCurrentNoticeIndex = 0;
  
  /**
   * Creates the instance on first call; because every field is static, all instances share the
   * same list, count and cursor.
   */
  public static SNSPromotionViewController getController()
  {
    if (controller == null) {
      controller = new SNSPromotionViewController();
    }
    return controller;
  }
  
  public static SNSPromotionViewController createAndShow()
  {
    return SNSPromotionViewController.getController();
  }
  
  public static void closePromotionView()
  {
  }
  
  public static boolean isShowing()
  {
    return true;
  }
  
  public static void addMessageNotice(String mesg, String action)
  {
    
  }
  
  /**
   * First records a per-notice config entry keyed by id, e.g. id 7 gives "noticeVer-7", holding
   * today's date when auto_update is 1 and noticeVer otherwise; then it inserts or replaces the
   * notice in the list.
   */
  public void addNotice(JSONObject notice)
  {
    int noticeID = notice.optInt("id");
    int noticeVer = notice.optInt("noticeVer");
    String key = String.format("noticeVer-%d", noticeID);
    int autoUpdate = notice.optInt("auto_update");
    SNSConfigManager mgr = SNSConfigManager.getConfigManager();
    if (autoUpdate == 1) {
      mgr.setConfigValue(key, mgr.getTodayDate());
    } else {
      mgr.setConfigValue(key, noticeVer);
    }
    if (_promotionNoticeList == null) {
      _promotionNoticeList = new JSONArray();      
    }
    // The count is raised before the duplicate search, and lowered again only if the replaced
    // entry was still unread, so replacing an unread notice leaves the count unchanged and
    // replacing a read one raises it by one.
    _promotionNewNoticeCount++;
    // replace same notice
    if (noticeID != 0) {
      for (int i = 0; i < _promotionNoticeList.length(); i++) {
        JSONObject notice2 = _promotionNoticeList.optJSONObject(i);
        if (notice2.optInt("id") == noticeID) {
          if (notice2.optInt("shown") == 0) {
            _promotionNewNoticeCount--;
          }
          try {
            _promotionNoticeList.put(i, notice);            
          } catch (JSONException e) {
            e.printStackTrace();
          }
          // Returning here keeps a replaced notice from also being appended at the end.
          return;
        }
      }
    }    
    _promotionNoticeList.put(notice);
  }
  
  /**
   * Matches by object identity, not by id, so only the exact JSONObject held in the list is
   * dropped; the unread count and the cursor are left as they are.
   */
  public void deleteNotice(JSONObject notice)
  {
    JSONArray newList = new JSONArray();    
    for (int i = 0; i < _promotionNoticeList.length(); i++) {
      JSONObject notice2 = _promotionNoticeList.optJSONObject(i);
      if (notice2 != notice) {
        newList.put(notice2);
      }
    }
    _promotionNoticeList = newList;
  }
  
  /**
   * Acts only on notices not yet shown; the notice is written into the slot at the current cursor,
   * flagged as shown, counted as read and then saved to disk.
   */
  public void setViewStatus(JSONObject notice)
  {
    int shown = notice.optInt("shown");
    if (shown != 1) {
      try {
        _promotionNoticeList.put(_promotionCurrentNoticeIndex, notice);        
      } catch (JSONException e) {
        e.printStackTrace();
      }
      try {
        notice.put("shown", 1);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      _promotionNewNoticeCount--;
      if (_promotionNewNoticeCount < 0) {
        _promotionNewNoticeCount = 0;
      }
      
      saveNoticeList();
    }
  }
  
  public int getNoticeCount()
  {
    int cnt = 0;
    if (_promotionNoticeList != null) {
      cnt = _promotionNoticeList.length();
    }
    
    return cnt;
  }
  
  public int getNewNoticeCount()
  {
    return _promotionNewNoticeCount;
  }
  
  /**
   * A null list removes notice.plist; otherwise the whole array is rewritten as JSON text.
   */
  public void saveNoticeList()
  {
    SNSConfigManager mgr = SNSConfigManager.getConfigManager();
    String path = mgr.getDocumentRootPath() + "/notice.plist";
    if (_promotionNoticeList == null) 
    {
      // delete the file
      File f = new File(path);
      if (f.exists()) {
        f.delete();
      }      
    }
    else
    {
      String content = _promotionNoticeList.toString();
      SNSFileUtil.writeTextToFile(path, content);           
    }
  }
  
  /**
   * Loaded entries are appended to the current list rather than replacing it, and each loaded
   * entry with shown 0 adds one to the unread count.
   */
  public void loadNoticeList()
  {
    SNSConfigManager mgr = SNSConfigManager.getConfigManager();
    String path = mgr.getDocumentRootPath() + "/notice.plist";
    File f = new File(path);
    if (!f.exists()) {
      return;
    }
    String content = SNSFileUtil.readTextFromFile(path);
    if (content == null || content.length() == 0) {
      return;
    }
    // A parse failure leaves jsonAry null and returns early, so a corrupt file adds nothing and is
    // not rewritten.
    JSONArray jsonAry = null;
    try {
      jsonAry = new JSONArray(content);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    if (jsonAry == null) {
      return;
    }
    
    int removedCount = 0;
    for (int i = 0; i < jsonAry.length(); i++) {
      JSONObject notice = jsonAry.optJSONObject(i);
      // A nonzero result from isNoticeValid drops the entry; if any were dropped, the file is
      // saved again so that it holds only the kept entries.
      if (mgr.isNoticeValid(notice) != 0) 
      {
        removedCount++;        
      }
      else 
      {
        int showed = notice.optInt("shown");
        if (showed == 0) {
          _promotionNewNoticeCount++;
        }
        _promotionNoticeList.put(notice);
      }      
    }
    if (removedCount > 0) {
      saveNoticeList();
    }
  }
  
  /**
   * With bMoveNext the cursor jumps to the first unread notice when the count is positive, e.g.
   * shown flags 1,0,0 move it to index 1; without bMoveNext the cursor is used as it stands.
   */
  public JSONObject getCurrentNotice(boolean bMoveNext)
  {        
    if (_promotionNoticeList == null || _promotionNoticeList.length() == 0) 
    {
      return null;
    }
    if (bMoveNext) 
    {
      // move to next NEW notice
      if (_promotionNewNoticeCount > 0) {
        // find the first unread notice
        int i = 0;
        for (i = 0; i < _promotionNoticeList.length(); i++) {
          JSONObject notice = _promotionNoticeList.optJSONObject(i);
          if (notice.optInt("shown") == 0) {
            break;
          }
        }
        // If the count is positive but every entry is flagged shown, the loop ends at the list
        // length and the cursor stays where it was.
        if (i < _promotionNoticeList.length()) {
          _promotionCurrentNoticeIndex = i;
        }
      }
      // Pulls a cursor left beyond the end, e.g. after a deletion shrank the list, back to the
      // first entry.
      if (_promotionCurrentNoticeIndex >= _promotionNoticeList.length()) 
      {
        _promotionCurrentNoticeIndex = 0;
      }
    }    
    // Without bMoveNext the index is not bounds-checked here; optJSONObject gives null for an
    // out-of-range index.
    noticeInfo = _promotionNoticeList.optJSONObject(_promotionCurrentNoticeIndex);
    return noticeInfo;    
  }
    
  
  public void nextNotice()
  {
    if (_promotionNoticeList == null || _promotionNoticeList.length() == 0) {
      return;
    }
    // Wraps forward, e.g. with three notices index 2 becomes 0.
    _promotionCurrentNoticeIndex++;
    if (_promotionCurrentNoticeIndex >= _promotionNoticeList.length()) {
      _promotionCurrentNoticeIndex = 0;
    }
  }
  
  public void previousNotice()
  {
    if (_promotionNoticeList == null || _promotionNoticeList.length() == 0) {
      return;
    }
    // Wraps backward, e.g. with three notices index 0 becomes 2.
    _promotionCurrentNoticeIndex--;
    if (_promotionCurrentNoticeIndex < 0) {
      _promotionCurrentNoticeIndex = _promotionNoticeList.length() - 1;
    }      
  }
  
  /**
   * Applies the rewards of the notice from the last getCurrentNotice call through the game data
   * listener, may open its action link, reports it with code "2" when its id is positive, and
   * finally drops it from the list.
   */
  public void doNoticeAction()
  {
    if (noticeInfo != null) 
    {
      SNSConfigManager mgr = SNSConfigManager.getConfigManager();
      int prizeCoin = noticeInfo.optInt("prizeGold");
      int prizeLeaf = noticeInfo.optInt("prizeLeaf");
      int prizeExp = noticeInfo.optInt("prizeExp");
      int level = noticeInfo.optInt("setLevel");
      int noticeID = noticeInfo.optInt("id");
      String action = noticeInfo.optString("action");
      String items = noticeInfo.optString("prizeItems");
      String urlScheme = noticeInfo.optString("urlScheme");
      int prizePending = 0;
      {
        boolean bGetPrize = false;
        if (prizeCoin > 0 || prizeLeaf > 0 || prizeExp > 0 || level > 0
          || (items != null && items.length() > 0)) 
        {
          bGetPrize = true;
        }
        // When the notice has both a prize and a urlScheme, the prize is not granted now: all
        // amounts are zeroed and the notice JSON is stored under "prizeNotice-<id>" for later use.
        if (bGetPrize && urlScheme != null && urlScheme.length() > 0)
        {
          // hold the prize back and store the notice
          prizeCoin = 0;
          prizeLeaf = 0;
          prizeExp = 0;
          level = 0;
          items = null;
          prizePending = 1;
          mgr.setNSDefaultValue("prizeNotice-" + noticeID, noticeInfo.toString());
        }
      }
      // Items are "type:count" pairs separated by commas, e.g. "5:2,8:1" grants type 5 twice and
      // type 8 once; a pair without exactly one colon is skipped, and a non-numeric part throws
      // NumberFormatException, which is not caught here.
      if (items != null && items.length() > 0) {
        String[] itemList = items.split(",");
        for (int i = 0; i < itemList.length; i++) {
          String item = itemList[i];
          String[] pair = item.split(":");
          if (pair.length == 2) {
            int itemType = Integer.parseInt(pair[0]);
            int itemCount = Integer.parseInt(pair[1]);
            if (itemType > 0 && itemCount > 0) {
              mgr.getGameDataListener().addGameResource(itemType, itemCount);                
            }
          }
        }          
      }          
      // Gold, leaf, experience and level are passed to addGameResource as resource codes 1 to 4.
      if (prizeCoin > 0) {
        mgr.getGameDataListener().addGameResource(1, prizeCoin);
      }
      if (prizeLeaf > 0) {
        mgr.getGameDataListener().addGameResource(2, prizeLeaf);
      }
      if (prizeExp > 0) {
        mgr.getGameDataListener().addGameResource(3, prizeExp);
      }
      if (level > 0) {
        mgr.getGameDataListener().addGameResource(4, level);
      }          
      boolean doAction = true;
      // For a deferred prize, an "install" condition appends the id to the comma list stored under
      // pendingInstallPrize, e.g. "12" then "12,15", and the action still runs; any other
      // condition records a prizeClick_<id> flag and suppresses the action.
      if (prizePending == 1 && noticeID > 0) 
      {
        // the prize of this notice is pending
        doAction = false;
        String cond = noticeInfo.optString("prizeCond");
        if (cond != null && cond.equals("install")) 
        {
          //push pending install prize
          String key = "pendingInstallPrize";
          String list = mgr.getNSDefaultValue(key);
          if (list != null && list.length() > 0) {
            list = list + "," + noticeID;
          } else {
            list = noticeID + "";
          }
          mgr.setNSDefaultValue(key, list);
          doAction = true;          
        }
        else 
        {
          //store the click notice info
          String clickKey = String.format("prizeClick_%d", noticeID);
          mgr.getGameDataListener().setExtraInfo(clickKey, "1");          
        }          
      }
      // An action of three characters or fewer is treated as having no link.
      if (doAction && action.length() > 3) {
        mgr.openURLByBrowser(action);            
      }
      if (noticeID > 0) {
        SNSNoticeInfoRequest.getSNSNoticeInfoRequest().reportNoticeRequest(noticeID + "", "2");
      }
      // Removes the notice from memory only; the saved file and the unread count are not updated
      // here.
      deleteNotice(noticeInfo);
    }      
  }
  
}
