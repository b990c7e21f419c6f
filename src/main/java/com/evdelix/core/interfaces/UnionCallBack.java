/*
 * Delivers an asynchronous result: the data on success, or a failure message.
 */
package com.evdelix.core.interfaces;

public interface UnionCallBack<T> {
    void onSuccess(T data);

    void onFailure(String info);
}
