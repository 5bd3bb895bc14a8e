/*
 * Collects order fields through chained setters and opens the payment screen with them.
 * startPaying first checks the login state; when logged out it starts login, passing the payment
 * listener, and stops there. Otherwise checkInfo builds a SwapParam and reports a missing required
 * field. If nothing is missing, a second SwapParam is built and handed to PaymentActivity.
 */
package com.drarerix.numb.mythic.wouns.swap.proxy;

import android.app.Activity;

import com.blankj.utilcode.util.LogUtils;
import com.drarerix.numb.mythic.R;
import com.drarerix.numb.mythic.initiate.Numb;
import com.drarerix.numb.mythic.wouns.swap.PaymentActivity;
import com.drarerix.numb.mythic.wouns.swap.swap_param.SwapParam;
import com.drarerix.numb.mythic.wouns.utils.ToastView;
import com.drarerix.numb.mythic.wouns.variables.models.AuthInfo;

public class PaymentParamBuilder {
    /**
     * pay id
     */
    private String mPayId = "";

    /**
     * 订单编号
     */
    private String mOrder = "";

    /**
     * 支付方式
     */
    private String mPayType = "";

    /**
     * 金额
     */
    private String mMoney = "";

    /**
     * 等级
     */
    private String mLevel = "";

    /**
     * 角色名称
     */
    private String mRoleName = "";

    /**
     * 角色ID
     */
    private String mRoleId = "";

    /**
     * 服务器名称
     */
    private String mServer = "";

    /**
     * 商品描述
     */
    private String mInfo = "";

    /**
     * 额外参数
     */
    private String mExt = "$";

    /**
     * 用户Id
     */
    private String mUId = AuthInfo.getUserid();

    /**
     * token-令牌
     */
    private String mToken = AuthInfo.getToken();

    /**
     * 是否来查询订单
     */
    private boolean mOnlyQueryHistory = false;

    /**
     * The user id and token fields are read from AuthInfo when the builder is constructed, so a
     * builder made before login keeps those earlier values unless uId or token are called.
     */
    public PaymentParamBuilder() {
    }

    /**
     * 通过所有订单信息，建立订单传递实体类
     *
     * @return 订单实体
     */
    private SwapParam create() {
        // Arguments must follow the SwapParam constructor order exactly, where server comes after
        // ext rather than in field order.
        return new SwapParam(mPayId, mOrder, mPayType, mMoney, mLevel, mRoleName, mRoleId, mInfo, mExt, mServer, mUId, mToken, mOnlyQueryHistory);
    }

    /**
     * 设置额外参数
     *
     * @param ext 拓展
     * @return 订单辅助
     */
    public PaymentParamBuilder ext(String ext) {
        this.mExt = ext;
        return this;
    }

    /**
     * 描述:
     *
     * @param info 信息
     * @return 支付辅助工具
     */
    public PaymentParamBuilder info(String info) {
        this.mInfo = info;
        return this;
    }

    /**
     * 等级:
     *
     * @param level 等级
     * @return 订单附随生成工具
     */
    public PaymentParamBuilder level(String level) {
        this.mLevel = level;
        return this;
    }

    /**
     * 价钱:
     *
     * @param money 货币
     * @return 订单助手工具
     */
    public PaymentParamBuilder money(String money) {
        this.mMoney = money;
        return this;
    }

    /**
     * 只查询历史订单:
     *
     * @param toQueryCurrentOrder 查询命令
     * @return 订单帮助工具
     */
    public PaymentParamBuilder onlyQueryHistory(boolean toQueryCurrentOrder) {
        // When true, checkInfo skips every required-field check, so a history query needs no order
        // details.
        this.mOnlyQueryHistory = toQueryCurrentOrder;
        return this;
    }

    /**
     * 订单编号:
     *
     * @param order 订单
     * @return 订单制作工具
     */
    public PaymentParamBuilder order(String order) {
        this.mOrder = order;
        return this;
    }

    /**
     * 唯一识别Id:
     *
     * @param payId 支付Id
     * @return 支付管理工具
     */
    public PaymentParamBuilder payId(String payId) {
        this.mPayId = payId;
        return this;
    }

    /**
     * 支付方式:
     *
     * @param payType 支付方式
     * @return 订单容器
     */
    public PaymentParamBuilder payType(String payType) {
        this.mPayType = payType;
        return this;
    }

    /**
     * 角色编号:
     *
     * @param roleId 角色id
     * @return 容器
     */
    public PaymentParamBuilder roleId(String roleId) {
        this.mRoleId = roleId;
        return this;
    }

    /**
     * 役割名称:
     *
     * @param roleName 角色名称
     * @return 订单容器
     */
    public PaymentParamBuilder roleName(String roleName) {
        this.mRoleName = roleName;
        return this;
    }

    /**
     * 服务器:
     *
     * @param server 服务器
     * @return 订单父容器
     */
    public PaymentParamBuilder server(String server) {
        this.mServer = server;
        return this;
    }

    public String startPaying(Activity activity) {
        // Logged-out users are sent to login with the payment listener; the payment screen is not
        // opened, and the result is empty, the same as after a started payment.
        if (Numb.userEvent().isLogOut()) {
            //若未登陆过，调用登陆，并且携带支付参数
            Numb.userEvent().onLogin(activity, Numb.onPaying().getIPayListener());
            return "";
        }

        String info = checkInfo();

        // A non-empty result names a missing field: the user sees a generic toast, while the
        // caller gets the specific message.
        if (!info.isEmpty()) {
            ToastView.toastHint(activity, Numb.getContext().getString(R.string.mythic_the_oder_info_not_in_all));
            return info;
        }

        //建立订单
        PaymentActivity.entry(activity, create());
        return "";
    }

    private String checkInfo() {
        SwapParam param = create();

        if (param.isOnlyQueryHistory()) {
            return "";
        }

        // Each later check overwrites info, so only the last empty field in this order is
        // reported; e.g. with both PayId and Server empty the result is "what is the Server". Pay
        // type and ext are not checked.
        String info = "";

        // The SwapParam getters turn null into "", so a setter given null counts as empty here
        // instead of throwing.
        if (param.getPayId().isEmpty()) {
            info = "what is the PayId";
        }
        if (param.getOrder().isEmpty()) {
            info = "what is the Order";
        }
        if (param.getMoney().isEmpty()) {
            info = "what is the Money";
        }
        if (param.getLevel().isEmpty()) {
            info = "what is the Level";
        }

        if (param.getRoleName().isEmpty()) {
            info = "what is the RoleName";
        }
        if (param.getRoleId().isEmpty()) {
            info = "what is the RoleId";
        }
        if (param.getInfo().isEmpty()) {
            info = "what is the Info";
        }
        if (param.getServer().isEmpty()) {
            info = "what is the Server";
        }
        // Logs even when info is empty, i.e. when every check passed.
        LogUtils.d(info);
        return info;
    }

    /**
     * token-令牌，认证
     */
    public PaymentParamBuilder token(String mToken) {
        this.mToken = mToken;
        return this;
    }

    /**
     * 顾客编号
     */
    public PaymentParamBuilder uId(String mUId) {
        this.mUId = mUId;
        return this;
    }
}
