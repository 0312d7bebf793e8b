/*
 * Pulls POS reference data (payments, categories, items, flavors, member categories, operators,
 * item details, item specs, promotions, tables and table areas) from tenant API endpoints through
 * HttpApi.requestWithTenant and replaces the matching PosDatabase tables with it. Every download
 * method follows one pattern. It posts a what=2 progress message whose numeric prefix matches the
 * step's place in DownloadThread's chain, then sends a request carrying the common session fields
 * plus StartId and RequestCount. Once a response arrives it clears the local table, inserts each
 * returned entity and returns true; any exception is reported as a what=3 message and yields
 * false. Flavors, items, operators, item specs and item details page through results, the rest
 * read a single response, and startDownload runs the whole chain on a DownloadThread.
 */
package com.taltetro.cloud.pos.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.taltetro.cloud.pos.model.CartItem;
import com.taltetro.cloud.pos.model.CartManager;
import com.taltetro.cloud.pos.model.CurrencyInfo;
import com.taltetro.cloud.pos.model.DiscountInfo;
import com.taltetro.cloud.pos.model.ItemRecord;
import com.taltetro.cloud.pos.model.ListItemHolder;
import com.taltetro.cloud.pos.model.NotNetRecord;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.model.RecordInfo;
import com.taltetro.cloud.pos.model.ShiftSummary;
import com.taltetro.cloud.pos.model.Table;
import com.taltetro.cloud.pos.model.TimeRecord;
import com.taltetro.cloud.pos.model.TotalsRecord;

