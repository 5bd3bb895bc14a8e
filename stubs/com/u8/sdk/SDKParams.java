// Stand-in for the U8SDK parameter holder (com.u8.sdk.SDKParams), passed through untouched.
package com.u8.sdk;

public class SDKParams {
}
