// Stand-in for the U8SDK role data (com.u8.sdk.UserExtraData), passed through untouched.
package com.u8.sdk;

public class UserExtraData {
}