import com.taltetro.cloud.rpos.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CloudDataDownloader
{
  /**
   * Package-visible so DownloadThread can read resources from this context and post its final
   * success message through the same handler that receives every progress and error message.
   */
  Context context;
  Handler handler;
  /**
   * Supplies the app name, PKV, tenant code and session key that go into every request; built from
   * the same context.
   */
  private CloudUtil cloudUtil;

  public CloudDataDownloader(Context context, Handler handler)
  {
    this.context = context;
    this.handler = handler;
    this.cloudUtil = new CloudUtil(context);
  }

  /**
   * isNull is true both for a missing key and for an explicit JSON null, so either yields ""
   * instead of the text "null" that optString returns for a JSON null; any other value goes
   * through optString.
   */
  public static String getStringOrEmpty(JSONObject json, String key)
  {
    if (json.isNull(key))
      return "";
    return json.optString(key);
  }

  /**
   * Posts the exception's toString text as a what=3 message; every download method calls it from
   * its catch block and then returns false.
   */
  private void sendError(Exception e)
  {
    this.handler.sendMessage(this.handler.obtainMessage(3, e.toString()));
  }

  /**
   * Writes the four session fields; the paged methods call it again on each page, where put
   * overwrites the same keys of the reused request object.
   */
  private void addCommonParams(JSONObject request)
    throws JSONException
  {
    request.put("AppName", this.cloudUtil.AppName());
    request.put("PKV", this.cloudUtil.PKV());
    request.put("TenantCode", this.cloudUtil.RequestTenantCode());
    request.put("SessionKey", this.cloudUtil.RequestSessionKey());
  }

  /**
   * Single-request download: asks for up to 50 categories from StartId 0 and never fetches a
   * further page. A null response returns false and leaves the stored categories untouched;
   * otherwise the table is cleared before the count check, so a count mismatch leaves it empty and
   * returns false.
   */
  final boolean downloadCategories()
  {
    boolean success = false;
    try
    {
      JSONObject request = new JSONObject();
      Message message = new Message();
      message.what = 2;
      // The 2. prefix is this step's position in DownloadThread's order, where payments come
      // first.
      message.obj = ("2." + this.context.getResources().getString(R.string.posmain_download_categories));
      this.handler.sendMessage(message);
      addCommonParams(request);
      request.put("StartId", 0L);
      request.put("RequestCount", 50);
      // A null result counts as failure here, and this method sends no error message of its own
      // for it.
      JSONObject response = HttpApi.requestWithTenant(this.context, "api/clientitem/categories", request, this.handler);
      if (response != null)
      {
        PosDatabase.deleteCategories();
        // A missing Count reads as 0, which still clears the table and counts as success.
        int count = response.optInt("Count", 0);
        if (count > 0)
        {
          JSONArray list = response.optJSONArray("PartialEntityList");
          int length = list.length();
          // The server's Count must equal the list length; a mismatch throws and is reported by
          // the catch block. A positive Count with no PartialEntityList leaves list null, so
          // length() throws and is reported the same way.
          if (count != length)
            throw new Exception(this.context.getResources().getString(R.string.navigation_download_error1));
          // One holder is refilled with each entity's values before every insert instead of a new
          // object per row.
          ListItemHolder category = new ListItemHolder();
          for (int k = 0; k < length; k++)
          {
            JSONObject entity = list.optJSONObject(k);
            category.id = entity.optLong("Id", 0L);
            category.tenantId = entity.optLong("TenantId", 0L);
            System.out.println("model.TenantId" + category.tenantId + "model.Id " + category.id);
            category.name = getStringOrEmpty(entity, "Name");
            category.type = entity.optInt("Type", 0);
            category.sortNo = entity.optInt("SortNo", 0);
            PosDatabase.insertCategory(category);
          }
        }
        success = true;
      }
    }
    catch (Exception e)
    {
      System.err.println(e);
      sendError(e);
      e.printStackTrace();
    }
    return success;
  }

  /**
   * Paged download in pages of 50. StartId begins at 0 and then follows the Id of the last flavor
   * stored; the table is cleared only when the first page's response arrives. A null response
   * returns false, and on a later page the flavors from earlier pages stay stored.
   */
  final boolean downloadFlavors()
  {
    boolean success = false;
    try
    {
      JSONObject request = new JSONObject();
      Message message = new Message();
      message.what = 2;
      message.obj = ("4." + this.context.getResources().getString(R.string.posmain_download_message));
      this.handler.sendMessage(message);
      long startId = 0L;
      boolean firstPage = true;
      while (true)
      {
        addCommonParams(request);
        request.put("StartId", startId);
        request.put("RequestCount", 50);
        JSONObject response = HttpApi.requestWithTenant(this.context, "api/clientitem/flavors", request, this.handler);
        if (response == null)
          return success;
        if (firstPage)
          PosDatabase.deleteFlavors();
        int count = response.optInt("Count", 0);
        if (count > 0)
        {
          JSONArray list = response.optJSONArray("PartialEntityList");
          int length = list.length();
          if (count != length)
            throw new Exception(this.context.getResources().getString(R.string.navigation_download_error1));
          CartItem flavor = new CartItem();
          for (int k = 0; k < length; k++)
          {
            JSONObject entity = list.optJSONObject(k);
            flavor.id = entity.optLong("Id", 0L);
            flavor.tenantId = entity.optLong("TenantId", 0L);
            flavor.name = getStringOrEmpty(entity, "Name");
            flavor.price = entity.optDouble("Price", 0.0D);
            PosDatabase.insertFlavor(flavor);
            // The last entity's Id in the page becomes the StartId of the next request.
            startId = flavor.id;
          }
        }
        // A short page means the last page has been read
        if ((count <= 0) || (count < 50))
        {
          // The index rebuild runs only after the final page is stored; an exception or null
          // response skips it.
          CartManager.rebuildIndex();
          return true;
        }
        // Only a full page of 50 reaches here: 120 flavors arrive as 50, 50 and 20, the third page
        // ending the loop, while exactly 100 needs a third request that returns Count 0.
        firstPage = false;
      }
    }
    catch (Exception e)
    {
      sendError(e);
      e.printStackTrace();
    }
    return success;
  }

  /**
   * Paged like the flavors download but 30 per page. Item fields land in RecordInfo slots named
   * for other data: CategoryId in createTime, SalePrice in amount, ItemType in status, ImagePath
   * in operator, Discounted in extra, Mnemonic in note, SortNo in type, PrinterNo in terminal and
   * Description in remark.
   */
  final boolean downloadItems()
  {
    boolean success = false;
    try
    {
      JSONObject request = new JSONObject();
      Message message = new Message();
      message.what = 2;
      message.obj = ("3." + this.context.getResources().getString(R.string.posmain_download_message));
      this.handler.sendMessage(message);
      long startId = 0L;
      boolean firstPage = true;
      while (true)
      {
        addCommonParams(request);
        request.put("StartId", startId);
        request.put("RequestCount", 30);
        JSONObject response = HttpApi.requestWithTenant(this.context, "api/clientitem/items", request, this.handler);
        if (response == null)
          return success;
        if (firstPage)
          PosDatabase.deleteItems();
        int count = response.optInt("Count", 0);
        if (count > 0)
        {
          JSONArray list = response.optJSONArray("PartialEntityList");
          int length = list.length();
          if (count != length)
            throw new Exception(this.context.getResources().getString(R.string.navigation_download_error3));
          RecordInfo item = new RecordInfo();
          for (int k = 0; k < length; k++)
          {
            JSONObject entity = list.optJSONObject(k);
            item.id = entity.optLong("Id", 0L);
            item.code = getStringOrEmpty(entity, "ItemCode");
            item.name = getStringOrEmpty(entity, "ItemName");
            item.createTime = entity.optLong("CategoryId", 0L);
            item.amount = entity.optDouble("SalePrice", 0.0D);
            item.status = getStringOrEmpty(entity, "ItemType");
            item.operator = getStringOrEmpty(entity, "ImagePath");
            item.extra = getStringOrEmpty(entity, "Discounted");
            item.note = getStringOrEmpty(entity, "Mnemonic");
            item.type = entity.optInt("SortNo", 0);
            // Paths already containing ResizeM are kept; otherwise every Resize becomes ResizeM,
            // so .../Resize/x.jpg turns into .../ResizeM/x.jpg, and an empty path stays empty.
            if (!item.operator.contains("ResizeM"))
              item.operator = item.operator.replaceAll("Resize", "ResizeM");
            // PrinterNo falls back to "1" when the key is missing; a JSON null, which optString
            // turns into the text "null", is mapped to "1" on the next line, while an empty string
            // is kept.
            item.terminal = entity.optString("PrinterNo", "1");
            if (item.terminal.equals("null"))
              item.terminal = "1";
            item.remark = getStringOrEmpty(entity, "Description");
            PosDatabase.insertItem(item);
            startId = item.id;
          }
        }
        // Same end test as flavors with a page size of 30: 65 items arrive as 30, 30 and 5.
        if ((count <= 0) || (count < 30))
          return true;
        firstPage = false;
      }
    }
    catch (Exception e)
    {
      sendError(e);
      e.printStackTrace();
    }
    return success;
  }

  /**
   * Single request for up to 50 member categories; the table is cleared once a response arrives,
   * as in the categories download.
   */
  final boolean downloadMemberCategories()
  {
    boolean success = false;
    try
    {
      JSONObject request = new JSONObject();
      Message message = new Message();
      message.what = 2;
      message.obj = ("5." + this.context.getResources().getString(R.string.posmain_download_message));
      this.handler.sendMessage(message);
      addCommonParams(request);
      request.put("StartId", 0L);
      request.put("RequestCount", 50);
      JSONObject response = HttpApi.requestWithTenant(this.context, "api/clientmember/membercategories", request, this.handler);
      if (response != null)
      {
        PosDatabase.deleteMemberCategories();
        int count = response.optInt("Count", 0);
        if (count > 0)
        {
          JSONArray list = response.optJSONArray("PartialEntityList");
          int length = list.length();
          if (count != length)
            throw new Exception(this.context.getResources().getString(R.string.navigation_download_error5));
          DiscountInfo memberCategory = new DiscountInfo();
          for (int k = 0; k < length; k++)
          {
            JSONObject entity = list.optJSONObject(k);
            memberCategory.id = entity.optLong("Id", 0L);
            memberCategory.code = getStringOrEmpty(entity, "Code");
            memberCategory.name = getStringOrEmpty(entity, "Name");
            memberCategory.scheme = getStringOrEmpty(entity, "Scheme");
            // The short cast keeps only the low 16 bits, so a DiscountRate outside the short range
            // wraps instead of failing.
            memberCategory.discountRate = ((short)entity.optInt("DiscountRate", 0));
            memberCategory.isCountScore = getStringOrEmpty(entity, "IsCountScore");
            PosDatabase.insertMemberCategory(memberCategory);
          }
        }
        success = true;
      }
    }
    catch (Exception e)
    {
      sendError(e);
      e.printStackTrace();
    }
    return success;
  }

  /**
   * Paged in 50s like flavors, with StartId following the last operator's Id.
   */
  final boolean downloadOperators()
  {
    boolean success = false;
    try
    {
      JSONObject request = new JSONObject();
      Message message = new Message();
      message.what = 2;
      message.obj = ("6." + this.context.getResources().getString(R.string.posmain_download_message));
      this.handler.sendMessage(message);
      long startId = 0L;
      boolean firstPage = true;
      while (true)
      {
        addCommonParams(request);
        request.put("StartId", startId);
        request.put("RequestCount", 50);
        JSONObject response = HttpApi.requestWithTenant(this.context, "api/clientitem/Operators", request, this.handler);
        if (response == null)
          return success;
        if (firstPage)
          PosDatabase.deleteOperators();
        int count = response.optInt("Count", 0);
        if (count > 0)
        {
          JSONArray list = response.optJSONArray("PartialEntityList");
          int length = list.length();
          if (count != length)
            throw new Exception(this.context.getResources().getString(R.string.navigation_download_error8));
          NotNetRecord operator = new NotNetRecord();
          for (int k = 0; k < length; k++)
          {
            JSONObject entity = list.optJSONObject(k);
            operator.id = entity.optLong("Id", 0L);
            // EmployeeId is always set equal to Id, and DiscountAmount starts at 0 for every operator.
            operator.employeeId = operator.id;
            operator.code = getStringOrEmpty(entity, "Code");
            operator.name = getStringOrEmpty(entity, "Name");
            operator.status = getStringOrEmpty(entity, "Status");
            operator.isCashier = getStringOrEmpty(entity, "IsCashier");
            operator.posGrant = entity.optInt("PosGrant", 0);
            operator.password = getStringOrEmpty(entity, "Password");
            // DiscountLimit is narrowed to short in the same way as the member DiscountRate.
            operator.discountLimit = ((short)entity.optInt("DiscountLimit", 0));
            operator.discountAmount = 0.0D;
            PosDatabase.insertOperator(operator);
            startId = operator.id;
          }
        }
        if ((count <= 0) || (count < 50))
          return true;
        firstPage = false;
      }
    }
    catch (Exception e)
    {
      sendError(e);
      e.printStackTrace();
    }
    return success;
  }

  /**
   * Single request for up to 50 payment methods; this is the first step DownloadThread runs,
   * matching its 1. progress prefix.
   */
  final boolean downloadPayments()
  {
    boolean success = false;
    try
    {
      JSONObject request = new JSONObject();
      Message message = new Message();
      message.what = 2;
      message.obj = ("1." + this.context.getResources().getString(R.string.posmain_download_message));
      this.handler.sendMessage(message);
      addCommonParams(request);
      request.put("StartId", 0);
      request.put("RequestCount", 50);
      JSONObject response = HttpApi.requestWithTenant(this.context, "api/clientitem/payments", request, this.handler);
      if (response != null)
      {
        PosDatabase.deletePayments();
        int count = response.optInt("Count", 0);
        if (count > 0)
        {
          JSONArray list = response.optJSONArray("PartialEntityList");
          int length = list.length();
          if (count != length)
            throw new Exception(this.context.getResources().getString(R.string.navigation_download_error6));
          CurrencyInfo payment = new CurrencyInfo();
          for (int k = 0; k < length; k++)
          {
            JSONObject entity = list.optJSONObject(k);
            payment.id = entity.optLong("Id", 0L);
            payment.code = getStringOrEmpty(entity, "Code");
            payment.name = getStringOrEmpty(entity, "Name");
            payment.currencyId = entity.optLong("CurrencyId", 0L);
            payment.currencyCode = getStringOrEmpty(entity, "CurrencyCode");
            payment.currencyName = getStringOrEmpty(entity, "CurrencyName");
            // A missing CurrencyRate reads as 0.0.
            payment.currencyRate = entity.optDouble("CurrencyRate", 0.0D);
            payment.paymentType = getStringOrEmpty(entity, "PaymentType");
            payment.sortNo = entity.optInt("SortNo", 0);
            payment.isRechargeUsed = getStringOrEmpty(entity, "IsRechargeUsed");
            PosDatabase.insertPayment(payment);
          }
        }
        success = true;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      sendError(e);
    }
    return success;
  }

  /**
   * Paged in 50s; StartId follows the last spec's Id, and the table is cleared only on the first
   * page.
   */
  final boolean downloadItemSpecs()
  {
    boolean success = false;
    try
    {
      JSONObject request = new JSONObject();
      Message message = new Message();
      message.what = 2;
      message.obj = ("8." + this.context.getResources().getString(R.string.posmain_download_message));
      this.handler.sendMessage(message);
      boolean firstPage = true;
      long startId = 0L;
      while (true)
      {
        addCommonParams(request);
        request.put("StartId", startId);
        request.put("RequestCount", 50);
        JSONObject response = HttpApi.requestWithTenant(this.context, "api/clientitem/itemspecs", request, this.handler);
        if (response == null)
          return success;
        if (firstPage)
          PosDatabase.deleteItemSpecs();
        int count = response.optInt("Count", 0);
        if (count > 0)
        {
          JSONArray list = response.optJSONArray("PartialEntityList");
          int length = list.length();
          if (count != length)
            throw new Exception(this.context.getResources().getString(R.string.navigation_download_error9));
          ShiftSummary itemSpec = new ShiftSummary();
          for (int k = 0; k < length; k++)
          {
            JSONObject entity = list.optJSONObject(k);
            itemSpec.id = entity.optLong("Id", 0L);
            // optLong without a default gives 0 when ItemId or SpecId is missing. SpecName and
            // Price use optString directly, so a JSON null is stored as the text "null" rather
            // than "", and Price stays a string.
            itemSpec.itemId = entity.optLong("ItemId");
            itemSpec.specId = entity.optLong("SpecId");
            itemSpec.tag = entity.optString("SpecName");
            itemSpec.price = entity.optString("Price");
            PosDatabase.insertItemSpec(itemSpec);
            startId = itemSpec.id;
          }
        }
        if ((count <= 0) || (count < 50))
          return true;
        firstPage = false;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      sendError(e);
    }
    return success;
  }

  /**
   * Single request for up to 50 promotion entries. Unlike the other downloads it reads entities
   * with getJSONObject and getLong, so a non-object entry or a missing or non-numeric Id throws
   * JSONException and fails the whole step.
   */
  final boolean downloadPromotionItems()
  {
    boolean success = false;
    try
    {
      JSONObject request = new JSONObject();
      Message message = new Message();
      message.what = 2;
      message.obj = ("9." + this.context.getResources().getString(R.string.posmain_download_message));
      this.handler.sendMessage(message);
      addCommonParams(request);
      request.put("StartId", 0);
      request.put("RequestCount", 50);
      JSONObject response = HttpApi.requestWithTenant(this.context, "api/clientitem/promotionitems", request, this.handler);
      if (response != null)
      {
        PosDatabase.deletePromotionItems();
        int count = response.optInt("Count", 0);
        if (count > 0)
        {
          JSONArray list = response.optJSONArray("PartialEntityList");
          int length = list.length();
          if (count != length)
            throw new Exception(this.context.getResources().getString(R.string.navigation_download_error10));
          ItemRecord promotion = new ItemRecord();
          for (int k = 0; k < length; k++)
          {
            JSONObject entity = list.getJSONObject(k);
            promotion.id = entity.getLong("Id");
            promotion.tenantId = entity.optString("TenantId");
            promotion.branchId = entity.optString("BranchId");
            promotion.modeType = entity.optString("ModeType");
            promotion.itemId = entity.optString("ItemId");
            promotion.itemCode = entity.optString("ItemCode");
            promotion.itemName = entity.optString("ItemName");
            promotion.categoryId = entity.optString("CategoryId");
            promotion.scopeType = entity.optString("ScopeType");
            promotion.modeType = entity.optString("ModeType");
            // MemberCategoryId is stored in promoLimit.
            promotion.promoLimit = entity.optString("MemberCategoryId");
            // Keep only the date part of the ISO date-time values
            String[] endDateParts = entity.optString("EndDate").split("T");
            String beginDate = entity.optString("BeginDate");
            // The key is read exactly as spelled, OrignalPrice.
            promotion.originalPrice = entity.optString("OrignalPrice");
            promotion.specialPrice = entity.optString("SpecialPrice");
            promotion.discount = entity.optString("Discount");
            // split("T")[0] keeps the text before the first T; a value with no T is kept whole and
            // an empty value stays empty.
            promotion.beginDate = beginDate.split("T")[0];
            promotion.endDate = endDateParts[0];
            promotion.beginTime = entity.optString("BeginTime");
            promotion.endTime = entity.optString("EndTime");
            promotion.week = entity.optString("Week");
            // Every downloaded promotion is stored with status 0.
            promotion.status = 0;
            PosDatabase.insertPromotionItem(promotion);
          }
        }
        success = true;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      sendError(e);
    }
    return success;
  }

  /**
   * Single request for up to 100 tables; no further page is requested.
   */
  final boolean downloadTables()
  {
    boolean success = false;
    try
    {
      JSONObject request = new JSONObject();
      Message message = new Message();
      message.what = 2;
      message.obj = ("10." + this.context.getResources().getString(R.string.posmain_download_message));
      this.handler.sendMessage(message);
      addCommonParams(request);
      request.put("StartId", 0);
      request.put("RequestCount", 100);
      JSONObject response = HttpApi.requestWithTenant(this.context, "api/clientitem/tables", request, this.handler);
      if (response != null)
      {
        PosDatabase.deleteTables();
        int count = response.optInt("Count", 0);
        if (count > 0)
        {
          JSONArray list = response.optJSONArray("PartialEntityList");
          int length = list.length();
          if (count != length)
            throw new Exception(this.context.getResources().getString(R.string.navigation_download_error11));
          Table table = new Table();
          for (int k = 0; k < length; k++)
          {
            JSONObject entity = list.getJSONObject(k);
            table.id = entity.optLong("Id");
            table.name = entity.optString("Name");
            // Order and guest state is reset, so each download leaves every table empty with
            // status 0.
            table.orderNo = null;
            table.openDate = null;
            table.areaId = entity.optLong("AreaId");
            table.seats = entity.optInt("Seats");
            table.orderId = 0L;
            table.seats = entity.optInt("Seats");
            table.status = 0;
            table.currentSeats = 0;
            PosDatabase.insertTable(table);
          }
        }
        success = true;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      sendError(e);
    }
    return success;
  }

  /**
   * Single request for up to 50 areas, stored with their tenant and branch ids.
   */
  final boolean downloadTableAreas()
  {
    boolean success = false;
    try
    {
      JSONObject request = new JSONObject();
      Message message = new Message();
      message.what = 2;
      message.obj = ("11." + this.context.getResources().getString(R.string.posmain_download_message));
      this.handler.sendMessage(message);
      addCommonParams(request);
      request.put("StartId", 0);
      request.put("RequestCount", 50);
      JSONObject response = HttpApi.requestWithTenant(this.context, "api/clientitem/tableareas", request, this.handler);
      if (response != null)
      {
        PosDatabase.deleteTableAreas();
        int count = response.optInt("Count", 0);
        if (count > 0)
        {
          JSONArray list = response.optJSONArray("PartialEntityList");
          int length = list.length();
          if (count != length)
            throw new Exception(this.context.getResources().getString(R.string.navigation_download_error12));
          TimeRecord tableArea = new TimeRecord();
          for (int k = 0; k < length; k++)
          {
            JSONObject entity = list.getJSONObject(k);
            tableArea.id = entity.optLong("Id");
            tableArea.tenantId = entity.optLong("TenantId");
            tableArea.branchId = entity.optLong("BranchId");
            tableArea.name = entity.optString("Name");
            PosDatabase.insertTableArea(tableArea);
          }
        }
        success = true;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      sendError(e);
    }
    return success;
  }

  /**
   * synchronized covers only creating and starting the thread. The method returns at once, so each
   * call starts its own full download chain, even while an earlier chain is still running.
   */
  public final synchronized void startDownload()
  {
    new DownloadThread(this).start();
  }

  /**
   * Paged in 30s like items. TotalsRecord slots carry detail data: startTime holds the detail's Id
   * and also serves as the paging cursor, count holds DetailItemId, endTime holds ItemId and total
   * holds Qty.
   */
  protected final boolean downloadItemDetails()
  {
    boolean success = false;
    try
    {
      JSONObject request = new JSONObject();
      Message message = new Message();
      message.what = 2;
      message.obj = ("7." + this.context.getResources().getString(R.string.posmain_download_item_detail));
      this.handler.sendMessage(message);
      long startId = 0L;
      boolean firstPage = true;
      while (true)
      {
        addCommonParams(request);
        request.put("StartId", startId);
        request.put("RequestCount", 30);
        JSONObject response = HttpApi.requestWithTenant(this.context, "api/clientitem/itemdetails", request, this.handler);
        if (response == null)
          return success;
        if (firstPage)
          PosDatabase.deleteItemDetails();
        int count = response.optInt("Count", 0);
        if (count > 0)
        {
          JSONArray list = response.optJSONArray("PartialEntityList");
          int length = list.length();
          if (count != length)
            throw new Exception(this.context.getResources().getString(R.string.navigation_download_error3));
          TotalsRecord itemDetail = new TotalsRecord();
          for (int k = 0; k < length; k++)
          {
            JSONObject entity = list.optJSONObject(k);
            itemDetail.startTime = entity.optLong("Id", 0L);
            itemDetail.count = entity.optLong("DetailItemId", 0L);
            // optDouble without a default returns NaN when Qty is missing, and that NaN is stored.
            itemDetail.total = entity.optDouble("Qty");
            itemDetail.endTime = entity.optLong("ItemId", 0L);
            PosDatabase.insertItemDetail(itemDetail);
            startId = itemDetail.startTime;
          }
        }
        // Ends on a page shorter than 30, as in the items download.
        if ((count <= 0) || (count < 30))
          return true;
        firstPage = false;
      }
    }
    catch (Exception e)
    {
      sendError(e);
      e.printStackTrace();
    }
    return success;
  }
}
