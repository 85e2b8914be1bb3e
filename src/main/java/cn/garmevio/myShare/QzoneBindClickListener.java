/*
 * Dialog button handler: it dismisses the dialog and starts loginStyle's QQ bind when the network
 * is connected, otherwise it shows a short toast.
 */
package cn.garmevio.myShare;

import android.content.DialogInterface;

import cn.garmevio.utils.ToastUtils;
import cn.garmevio.utils.NetWorkUtils;

class QzoneBindClickListener implements DialogInterface.OnClickListener {
	/**
	 * Must be assigned before the button is clicked, because onClick reads loginStyle.context.
	 */
	LoginStyle loginStyle;
	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		dialogInterface.dismiss();
		if(NetWorkUtils.isNetworkConnected(loginStyle.context)){
			loginStyle.bindQzone();
		}else{
			ToastUtils.showShort(loginStyle.context, "无网络连接");
		}

	}
}
