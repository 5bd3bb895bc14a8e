/*
 * Holds relative request and page paths as string constants. The three static builders turn a page
 * path into a full link: each one passes the path to VarHolder.urlWrapper and appends the current
 * game ID as a query parameter. The constants themselves hold no host, so their values only make
 * sense once something joins them to a base.
 */
package com.drarerix.numb.mythic.wouns.variables;

public class VarPath {
    /**
     * Base path segments, followed by account, login and configuration endpoints.
     */
    public static final String API = "/api";
    public static final String API_NEW = "/apiNew";
    public static final String error = "/error";
    public static final String TOKEN = "/token";
    public static final String WEBSITE = "/website";
    public static final String ACCOUNT_LIST = "/accountList";
    public static final String ACCOUNT_THIRD = "/accountThird";
    public static final String RESETS = "/resets";
    public static final String CARD = "/card";
    public static final String ROLE = "/role";
    public static final String SMS = "/sms";
    public static final String MENU_READ = "/menuRed";
    public static final String kkgetma = "/kkgetma";
    public static final String TOURIST = "/tourist";
    public static final String register = "/register";
    public static final String AUTH = "/auth";
    public static final String AUTHORIZE = "/authorize";
    public static final String config = "/config";
    public static final String BIND = "/bind";
    /**
     * Payment endpoints. Several of them share the "/pay" prefix, so each needs its full value to
     * tell it apart.
     */
    public static final String PAY_ORDER = "/pay/order";
    public static final String PAY_MAIN = "/payMain";
    public static final String PAY_ADD = "/payAddNew";
    public static final String PAY_RATE = "/payRate";
    public static final String CONVERSION_HTML = "/conversion.html";
    public static final String edit_Account = "/editAccount";
    public static final String PAYING_TO_ORDER = "/pay";
    public static final String EVALUATE_INDEX_HTML = "/evaluate/index.html";
    public static final String IMAGES_UPLOAD = "/imagesUpload";
    public static final String USER_MAIN_CENTER = "/userMainCenter";
    public static final String EDIT_PWD = "/editPwd";
    public static final String EDIT_PWD_INFO = "/editPwdInfo";
    public static final String USER_DELETE = "/userDelete";
    public static final String LOGIN = "/login";
    public static final String LOGIN_THIRD = "/loginthird";
    public static final String PAYMENTS = "/payments";
    /**
     * Unlike CONVERSION_HTML, this value ends with "?", so anything concatenated after it becomes
     * the query string.
     */
    public static final String CONVERSION = "/conversion?";
    public static final String MOBILE = "/mobile";
    /**
     * MOBILE_BIND has the same value as BIND, so either constant produces the same path.
     */
    public static final String MOBILE_BIND = "/bind";
    public static final String TRANS_FER_PAY_LIST = "/transferPayList";

    /**
     * Three order-callback paths that differ only in their first segment.
     */
    public static final String callback_new = "/callbacknew/gopay/type/orders.html";
    public static final String callback_v1 = "/callback/gopay/type/orders.html";
    public static final String callback_v2 = "/callbacks/gopay/type/orders.html";
    public static final String GIFT = "/gift";
    public static final String PACKAGE_GAME_BANNER = "/packageGameBanner";
    public static final String GIFT_PACKAGE = "/package";

    /**
     * EVALUATE_INDEX is the same page path as EVALUATE_INDEX_HTML without the ".html" suffix.
     */
    public static final String EVALUATE_INDEX = "/evaluate/index";

    /**
     * Customer-service question endpoints, followed by the three static HTML pages that the
     * builders below use.
     */
    public static final String QUESTION_LIST = "/serviceQuestionList";
    public static final String SERVICE_QUESTION_INFO = "/serviceQuestionInfo";
    public static final String SERVICE_QUESTION_SEARCH = "/serviceQuestionSearch";
    public static final String SERVICE_QUESTION_INFO_OPERATE = "/serviceQuestionInfoOperate";
    public static final String POLICY = "/policy.html";
    public static final String REGISTER_PROTOCOL = "/registerProtocol.html";
    public static final String SERVICE = "/service.html";
    public static final String SERVICE_WORK_ORDER_LIST = "/serviceWorkOrderList";
    public static final String SERVICE_WORK_ORDER_ADD = "/serviceWorkOrderAdd";


    /**
     * Service work-order chat endpoints. The "Next" and "Pre" variants split chat loading into two
     * directions.
     */
    public static final String SERVICE_LIST = "/serviceMainList";
    public static final String SERVICE_WORK_ORDER_CHAT_LIST = "/serviceWorkOrderChatListNext";
    public static final String SERVICE_WORK_ORDER_CHAT_ADD = "/serviceWorkOrderChatAdd";
    public static final String SERVICE_WORK_ORDER_CHAT_STATE = "/serviceWorkOrderChatState";
    public static final String SERVICE_WORK_ORDER_CHAT_LIST_HISTORY = "/serviceWorkOrderChatListPre";
    public static final String SERVICE_WORK_ORDER_CHAT_INFO = "/serviceWorkOrderChatInfo";


    public static final String SYSTEM_MESSAGE_LIST = "/systemMessageList";


    public static final String ACCESS = "/access";


    /**
     * Joins the wrapped page path with "?game=" and the game ID. For example, if urlWrapper
     * returns U and the game ID is 7, the result is "U?game=7". The ID is concatenated without
     * encoding. The two builders below follow the same pattern.
     */
    public static String policyIdeal() {
        return VarHolder.getInstance().urlWrapper(POLICY) + "?game=" + VarHolder.getInstance().getGameId();
    }

    public static String serviceIdeal() {
        return VarHolder.getInstance().urlWrapper(SERVICE) + "?game=" + VarHolder.getInstance().getGameId();
    }

    public static String registerProtocol() {
        return VarHolder.getInstance().urlWrapper(REGISTER_PROTOCOL) + "?game=" + VarHolder.getInstance().getGameId();
    }


}
