package com.ray.antush.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.provider.ContactsContract;

import com.ray.antush.MyLocalInfo;
import com.ray.antush.constant.Constant;
import com.ray.antush.db.CtsInfoDAO;
import com.ray.antush.model.CtsInfo;
import com.ray.antush.net.RequestHandler;
import com.ray.antush.receiver.AlarmReceiver;
import com.ray.antush.utils.Utils;
import com.ray.core.component.ThreadPoolManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Version B's background service. Started with Constant.SERVICE_FLAG it loads the signed-in
 * user's contacts from the server into the local table (SERVICE_CHECK_LINKMAN, page by page,
 * "isNew" as the screens pass it) or checks which numbers of the phone book use the app
 * (SERVICE_CHECK_ADDR; the server's answer is kept in MyPubCache.statusMap). While it runs, an
 * alarm wakes AlarmReceiver, which starts it again when the system has stopped it.
 */
public class MyService extends Service {

    private Handler handler_linkman = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            final List<CtsInfo> response = (List<CtsInfo>) msg.obj;
            switch (msg.what) {
                case 101001:
                    int pageno = msg.arg1;
                    int isNew = msg.arg2;
                    if (response != null && response.size() > 0) {
                        ThreadPoolManager.getInstance().addTask(new Runnable() {
                            @Override
                            public void run() {
                                CtsInfoDAO.getInstance(MyService.this).batchInsertOrUpdate(response, MyLocalInfo.uid);
                            }
                        });
                        loadServerLinkman(pageno + 1, isNew);
                    } else if (isNew == 0) {
                        MyLocalInfo.setLinkmanFlag(MyService.this, 1);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarmIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // AlarmReceiver starts the service without a flag: it only has to be running.
        if (intent != null) {
            int flag = intent.getIntExtra(Constant.SERVICE_FLAG, 0);
            if (flag == Constant.SERVICE_CHECK_LINKMAN) {
                loadServerLinkman(0, intent.getIntExtra(Constant.EXTRA_IS_NEW, 0));
            } else if (flag == Constant.SERVICE_CHECK_ADDR) {
                ThreadPoolManager.getInstance().addTask(new Runnable() {
                    @Override
                    public void run() {
                        checkAddress(MyService.this);
                    }
                });
            }
        }
        return START_STICKY;
    }

    private void loadServerLinkman(int page, int isNew) {
        RequestHandler.getContactList(this, handler_linkman, null, MyLocalInfo.uid, page,
                Constant.PAGE_NUM, isNew);
    }

    /**
     * Sends the phone book's mobile numbers to the server, Constant.QUERY_COUNT at a time, the
     * last batch marked; with no screen to answer, each reply goes to MyPubCache.statusMap.
     */
    public static void checkAddress(Context context) {
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
        if (cursor == null) {
            return;
        }
        Set<String> tels = new LinkedHashSet<String>();
        try {
            while (cursor.moveToNext()) {
                String tel = Utils.checkPhoneNumber(cursor.getString(0));
                if (tel != null) {
                    tels.add(tel);
                }
            }
        } finally {
            cursor.close();
        }
        List<String> list = new ArrayList<String>(tels);
        for (int start = 0; start < list.size(); start += Constant.QUERY_COUNT) {
            int end = Math.min(start + Constant.QUERY_COUNT, list.size());
            String[] batch = list.subList(start, end).toArray(new String[end - start]);
            RequestHandler.checkMutiLinkmanStatus(context, null, null, MyLocalInfo.uid, batch,
                    end == list.size() ? 1 : 0);
        }
    }
}
