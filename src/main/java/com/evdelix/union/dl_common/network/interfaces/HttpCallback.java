/*
 * Receives an HTTP outcome: the parsed response, or a status code and message.
 */
package com.evdelix.union.dl_common.network.interfaces;

public interface HttpCallback<T> {
    void onSuccess(T response);

    void onFail(int code, String error);
}
