/*
 * Stands in for a payment channel so integration can be tested without a real one. pay() shows a
 * dialog listing the order fields, and the tester's button choice is sent to DCSDK.onResult: code
 * 10 for the success button, 11 for the failure button. No payment is made, and the outcome
 * depends only on the button pressed.
 */
package com.dc.sdk.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dc.sdk.DCSDK;
import com.dc.sdk.IPay;
import com.dc.sdk.PayParams;

/*
 * 支付的接口实现类
 */
public class SimpleDefaultPay implements IPay {

	@Override
	public boolean isSupportMethod(String method) {
		// 该渠道支持所有方法
		return true;
	}

	//demo直接显示测试对话框
	@Override
	public void pay(PayParams data){
		// The dialog is hosted by DCSDK's current context, which showPayDialog takes as an
		// Activity.
		showPayDialog(DCSDK.getInstance().getContext(),data);
	}

	private void showPayDialog(Activity activity,PayParams goods){
		StringBuilder sb=new StringBuilder();
		// Each field is written as "label:value" on its own line; a null value appears as the text
		// "null" through string concatenation.
		sb.append("cpOrderId:"+goods.getCpOrderId())
				.append("\nsignType:"+goods.getSignType())
				.append("\nproductId:"+goods.getProductId())
				.append("\nproductName:"+goods.getProductName())
				.append("\nproductDesc:"+goods.getProductDesc())
				.append("\nmoney:"+goods.getPrice())
				.append("\ncurrency:"+goods.getCurrency())
				.append("\ncoinNum:"+goods.getCoinNum())
				.append("\nroleId:"+goods.getRoleId())
				.append("\nroleName:"+goods.getRoleName())
				.append("\nroleLevel:"+goods.getRoleLevel())
				.append("\nnotifyUrl:"+goods.getNotifyUrl())
				.append("\nvip:"+goods.getVip())
				.append("\nserverId:"+goods.getServerId())
				.append("\nserverName:"+goods.getServerName());
		// Not cancelable, so the back key cannot close the dialog; the tester must press one of
		// the two buttons, and each button reports a result.
		AlertDialog dialog=new AlertDialog.Builder(activity)
				.setTitle("请核对商品信息")
				.setCancelable(false)
				.setMessage(sb.toString())
				.setPositiveButton("支付成功", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DCSDK.getInstance().onResult(10,"模拟支付成功");
						//调用SDK支付成功回调方法，该方法务必传递正确的参数
					}
				})
				.setNegativeButton("支付失败", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which){
						// Failure is reported as code 11, the counterpart of the success code 10
						// above.
						DCSDK.getInstance().onResult(11,"模拟支付失败");
					}
				})
				.create();
		dialog.show();
	}
}
