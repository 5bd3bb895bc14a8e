/*
 * Manages the logged-in user and the remembered account list, holding both in preferences as JSON.
 * The current user is cached in AuthInfoHolder: isLoginOut reloads it from preferences when the
 * cache is empty, and getToken and getUserid call isLoginOut first. Saving a non-null user also
 * records it in the account list, and passing null (as exitLogin does) clears the stored user.
 */
package com.drarerix.numb.mythic.wouns.variables.models;

import android.util.Log;

import com.blankj.utilcode.util.GsonUtils;
import com.drarerix.numb.mythic.wouns.utils.KKPreference;

import ikidou.reflect.TypeBuilder;

import java.util.ArrayList;
import java.util.List;

public class AuthInfo {

    public static final int REQUEST_HTTP_RESULT_CODE_400 = 400;

    private static final String TAG = "AuthInfo";

    public static final String USER_OUT_OF_TOKEN = "user_out_of_token";

    private static final String LOG_IN_USER = "AuthUser";

    private static final String ACCOUNT = "account";

    /**
     * Parses the stored JSON array into a List<AuthUser>, using TypeBuilder to supply the generic
     * element type. Any parse exception is printed and swallowed, and the result is always a new
     * list, which may be empty but is never null.
     */
    public static List<AuthUser> getAccountList() {
        List<AuthUser> list = new ArrayList<>();
        String accountJson = KKPreference.getInstance().getCustomAppProfile(ACCOUNT);
        try {
            List<AuthUser> authUsers = GsonUtils.fromJson(accountJson, TypeBuilder
                    .newInstance(List.class)
                    .beginSubType(AuthUser.class) //genric type
                    .endSubType().build());
            if (authUsers != null) {
                list.addAll(authUsers);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static void exitLogin() {
        saveLogInUser(null);
    }

    public static AuthUser getLogInUser() {
        return AuthInfoHolder.getInstance().getLogInUser();
    }

    private static final String UUID = "uuid";

    public static String getToken() {
        if (isLoginOut()) {
            return "";
        }
        AuthUser logInUser = AuthInfoHolder.getInstance().getLogInUser();
        if (logInUser == null) {
            return "";
        }
        return logInUser.getToken();
    }

    public static String getUserid() {
        if (isLoginOut()) {
            return "";
        }
        AuthUser logInUser = AuthInfoHolder.getInstance().getLogInUser();
        if (logInUser == null) {
            return "";
        }
        return logInUser.getUserid();
    }

    /**
     * Unlike getToken, this does not call isLoginOut first, so it only sees a user that is already
     * cached in AuthInfoHolder.
     */
    public static String getUsername() {
        AuthUser logInUser = AuthInfoHolder.getInstance().getLogInUser();
        if (logInUser == null) {
            return "";
        }
        return logInUser.getUser();
    }

    /**
     * Reads the same "uuid" preference key that setUuid writes.
     */
    public static String getUuid() {
        return KKPreference.getInstance().getCustomAppProfile("uuid");
    }

    /**
     * Reloads the user from preferences only when the cache is empty. A failed parse leaves the
     * cache as it was, so the method reports logged out.
     */
    public static boolean isLoginOut() {
        if (AuthInfoHolder.getInstance().getLogInUser() == null) {
            String userJson = KKPreference.getInstance().getCustomAppProfile(LOG_IN_USER);
            try {
                AuthInfoHolder.getInstance().setLogInUser(GsonUtils.fromJson(userJson, AuthUser.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return AuthInfoHolder.getInstance().getLogInUser() == null;
    }

    /**
     * The holder is updated first, and its state then decides the branch. A null user stores an
     * empty string under the user key; a non-null user is also added to the account list and
     * stored as JSON.
     */
    public static void saveLogInUser(AuthUser authUser) {
        AuthInfoHolder.getInstance().setLogInUser(authUser);
        if (AuthInfoHolder.getInstance().getLogInUser() == null) {
            KKPreference.getInstance().addCustomAppProfile(LOG_IN_USER, "");
        } else {
            if (authUser != null) {
                setAccount(authUser);
            }
            KKPreference.getInstance().addCustomAppProfile(LOG_IN_USER, GsonUtils.toJson(authUser));
        }
    }

    /**
     * Accounts are matched by toString equality after lastLogInTime is stamped. A match is
     * replaced in place; otherwise the account is appended, so two stored accounts with no match
     * become three. The list is then passed through AuthUser.order before it is saved.
     */
    private static void setAccount(AuthUser authAccount) {
        if (authAccount == null) {
            return;
        }
        List<AuthUser> accountList = new ArrayList<>(getAccountList());
        authAccount.setLastLogInTime(System.currentTimeMillis());
        boolean isExist = false;
        int indexOf = -1;
        for (int i = 0; i < accountList.size(); i++) {
            if (accountList.get(i).toString().equals(authAccount.toString())) {
                isExist = true;
                indexOf = i;
                break;
            }
        }
        if (isExist) {
            accountList.set(indexOf, authAccount);
        } else {
            accountList.add(authAccount);
        }
        Log.d(TAG, "setAccount: " + accountList.size() + " accounts");
        KKPreference.getInstance().addCustomAppProfile(ACCOUNT, GsonUtils.toJson(AuthUser.order(accountList)));
    }

    /**
     * The accounts are copied into a new list, so the caller's list is not the one passed to
     * AuthUser.order. The result replaces the whole stored account list.
     */
    public static void setAccounts(List<AuthUser> accounts) {
        List<AuthUser> authUsers = new ArrayList<>(accounts);
        KKPreference.getInstance().addCustomAppProfile(ACCOUNT, GsonUtils.toJson(AuthUser.order(authUsers)));
    }

    /**
     * A null uuid is ignored, so the previously stored value stays in place.
     */
    public static void setUuid(String uuid) {
        if (uuid == null) {
            return;
        }
        KKPreference.getInstance().addCustomAppProfile(UUID, uuid);
    }
}
