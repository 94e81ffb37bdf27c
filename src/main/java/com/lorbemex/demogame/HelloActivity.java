/*
 * Splash screen that counts timer ticks for about one and a half seconds. It then opens either the
 * guide or the welcome screen, depending on a stored "status" flag.
 */
package com.lorbemex.demogame;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.util.Timer;
import java.util.TimerTask;

public class HelloActivity extends BaseActivity{
    Timer timer;
    int index;
    LinearLayout img_grp;
    Boolean isFirst;
    final Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
        }
    };
    // 线程任务类
    TimerTask task = new TimerTask() {
        // index starts at 0. Runs one to six raise it to 6 and post each value to handler, and
        // runs seven to nine raise it to 9. The tenth run, about 1550 ms after scheduling (200 + 9
        // × 150), stops the timer and moves on.
        @Override
        public void run() {
            if(index<=5){
                index++;
                Message msg = new Message();
                msg.what = index;
                handler.sendMessage(msg);
            }else if(index<=8){
                index++;
            }else{
                timer.cancel();  //关闭任务计时器
                startActivity();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);  //隐藏标题栏

        setContentView(R.layout.activity_hello);
        img_grp = findViewById(R.id.id_hello_activity_imggrp);
        // Passing true makes the timer's thread a daemon.
        timer = new Timer(true);
        timer.schedule(task, 200, 150);  //延时200ms，每150ms执行一次
    }

    @Override
    protected void onDestroy() {
        // Stops any runs still pending if the activity is destroyed before the tenth run;
        // cancelling a timer that is already cancelled has no effect.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Called from the timer's thread, not the main thread, and it finishes this activity on both
     * branches.
     */
    private void startActivity() {

        SharedPreferences sharedPreferences;  //此对象用于获取第一次登陆的信息
        sharedPreferences =getSharedPreferences("first",Context.MODE_PRIVATE);
        // Defaults to true when "status" has never been stored, so the first launch goes to
        // GuideActivity; only a stored false leads to WelcomeActivity.
        isFirst = sharedPreferences.getBoolean("status",true);

        if(isFirst==false){  //这里的条件是只有第一次登录时，才会进入新手引导页，以后不再进入
            Intent intent = new Intent (this, WelcomeActivity.class);
            startActivity(intent);
            this.finish();
        }else {
            Intent intent = new Intent (this, GuideActivity.class);
            startActivity(intent);
            this.finish();
        }
    }
}
