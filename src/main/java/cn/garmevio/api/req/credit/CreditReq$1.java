/*
 * Adapts a credit response for a caller's listener. Failure callbacks pass straight through, while
 * onSuccess checks the detail, builds a CreditInfo from jsonString and adds the wrapper's total
 * and status. The three fields are package-visible and set outside the constructor, and a null
 * listener makes each callback a no-op.
 */
package cn.garmevio.api.req.credit;

import cn.garmevio.api.listener.ReqListener;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

final class CreditReq$1 implements ReqListener<CreditInfoWrapper> {
    ReqListener listener;
    String jsonKey;
    String jsonString;

    CreditReq$1() {
    }

    @Override
    public void onCancel() {
        if(this.listener != null) {
            this.listener.onCancel();
        }

    }

    @Override
    public void onTimeout() {
        if(this.listener != null) {
            this.listener.onTimeout();
        }

    }

    @Override
    public void onNetworkError() {
        if(this.listener != null) {
            this.listener.onNetworkError();
        }

    }

    @Override
    public void onSuccess(CreditInfoWrapper creditInfoWrapper) {
        // String.valueOf turns a null detail into the text null, which JSONObject rejects, so a
        // missing credit_detail also ends in onError.
        Object object = creditInfoWrapper.getCreditDetail();

        try {
            // 明细中缺少该键时抛出 JSONException
            (new JSONObject(String.valueOf(object))).getJSONObject(this.jsonKey).toString();
            CreditInfo m = CreditInfo.parse(this.jsonString);
            if(m == null) {
                // Throwing here routes a failed parse into the same catch, so the listener gets
                // onError with -1 rather than a null record.
                throw new JSONException("parse json error");
            }
            // The total and the status values are copied from the wrapper after parsing, replacing
            // the ret_code that parse read.
            m.setCreditTotal(creditInfoWrapper.getCreditTotal());
            m.setRetCode(creditInfoWrapper.getRetCode());
            m.setRetMsg(creditInfoWrapper.getRetMsg());
            m.setRetNotice(creditInfoWrapper.getRetNotice());
            if(this.listener != null) {
                this.listener.onSuccess(m);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if(this.listener != null) {
                this.listener.onError(-1, "parse json error");
            }
        }

    }

    @Override
    public void onError(int i, String s) {
        if(this.listener != null) {
            this.listener.onError(i, s);
        }

    }

    @Override
    public void onFailure(Call call, Throwable throwable) {
        if(this.listener != null) {
            this.listener.onFailure(call, throwable);
        }

    }
}
