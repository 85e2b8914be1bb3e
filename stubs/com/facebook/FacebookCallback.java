// Stand-in for the Facebook SDK (com.facebook): the app's receiver of a sign-in's or share's outcome.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
