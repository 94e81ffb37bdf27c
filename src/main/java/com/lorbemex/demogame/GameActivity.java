/*
 * Shows a six-step pet progress screen. The step passed in the launching intent picks the role
 * image and sets the look of six timeline slots, and a looping background track is set up through
 * initMedia. On creation a Volley GET is sent, and its response fills the message panel with a
 * fixed tip in the current language. The restart button opens a NoticeFragment to confirm.
 * Confirming sends a POST whose "code" is shown as a redemption code, resets the step to 0,
 * redraws the screen and stores the step under "now" in the "gamenow" preferences.
 */
package com.lorbemex.demogame;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.lorbemex.widget.NoticeFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GameActivity extends BaseActivity
        implements
        NoticeFragment.OnNoticeBtnListener {

    private static final String TAG = "GameActivity";

    LinearLayout    m_back_btn;
    LinearLayout    m_reset_btn;
    LinearLayout    m_msgshow_btn;

    LinearLayout    m_msg_grp;
    /**
     * Tracks whether m_msg_grp is visible. It starts false, and both ToggleMsgGrp and the prize
     * response keep it in step with the view.
     */
    boolean         m_show_msg_grp;
    TextView        m_msg_txt;

    ImageView   m_game_role;

    /**
     * View ids of the six timeline slots, in order; RoleRefresh gives index 0 the top artwork and
     * index 5 the bottom artwork.
     */
    private int[]   m_game_timeline_resids = {R.id.id_game_timeline_1,
                                              R.id.id_game_timeline_2,
                                              R.id.id_game_timeline_3,
                                              R.id.id_game_timeline_4,
                                              R.id.id_game_timeline_5,
                                              R.id.id_game_timeline_6};

    /**
     * Role images indexed directly by m_now, so m_now is used as an index from 0 to 5 into this
     * array.
     */
    private int[] m_game_role_resids = {R.drawable.ic_qie_0,
                                        R.drawable.ic_qie_1,
                                        R.drawable.ic_qie_2,
                                        R.drawable.ic_qie_3,
                                        R.drawable.ic_qie_4,
                                        R.drawable.ic_qie_5};

    /**
     * Current step; it stays 0 when the intent has no extras, and Bundle.getInt also returns 0
     * when "game_now" is absent.
     */
    private int     m_now;
    private String  m_prize_tips;

    /**
     * Sent as the "key" header of both requests; it is null when the intent carries no "serialnum"
     * extra.
     */
    private String mSerialNum;
    private String mNoticeTips = "";

    JsonObjectRequest PetInfoRequest;
    JsonObjectRequest PrizeRequest;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
            m_now       = extras.getInt("game_now");
            mSerialNum  = extras.getString("serialnum");
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);  //隐藏标题栏

        setContentView(R.layout.activity_game);

        m_back_btn = findViewById(R.id.id_game_back_btn);
        m_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                BackToResultActivity();
            }
        });

        m_reset_btn = findViewById(R.id.id_game_restart_btn);
        m_reset_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Reset();
            }
        });

        m_msgshow_btn = findViewById(R.id.id_game_msg_btn);
        m_msgshow_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ToggleMsgGrp();
            }
        });

        m_msg_grp   = findViewById(R.id.id_game_msg_grp);
        m_show_msg_grp = false;

        m_msg_txt   = findViewById(R.id.id_game_msg_txt);

        m_game_role = findViewById(R.id.id_game_role);

        // Runs after the views are looked up, so the role image and the timeline slots exist when
        // they are drawn.
        RoleRefresh();

        preMedia();

        // initVolley creates both mQueue and the two requests, so it must run before the add
        // below.
        initVolley();

        mQueue.add(PetInfoRequest);
    }

    private void initVolley() {

        mQueue = Volley.newRequestQueue(this);
        String url = serverUrl("http://203.0.113.10/monitor/api/app/game/petmsg");

//创建JsonObjectRequest对象
        PetInfoRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonResponse) {
                        Log.d(TAG, "PetInfoRequest response: " + jsonResponse.toString());
                        /*
                         * 以下是对json数据的解析
                         * */
                        try {
                            // A missing "msg" key only prints a stack trace. The tip below is set
                            // either way and is chosen by isZh, not taken from the response.
                            jsonResponse.getString("msg");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if(isZh())
                        {
                            m_prize_tips = "这里可以添加各种文字,用来进行雾化教育";
                        }
                        else
                        {
                            m_prize_tips = "Here is the atomization tips";
                        }

                        m_msg_txt.setText(m_prize_tips);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, error.getMessage(), error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                // Both requests send the same headers, with the serial number as "key".
                headers.put("key", mSerialNum);
                return headers;
            }
        };

        String prizeurl = serverUrl("http://203.0.113.10/monitor/api/app/jifen/prize");

