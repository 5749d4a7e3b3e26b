/*
 * Static entry point of the push SDK: stores settings, tags and service state through PushHelper,
 * and drives PushService and EventService with intents. init saves its settings and starts
 * PushService unless the stored state is stopped. stopService records stopped, stops the service
 * and cancels the keep-alive alarm, and resumeService starts it again. Tag methods merge with or
 * replace the stored set, then pass it to a running service through a one-shot binding. Public
 * methods catch Throwable and only log it, so failures show up as null results or skipped work.
 */
package com.tortemex.ipush.client;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.tortemex.ipush.client.service.EventService;
import com.tortemex.ipush.client.service.PushService;
import com.tortemex.ipush.client.util.AndroidHelper;
import com.tortemex.ipush.client.util.PushHelper;

import java.util.HashSet;
import java.util.Set;

public class Ipush {

    public static final String RECEIVER_PUSH = "com.tortemex.ipush.client.RECEIVER_PUSH";

    public static final String PUSH_SERVICE = "com.tortemex.ipush.client.PUSH_SERVICE";

    /**
     * Order types are sent to the services in the "OT" intent extra.
     */
    public static final String EVENT_ORDER_TYPE_NOTIFICATION = "com.tortemex.ipush.client.EVENT_ORDER_TYPE_NOTIFICATION";

    public static final String EVENT_ORDER_TYPE_ALARM = "com.tortemex.ipush.client.EVENT_ORDER_TYPE_ALARM";

    public static final String SERVICE_ORDER_TYPE_START = "com.tortemex.ipush.client.SERVICE_ORDER_TYPE_START";

    public static final String SERVICE_ORDER_TYPE_RESTART = "com.tortemex.ipush.client.SERVICE_ORDER_TYPE_RESTART";

    public static final String EVENT_SERVICE = "com.tortemex.ipush.client.EVENT_SERVICE";

    // 推送状态，有推送，无推送
    public static final String PUSHSERVICE_STATE_RUNNING = "PUSHSERVICE_STATE_RUNNING";

    /**
     * getState returns one of these two strings, or null when the stored state cannot be read.
     */
    public static final String PUSHSERVICE_STATE_STOPPED = "PUSHSERVICE_STATE_STOPPED";
    // 快速推送
    public static final String ACTION_MESSAGE_RECEIVED = "com.tortemex.ipush.intent.ACTION_MESSAGE_RECEIVED";

    // 通知栏推送
    public static final String ACTION_NOTIFICATION_OPENED = "com.tortemex.ipush.intent.NOTIFICATION_OPENED";

    public static final String ACTION_NOTIFICATION_RECEIVED = "com.tortemex.ipush.intent.NOTIFICATION_RECEIVED";

    public static final String PERMISSION_PUSH_MESSAGE = "com.tortemex.ipush.permission.PUSH_MESSAGE";

    public static final String NOTIFICATION_INFO_APPID = "AppId";

    public static final String NOTIFICATION_INFO_CONTENT = "Msg";

    public static final String NOTIFICATION_INFO_MSGID = "MsgId";

    // 1-通知栏 2-快速推送 3-配置
    public static final String TYPE_NOTIFICATION = "1";

    public static final String TYPE_MESSAGE = "2";

    public static final String TYPE_CONFIGURE = "3";

    public static final String IPUSH_SDK_VERSION = "0.5.4";

    public static void initDebug(Context context) {
        // Debug defaults: heartbeat value 2, notifications shown.
        init(context, 2, true, true);
    }

    public static void initDebug(Context context, int heartBeatTime, boolean notification) {
        init(context, heartBeatTime, notification, true);
    }

    public static void init(Context context) {
        // Same defaults as initDebug, with debug mode off.
        init(context, 2, true);
    }

    /**
     * 初始化SDK
     *
     * @param context
     * @param heartBeatTime
     * @param notification 是否通知栏显示消息，true-显示 false-不显示
     */
    public static void init(Context context, int heartBeatTime, boolean notification) {
        init(context, heartBeatTime, notification, false);
    }

    /**
     * 初始化SDK
     *
     * @param context
     * @param debugMode 调试模式
     */
    private static void init(Context context, int heartBeatTime, boolean notification,
            boolean debugMode) {
        try {
            // 将参数放入SP
            PushHelper.setDebugMode(context, debugMode);
            PushHelper.setNotificationFlag(context, notification);
            PushHelper.setHeartBeatTime(context, heartBeatTime);

            // 获取存储在SP中的service状态
            PushService.State sate = PushHelper.getServiceStateFromSP(context);
            // 若状态为null，则说明是第一次使用，设置为初始状态
            if (sate == null) {
                // On first run no state is stored, so it becomes init, which is not stopped, and
                // the service starts. After stopService the stored stopped state keeps init from
                // starting it until resumeService is called.
                sate = PushService.State.init;
            }
            // 若状态非手动停止，则启动service
            if (!PushService.State.stopped.equals(sate)) {
                startService(context);
            }

        } catch (Throwable t) {
            Log.e("iPush", "ErrMsg : " + t.getMessage());
        }
    }

    /**
     * 启动PushService
     *
     * @param context
     */
    protected static void startService(Context context) {
        try {
            // 设置PushService状态为正常运行
            PushHelper.setServiceStateToSP(context, PushService.State.running);
            // Call Service以执行
            Intent i = new Intent(context, PushService.class);
            i.putExtra("OT", SERVICE_ORDER_TYPE_START);
            context.startService(i);
        } catch (Throwable t) {
            Log.e("iPush", "ErrMsg : " + t.getMessage());
        }
    }

