/*
 * Shows one toast at a time from a string resource, a plain string, or a resource string followed
 * by a string: each call cancels the toast kept in m_toast, builds a new one centered and offset
 * vertically by dp2px(100), and shows it.
 */
package com.tech.util;

import android.view.Gravity;
import android.widget.Toast;

import com.alrario.MaApplication;
import com.util.ViewUtil;

public class ToastUtil {
    
	private static Toast m_toast;
	public static void showToastTips(int res_id){
		if(m_toast != null){
			m_toast.cancel();
		}
		m_toast = Toast.makeText(MaApplication.getContext(), MaApplication.getContext().getString(res_id), Toast.LENGTH_LONG);
		
		m_toast.setGravity(Gravity.CENTER, 0, ViewUtil.dp2px(100));
		m_toast.show();
	}
	
	public static void showToastTips(String showStr){
		if(m_toast != null){
			m_toast.cancel();
		}
		// Only the plain-string variant uses LENGTH_SHORT; the other two use LENGTH_LONG.
		m_toast = Toast.makeText(MaApplication.getContext(), showStr, Toast.LENGTH_SHORT);
		
		m_toast.setGravity(Gravity.CENTER, 0, ViewUtil.dp2px(100));
		m_toast.show();
	}
	/***********************************************************
	* 功	能：	显示提示信息
	************************************************************/
	public static void showToastTips(int res_id,String showStr){
		if(m_toast != null){
			m_toast.cancel();
		}
		m_toast = Toast.makeText(MaApplication.getContext(), MaApplication.getContext().getString(res_id)+showStr, Toast.LENGTH_LONG);
		m_toast.setGravity(Gravity.CENTER, 0, ViewUtil.dp2px(100));
		m_toast.show();
	}
}