//创建JsonObjectRequest对象
        PrizeRequest = new JsonObjectRequest(Request.Method.POST, prizeurl, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonResponse) {
                        Log.d(TAG, "PrizeRequest response: " + jsonResponse.toString());
                        String prizecode    = "N/A";
                        /*
                         * 以下是对json数据的解析
                         * */
                        try {
                            // Without a "code" key the handler returns here, so the step, the
                            // stored progress and the message panel stay unchanged.
                            prizecode = jsonResponse.getString("code");

                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }

                        // A redemption restarts progress at step 0. For example, from step 4 the
                        // role goes back to the first image and slot 0 becomes the current slot.
                        m_now = 0;
                        RoleRefresh();

                        // save now
                        SharedPreferences sharedPreferences =getSharedPreferences("gamenow",
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt("now", m_now);
                        // commit writes the step synchronously, so it is stored before the
                        // redemption message is shown.
                        editor.commit();

                        // Opens the panel and sets the flag together, so the next tap on the
                        // message button hides it.
                        m_msg_grp.setVisibility(View.VISIBLE);
                        m_show_msg_grp  = true;

                        if(isZh())
                        {
                            m_prize_tips  = "请登陆 www.petprize.example, 输入兑换码 [" + prizecode + "] 换取";
                        }
                        else
                        {
                            m_prize_tips  = "Access www.petprize.example, then input [" + prizecode + "] to get your Pets";
                        }
                        m_msg_txt.setText(m_prize_tips);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, error.getMessage(), error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                headers.put("key", mSerialNum);
                return headers;
            }
        };

    }

    private void preMedia() {

        // Parallel arrays describe one raw track: index 0 of each array gives that track's
        // resource, its resumable setting and its replay setting.
        int[] m_respids      = {R.raw.game};
        boolean[] m_resumabes = {true};
        boolean[] m_replays   = {true};
        initMedia(m_respids, m_resumabes, m_replays);
    }

    private void BackToResultActivity() {
        finish();
    }

    private void ToggleMsgGrp() {
        m_show_msg_grp = !m_show_msg_grp;
        if (m_show_msg_grp) {
            m_msg_grp.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE hides the panel but keeps its space in the layout.
            m_msg_grp.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onOK(){
        // Sent only after the user confirms the NoticeFragment opened by Reset.
        mQueue.add(PrizeRequest);
    }

    @Override
    public void onCancel(){

        Log.e(TAG,"do nothing");
    }

    /**
     * Does not change the step itself. It only asks for confirmation, and the reset happens in the
     * PrizeRequest response.
     */
    private void Reset() {

        if(isZh())
        {
            mNoticeTips = "您确定用所有积分兑换可爱的宠物吗?";
        }
        else
        {
            mNoticeTips = "Do you want to use bonus to exchange pets?";
        }

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                NoticeFragment dialog = NoticeFragment.getInstance(GameActivity.this,
                        mNoticeTips);
                dialog.show(getFragmentManager(), "game_fragment");
            }
        });
    }

    /**
     * Compares each slot index with m_now: earlier slots are unlocked, later slots locked, and the
     * equal slot is current. For m_now 2, slots 0 and 1 are unlocked, slot 2 is current and slots
     * 3 to 5 are locked.
     */
    private void RoleRefresh() {
        // The null check covers only the role image; the timeline loop below runs either way.
        if(m_game_role !=null){
            m_game_role.setImageResource(m_game_role_resids[m_now]);
        }

        {
            for(int i=0; i<m_game_timeline_resids.length; i++)
            {
                RelativeLayout timeline_grp  = findViewById(m_game_timeline_resids[i]);

                if(i < m_now)
                {
                    if(i == 0){
                        timeline_grp.setBackgroundResource(R.drawable.ic_game_timeline_top_unlock);
                    }
                    else if(i == 5){
                        timeline_grp.setBackgroundResource(R.drawable.ic_game_timeline_btm_unlock);
                    }
                    else{
                        timeline_grp.setBackgroundResource(R.drawable.ic_game_timeline_unlock);
                    }
                }
                else if(i > m_now)
                {
                    if(i == 0){
                        timeline_grp.setBackgroundResource(R.drawable.ic_game_timeline_top_lock);
                    }
                    else if(i == 5){
                        timeline_grp.setBackgroundResource(R.drawable.ic_game_timeline_btm_lock);
                    }
                    else{
                        timeline_grp.setBackgroundResource(R.drawable.ic_game_timeline_lock);
                    }
                }
                else
                {
                    if(i == 0){
                        timeline_grp.setBackgroundResource(R.drawable.ic_game_timeline_top_now);
                    }
                    else if(i == 5){
                        timeline_grp.setBackgroundResource(R.drawable.ic_game_timeline_btm_now);
                    }
                    else{
                        timeline_grp.setBackgroundResource(R.drawable.ic_game_timeline_now);
                    }
                }
            }
        }
    }
}
