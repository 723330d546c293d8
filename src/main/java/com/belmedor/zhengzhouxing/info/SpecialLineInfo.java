/*
 * Fetches a comma-separated reply from the server into a static list of strings and signals the
 * caller's handler when the list is ready. A failed request is retried every 3 seconds through
 * that same handler until one succeeds.
 */
package com.belmedor.zhengzhouxing.info;

import android.content.Context;
import android.os.Handler;

import com.belmedor.zhengzhouxing.util.HttpUtils;
import com.belmedor.zhengzhouxing.util.ServerURL;
import com.belmedor.zhengzhouxing.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.core.Arrays;
import net.tsz.afinal.http.AjaxParams;

public class SpecialLineInfo {

    public static void getSpecialLine(final Context context, final Handler handler) {
        AjaxParams params = new AjaxParams();
        HttpUtils.getSington(context).post(ServerURL.url_getComfortLine, params, true,
                new HttpUtils.ResultCallBack() {
                    @Override
                    public void onSuccess(Object t) {
                        String result = t.toString();
                        // An empty reply changes nothing, and it sends no message and schedules no
                        // retry.
                        if (!StringUtils.isEmptyString(result)) {
                            // The list is replaced rather than appended to, and each
                            // comma-separated piece becomes one entry, so 'a,b' gives two. Message
                            // 1 is sent only after the list is set, so the handler can read it at
                            // once.
                            specialLine = Arrays.asList(result.split(","));
                            handler.sendEmptyMessage(1);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        // Retries are posted on the caller's handler, so they run on that
                        // handler's thread and repeat with no limit.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                getSpecialLine(context, handler);
                            }
                        }, 3000);
                    }

                    @Override
                    public void onStart() {
                    }
                });
    }

    /**
     * Starts empty, so readers before the first successful load see no entries rather than null.
     */
    public static List<String> specialLine = new ArrayList<>();
}
