// Stand-in for the LINE SDK (com.linecorp.linesdk): result codes of a LINE call.
package com.linecorp.linesdk;

public enum LineApiResponseCode {
    SUCCESS,
    CANCEL
}
