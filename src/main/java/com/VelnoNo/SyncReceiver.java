package com.VelnoNo;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.VelnoNo.util.yUtil;

import java.util.Calendar;

/**
 * <p>파 일 명 : SyncReceiver.java </p>
 * <p>설    명 : 부팅과 알람 이벤트를 처리하는 BroadcastReceiver 클래스 </p>
 */
public class SyncReceiver extends BroadcastReceiver {
	private static PendingIntent pendingIntent;
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		yUtil.Log("SyncReceiver action " +action);
			
		// 부팅이 완료되었거나 동기화 시작 요청이 오면 알람을 다시 설정하고 동기화 프로세스를 호출
		if(action.equals("android.intent.action.BOOT_COMPLETED") || action.equals("com.sync.start"))
		{	
			AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			
			Intent recIntent = new Intent();
			recIntent.setAction("com.sync.start");
			// This PendingIntent is kept across receipts. A recreated one with the same request
			// code and action still matches the earlier alarm for cancel.
			if(pendingIntent == null)
				pendingIntent = PendingIntent.getBroadcast(context, 0, recIntent,PendingIntent.FLAG_UPDATE_CURRENT);
			
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.MILLISECOND, 180000); // 3분 후 알람 설정   3 * 60 * 1000
			
			
			// The alarm is cancelled before the ON check, so a flag that is off or unset ends the
			// chain. Otherwise each com.sync.start schedules the next one 3 minutes out.
			am.cancel(pendingIntent);
			
			
			if(!"ON".equalsIgnoreCase(AndSyncPlugin.getPref(AndSyncPlugin.PREF_KEY.SYNC_ONOFF))) return;
			am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),pendingIntent);
			VelnoNo.getInstance(context).syncStart();	
			
		}
		
		
	}
}