    /**
     * 停止service
     *
     * @param context
     */
    public static void stopService(Context context) {
        try {
            // 设置PushService状态为手动停止
            PushHelper.setServiceStateToSP(context, PushService.State.stopped);
            // 停止PushService
            context.stopService(new Intent(context, PushService.class));

        } catch (Throwable t) {
            Log.e("iPush", "ErrMsg : " + t.getMessage());
        }
        // A separate try block lets the alarm be cancelled even if stopping the service failed.
        try {
            // 取消保活的定时任务
            Intent i = new Intent(context, EventService.class);
            i.putExtra("OT", EVENT_ORDER_TYPE_ALARM);
            // AlarmManager.cancel matches by Intent.filterEquals, which ignores extras, so any
            // alarm set with an EventService intent and request code 0 is cancelled.
            PendingIntent pi = PendingIntent.getService(context, 0, i, 0);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(pi);
        } catch (Throwable t) {
            Log.e("iPush", "ErrMsg : " + t.getMessage());
        }

    }

    /**
     * 恢复service
     *
     * @param context
     */
    public static void resumeService(Context context) {
        // Also writes the running state, undoing stopService.
        startService(context);
    }

    /**
     * 查看PushService的状态，获取其状态
     *
     * @param context
     * @return
     */
    public static String getState(Context context) {

        String state = null;
        try {
            PushService.State s = PushHelper.getServiceStateFromSP(context);
            // 根据SP中设置的状态判断，PushService是手动停止的
            if (s.equals(PushService.State.stopped)) {
                state = PUSHSERVICE_STATE_STOPPED;
            }
            else {
                state = PUSHSERVICE_STATE_RUNNING;
            }
        } catch (Throwable t) {
            Log.e("iPush", "ErrMsg : " + t.getMessage());
        }
        return state;
    }

    /**
     * 给终端添加标签
     *
     * @param context
     * @param tag
     */
    public static void addTags(Context context, String... tag) {
        try {

            Set<String> tags = PushHelper.getTags(context);

            // A null or empty argument stores nothing. The set collapses duplicates: stored {a, b}
            // plus b, c gives {a, b, c}.
            if (tag != null && tag.length > 0) {

                if (tags == null) {
                    tags = new HashSet<String>();
                }

                for (String t : tag) {
                    tags.add(t);
                }

                // Goes through setTags so a running service also receives the merged set.
                setTags(context, tags.toArray(new String[tags.size()]));
            }
        } catch (Throwable t) {
            Log.e("iPush", "ErrMsg : " + t.getMessage());
        }
    }

    /**
     * 设置终端的标签
     *
     * @param context
     * @param tags
     */
    public static void setTags(final Context context, final String... tags) {
        try {

            PushHelper.setTags(context, tags);

            Intent i = new Intent(context, PushService.class);
            // bindService without BIND_AUTO_CREATE does not start the service, so when
            // checkService fails the tags are only stored.
            if (AndroidHelper.checkService(context)) {
                ServiceConnection conn = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        try {
                            // The cast is done only when the binder's class name is
                            // PushService$PushBinder; any other binder is logged instead.
                            if (service.getClass().getName()
                                    .equals("com.tortemex.ipush.client.service.PushService$PushBinder")) {
                                PushService.PushBinder binder = (PushService.PushBinder) service;
                                binder.setTags(tags);
                            } else {
                                Log.w("iPush", "ibinder-ClassName : " + service.getClass().getName());
                            }
                            // Unbinds right after handing over the tags, so each setTags call
                            // binds only once.
                            context.unbindService(this);
                        } catch (Exception ex) {
                            Log.w("iPush", "setTags : " + ex.getMessage());
                        }
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {

                    }
                };

                context.bindService(i, conn, Context.BIND_IMPORTANT);
            }
        } catch (Throwable t) {
            Log.e("iPush", "ErrMsg : " + t.getMessage());
        }
    }

    /**
     * 删除某些标签
     */
    public static void removeTags(Context context, String... tag) {
        try {
            Set<String> tags = PushHelper.getTags(context);

            if (tag != null && tag.length > 0) {

                if (tags == null) {
                    tags = new HashSet<String>();
                }

                for (String t : tag) {
                    // Tags not in the stored set are ignored; removing every tag stores an empty
                    // array.
                    tags.remove(t);
                }

                setTags(context, tags.toArray(new String[tags.size()]));
            }
        } catch (Throwable t) {
            Log.e("iPush", "ErrMsg : " + t.getMessage());
        }
    }

    /**
     * 获取终端的标签
     *
     * @param context
     * @return
     */
    public static String[] getTags(Context context) {
        String[] tags = null;

        try {
            Set<String> t = PushHelper.getTags(context);
            // If PushHelper returns null, the resulting exception is caught and null is returned.
            tags = t.toArray(new String[t.size()]);
        } catch (Throwable t) {
            Log.e("iPush", "ErrMsg : " + t.getMessage());
        }

        return tags;
    }

    /**
     * 获取终端设备唯一标识
     *
     * @param context
     * @return
     */
    public static String getDeviceId(Context context) {
        String devId = null;
        try {
            // Returns null when the lookup throws.
            devId = AndroidHelper.getDeviceID(context);
        } catch (Throwable t) {
            Log.e("iPush", "ErrMsg : " + t.getMessage());
        }
        return devId;
    }

}
