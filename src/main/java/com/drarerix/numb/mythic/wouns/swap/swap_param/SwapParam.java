/*
 * Serializable order record whose fields Gson writes to JSON under the @SerializedName keys.
 * PaymentParamBuilder fills it through the full constructor; orderInfo serializes it, and toMap
 * turns that JSON into a flat map of strings. App name, platform type, package name and source are
 * set automatically on creation and travel in the same JSON. The Google Pay query flag is not a
 * field: it lives in the shared GooglePayHolder, so it is neither serialized nor kept per order.
 */
package com.drarerix.numb.mythic.wouns.swap.swap_param;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.drarerix.numb.mythic.wouns.context.NumbContext;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * desc   : Pay订单
 */
public class SwapParam implements Serializable {

    /**
     * Tag
     */
    public static final String TAG = "DealParam";

    /**
     * 唯一识别Id
     */
    @SerializedName("changeid")
    private String mPayId = "";

    /**
     * 订单号
     */
    @SerializedName("order")
    private String mOrder = "";

    /**
     * 支付方式
     */
    @SerializedName("pay")
    private String mPayType = "";

    /**
     * 金额
     */
    @SerializedName("money")
    private String mMoney = "";

    /**
     * 等级
     */
    @SerializedName("level")
    private String mLevel = "";

    /**
     * 角色名称
     */
    @SerializedName("rolename")
    private String mRoleName = "";

    /**
     * 角色Id
     */
    @SerializedName("role_id")
    private String mRoleId = "";


    /**
     * 服务器
     */
    @SerializedName("server")
    private String mServer = "";

    /**
     * 信息，描述，商品简介，物品信息
     */
    @SerializedName("info")
    private String mInfo = "";

    /**
     * 额外参数
     */
    @SerializedName("ext")
    private String mExt = "";

    /**
     * 用户Id
     */
    @SerializedName("uid")
    private String mUId = "";

    /**
     * token-令牌
     */
    @SerializedName("token")
    private String mToken = "";

    /**
     * 应用名称
     */
    @SerializedName("appname")
    private final String mAppName = AppUtils.getAppName();

    /**
     * 请求平台
     */
    @SerializedName("type")
    private final String mType = "android";

    /**
     * 请求包名
     */
    @SerializedName("desc")
    private final String mDesc = NumbContext.getContext().getPackageName();

    /**
     * 请求来源
     */
    @SerializedName("source")
    private final String mSource = "android";

    /**
     * 是否来查询订单
     */
    @SerializedName("onlyQueryHistory")
    private boolean mOnlyQueryHistory = false;

    /**
     * Both constructors run the field initializers, so NumbContext must already have a context
     * available whenever a SwapParam is created.
     */
    public SwapParam() {
    }

    /**
     * toQueryCurrentOrder sets mOnlyQueryHistory, and ext comes before server in this parameter
     * list, unlike the field order.
     */
    public SwapParam(String payId, String order, String payType, String money,
              String level, String roleName, String roleId, String info,
              String ext, String server,
              String uId, String token,
              boolean toQueryCurrentOrder) {
        this.mPayId = payId;
        this.mOrder = order;
        this.mPayType = payType;
        this.mMoney = money;
        this.mLevel = level;
        this.mRoleName = roleName;
        this.mRoleId = roleId;
        this.mInfo = info;
        this.mExt = ext;
        this.mServer = server;
        this.mUId = uId;
        this.mToken = token;
        this.mOnlyQueryHistory = toQueryCurrentOrder;
    }

    /**
     * Parses JSON into a HashMap of strings; Gson reads the boolean onlyQueryHistory as the string
     * "true" or "false". Malformed JSON, or input parsing to null so that putAll throws, is caught
     * and yields an empty map, never null.
     */
    public static Map<String, String> toMap(String obj) {
        Map<String, String> original;
        Map<String, String> target = new HashMap<>();
        try {
            original = GsonUtils.fromJson(obj, new TypeToken<Map<String, String>>() {
            }.getType());
            target.putAll(original);
        } catch (Exception info) {
            info.printStackTrace();
        }
        return target;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getDesc() {
        return mDesc;
    }

    public String getExt() {
        return mExt;
    }

    public String getInfo() {
        // These null-to-"" getters let checkInfo call isEmpty without a null check; getPayType,
        // getExt, getToken and getUId return the raw field and can return null.
        return mInfo == null ? "" : mInfo;
    }

    public String getLevel() {
        return mLevel == null ? "" : mLevel;
    }

    public String getMoney() {
        return mMoney == null ? "" : mMoney;
    }

    public String getOrder() {
        return mOrder == null ? "" : mOrder;
    }

    public String getPayId() {
        return mPayId == null ? "" : mPayId;
    }

    public String getPayType() {
        return mPayType;
    }

    public String getRoleId() {
        return mRoleId == null ? "" : mRoleId;
    }

    public String getRoleName() {
        return mRoleName == null ? "" : mRoleName;
    }

    public String getServer() {
        return mServer == null ? "" : mServer;
    }

    public String getSource() {
        return mSource;
    }

    public boolean getToQueryGooglePayOrder() {
        // Reads the shared holder, not this object, so every SwapParam returns the same value.
        return GooglePayHolder.getInstance().getToQueryGooglePayOrder();
    }

    /**
     * 设置是否查询谷歌支付订单
     *
     * @param toQuery 是否查询goole订单
     */
    public void toQueryGooglePayOder(boolean toQuery) {
        GooglePayHolder.getInstance().setToQueryGooglePayOrder(toQuery);
    }

    public String getToken() {
        return mToken;
    }

    public String getType() {
        return mType;
    }

    public String getUId() {
        return mUId;
    }

    public boolean isOnlyQueryHistory() {
        return mOnlyQueryHistory;
    }

    /**
     * 订单信息，用户构建订单信息
     *
     * @return json data
     */
    public String orderInfo() {
        // Serializes every field, including the fixed app name, type, desc and source, under the
        // @SerializedName keys.
        return GsonUtils.toJson(this);
    }

    public String payOrder() {
        return "/pay";
    }

    public void setPayId(String id) {
        this.mPayId = id;
    }

    public void setPayType(String type) {
        this.mPayType = type;
    }

    public Map<String, String> toMap() {
        // Example: an order whose money is "6" yields a map containing money=6, type=android and
        // onlyQueryHistory=false alongside the other keys.
        return SwapParam.toMap(orderInfo());
    }
}
