/*
 * Shows the end-of-round result screen. onCreate reads per-animal counts, a bonus score, a
 * haosheng value and a serial number from the launching intent's extras, then fills the views
 * through initView, picking images for zh, de, ko or English. It then sends one Volley GET for
 * game info with the serial number in a "key" header. A status-0 reply replaces the bonus, sets
 * the rank and pet level and redraws them, while a failed reply falls back to InfoFail4UI's
 * offline images. The pet button opens GameActivity and the back button opens WelcomeActivity, and
 * the mExit flag decides whether onDestroy kills the whole process.
 */
package com.lorbemex.demogame;

import android.content.Intent;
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
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ResultActivity extends BaseActivity {

    private static final String TAG = "ResultActivity";
    /**
     * Built by initVolley and queued once at the end of onCreate; its listeners update the screen
     * from the reply.
     */
    JsonObjectRequest gameInfoRequest;

    LinearLayout mBackBtn;
    RelativeLayout mGameBtn;
    private RelativeLayout m_result_animal_txt;

    ImageView rank_view;
    ImageView rank_str;

    LinearLayout bonus_grp;
    LinearLayout bonus_grp_txt;
    ImageView bonus_img1;
    ImageView bonus_img2;
    ImageView bonus_img3;
    ImageView bonus_str;

    Shimmer shimmer;
    ShimmerTextView tv;

    /**
     * Twelve counts filled in onCreate from the extras user_animal_1_1 to user_animal_2_6 in that
     * order; slot i is drawn into the view mText_Resid[i], so both arrays must keep the same order
     * and length. Missing extras stay 0 because Bundle.getInt defaults to 0.
     */
    private int[] mNum_animal = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    private int[] mText_Resid = new int[]{
            R.id.id_result_animal_num_1_1,
            R.id.id_result_animal_num_1_2,
            R.id.id_result_animal_num_1_3,
            R.id.id_result_animal_num_1_4,
            R.id.id_result_animal_num_1_5,
            R.id.id_result_animal_num_1_6,
            R.id.id_result_animal_num_2_1,
            R.id.id_result_animal_num_2_2,
            R.id.id_result_animal_num_2_3,
            R.id.id_result_animal_num_2_4,
            R.id.id_result_animal_num_2_5,
            R.id.id_result_animal_num_2_6,
    };

    /**
     * Starts as the intent's user_bonus and is replaced by the server's score on a status-0 reply.
     */
    private int mBonus = 0;
    private int mRank = 0;
    /**
     * Pet level from the server's petLevel; it stays 0 until a successful reply, and
     * startGameActivity passes whatever value it holds at the click.
     */
    private int mGameNow = 0;

    private double mHaosheng = 0;

    /**
     * Six pet-button backgrounds indexed by mGameNow % 6, e.g. level 8 selects index 2; initView
     * starts with index 1 before any reply.
     */
    private int[] resid_hudong = {
            R.drawable.ic_game_timeline_icon_pass_1,
            R.drawable.ic_game_timeline_icon_pass_2,
            R.drawable.ic_game_timeline_icon_pass_3,
            R.drawable.ic_game_timeline_icon_pass_4,
            R.drawable.ic_game_timeline_icon_pass_5,
            R.drawable.ic_game_timeline_icon_pass_6,
    };

    /**
     * Index 0 is shown whenever the network is down, indexes 1 to 5 show ranks 1 to 5 directly,
     * and the last index is used for any rank above 5. The _en and _de tables differ only at the
     * two ends, and Korean uses the _en table because no ko rank table exists.
     */
    private final int[] mRankRsid = {
            R.drawable.ic_result_paiming_na,
            R.drawable.ic_result_paiming_1,
            R.drawable.ic_result_paiming_2,
            R.drawable.ic_result_paiming_3,
            R.drawable.ic_result_paiming_4,
            R.drawable.ic_result_paiming_5,
            R.drawable.ic_result_paiming_last,
    };
    private final int[] mRankRsid_en = {
            R.drawable.ic_result_paiming_na_en,
            R.drawable.ic_result_paiming_1,
            R.drawable.ic_result_paiming_2,
            R.drawable.ic_result_paiming_3,
            R.drawable.ic_result_paiming_4,
            R.drawable.ic_result_paiming_5,
            R.drawable.ic_result_paiming_last_en,
    };
    private final int[] mRankRsid_de = {
            R.drawable.ic_result_paiming_na_de,
            R.drawable.ic_result_paiming_1,
            R.drawable.ic_result_paiming_2,
            R.drawable.ic_result_paiming_3,
            R.drawable.ic_result_paiming_4,
            R.drawable.ic_result_paiming_5,
            R.drawable.ic_result_paiming_last_de,
    };

    /**
     * Indexes 0 to 9 are digit images used by initBonus to draw the score one digit at a time;
     * index 10, the last, is the offline label. initBonus reads digits only from this table since
     * the digit entries are the same in all three tables.
     */
    private final int[] mBonusRsid = {
            R.drawable.ic_result_jifen_0,
            R.drawable.ic_result_jifen_1,
            R.drawable.ic_result_jifen_2,
            R.drawable.ic_result_jifen_3,
            R.drawable.ic_result_jifen_4,
            R.drawable.ic_result_jifen_5,
            R.drawable.ic_result_jifen_6,
            R.drawable.ic_result_jifen_7,
            R.drawable.ic_result_jifen_8,
            R.drawable.ic_result_jifen_9,
            R.drawable.ic_result_jifen_na,
    };
    private final int[] mBonusRsid_en = {
            R.drawable.ic_result_jifen_0,
            R.drawable.ic_result_jifen_1,
            R.drawable.ic_result_jifen_2,
            R.drawable.ic_result_jifen_3,
            R.drawable.ic_result_jifen_4,
            R.drawable.ic_result_jifen_5,
            R.drawable.ic_result_jifen_6,
            R.drawable.ic_result_jifen_7,
            R.drawable.ic_result_jifen_8,
            R.drawable.ic_result_jifen_9,
            R.drawable.ic_result_jifen_na_en,
    };
    private final int[] mBonusRsid_de = {
            R.drawable.ic_result_jifen_0,
            R.drawable.ic_result_jifen_1,
            R.drawable.ic_result_jifen_2,
            R.drawable.ic_result_jifen_3,
            R.drawable.ic_result_jifen_4,
            R.drawable.ic_result_jifen_5,
            R.drawable.ic_result_jifen_6,
            R.drawable.ic_result_jifen_7,
            R.drawable.ic_result_jifen_8,
            R.drawable.ic_result_jifen_9,
            R.drawable.ic_result_jifen_na_de,
    };

    /**
     * Read in onDestroy to decide whether the process is killed: true at start and after a back
     * press, false after onResume or any in-app navigation.
     */
    private boolean mExit = true;

    /**
     * From the extra serialnum; sent as the "key" request header and handed on to GameActivity.
     */
    private String mSerialNum;

    private ImageView m_wuhualiangimg;
    private TextView Haosheng_txt;
    private ImageView m_paiming;

    /**
     * Must run after setContentView because every findViewById here reads the inflated
     * activity_result layout. Sets each view to its state before the server replies: animal
     * counts, buttons, the haosheng number, localized images, the above-5 rank picture, and a lone
     * 0 bonus digit, or the offline bonus label when there is no network.
     */
    private void initView() {
        //TextView
        for (int i = 0; i < mNum_animal.length; i++) {
            TextView item = findViewById(mText_Resid[i]);
            // Counts are drawn with an X prefix, e.g. 3 becomes "X3".
            item.setText("X" + String.valueOf(mNum_animal[i]));
        }

        //Button
        mGameBtn = findViewById(R.id.id_result_hudong_btn);
        mGameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refreshes the label first, so a press while offline shows the offline text
                // instead of opening the game.
                updateShimmer();
                if (isNetworkConnected()) {
                    startGameActivity();
                }
            }
        });
        mGameBtn.setBackgroundResource(resid_hudong[1]);

        mBackBtn = findViewById(R.id.id_result_back_btn);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startWelcomeActivity();
            }
        });

        Haosheng_txt = findViewById(R.id.id_result_haoshengshu);
        // "#.###" prints at most three fraction digits and drops trailing zeros: 12.34567 shows as
        // "12.346" and 12.0 as "12".
        DecimalFormat df = new DecimalFormat("#.###");

        //view
        Haosheng_txt.setText(df.format(mHaosheng));
        // initShimmer binds tv, which updateShimmer dereferences, so no updateShimmer call may run
        // before this one.
        initShimmer();

        //ImageView
        m_wuhualiangimg = findViewById(R.id.id_result_wuhualiang_img);
        m_result_animal_txt = findViewById(R.id.id_result_animal_txt);
        m_paiming = findViewById(R.id.id_result_paiming);
        // Four language branches; any language other than zh, de or ko gets the English images.
        if (isZh()) {
            m_wuhualiangimg.setImageResource(R.drawable.ic_result_wuhualiang);
            mBackBtn.setBackgroundResource(R.drawable.ic_result_back_btn);
            m_result_animal_txt.setBackgroundResource(R.drawable.ic_result_animal_txt);
            m_paiming.setImageResource(R.drawable.ic_result_paiming);
        } else if (isDe()) {
            m_wuhualiangimg.setImageResource(R.drawable.ic_result_wuhualiaang_de);
            mBackBtn.setBackgroundResource(R.drawable.ic_result_back_btn_de);
            m_result_animal_txt.setBackgroundResource(R.drawable.ic_result_animal_txt_de);
            m_paiming.setImageResource(R.drawable.ic_result_paiming_de);
        } else if (isKo()) {
            m_wuhualiangimg.setImageResource(R.drawable.ic_result_wuhualiaang_ko);
            mBackBtn.setBackgroundResource(R.drawable.ic_result_back_btn_ko);
            m_result_animal_txt.setBackgroundResource(R.drawable.ic_result_animal_txt_ko);
            m_paiming.setImageResource(R.drawable.ic_result_paiming_ko);
        } else {
            m_wuhualiangimg.setImageResource(R.drawable.ic_result_wuhualiaang_en);
            mBackBtn.setBackgroundResource(R.drawable.ic_result_back_btn_en);
            m_result_animal_txt.setBackgroundResource(R.drawable.ic_result_animal_txt_en);
            m_paiming.setImageResource(R.drawable.ic_result_paiming_en);
        }

        rank_view = findViewById(R.id.id_result_rank_value);
        rank_str = findViewById(R.id.id_result_rank_str);

        // Before the reply, the text view shows the above-5 picture and the number view is hidden;
        // initRank switches them once a rank arrives.
        rank_str.setVisibility(View.VISIBLE);
        rank_view.setVisibility(View.GONE);

        if (isZh()) {
            rank_str.setImageResource(mRankRsid[mRankRsid.length - 1]);
        } else if (isDe()) {
            rank_str.setImageResource(mRankRsid_de[mRankRsid_de.length - 1]);
        } else {
            rank_str.setImageResource(mRankRsid_en[mRankRsid_en.length - 1]);
        }

        bonus_grp = findViewById(R.id.id_result_jifen_grp);
        bonus_img3 = findViewById(R.id.id_result_bonus_bit3);
        bonus_img2 = findViewById(R.id.id_result_bonus_bit2);
        bonus_img1 = findViewById(R.id.id_result_bonus_bit1);
        // INVISIBLE, unlike GONE, keeps the outer digit slots' space, so the single 0 stays in the
        // middle slot.
        bonus_img1.setVisibility(View.INVISIBLE);
        bonus_img3.setVisibility(View.INVISIBLE);

        bonus_img2.setVisibility(View.VISIBLE);
        bonus_img2.setImageResource(mBonusRsid[0]);

        bonus_grp_txt = findViewById(R.id.id_result_jifen_grp_na);
        bonus_str = findViewById(R.id.id_result_bonus_str);
        // When offline, the digit group is hidden and the last entry of the bonus table for the
        // current language is shown instead.
        if (!isNetworkConnected()) {
            bonus_grp.setVisibility(View.INVISIBLE);
            bonus_grp_txt.setVisibility(View.VISIBLE);
            if (isZh()) {
                bonus_str.setImageResource(mBonusRsid[mBonusRsid.length - 1]);
            } else if (isDe()) {
                bonus_str.setImageResource(mBonusRsid_de[mBonusRsid_de.length - 1]);
            } else {
                bonus_str.setImageResource(mBonusRsid_en[mBonusRsid_en.length - 1]);
            }
        }
    }

    private int mErrorCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing keys leave the array defaults, and mSerialNum stays null when serialnum is
        // absent.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            mNum_animal[0] = bundle.getInt("user_animal_1_1");
            mNum_animal[1] = bundle.getInt("user_animal_1_2");
            mNum_animal[2] = bundle.getInt("user_animal_1_3");
            mNum_animal[3] = bundle.getInt("user_animal_1_4");
            mNum_animal[4] = bundle.getInt("user_animal_1_5");
            mNum_animal[5] = bundle.getInt("user_animal_1_6");

            mNum_animal[6] = bundle.getInt("user_animal_2_1");
            mNum_animal[7] = bundle.getInt("user_animal_2_2");
            mNum_animal[8] = bundle.getInt("user_animal_2_3");
            mNum_animal[9] = bundle.getInt("user_animal_2_4");
            mNum_animal[10] = bundle.getInt("user_animal_2_5");
            mNum_animal[11] = bundle.getInt("user_animal_2_6");

            mBonus = bundle.getInt("user_bonus");
            Log.e(TAG, "mBonus: " + mBonus);

            mHaosheng = bundle.getDouble("user_haosheng");
            mErrorCode = bundle.getInt("error_code");

            mSerialNum = bundle.getString("serialnum");
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature has to come before setContentView; Android throws if a window
        // feature is requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_result);

        initView();

        preMedia();

        // Offline, the rank picture from initView is replaced with the index-0 image of the
        // current language.
        if (!isNetworkConnected()) {
            rank_str.setVisibility(View.VISIBLE);
            rank_view.setVisibility(View.GONE);
            if (isZh()) {
                rank_str.setImageResource(mRankRsid[0]);
            } else if (isDe()) {
                rank_str.setImageResource(mRankRsid_de[0]);
            } else {
                rank_str.setImageResource(mRankRsid_en[0]);
            }
        }

        updateShimmer();
        // initBonus always shows the digit group and hides the offline label. Offline, the label
        // set in initView is therefore replaced by the intent's bonus digits until InfoFail4UI
        // runs after the request fails.
        initBonus(mBonus);

        initVolley();
        // mQueue is assigned inside initVolley, so the request can only be queued after that call.
        mQueue.add(gameInfoRequest);
    }

    /**
     * Runs on a Volley error or an unreadable reply. It only changes the screen when the network
     * is down at that moment; with a network present, the rank and bonus keep what onCreate drew.
     */
    private void InfoFail4UI() {
        updateShimmer();
        if (!isNetworkConnected()) {
            rank_str.setVisibility(View.VISIBLE);
            rank_view.setVisibility(View.GONE);
            if (isZh()) {
                rank_str.setImageResource(mRankRsid[0]);
            } else if (isDe()) {
                rank_str.setImageResource(mRankRsid_de[0]);
            } else {
                rank_str.setImageResource(mRankRsid_en[0]);
            }
        }

        if (!isNetworkConnected()) {
            bonus_grp.setVisibility(View.INVISIBLE);
            bonus_grp_txt.setVisibility(View.VISIBLE);
            if (isZh()) {
                bonus_str.setImageResource(mBonusRsid[mBonusRsid.length - 1]);
            } else if (isDe()) {
                bonus_str.setImageResource(mBonusRsid_de[mBonusRsid_de.length - 1]);
            } else {
                bonus_str.setImageResource(mBonusRsid_en[mBonusRsid_en.length - 1]);
            }
        }
    }

    /**
     * Creates a new request queue for this activity and builds the game-info GET without sending
     * it; onCreate adds it to the queue.
     */
    private void initVolley() {
        mQueue = Volley.newRequestQueue(this);

        final String url = serverUrl("http://203.0.113.10/monitor/api/app/game/info");

        gameInfoRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.d(TAG, "gameInfoRequest response: " + response.toString());

                        try {
                            // Only status 0 updates state; any other status leaves the screen
                            // unchanged. getInt throws JSONException when a key is missing or not
                            // a number, and the catch routes that to InfoFail4UI.
                            if (response.getInt("status") == 0) {
                                mGameNow = response.getInt("petLevel");
                                mBonus = response.getInt("score");
                                mRank = response.getInt("rank");

                                if (mGameBtn != null) {
                                    // e.g. petLevel 7 picks resid_hudong[1].
                                    mGameBtn.setBackgroundResource(resid_hudong[mGameNow % 6]);
                                }

                                updateShimmer();
                                // Bonus is redrawn before the rank, each from the fields just
                                // read.
                                initBonus(mBonus);
                                initRank(mRank);

                            }

                        } catch (Exception ex) {
                            Log.e(TAG, "gameInfoRequest response", ex);
                            InfoFail4UI();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, error.getMessage(), error);
                InfoFail4UI();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley calls this when it sends the request, so the key header carries the
                // intent's serial number each time.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                headers.put("key", mSerialNum);
                return headers;
            }
        };
    }

    /**
     * The three arrays are parallel: entry i of resumeables and loopables belongs to resids[i].
     * Here they hold the single result track with both flags true, passed to initMedia.
     */
    private void preMedia() {
        int[] resids = {
                R.raw.result,
        };
        boolean[] resumeables = {
                true,
        };
        boolean[] loopables = {
                true,
        };
        initMedia(resids, resumeables, loopables);
    }

    /**
     * Chooses the button label from language and connectivity: Chinese text for zh and English
     * text otherwise, each with an online and an offline variant. Callers invoke it again whenever
     * connectivity may have changed, so the label follows it.
     */
    private void updateShimmer() {
        if (isZh()) {
            if (isNetworkConnected()) {
                tv.setText("互动");
            } else {
                tv.setText("断网");
            }
        } else {
            if (isNetworkConnected()) {
                tv.setText("Pets");
            } else {
                tv.setText("No IP");
            }
        }
    }

    private void initShimmer() {

        tv = findViewById(R.id.id_result_shimmer_tv);
        updateShimmer();

        // Created after the first updateShimmer; the animation itself starts only in onResume.
        shimmer = new Shimmer();
    }

    /**
     * Starts the shimmer on tv unless it is already running, so a repeated call does not restart
     * it.
     */
    private void startAnimation() {
        if (shimmer != null && shimmer.isAnimating()) {

        } else {
            shimmer.start(tv);
        }
    }

    /**
     * Cancels any running shimmer; onResume calls this first so that startAnimation always begins
     * a fresh animation.
     */
    private void clearShimmer() {
        if (shimmer != null) {
            shimmer.cancel();
        }
    }

    /**
     * Offline, it always shows the index-0 image. Online, a rank above 5 shows the last-entry
     * image in the text view, and ranks 1 to 5 show the table entry at that index in the number
     * view, e.g. rank 3 uses index 3. A rank of 0 or below changes nothing, so the picture from
     * initView stays.
     */
    private void initRank(int rank) {
        if (!isNetworkConnected()) {
            rank_str.setVisibility(View.VISIBLE);
            rank_view.setVisibility(View.GONE);
            if (isZh()) {
                rank_str.setImageResource(mRankRsid[0]);
            } else if (isDe()) {
                rank_str.setImageResource(mRankRsid_de[0]);
            } else {
                rank_str.setImageResource(mRankRsid_en[0]);
            }
        } else {
            if (rank > 5) {
                rank_str.setVisibility(View.VISIBLE);
                rank_view.setVisibility(View.GONE);
                if (isZh()) {
                    rank_str.setImageResource(mRankRsid[mRankRsid.length - 1]);
                } else if (isDe()) {
                    rank_str.setImageResource(mRankRsid_de[mRankRsid_de.length - 1]);
                } else {
                    rank_str.setImageResource(mRankRsid_en[mRankRsid_en.length - 1]);
                }
            } else if (rank > 0) {
                rank_view.setVisibility(View.VISIBLE);
                rank_str.setVisibility(View.GONE);
                if (isZh()) {
                    rank_view.setImageResource(mRankRsid[rank]);
                } else if (isDe()) {
                    rank_view.setImageResource(mRankRsid_de[rank]);
                } else {
                    rank_view.setImageResource(mRankRsid_en[rank]);
                }
            }
        }
    }

    /**
     * Splits a score below 1000 into hundreds, tens and ones and shows each digit as an image,
     * hiding leading zeros with GONE. For 57: value3 = 0, value2 = 5, value1 = 7, so only "57"
     * shows. For 305, all three digits show. For 7, both upper digits are hidden. A score of 0 or
     * less shows a single middle 0.
     */
    private void initBonus(int Bonus) {
        bonus_grp.setVisibility(View.VISIBLE);
        bonus_grp_txt.setVisibility(View.INVISIBLE);
        if (Bonus > 0) {

            int value3 = Bonus / 100;
            int value2 = (Bonus - value3 * 100) / 10;
            int value1 = Bonus - value3 * 100 - value2 * 10;

            bonus_img1.setVisibility(View.VISIBLE);
            bonus_img1.setImageResource(mBonusRsid[value1]);

            bonus_img2.setVisibility(View.VISIBLE);
            bonus_img2.setImageResource(mBonusRsid[value2]);

            bonus_img3.setVisibility(View.VISIBLE);
            bonus_img3.setImageResource(mBonusRsid[value3]);

            // The tens digit is hidden only when the hundreds digit is also zero, so an inner zero
            // as in 305 stays visible.
            if (value3 == 0) {
                bonus_img3.setVisibility(View.GONE);
                if (value2 == 0) {
                    bonus_img2.setVisibility(View.GONE);
                }
            }
        } else {
            bonus_img1.setVisibility(View.INVISIBLE);
            bonus_img3.setVisibility(View.INVISIBLE);

            bonus_img2.setVisibility(View.VISIBLE);
            bonus_img2.setImageResource(mBonusRsid[0]);
        }
    }

    /**
     * Clears mExit so this activity's later destroy does not kill the process. The activity is not
     * finished and stays under GameActivity in the back stack, and game_now carries the current
     * pet level.
     */
    private void startGameActivity() {
        mExit = false;
        Bundle bundle = new Bundle();
        bundle.putInt("game_now", mGameNow);
        bundle.putString("serialnum", mSerialNum);
        Intent intent = new Intent(ResultActivity.this, GameActivity.class);
        intent.putExtras(bundle);
        ResultActivity.this.startActivity(intent);
        return;
    }

    @Override
    protected void onResume() {
        // Reset on each resume, so only a back press after resuming makes onDestroy kill the
        // process.
        mExit = false;
        super.onResume();
        clearShimmer();
        startAnimation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Kills the app's process when the destroy follows a back press; navigating through the
        // buttons leaves mExit false and the process alive.
        if (mExit) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Opens WelcomeActivity and finishes this one; mExit is cleared first so the resulting
     * onDestroy does not kill the process.
     */
    private void startWelcomeActivity() {
        mExit = false;
        Intent intent = new Intent(ResultActivity.this, WelcomeActivity.class);
        ResultActivity.this.startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Set before super.onBackPressed, which by default finishes the activity, so the following
        // onDestroy sees true and ends the process.
        mExit = true;
        super.onBackPressed();
    }
}
