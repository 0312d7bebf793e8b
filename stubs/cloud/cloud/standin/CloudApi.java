/*
 * Stand-in, part of the cloud stand-in server (stubs/cloud): the API methods of the maker's cloud
 * that the app calls (platform/api/..., api/..., client/...), over the data of seed.json. It checks
 * the header fields (AppName, PKV, TenantCode and SessionKey decoded as CloudUtil encodes them),
 * operators' and members' passwords, rights and balances, and keeps what the app posts in memory:
 * committed bills come back from query, returnquery, QueryBillMasters, billcheckquery and
 * cashierreport; member savings and payments move the member's balance and score; Alipay trades
 * are settled from the auth code and amount and refunded only up to what was settled.
 * An operator's bound accounts are kept on the operator, bound with the code sent to the account.
 * Success is Code "0"; a refusal is another Code with a Message.
 */
package cloud.standin;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class CloudApi {

    static final String APP_NAME = "cloud.pos.cy.Android";

    /** A refused request: answered with this Code and Message. */
    static final class Refusal extends RuntimeException {
        final String code;

        Refusal(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A shakehands, and after the login the operator's session. */
    private static final class Session {
        Map<String, Object> tenant;
        Map<String, Object> operator;
        Map<String, Object> branch;
    }

    private final Map<String, Object> seed;
    private final List<Map<String, Object>> tenants;
    private final Map<String, Session> shakehands = new HashMap<String, Session>();
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final SecureRandom random = new SecureRandom();
    private long nextId = 1000001L;

    CloudApi(Map<String, Object> seed) {
        this.seed = seed;
        this.tenants = Json.objects(seed, "Tenants");
        for (Map<String, Object> tenant : tenants) {
            tenant.put("Bills", new ArrayList<Object>());
            tenant.put("Savings", new ArrayList<Object>());
            tenant.put("Trades", new ArrayList<Object>());
            tenant.put("RejectedOrders", new ArrayList<Object>());
            for (String list : new String[]{"Members", "Items", "Operators"})
                for (Map<String, Object> row : Json.objects(tenant, list))
                    nextId = Math.max(nextId, Json.lng(row, "Id", 0) + 1);
        }
    }

    /** Answers one call; method is the path after the base URL, e.g. "api/clientbill/commit". */
    synchronized Map<String, Object> call(String method, Map<String, Object> req, String hostName) {
        switch (method.toLowerCase(Locale.ROOT)) {
            case "platform/api/clientsystem/shakehands": return shakehands(req, hostName);
            case "platform/api/clientsystem/activateinit": return activateInit(req);
            case "platform/api/clientsystem/activatetenant": return activateTenant(req);
            case "platform/api/clientsystem/version": return version(req, hostName);
            case "platform/api/clientalipay/alipaycommit": return alipayCommit(req);
            case "platform/api/clientwxpay/micropay": return wxMicropay(req);
            case "platform/api/clientwxpay/refund": return wxRefund(req);
            case "api/clientaccount/login": return login(req);
            case "api/clientitem/payments":
                return list(req, "Payments", false, "Id", "Code", "Name", "CurrencyId", "CurrencyCode", "CurrencyName",
                        "CurrencyRate", "PaymentType", "SortNo", "IsRechargeUsed");
            case "api/clientitem/categories":
                return list(req, "Categories", false, "Id", "TenantId", "Name", "Type", "SortNo");
            case "api/clientitem/items":
                return list(req, "Items", false, "Id", "ItemCode", "ItemName", "CategoryId", "SalePrice", "ItemType",
                        "ImagePath", "Discounted", "Mnemonic", "SortNo", "PrinterNo", "Description");
            case "api/clientitem/flavors":
                return list(req, "Flavors", false, "Id", "TenantId", "Name", "Price");
            case "api/clientmember/membercategories":
                return list(req, "MemberCategories", false, "Id", "Code", "Name", "Scheme", "DiscountRate", "IsCountScore");
            case "api/clientitem/operators":
                return list(req, "Operators", true, "Id", "Code", "Name", "Status", "IsCashier", "PosGrant", "Password",
                        "DiscountLimit");
            case "api/clientitem/itemdetails":
                return list(req, "ItemDetails", false, "Id", "ItemId", "DetailItemId", "Qty");
            case "api/clientitem/itemspecs":
                return list(req, "ItemSpecs", false, "Id", "ItemId", "SpecId", "SpecName", "Price");
            case "api/clientitem/promotionitems":
                return list(req, "PromotionItems", true, "Id", "TenantId", "BranchId", "ModeType", "ItemId", "ItemCode",
                        "ItemName", "CategoryId", "ScopeType", "MemberCategoryId", "BeginDate", "EndDate", "OrignalPrice",
                        "SpecialPrice", "Discount", "BeginTime", "EndTime", "Week");
            case "api/clientitem/tables":
                return list(req, "Tables", true, "Id", "Name", "AreaId", "Seats");
            case "api/clientitem/tableareas":
                return list(req, "TableAreas", true, "Id", "TenantId", "BranchId", "Name");
            case "api/clientbill/commit": return commit(req);
            case "api/clientbill/offcommit": return offCommit(req);
            case "api/clientbill/checkgetprice": return checkGetPrice(req);
            case "api/clientbill/returnquery": return billQuery(req, false);
            case "api/clientbill/query": return billQuery(req, true);
            case "api/clientbill/querybillmasters": return queryBillMasters(req);
            case "api/clientbill/billcheckquery": return billCheckQuery(req);
            case "api/clientbill/rejectmobileorder": return rejectMobileOrder(req);
            case "api/clientbill/salesmanquery": return salesmanQuery(req);
            case "api/clientsystem/cashierreport": return cashierReport(req);
            case "api/clientsystem/getserverinfo": return serverInfo(req);
            case "api/clientsystem/testconnection": return ok();
            case "api/clientsystem/cashiergrant": return cashierGrant(req);
            case "api/clientsystem/updatepass": return updatePass(req);
            case "api/clientsystem/operatorbindlist": return bindList(req);
            case "api/clientsystem/operatorbindadd": return bindAdd(req);
            case "api/clientsystem/operatorbinddelete": return bindDelete(req);
            case "api/clientmember/memberget": return memberGet(req);
            case "api/clientmember/memberupdate": return memberUpdate(req);
            case "api/clientmember/membersaving": return memberSaving(req);
            case "api/clientmember/membersavingpaycheck": return memberPayCheck(req);
            case "api/clientmember/memberpasswordupdate": return memberPasswordUpdate(req);
            case "client/clientitem/itemcreate": return itemCreate(req);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- common

    private static Map<String, Object> ok() {
        return Json.of("Code", "0", "Message", "");
    }

    private static Refusal refuse(String message) {
        return new Refusal("1", message);
    }

    private static void checkApp(Map<String, Object> req) {
        if (!APP_NAME.equals(Json.str(req, "AppName")))
            throw new Refusal("100", "应用名称无效");
        if (!Codec.PKV.equals(Json.str(req, "PKV")))
            throw new Refusal("100", "协议版本不支持");
    }

    private Map<String, Object> tenantByCode(String code) {
        for (Map<String, Object> t : tenants)
            if (Json.str(t, "Code").equalsIgnoreCase(code))
                return t;
        return null;
    }

    /** The session of a logged-in operator, from the header fields. */
    private Session auth(Map<String, Object> req) {
        checkApp(req);
        String code = Codec.decrypt(Json.str(req, "TenantCode"));
        if (code == null)
            throw new Refusal("101", "租户编码无效");
        Map<String, Object> tenant = tenantByCode(code);
        if (tenant == null)
            throw new Refusal("101", "租户不存在");
        String key = Codec.decrypt(Json.str(req, "SessionKey"));
        Session session = key == null ? null : sessions.get(key);
        if (session == null || session.tenant != tenant)
            throw new Refusal("102", "会话已失效，请重新登录");
        return session;
    }

    private static Map<String, Object> find(Map<String, Object> tenant, String list, String key, Object value) {
        for (Map<String, Object> row : Json.objects(tenant, list)) {
            Object v = row.get(key);
            if (value instanceof Long ? v instanceof Number && ((Number) v).longValue() == (Long) value
                    : Json.str(row, key).equalsIgnoreCase(String.valueOf(value)))
                return row;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> rows(Map<String, Object> tenant, String list) {
        Object v = tenant.get(list);
        if (!(v instanceof List)) {
            v = new ArrayList<Object>();
            tenant.put(list, v);
        }
        return (List<Object>) v;
    }

    private long newId() {
        return nextId++;
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b)
            sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static SimpleDateFormat format(Map<String, Object> tenant, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ROOT);
        String zone = Json.str(tenant, "TimeZone");
        f.setTimeZone(TimeZone.getTimeZone(zone.isEmpty() ? "GMT+08:00" : zone));
        return f;
    }

    private static String now(Map<String, Object> tenant) {
        return format(tenant, "yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A date-time as the app writes it ("2024-1-5 00:00:00" or "2024-01-05 00:00:00"); null if blank. */
    private static Date parseTime(Map<String, Object> tenant, String text) {
        if (text == null || text.trim().isEmpty())
            return null;
        try {
            return format(tenant, "yyyy-M-d H:m:s").parse(text.trim().replace('/', '-'));
        } catch (ParseException e) {
            throw refuse("时间格式错误: " + text);
        }
    }

    private static double round2(double d) {
        return Math.round(d * 100.0) / 100.0;
    }

    private static String money(double d) {
        return String.format(Locale.ROOT, "%.2f", round2(d));
    }

    private static long hex(String text) {
        try {
            return text == null || text.isEmpty() || text.equals("null") ? 0L : Long.parseLong(text, 16);
        } catch (NumberFormatException e) {
            throw refuse("编号格式错误: " + text);
        }
    }

    private Map<String, Object> memberByHex(Map<String, Object> tenant, String hexId) {
        long id = hex(hexId);
        Map<String, Object> member = id == 0 ? null : find(tenant, "Members", "Id", id);
        if (member == null)
            throw refuse("会员不存在");
        return member;
    }

    // ---------------------------------------------------------------- platform

    private Map<String, Object> shakehands(Map<String, Object> req, String hostName) {
        checkApp(req);
        String info = Codec.decrypt(Json.str(req, "TenantCode"));
        if (info == null)
            throw new Refusal("101", "租户编码无效");
        int tab = info.indexOf('\t');
        String tenantCode = (tab < 0 ? info : info.substring(0, tab)).trim();
        String account = tab < 0 ? "" : info.substring(tab + 1).trim();
        Map<String, Object> tenant = null;
        Map<String, Object> operator = null;
        if (!tenantCode.isEmpty()) {
            tenant = tenantByCode(tenantCode);
            if (tenant == null)
                throw new Refusal("101", "租户不存在");
            if (!account.isEmpty()) {
                operator = find(tenant, "Operators", "Account", account);
                if (operator == null)
                    operator = find(tenant, "Operators", "Code", account);
            }
        } else {
            for (Map<String, Object> t : tenants) {
                Map<String, Object> op = account.isEmpty() ? null : find(t, "Operators", "Account", account);
                if (op != null) {
                    tenant = t;
                    operator = op;
                }
            }
            if (tenant == null)
                throw refuse("账号不存在");
        }
        if (!account.isEmpty() && operator == null)
            throw refuse("账号不存在");
        Session session = new Session();
        session.tenant = tenant;
        String token = randomHex(16);
        shakehands.put(token, session);
        Map<String, Object> res = ok();
        res.put("RegisterType", Json.bool(tenant, "Activated") ? "1" : "0");
        res.put("Shakehands", Codec.encrypt(Json.str(tenant, "Code") + "\t" + token));
        res.put("HexOperatorId", operator == null ? "" : Long.toHexString(Json.lng(operator, "Id", 0)));
        res.put("HostName", hostName);
        return res;
    }

    private Map<String, Object> tenantByPassword(Map<String, Object> req, boolean plainCodeAllowed) {
        checkApp(req);
        String code = Codec.decrypt(Json.str(req, "TenantCode"));
        if (code == null && plainCodeAllowed)
            code = Json.str(req, "TenantCode");
        Map<String, Object> tenant = code == null ? null : tenantByCode(code);
        if (tenant == null)
            throw new Refusal("101", "租户不存在");
        if (!Json.str(tenant, "Password").equals(Codec.decrypt(Json.str(req, "Password"))))
            throw refuse("密码错误");
        return tenant;
    }

    private Map<String, Object> activateInit(Map<String, Object> req) {
        tenantByPassword(req, false);
        Map<String, Object> res = ok();
        for (String list : new String[]{"ProductTypeList", "RetailIndustryList", "RestaurantIndustryList"})
            res.put(list, Json.write(seed.get(list)));
        return res;
    }

    private static boolean hasValue(List<Map<String, Object>> list, String value) {
        for (Map<String, Object> item : list)
            if (Json.str(item, "Value").equals(value))
                return true;
        return false;
    }

    private Map<String, Object> activateTenant(Map<String, Object> req) {
        Map<String, Object> tenant = tenantByPassword(req, true);
        String productType = Json.str(req, "ProductType");
        String industry = Json.str(req, "IndustryId");
        if (!hasValue(Json.objects(seed, "ProductTypeList"), productType))
            throw refuse("产品类型无效");
        String industries = productType.equals("0") ? "RetailIndustryList" : "RestaurantIndustryList";
        if (!hasValue(Json.objects(seed, industries), industry))
            throw refuse("行业无效");
        tenant.put("ProductType", productType);
        tenant.put("IndustryId", industry);
        tenant.put("Activated", Boolean.TRUE);
        return ok();
    }

    /** The newest version; its URL (a path here, given back as a full URL) serves its package. */
    private Map<String, Object> version(Map<String, Object> req, String hostName) {
        checkApp(req);
        Map<String, Object> res = ok();
        res.putAll(Json.obj(seed, "Version"));
        res.put("FileLength", String.valueOf(download(Json.str(res, "URL")).length));
        res.put("URL", "http://" + hostName + "/" + Json.str(res, "URL"));
        return res;
    }

    /**
     * The package of the newest version at its path, else null. A stand-in file (the app only
     * downloads it and hands it to the installer).
     */
    byte[] download(String path) {
        Map<String, Object> v = Json.obj(seed, "Version");
        if (!path.equals(Json.str(v, "URL")))
            return null;
        return ("云POS " + Json.str(v, "Version") + " (cloud stand-in package)\n").getBytes(StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- login and lists

    private Map<String, Object> login(Map<String, Object> req) {
        checkApp(req);
        String token = Codec.decrypt(Json.str(req, "SessionKey"));
        Session session = token == null ? null : shakehands.get(token);
        if (session == null)
            throw new Refusal("102", "握手信息无效，请重新登录");
        Map<String, Object> tenant = session.tenant;
        if (!Json.str(tenant, "Code").equalsIgnoreCase(String.valueOf(Codec.decrypt(Json.str(req, "TenantCode")))))
            throw new Refusal("101", "租户编码无效");
        if (!Json.bool(tenant, "Activated"))
            throw refuse("租户尚未激活");
        String code = Codec.decrypt(Json.str(req, "OperatorCode"));
        if (code == null)
            throw refuse("操作员编码无效");
        Map<String, Object> op = null;
        if (code.length() > 1 && code.charAt(0) == 'Y' && code.substring(1).matches("[0-9a-fA-F]+"))
            op = find(tenant, "Operators", "Id", hex(code.substring(1)));
        if (op == null)
            op = find(tenant, "Operators", "Code", code);
        if (op == null)
            op = find(tenant, "Operators", "Account", code);
        if (op == null)
            throw refuse("操作员不存在");
        if (!Json.str(op, "Status").equals("1"))
            throw refuse("操作员已停用");
        if (!Json.str(op, "Password").equals(Codec.decrypt(Json.str(req, "Password"))))
            throw refuse("密码错误");
        Map<String, Object> branch = find(tenant, "Branches", "Id", Json.lng(op, "BranchId", 0));
        if (branch == null)
            throw refuse("操作员未分配门店");
        shakehands.remove(token);
        session.operator = op;
        session.branch = branch;
        String key = randomHex(16);
        sessions.put(key, session);

        Map<String, Object> res = ok();
        res.put("TenantId", String.valueOf(Json.lng(tenant, "Id", 0)));
        res.put("TenantName", Json.str(tenant, "Name"));
        res.put("TenantCode", Json.str(tenant, "Code"));
        res.put("LoginCode", Codec.encrypt(key));
        res.put("TenantKey", Codec.encrypt("TenantCode=" + Json.str(tenant, "Code") + "\nUserKey="
                + Json.str(tenant, "UserKey") + "\nRFRWPASS=" + Json.str(tenant, "RFRWPASS")));
        res.put("BranchId", String.valueOf(Json.lng(branch, "Id", 0)));
        res.put("BranchCode", Json.str(branch, "Code"));
        res.put("BranchName", Json.str(branch, "Name"));
        res.put("TimeZone", Json.str(tenant, "TimeZone"));
        res.put("ValidDate", Json.str(tenant, "ValidDate"));
        res.put("OperatorId", String.valueOf(Json.lng(op, "Id", 0)));
        res.put("OperatorCode", Json.str(op, "Code"));
        res.put("OperatorName", Json.str(op, "Name"));
        res.put("IsCashier", Json.str(op, "IsCashier"));
        res.put("PosGrant", Json.lng(op, "PosGrant", 0));
        res.put("DiscountLimit", Json.lng(op, "DiscountLimit", 0));
        res.put("IsAllowChange", Json.str(op, "IsAllowChange"));
        res.put("MaxChangeAmount", op.get("MaxChangeAmount"));
        res.put("SysParms", Json.obj(tenant, "SysParms"));
        return res;
    }

    /** One page of a master-data list: rows with Id > StartId in Id order, at most RequestCount. */
    private Map<String, Object> list(Map<String, Object> req, String list, boolean byBranch, String... fields) {
        Session s = auth(req);
        long startId = Json.lng(req, "StartId", 0);
        long max = Math.max(1, Math.min(1000, Json.lng(req, "RequestCount", 50)));
        long branchId = Json.lng(s.branch, "Id", 0);
        List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : Json.objects(s.tenant, list))
            if (Json.lng(row, "Id", 0) > startId && (!byBranch || Json.lng(row, "BranchId", branchId) == branchId))
                all.add(row);
        Collections.sort(all, (a, b) -> Long.compare(Json.lng(a, "Id", 0), Json.lng(b, "Id", 0)));
        List<Object> page = new ArrayList<Object>();
        for (Map<String, Object> row : all) {
            if (page.size() >= max)
                break;
            Map<String, Object> out = new LinkedHashMap<String, Object>();
            for (String f : fields) {
                Object v = row.get(f);
                if (f.equals("TenantId") && v == null)
                    v = Json.lng(s.tenant, "Id", 0);
                else if (f.equals("BranchId") && v == null)
                    v = branchId;
                else if (f.equals("Password") && list.equals("Operators"))
                    v = Codec.encrypt(Json.str(row, "Password"));
                out.put(f, v == null ? Json.NULL : v);
            }
            page.add(out);
        }
        Map<String, Object> res = ok();
        res.put("Count", page.size());
        res.put("PartialEntityList", page);
        return res;
    }

    // ---------------------------------------------------------------- bills

    private Map<String, Object> billByNo(Map<String, Object> tenant, String billNo) {
        for (Object o : rows(tenant, "Bills")) {
            @SuppressWarnings("unchecked")
            Map<String, Object> bill = (Map<String, Object>) o;
            if (Json.str(bill, "BillNo").equals(billNo))
                return bill;
        }
        return null;
    }

    private Map<String, Object> billById(Map<String, Object> tenant, long id) {
        for (Object o : rows(tenant, "Bills")) {
            @SuppressWarnings("unchecked")
            Map<String, Object> bill = (Map<String, Object>) o;
            if (Json.lng(bill, "Id", 0) == id)
                return bill;
        }
        return null;
    }

    private Map<String, Object> item(Map<String, Object> tenant, Map<String, Object> flow) {
        Map<String, Object> item = null;
        String hexItem = Json.str(flow, "HexItemId");
        if (!hexItem.isEmpty())
            item = find(tenant, "Items", "Id", hex(hexItem));
        else if (!Json.str(flow, "ItemCode").isEmpty())
            item = find(tenant, "Items", "ItemCode", Json.str(flow, "ItemCode"));
        if (item == null)
            throw refuse("商品不存在: " + (hexItem.isEmpty() ? Json.str(flow, "ItemCode") : hexItem));
        return item;
    }

    /** A sale flow as stored, from a posted one; package details become flows of their own. */
    private void readFlow(Map<String, Object> tenant, Map<String, Object> in, long packageItemId,
                          List<Map<String, Object>> out) {
        Map<String, Object> item = item(tenant, in);
        long id = newId();
        long itemId = Json.lng(item, "Id", 0);
        List<Map<String, Object>> details = Json.objects(in, "PackageDetails");
        int saleType = in.containsKey("ItemSaleType") ? (int) Json.lng(in, "ItemSaleType", 0)
                : packageItemId != 0 ? 2 : Json.str(item, "ItemType").equals("1") ? 1 : 0;
        List<Object> flavors = new ArrayList<Object>();
        for (Map<String, Object> f : Json.objects(in, "FlavorList"))
            flavors.add(Json.of("HexId", Json.str(f, "HexId"), "Name", Json.str(f, "Name"), "Price", Json.dbl(f, "Price", 0)));
        Map<String, Object> flow = new LinkedHashMap<String, Object>();
        flow.put("Id", id);
        flow.put("SourceHexId", Json.str(in, "HexId"));
        flow.put("RowNo", Json.lng(in, "RowNo", out.size() + 1));
        flow.put("ItemId", itemId);
        flow.put("ItemCode", Json.str(item, "ItemCode"));
        flow.put("ItemName", Json.str(item, "ItemName"));
        flow.put("CategoryId", Json.lng(item, "CategoryId", 0));
        flow.put("IsDiscount", Json.str(item, "Discounted").isEmpty() ? "Y" : Json.str(item, "Discounted"));
        flow.put("OriginalPrice", Json.dbl(in, "OriginalPrice", 0));
        flow.put("Price", Json.dbl(in, "Price", 0));
        flow.put("Qty", Json.dbl(in, "Qty", 0));
        flow.put("Amount", round2(Json.dbl(in, "Amount", 0)));
        flow.put("DiscountType", Json.lng(in, "DiscountType", 0));
        flow.put("SalesmanId", Json.isNull(in, "SalesmanId") || Json.lng(in, "SalesmanId", 0) == 0 ? Json.NULL
                : (Object) Json.lng(in, "SalesmanId", 0));
        flow.put("SalesmanAmt", Json.isNull(in, "SalesmanAmt") ? Json.NULL : (Object) Json.dbl(in, "SalesmanAmt", 0));
        flow.put("ReturnQty", 0.0);
        flow.put("ItemSaleType", (long) saleType);
        flow.put("PackageItemId", packageItemId != 0 ? packageItemId : Json.lng(in, "PackageItemId", 0));
        flow.put("FlavorAddAmount", round2(Json.dbl(in, "FlavorAddAmount", 0)));
        flow.put("FlavorList", flavors);
        out.add(flow);
        for (Map<String, Object> d : details)
            readFlow(tenant, d, itemId, out);
    }

    private Map<String, Object> readPayFlow(Map<String, Object> tenant, Map<String, Object> in) {
        Map<String, Object> payment = find(tenant, "Payments", "Id", Json.lng(in, "PaymentId", 0));
        if (payment == null) // a refund as cash comes with PaymentId 0 and the code CAS
            payment = find(tenant, "Payments", "Code", Json.str(in, "PaymentCode"));
        if (payment == null)
            throw refuse("付款方式不存在: " + Json.str(in, "PaymentId"));
        Map<String, Object> pay = new LinkedHashMap<String, Object>();
        pay.put("RowNo", Json.lng(in, "RowNo", 1));
        pay.put("PayFlag", Json.lng(in, "PayFlag", 0));
        pay.put("PaymentId", Json.lng(payment, "Id", 0));
        pay.put("PaymentCode", Json.str(payment, "Code"));
        pay.put("PaymentName", Json.str(payment, "Name"));
        pay.put("CurrencyId", Json.lng(in, "CurrencyId", Json.lng(payment, "CurrencyId", 0)));
        pay.put("CurrencyName", Json.str(payment, "CurrencyName"));
        pay.put("CurrencyRate", Json.dbl(in, "CurrencyRate", Json.dbl(payment, "CurrencyRate", 1)));
        pay.put("PayAmt", round2(Json.dbl(in, "PayAmt", 0)));
        pay.put("PayScore", Json.lng(in, "PayScore", Json.lng(in, "payScore", 0)));
        pay.put("PayCardNo", Json.str(in, "PayCardNo"));
        pay.put("PayOrderNo", Json.str(in, "PayOrderNo"));
        return pay;
    }

    /** Checks a posted bill and stores it; returns the stored bill. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> storeBill(Session s, Map<String, Object> in) {
        Map<String, Object> tenant = s.tenant;
        String billNo = Json.str(in, "BillNo");
        if (billNo.isEmpty())
            throw refuse("单据号不能为空");
        if (billByNo(tenant, billNo) != null)
            throw refuse("单据已存在: " + billNo);
        long saleWay = Json.lng(in, "SaleWay", 0);
        List<Map<String, Object>> flows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> f : Json.objects(in, "SaleFlows"))
            readFlow(tenant, f, 0, flows);
        List<Map<String, Object>> pays = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> p : Json.objects(in, "PayFlows"))
            pays.add(readPayFlow(tenant, p));

        Map<String, Object> member = null;
        if (!Json.isNull(in, "HexMemberId") && !Json.str(in, "HexMemberId").isEmpty())
            member = memberByHex(tenant, Json.str(in, "HexMemberId"));
        double balance = member == null ? 0 : Json.dbl(member, "SavingRemainAmt", 0);
        long score = member == null ? 0 : Json.lng(member, "AccountScore", 0);
        for (Map<String, Object> pay : pays) {
            String code = Json.str(pay, "PaymentCode");
            if (!code.equals("SAV") && !code.equals("SCO"))
                continue;
            if (member == null)
                throw refuse("会员支付需要会员");
            if (code.equals("SAV"))
                balance = round2(balance - Json.dbl(pay, "PayAmt", 0));
            else
                score += saleWay == 1 ? Math.abs(Json.lng(pay, "PayScore", 0)) : -Math.abs(Json.lng(pay, "PayScore", 0));
            if (balance < 0)
                throw refuse("储值余额不足");
            if (score < 0)
                throw refuse("积分不足");
        }

        // a return takes its quantities off the source bill
        Map<String, Object> source = null;
        long sourceId = hex(Json.str(in, "SourceHexId"));
        if (sourceId == 0)
            sourceId = hex(Json.str(in, "HexSourceBillId"));
        if (sourceId != 0)
            source = billById(tenant, sourceId);
        if (source == null && !Json.str(in, "SourceBillNo").isEmpty())
            source = billByNo(tenant, Json.str(in, "SourceBillNo"));
        if (source == null && (sourceId != 0 || !Json.str(in, "SourceBillNo").isEmpty()))
            throw refuse("原单不存在");
        Map<Map<String, Object>, Double> returned = new HashMap<Map<String, Object>, Double>();
        if (source != null) {
            if (saleWay != 1)
                throw refuse("只有退货单可以引用原单");
            for (Map<String, Object> flow : flows) {
                Map<String, Object> src = sourceFlow(source, flow, returned);
                double qty = Math.abs(Json.dbl(flow, "Qty", 0));
                double left = Json.dbl(src, "Qty", 0) - Json.dbl(src, "ReturnQty", 0)
                        - (returned.containsKey(src) ? returned.get(src) : 0);
                if (qty > left + 1e-9)
                    throw refuse("退货数量超过可退数量: " + Json.str(src, "ItemName"));
                returned.put(src, (returned.containsKey(src) ? returned.get(src) : 0) + qty);
            }
        }

        // everything checked: store
        for (Map.Entry<Map<String, Object>, Double> e : returned.entrySet())
            e.getKey().put("ReturnQty", Json.dbl(e.getKey(), "ReturnQty", 0) + e.getValue());
        if (source != null) {
            boolean all = true;
            for (Map<String, Object> f : (List<Map<String, Object>>) source.get("SaleFlows"))
                all &= Json.dbl(f, "ReturnQty", 0) >= Json.dbl(f, "Qty", 0) - 1e-9;
            if (all)
                source.put("SaleStatus", 1L);
        }
        if (member != null) {
            member.put("SavingRemainAmt", balance);
            member.put("AccountScore", score);
        }
        long id = newId();
        Map<String, Object> bill = new LinkedHashMap<String, Object>();
        bill.put("Id", id);
        bill.put("BillNo", billNo);
        bill.put("ClientCode", Json.str(in, "ClientCode"));
        bill.put("SaleWay", saleWay);
        bill.put("SaleMoney", round2(Json.dbl(in, "SaleMoney", 0)));
        bill.put("MemberId", member == null ? 0L : Json.lng(member, "Id", 0));
        bill.put("MemberCode", member == null ? "" : Json.str(member, "Code"));
        bill.put("RemainScore", score);
        bill.put("SavingRemainAmt", money(balance));
        bill.put("SourceId", source == null ? 0L : Json.lng(source, "Id", 0));
        bill.put("SourceBillNo", source == null ? "" : Json.str(source, "BillNo"));
        bill.put("CardNo", Json.str(in, "CardNo"));
        bill.put("IsTakeAway", Json.bool(in, "IsTakeAway"));
        bill.put("OperatorId", Json.lng(s.operator, "Id", 0));
        bill.put("OperatorCode", Json.str(s.operator, "Code"));
        bill.put("BranchId", Json.lng(s.branch, "Id", 0));
        bill.put("OperDate", now(tenant));
        bill.put("OperTime", System.currentTimeMillis());
        bill.put("SaleStatus", 0L);
        bill.put("ReturnReason", Json.str(in, "ReturnReason"));
        bill.put("SaleFlows", flows);
        bill.put("PayFlows", pays);
        rows(tenant, "Bills").add(bill);
        return bill;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> sourceFlow(Map<String, Object> source, Map<String, Object> flow,
                                                  Map<Map<String, Object>, Double> returned) {
        List<Map<String, Object>> srcFlows = (List<Map<String, Object>>) source.get("SaleFlows");
        String hexId = Json.str(flow, "SourceHexId");
        if (!hexId.isEmpty() && !hexId.equals("0")) {
            long id = hex(hexId);
            for (Map<String, Object> f : srcFlows)
                if (Json.lng(f, "Id", 0) == id)
                    return f;
            throw refuse("原单中没有该商品行: " + hexId);
        }
        Map<String, Object> match = null;
        for (Map<String, Object> f : srcFlows) {
            if (Json.lng(f, "ItemId", 0) != Json.lng(flow, "ItemId", 0))
                continue;
            match = f;
            double left = Json.dbl(f, "Qty", 0) - Json.dbl(f, "ReturnQty", 0)
                    - (returned.containsKey(f) ? returned.get(f) : 0);
            if (left > 1e-9)
                return f;
        }
        if (match == null)
            throw refuse("原单中没有该商品: " + Json.str(flow, "ItemName"));
        return match;
    }

    private Map<String, Object> commit(Map<String, Object> req) {
        Session s = auth(req);
        Map<String, Object> in = Json.obj(req, "Bill");
        if (in == null)
            throw refuse("缺少单据");
        Map<String, Object> bill = storeBill(s, in);
        Map<String, Object> res = ok();
        res.put("BillNo", bill.get("BillNo"));
        res.put("HexId", Long.toHexString(Json.lng(bill, "Id", 0)));
        res.put("OperDate", bill.get("OperDate"));
        return res;
    }

    /** Offline bills: a bill number already stored is skipped, and ReturnBillCommitStatus says so. */
    private Map<String, Object> offCommit(Map<String, Object> req) {
        Session s = auth(req);
        boolean already = false;
        List<Map<String, Object>> bills = Json.objects(req, "BillList");
        if (bills.isEmpty())
            throw refuse("缺少单据");
        for (Map<String, Object> in : bills) {
            if (billByNo(s.tenant, Json.str(in, "BillNo")) != null)
                already = true;
            else
                storeBill(s, in);
        }
        Map<String, Object> res = ok();
        res.put("ReturnBillCommitStatus", already ? "1" : "0");
        return res;
    }

    private Map<String, Object> checkGetPrice(Map<String, Object> req) {
        Session s = auth(req);
        if (!Json.isNull(req, "HexMemberId") && !Json.str(req, "HexMemberId").isEmpty())
            memberByHex(s.tenant, Json.str(req, "HexMemberId"));
        List<Map<String, Object>> flows = Json.objects(req, "SaleFlows");
        if (flows.isEmpty())
            throw refuse("没有商品");
        for (Map<String, Object> f : flows) {
            Map<String, Object> item = item(s.tenant, f);
            double amount = Json.dbl(f, "Qty", 0) * Json.dbl(f, "Price", 0);
            if (Math.abs(round2(amount) - Json.dbl(f, "Amount", 0)) > 0.011)
                throw refuse("商品金额不符: " + Json.str(item, "ItemName"));
        }
        return ok();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> billJson(Map<String, Object> bill, boolean full) {
        long memberId = Json.lng(bill, "MemberId", 0);
        long sourceId = Json.lng(bill, "SourceId", 0);
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        out.put("HexId", Long.toHexString(Json.lng(bill, "Id", 0)));
        out.put("BillNo", bill.get("BillNo"));
        out.put("SaleWay", bill.get("SaleWay"));
        out.put("SaleMoney", bill.get("SaleMoney"));
        out.put("HexMemberId", memberId != 0 ? Long.toHexString(memberId) : full ? "" : Json.NULL);
        out.put("MemberCode", bill.get("MemberCode"));
        out.put("RemainScore", String.valueOf(bill.get("RemainScore")));
        out.put("SavingRemainAmt", bill.get("SavingRemainAmt"));
        out.put("SourceHexId", sourceId != 0 ? Long.toHexString(sourceId) : Json.NULL);
        out.put("SourceBillNo", sourceId != 0 ? bill.get("SourceBillNo") : Json.NULL);
        out.put("CardNo", bill.get("CardNo"));
        out.put("IsTakeAway", bill.get("IsTakeAway"));
        out.put("OperatorCode", bill.get("OperatorCode"));
        out.put("OperDate", bill.get("OperDate"));
        out.put("SaleStatus", bill.get("SaleStatus"));
        out.put("ReturnReason", Json.str(bill, "ReturnReason").isEmpty() ? Json.NULL : bill.get("ReturnReason"));
        List<Object> flows = new ArrayList<Object>();
        for (Map<String, Object> f : (List<Map<String, Object>>) bill.get("SaleFlows")) {
            Map<String, Object> o = new LinkedHashMap<String, Object>();
            o.put("HexId", Long.toHexString(Json.lng(f, "Id", 0)));
            o.put("RowNo", f.get("RowNo"));
            o.put("HexItemId", Long.toHexString(Json.lng(f, "ItemId", 0)));
            for (String k : new String[]{"ItemCode", "ItemName", "CategoryId", "OriginalPrice", "Price", "Qty", "Amount",
                    "DiscountType", "SalesmanId", "SalesmanAmt", "ReturnQty", "IsDiscount", "ItemSaleType",
                    "PackageItemId", "FlavorAddAmount", "FlavorList"})
                o.put(k, f.get(k));
            o.put("Name", f.get("ItemName"));
            flows.add(o);
        }
        out.put("SaleFlows", flows);
        List<Object> pays = new ArrayList<Object>();
        for (Map<String, Object> p : (List<Map<String, Object>>) bill.get("PayFlows"))
            pays.add(new LinkedHashMap<String, Object>(p));
        out.put("PayFlows", pays);
        return out;
    }

    /** returnquery (a sale bill to return from) and query (any bill, in full). */
    private Map<String, Object> billQuery(Map<String, Object> req, boolean full) {
        Session s = auth(req);
        Map<String, Object> bill = billByNo(s.tenant, Json.str(req, "BillNo"));
        if (bill == null)
            throw refuse("单据不存在: " + Json.str(req, "BillNo"));
        if (!full && Json.lng(bill, "SaleWay", 0) != 0)
            throw refuse("该单据不是销售单，不能退货");
        Map<String, Object> res = ok();
        res.put("Bill", billJson(bill, full));
        return res;
    }

    private Map<String, Object> queryBillMasters(Map<String, Object> req) {
        Session s = auth(req);
        Date begin = parseTime(s.tenant, Json.str(req, "BeginDate"));
        Date end = parseTime(s.tenant, Json.str(req, "EndDate"));
        String billNo = Json.str(req, "BillNo").trim();
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Object o : rows(s.tenant, "Bills")) {
            @SuppressWarnings("unchecked")
            Map<String, Object> bill = (Map<String, Object>) o;
            long t = Json.lng(bill, "OperTime", 0);
            if (Json.lng(bill, "BranchId", 0) != Json.lng(s.branch, "Id", 0)
                    || (begin != null && t < begin.getTime()) || (end != null && t >= end.getTime() + 1000)
                    || (!billNo.isEmpty() && !Json.str(bill, "BillNo").contains(billNo)))
                continue;
            found.add(bill);
        }
        Collections.sort(found, (a, b) -> Long.compare(Json.lng(b, "OperTime", 0), Json.lng(a, "OperTime", 0)));
        List<Object> bills = new ArrayList<Object>();
        for (Map<String, Object> bill : found)
            bills.add(Json.of("BillNo", bill.get("BillNo"), "OperDate", bill.get("OperDate"), "SaleStatus",
                    bill.get("SaleStatus"), "SaleWay", bill.get("SaleWay"), "SaleMoney", bill.get("SaleMoney")));
        Map<String, Object> res = ok();
        res.put("Bills", bills);
        return res;
    }

    /** Whether a bill reached the server: Bill is null when it did not. */
    private Map<String, Object> billCheckQuery(Map<String, Object> req) {
        Session s = auth(req);
        Map<String, Object> bill = billByNo(s.tenant, Json.str(req, "BillNo"));
        Map<String, Object> res = ok();
        res.put("Bill", bill == null ? Json.NULL : Json.of("HexId", Long.toHexString(Json.lng(bill, "Id", 0)),
                "BillNo", bill.get("BillNo"), "SaleMoney", bill.get("SaleMoney"), "OperDate", bill.get("OperDate")));
        return res;
    }

    private Map<String, Object> rejectMobileOrder(Map<String, Object> req) {
        Session s = auth(req);
        String billNo = Json.str(req, "BillNo");
        if (billNo.isEmpty())
            throw refuse("单据号不能为空");
        if (billByNo(s.tenant, billNo) != null)
            throw refuse("该单已接单，不能拒单");
        for (Object o : rows(s.tenant, "RejectedOrders"))
            if (billNo.equals(Json.str(asMap(o), "BillNo")))
                throw refuse("该单已拒单");
        rows(s.tenant, "RejectedOrders").add(Json.of("BillNo", billNo, "PayType", Json.lng(req, "PayType", 0),
                "OperatorCode", Json.str(s.operator, "Code"), "OperDate", now(s.tenant)));
        Map<String, Object> res = ok();
        res.put("Message", "拒单成功");
        return res;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object o) {
        return (Map<String, Object>) o;
    }

    private Map<String, Object> salesmanQuery(Map<String, Object> req) {
        Session s = auth(req);
        Map<String, Object> man = find(s.tenant, "Salesmen", "Code", Json.str(req, "SalesmanCode").trim());
        if (man == null)
            throw refuse("导购员不存在");
        Map<String, Object> res = ok();
        res.put("Salesman", Json.of("Id", man.get("Id"), "Code", man.get("Code"), "Name", man.get("Name")));
        return res;
    }

    /** The operator's takings in the time range, by payment, sale way and pay flag. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> cashierReport(Map<String, Object> req) {
        Session s = auth(req);
        Date begin = parseTime(s.tenant, Json.str(req, "BeginTime"));
        Date end = parseTime(s.tenant, Json.str(req, "EndTime"));
        long from = begin == null ? 0 : begin.getTime();
        long to = end == null ? Long.MAX_VALUE : end.getTime() + 1000;
        long operatorId = Json.lng(s.operator, "Id", 0);
        // payment code -> "saleWay/payFlag" -> {bills, amount}
        Map<String, Map<String, Object[]>> sums = new LinkedHashMap<String, Map<String, Object[]>>();
        Map<String, String> names = new HashMap<String, String>();
        int count = 0;
        long first = Long.MAX_VALUE, last = 0;
        List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
        for (Object o : rows(s.tenant, "Bills"))
            records.add((Map<String, Object>) o);
        for (Object o : rows(s.tenant, "Savings"))
            records.add((Map<String, Object>) o);
        for (Map<String, Object> r : records) {
            long t = Json.lng(r, "OperTime", 0);
            if (Json.lng(r, "OperatorId", 0) != operatorId || t < from || t >= to)
                continue;
            count++;
            first = Math.min(first, t);
            last = Math.max(last, t);
            long saleWay = Json.lng(r, "SaleWay", 0);
            for (Map<String, Object> p : (List<Map<String, Object>>) r.get("PayFlows")) {
                String code = Json.str(p, "PaymentCode");
                names.put(code, Json.str(p, "PaymentName"));
                String key = saleWay + "/" + Json.lng(p, "PayFlag", 0);
                Map<String, Object[]> byKey = sums.get(code);
                if (byKey == null)
                    sums.put(code, byKey = new LinkedHashMap<String, Object[]>());
                Object[] sum = byKey.get(key);
                if (sum == null)
                    byKey.put(key, sum = new Object[]{new java.util.HashSet<Object>(), 0.0});
                ((java.util.Set<Object>) sum[0]).add(r.get("Id"));
                sum[1] = round2((Double) sum[1] + Math.abs(Json.dbl(p, "PayAmt", 0)));
            }
        }
        List<Object> summaries = new ArrayList<Object>();
        for (Map.Entry<String, Map<String, Object[]>> e : sums.entrySet()) {
            List<Object> totals = new ArrayList<Object>();
            for (Map.Entry<String, Object[]> t : e.getValue().entrySet()) {
                String[] k = t.getKey().split("/");
                totals.add(Json.of("SaleWay", Long.valueOf(k[0]), "PayFlag", Long.valueOf(k[1]),
                        "Count", ((java.util.Set<?>) t.getValue()[0]).size(), "Amount", t.getValue()[1]));
            }
            summaries.add(Json.of("PaymentCode", e.getKey(), "PaymentName", names.get(e.getKey()), "Totals", totals));
        }
        SimpleDateFormat f = format(s.tenant, "yyyy-MM-dd HH:mm:ss");
        Map<String, Object> report = new LinkedHashMap<String, Object>();
        report.put("BranchCode", Json.str(s.branch, "Code"));
        report.put("BranchName", Json.str(s.branch, "Name"));
        report.put("CashierCode", Json.str(s.operator, "Code"));
        report.put("CashierName", Json.str(s.operator, "Name"));
        report.put("ReportDate", format(s.tenant, "yyyy-MM-dd").format(new Date()));
        report.put("FirstTime", count == 0 ? (begin == null ? "" : f.format(begin)) : f.format(new Date(first)));
        report.put("EndTime", count == 0 ? f.format(end == null ? new Date() : end) : f.format(new Date(last)));
        report.put("Count", count);
        report.put("Summeries", summaries);
        Map<String, Object> res = ok();
        res.put("Report", report);
        return res;
    }

    private Map<String, Object> serverInfo(Map<String, Object> req) {
        Session s = auth(req);
        Map<String, Object> res = ok();
        res.put("CurrentZoneTime", now(s.tenant));
        return res;
    }

    /** Another operator grants a right (a PosGrant bit) or a discount rate with the password. */
    private Map<String, Object> cashierGrant(Map<String, Object> req) {
        Session s = auth(req);
        Map<String, Object> op = find(s.tenant, "Operators", "Code", Json.str(req, "OperatorCode").trim());
        if (op == null || !Json.str(op, "Status").equals("1"))
            throw refuse("操作员不存在");
        if (!Json.str(op, "Password").equals(Codec.usrDecrypt(Json.str(s.tenant, "UserKey"), Json.str(req, "Password"))))
            throw refuse("密码错误");
        long right = Json.lng(req, "PosGrant", 0);
        if (right != 0 && (Json.lng(op, "PosGrant", 0) & right) == 0)
            throw refuse("该操作员没有此权限");
        double rate = Json.dbl(req, "DiscountRate", 0);
        if (rate > 0 && rate < Json.lng(op, "DiscountLimit", 0))
            throw refuse("折扣超出该操作员的权限");
        return ok();
    }

    private Map<String, Object> updatePass(Map<String, Object> req) {
        Session s = auth(req);
        String userKey = Json.str(s.tenant, "UserKey");
        String oldPass = Codec.usrDecrypt(userKey, Json.str(req, "OldPass"));
        String newPass = Codec.usrDecrypt(userKey, Json.str(req, "NewPass"));
        if (!Json.str(s.operator, "Password").equals(oldPass))
            throw refuse("原密码错误");
        if (newPass == null || newPass.isEmpty())
            throw refuse("新密码不能为空");
        s.operator.put("Password", newPass);
        return ok();
    }

    // ---------------------------------------------------------------- operator account bindings

    /** The last code sent to each account (phone, e-mail or QQ) by OperatorBindAdd. */
    final Map<String, String> sentCodes = new HashMap<String, String>();

    /** The logged-in operator's bound accounts: Bindings [{Account, Type "M"/"E"/"Q"}]. */
    private Map<String, Object> bindList(Map<String, Object> req) {
        Session s = auth(req);
        Map<String, Object> res = ok();
        res.put("Bindings", rows(s.operator, "Bindings"));
        return res;
    }

    /**
     * Account and Type without ValidateCode: sends a code to the account. With ValidateCode: binds
     * the account to the operator if it is the code sent for it.
     */
    private Map<String, Object> bindAdd(Map<String, Object> req) {
        Session s = auth(req);
        String account = Json.str(req, "Account").trim();
        String type = Json.str(req, "Type");
        if (account.isEmpty() || !type.matches("[MEQ]"))
            throw refuse("账号无效");
        for (Map<String, Object> op : Json.objects(s.tenant, "Operators"))
            if (find(op, "Bindings", "Account", account) != null)
                throw refuse("该账号已被绑定");
        String code = Json.str(req, "ValidateCode").trim();
        Map<String, Object> res = ok();
        if (code.isEmpty()) {
            code = String.format("%06d", random.nextInt(1000000));
            sentCodes.put(account, code);
            s.operator.put("PendingBind", type + account);
            System.out.println("cloud stand-in: 验证码 " + code + " 已发往 " + account);
            res.put("Message", "验证码已发送");
            return res;
        }
        if (!(type + account).equals(Json.str(s.operator, "PendingBind")) || !code.equals(sentCodes.get(account)))
            throw refuse("验证码错误");
        s.operator.remove("PendingBind");
        sentCodes.remove(account);
        rows(s.operator, "Bindings").add(Json.of("Account", account, "Type", type));
        res.put("Message", "绑定成功");
        return res;
    }

    private Map<String, Object> bindDelete(Map<String, Object> req) {
        Session s = auth(req);
        Map<String, Object> binding = find(s.operator, "Bindings", "Account", Json.str(req, "Account").trim());
        if (binding == null || !Json.str(binding, "Type").equals(Json.str(req, "Type")))
            throw refuse("该账号未绑定");
        rows(s.operator, "Bindings").remove(binding);
        Map<String, Object> res = ok();
        res.put("Message", "已解除绑定");
        return res;
    }

    // ---------------------------------------------------------------- members

    private Map<String, Object> memberJson(Map<String, Object> tenant, Map<String, Object> m) {
        Map<String, Object> cat = find(tenant, "MemberCategories", "Id", Json.lng(m, "MemberCategoryId", 0));
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        out.put("Id", m.get("Id"));
        out.put("HexId", Long.toHexString(Json.lng(m, "Id", 0)));
        for (String k : new String[]{"Code", "CardNo", "Name", "Sex", "Birthday", "Phone", "Email", "MemberCategoryId",
                "AccountScore", "Status"})
            out.put(k, m.containsKey(k) ? m.get(k) : "");
        out.put("SavingRemainAmt", money(Json.dbl(m, "SavingRemainAmt", 0)));
        out.put("HasPassword", !Json.str(m, "Password").isEmpty());
        out.put("CategoryCode", cat == null ? "" : cat.get("Code"));
        out.put("CategoryName", cat == null ? "" : cat.get("Name"));
        out.put("Scheme", cat == null ? "" : cat.get("Scheme"));
        out.put("DiscountRate", cat == null ? 100L : cat.get("DiscountRate"));
        out.put("IsCountScore", cat == null ? "N" : cat.get("IsCountScore"));
        out.put("IsSaving", cat == null ? "N" : cat.get("IsSaving"));
        return out;
    }

    /** A member by card number, member code or phone (MemberCode). */
    private Map<String, Object> memberGet(Map<String, Object> req) {
        Session s = auth(req);
        String key = Json.str(req, "MemberCode").trim();
        Map<String, Object> m = key.isEmpty() ? null : find(s.tenant, "Members", "CardNo", key);
        if (m == null && !key.isEmpty())
            m = find(s.tenant, "Members", "Code", key);
        if (m == null && !key.isEmpty())
            m = find(s.tenant, "Members", "Phone", key);
        if (m == null)
            throw refuse("会员不存在");
        Map<String, Object> res = ok();
        res.put("Member", memberJson(s.tenant, m));
        return res;
    }

    /** Registers a member (Id 0) or updates one. */
    private Map<String, Object> memberUpdate(Map<String, Object> req) {
        Session s = auth(req);
        Map<String, Object> in = Json.obj(req, "Member");
        if (in == null)
            throw refuse("缺少会员资料");
        String code = Json.str(in, "Code").trim();
        if (code.isEmpty() || Json.str(in, "Name").trim().isEmpty())
            throw refuse("会员编号和姓名不能为空");
        long id = Json.lng(in, "Id", 0);
        Map<String, Object> m = id == 0 ? null : find(s.tenant, "Members", "Id", id);
        if (id != 0 && m == null)
            throw refuse("会员不存在");
        Map<String, Object> same = find(s.tenant, "Members", "Code", code);
        if (same != null && same != m)
            throw refuse("会员编号已存在");
        long categoryId = Json.lng(in, "MemberCategoryId", 0);
        if (find(s.tenant, "MemberCategories", "Id", categoryId) == null)
            throw refuse("会员类别不存在");
        if (m == null) {
            m = new LinkedHashMap<String, Object>();
            m.put("Id", newId());
            m.put("CardNo", code);
            m.put("Password", "");
            m.put("SavingRemainAmt", 0.0);
            rows(s.tenant, "Members").add(m);
        }
        m.put("Code", code);
        m.put("Name", Json.str(in, "Name"));
        m.put("MemberCategoryId", categoryId);
        for (String k : new String[]{"Sex", "Birthday", "Phone", "Email", "Status"})
            m.put(k, Json.str(in, k));
        if (Json.str(m, "Status").isEmpty())
            m.put("Status", "0");
        m.put("AccountScore", Json.lng(in, "AccountScore", Json.lng(m, "AccountScore", 0)));
        Map<String, Object> res = ok();
        res.put("MemberId", m.get("Id"));
        res.put("Message", "会员资料已保存");
        return res;
    }

    /** A recharge: RealAmount paid with PaymentId, SavingRemainAmt added to the balance. */
    private Map<String, Object> memberSaving(Map<String, Object> req) {
        Session s = auth(req);
        Map<String, Object> m = memberByHex(s.tenant, Json.str(req, "HexMemberId"));
        Map<String, Object> payment = find(s.tenant, "Payments", "Id", Json.lng(req, "PaymentId", 0));
        if (payment == null)
            throw refuse("付款方式不存在");
        double real, saving;
        try {
            real = Double.parseDouble(String.valueOf(Codec.decrypt(Json.str(req, "RealAmount"))).trim());
            saving = Double.parseDouble(String.valueOf(Codec.decrypt(Json.str(req, "SavingRemainAmt"))).trim());
        } catch (NumberFormatException e) {
            throw refuse("金额无效");
        }
        double balance = round2(Json.dbl(m, "SavingRemainAmt", 0) + saving);
        if (balance < 0)
            throw refuse("储值余额不足");
        m.put("SavingRemainAmt", balance);
        long saleWay = saving < 0 ? 4 : 3;
        Map<String, Object> pay = Json.of("RowNo", 1L, "PayFlag", 0L, "PaymentId", payment.get("Id"), "PaymentCode",
                payment.get("Code"), "PaymentName", payment.get("Name"), "PayAmt", round2(real), "PayCardNo",
                Json.str(req, "PayCardNo"));
        List<Object> pays = new ArrayList<Object>();
        pays.add(pay);
        rows(s.tenant, "Savings").add(Json.of("Id", newId(), "MemberId", m.get("Id"), "SaleWay", saleWay,
                "Saving", round2(saving), "OperatorId", Json.lng(s.operator, "Id", 0), "OperTime",
                System.currentTimeMillis(), "PayFlows", pays));
        Map<String, Object> res = ok();
        res.put("SavingRemainAmt", money(balance));
        return res;
    }

    private static void checkMemberPassword(Map<String, Object> tenant, Map<String, Object> m, String encoded) {
        String password = Codec.usrDecrypt(Json.str(tenant, "UserKey"), encoded);
        if (!Json.str(m, "Password").equals(password == null ? "" : password))
            throw refuse("会员密码错误");
    }

    /** Whether a member may pay PayAmount from the balance, or PayScore from the score. */
    private Map<String, Object> memberPayCheck(Map<String, Object> req) {
        Session s = auth(req);
        Map<String, Object> m = memberByHex(s.tenant, Json.str(req, "HexMemberId"));
        if (!Json.str(m, "Status").equals("0"))
            throw refuse("会员卡已停用");
        checkMemberPassword(s.tenant, m, Json.str(req, "Password"));
        if (Json.bool(req, "IsCheckScore")) {
            if (Json.lng(req, "PayScore", 0) > Json.lng(m, "AccountScore", 0))
                throw refuse("积分不足");
        } else if (Json.dbl(req, "PayAmount", 0) > Json.dbl(m, "SavingRemainAmt", 0) + 1e-9) {
            throw refuse("储值余额不足");
        }
        return ok();
    }

    private Map<String, Object> memberPasswordUpdate(Map<String, Object> req) {
        Session s = auth(req);
        Map<String, Object> m = memberByHex(s.tenant, Json.str(req, "HexMemberId"));
        checkMemberPassword(s.tenant, m, Json.str(req, "OldPass"));
        String newPass = Codec.usrDecrypt(Json.str(s.tenant, "UserKey"), Json.str(req, "NewPass"));
        if (newPass == null || newPass.isEmpty())
            throw refuse("新密码不能为空");
        m.put("Password", newPass);
        return ok();
    }

    // ---------------------------------------------------------------- items

    private Map<String, Object> itemCreate(Map<String, Object> req) {
        Session s = auth(req);
        Map<String, Object> in = Json.obj(req, "Item");
        if (in == null)
            throw refuse("缺少商品资料");
        String name = Json.str(in, "ItemName").trim();
        if (name.isEmpty())
            throw refuse("商品名称不能为空");
        double price = Json.dbl(in, "SalePrice", 0);
        if (price <= 0)
            throw refuse("售价必须大于零");
        long categoryId = Json.lng(in, "CategoryId", 0);
        List<Map<String, Object>> categories = Json.objects(s.tenant, "Categories");
        if (categoryId == 0 && !categories.isEmpty())
            categoryId = Json.lng(categories.get(0), "Id", 0);
        if (find(s.tenant, "Categories", "Id", categoryId) == null)
            throw refuse("商品类别不存在");
        String code = Json.str(in, "ItemCode").trim();
        if (code.isEmpty()) {
            long max = 0;
            for (Map<String, Object> it : Json.objects(s.tenant, "Items"))
                if (Json.str(it, "ItemCode").matches("\\d{1,15}"))
                    max = Math.max(max, Long.parseLong(Json.str(it, "ItemCode")));
            code = String.format("%04d", max + 1);
        }
        if (find(s.tenant, "Items", "ItemCode", code) != null)
            throw refuse("商品编码已存在");
        Map<String, Object> item = new LinkedHashMap<String, Object>();
        item.put("Id", newId());
        item.put("ItemCode", code);
        item.put("ItemName", name);
        item.put("CategoryId", categoryId);
        item.put("SalePrice", round2(price));
        item.put("ItemType", Json.str(in, "ItemType").isEmpty() ? "0" : Json.str(in, "ItemType"));
        item.put("ImagePath", "");
        item.put("Discounted", Json.str(in, "IsDiscount").isEmpty() ? "Y" : Json.str(in, "IsDiscount"));
        item.put("Mnemonic", Json.str(in, "Mnemonic"));
        item.put("SortNo", (long) Json.objects(s.tenant, "Items").size() + 1);
        item.put("PrinterNo", "1");
        item.put("Description", Json.str(in, "Description"));
        rows(s.tenant, "Items").add(item);
        Map<String, Object> res = ok();
        res.put("CreatedItem", Json.of("Id", item.get("Id"), "ItemCode", code, "ItemName", name, "CategoryId", categoryId,
                "SalePrice", item.get("SalePrice"), "ItemType", item.get("ItemType"), "Description", item.get("Description")));
        return res;
    }

    // ---------------------------------------------------------------- Alipay

    @SuppressWarnings("unchecked")
    private Map<String, Object> trade(Map<String, Object> tenant, String no) {
        for (Object o : rows(tenant, "Trades")) {
            Map<String, Object> t = (Map<String, Object>) o;
            if (!no.isEmpty() && (no.equals(Json.str(t, "out_trade_no")) || no.equals(Json.str(t, "trade_no"))))
                return t;
        }
        return null;
    }

    private static double amount(Map<String, Object> content, String key) {
        try {
            double d = Double.parseDouble(Json.str(content, key).trim());
            if (d > 0)
                return round2(d);
        } catch (NumberFormatException ignored) {
        }
        throw refuse("金额无效");
    }

    /**
     * AlipayScience "0" settles a barcode trade: a buyer's auth code (16 to 24 digits, starting 25
     * to 30) pays total_amount. "1" refunds a recorded trade, never more than it took.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> alipayCommit(Map<String, Object> req) {
        Session s = auth(req);
        SimpleDateFormat f = format(s.tenant, "yyyy-MM-dd HH:mm:ss");
        Map<String, Object> res = ok();
        if (Json.str(req, "AlipayScience").equals("1")) {
            Map<String, Object> c = Json.obj(req, "AlipayTradeRefundContentBuilder");
            if (c == null)
                throw refuse("缺少退款内容");
            Map<String, Object> t = trade(s.tenant, Json.str(c, "out_trade_no"));
            if (t == null)
                throw refuse("交易不存在");
            String requestNo = Json.str(c, "out_request_no");
            Map<String, Object> refund = null;
            for (Object o : (List<Object>) t.get("refunds"))
                if (!requestNo.isEmpty() && requestNo.equals(Json.str((Map<String, Object>) o, "out_request_no")))
                    refund = (Map<String, Object>) o;
            if (refund == null) {
                double want = amount(c, "refund_amount");
                double left = round2(Json.dbl(t, "total_amount", 0) - Json.dbl(t, "refund_fee", 0));
                if (want > left + 1e-9)
                    throw refuse("退款金额超过可退金额");
                t.put("refund_fee", round2(Json.dbl(t, "refund_fee", 0) + want));
                refund = Json.of("out_request_no", requestNo, "refund_amount", want, "gmt_refund_pay", f.format(new Date()));
                ((List<Object>) t.get("refunds")).add(refund);
            }
            Map<String, Object> body = Json.of("code", "10000", "msg", "Success", "trade_no", t.get("trade_no"),
                    "out_trade_no", t.get("out_trade_no"), "refund_fee", money(Json.dbl(t, "refund_fee", 0)),
                    "gmt_refund_pay", refund.get("gmt_refund_pay"));
            res.put("AlipayF2FRefundResult", Json.of("TradeStatus", "SUCCESS", "response", Json.of("Code", "10000",
                    "Msg", "Success", "SubMsg", "", "Body", Json.write(Json.of("alipay_trade_refund_response", body)))));
            return res;
        }
        Map<String, Object> c = Json.obj(req, "AlipayTradePayContentBuilder");
        if (c == null)
            throw refuse("缺少支付内容");
        String authCode = Json.str(c, "auth_code").trim();
        // In this stub, any auth code of this shape settles. Alipay itself also refuses a code
        // that has expired or has already been used.
        if (!authCode.matches("(2[5-9]|30)\\d{14,22}"))
            throw refuse("支付授权码无效");
        double total = amount(c, "total_amount");
        String outTradeNo = Json.str(c, "out_trade_no").trim();
        if (outTradeNo.isEmpty())
            throw refuse("商户订单号不能为空");
        Map<String, Object> t = trade(s.tenant, outTradeNo);
        if (t != null && (!authCode.equals(t.get("auth_code")) || total != Json.dbl(t, "total_amount", 0)))
            throw refuse("商户订单号重复");
        if (t == null) {
            t = new LinkedHashMap<String, Object>();
            t.put("out_trade_no", outTradeNo);
            t.put("trade_no", format(s.tenant, "yyyyMMdd").format(new Date()) + String.format("%020d", newId()));
            t.put("auth_code", authCode);
            t.put("total_amount", total);
            t.put("refund_fee", 0.0);
            t.put("subject", Json.str(c, "subject"));
            t.put("operator_id", Json.str(c, "operator_id"));
            t.put("gmt_payment", f.format(new Date()));
            t.put("refunds", new ArrayList<Object>());
            rows(s.tenant, "Trades").add(t);
        }
        // In this stub, buyer_logon_id is the first three digits of the auth code followed by ***.
        // Alipay instead gives the buyer's own account, masked.
        Map<String, Object> body = Json.of("code", "10000", "msg", "Success", "trade_no", t.get("trade_no"),
                "out_trade_no", outTradeNo, "buyer_logon_id", authCode.substring(0, 3) + "***",
                "total_amount", money(total), "receipt_amount", money(total), "gmt_payment", t.get("gmt_payment"));
        // In this stub, a pay request that passes the checks is always answered as settled at once
        // (code 10000, TradeStatus SUCCESS). Alipay can also answer that it is still waiting for
        // the buyer to confirm.
        res.put("AlipayF2FPayResult", Json.of("TradeStatus", "SUCCESS", "response", Json.of("Code", "10000",
                "Msg", "Success", "SubMsg", "", "Body", Json.write(Json.of("alipay_trade_pay_response", body)))));
        return res;
    }

    // ---------------------------------------------------------------- WeChat pay
    // Micropay settles a trade from the buyer's auth code (18 digits, starting 10 to 15) and
    // total_fee (fen) into the same trade book as Alipay; refund gives back only what a trade took,
    // once per out_refund_no.

    private Map<String, Object> wxMicropay(Map<String, Object> req) {
        Session s = auth(req);
        String authCode = Json.str(req, "auth_code").trim();
        if (!authCode.matches("1[0-5]\\d{16}"))
            throw refuse("付款码无效");
        long fee = Json.lng(req, "total_fee", 0);
        if (fee <= 0)
            throw refuse("金额无效");
        String outTradeNo = Json.str(req, "out_trade_no").trim();
        if (outTradeNo.isEmpty())
            throw refuse("商户订单号不能为空");
        Map<String, Object> t = trade(s.tenant, outTradeNo);
        if (t != null && (!authCode.equals(t.get("auth_code")) || fee / 100.0 != Json.dbl(t, "total_amount", 0)))
            throw refuse("商户订单号重复");
        if (t == null) {
            t = new LinkedHashMap<String, Object>();
            t.put("out_trade_no", outTradeNo);
            t.put("trade_no", "42" + format(s.tenant, "yyyyMMdd").format(new Date()) + String.format("%018d", newId()));
            t.put("auth_code", authCode);
            t.put("total_amount", fee / 100.0);
            t.put("refund_fee", 0.0);
            t.put("sub_mch_id", Json.str(req, "sub_mch_id"));
            t.put("gmt_payment", format(s.tenant, "yyyyMMddHHmmss").format(new Date()));
            t.put("refunds", new ArrayList<Object>());
            rows(s.tenant, "Trades").add(t);
        }
        Map<String, Object> res = ok();
        // In this stub, a code that passes the checks above always settles with result_code
        // SUCCESS. WeChat Pay can instead answer USERPAYING while the buyer still has to confirm,
        // or refuse a code that has expired or been used.
        res.put("WxPayResult", Json.of("result_code", "SUCCESS", "transaction_id", t.get("trade_no"),
                "out_trade_no", outTradeNo, "total_fee", fee, "time_end", t.get("gmt_payment")));
        return res;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> wxRefund(Map<String, Object> req) {
        Session s = auth(req);
        Map<String, Object> t = trade(s.tenant, Json.str(req, "out_trade_no").trim());
        if (t == null || !t.containsKey("sub_mch_id"))
            throw refuse("交易不存在");
        long fee = Json.lng(req, "refund_fee", 0);
        if (fee <= 0)
            throw refuse("金额无效");
        String refundNo = Json.str(req, "out_refund_no").trim();
        if (refundNo.isEmpty())
            throw refuse("退款单号不能为空");
        boolean done = false;
        for (Object o : (List<Object>) t.get("refunds"))
            done |= refundNo.equals(Json.str((Map<String, Object>) o, "out_request_no"));
        if (!done) {
            double left = round2(Json.dbl(t, "total_amount", 0) - Json.dbl(t, "refund_fee", 0));
            if (fee / 100.0 > left + 1e-9)
                throw refuse("退款金额超过可退金额");
            t.put("refund_fee", round2(Json.dbl(t, "refund_fee", 0) + fee / 100.0));
            ((List<Object>) t.get("refunds")).add(Json.of("out_request_no", refundNo, "refund_amount", fee / 100.0,
                    "gmt_refund_pay", format(s.tenant, "yyyy-MM-dd HH:mm:ss").format(new Date())));
        }
        Map<String, Object> res = ok();
        res.put("WxRefundResult", Json.of("result_code", "SUCCESS", "transaction_id", t.get("trade_no"),
                "out_trade_no", t.get("out_trade_no"), "out_refund_no", refundNo, "refund_fee", fee));
        return res;
    }
}
