/*
 * Hands every bound client the same binder, through which the client can reach this service
 * instance and give it the current user's profile store. The store is kept in userInfos until the
 * next call replaces it.
 */
package com.mitenia.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.prisano.mitenia.deft.UserSharePerference;

/**
 * 车囧技师端的后台服务。首页(JishiIndextActivity)启动并绑定它，绑定后通过binder交给它当前登录用户的信息；
 * 退出登录和修改密码时解绑并停止。聊天消息由另一个服务 com.quateria.service.QuateRiaService 处理。
 */
public class cemungserv extends Service {

	private UserSharePerference userInfos;
	private final binder mybinder = new binder();

	public class binder extends Binder {

		public cemungserv getMyservice() {
			return cemungserv.this;
		}

		public void setUserInfos(UserSharePerference infos) {
			userInfos = infos;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mybinder;
	}
}
