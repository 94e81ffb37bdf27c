/*
 * Runs a small breathing-driven underwater game on a transparent SurfaceView, with a worker thread
 * that calls logic() and then draw() about every 50 ms. The thread runs from surfaceCreated until
 * surfaceDestroyed clears isRunning and joins it. Breath input arrives only through onOperation
 * codes: 1 starts BREATHIN and 255 ends it. Those codes drive the eye progress, the bird's fire
 * rate and its vertical motion, and each fish the frozen bird touches raises mGrade. init must run
 * before the view is sized, because onSizeChanged builds every sprite from the bitmaps that init
 * loads. When the time counter reaches its limit, a Handler asks the hosting BaseActivity to show
 * a dialog, and logic idles until setContAfterDialog or setInitAfterDialog resumes it.
 */
package com.lorbemex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lorbemex.demogame.BaseActivity;
import com.lorbemex.demogame.R;
import com.lorbemex.utils.DateUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements Runnable for the game loop and SurfaceHolder.Callback so that the surface lifecycle
 * starts and stops that loop.
 */
public class GameFlabbyBird extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    /**
     * Breath state set by onOperation and read each frame by logicRProg; BREATHOUT launches a
     * GOODFIRE only once the bird reports it has reset.
     */
    private enum ActionSets {
        NOACTION, BREATHIN, BREATHOUT
    };

    /**
     * WAITTING becomes PREPARE on any onOperation code, PREPARE becomes RUNNING when the Prepare
     * counter reaches 300, RUNNING becomes DIALOG at the time limit, and DIALOG returns to RUNNING
     * through the two set*AfterDialog methods; STOP reinitialises positions and falls back to
     * WAITTING.
     */
    private enum GameStatus {
        WAITTING, PREPARE, RUNNING, DIALOG, STOP
    };

    /**
     * Direction of the bird's motion in logicBird: GOODFIRE grows a negative offset so the bird
     * rises, BADFIRE grows a positive one so it sinks.
     */
    private enum BombVects {
        NOFIRE, GOODFIRE, BADFIRE
    };

    /**
     * Full view bounds, set in onSizeChanged; drawBg stretches the background bitmap over it.
     */
    private RectF mGamePanelRect = new RectF();

    // Holder
    private SurfaceHolder mHolder;
    // Thread
    private Thread t;
    // Thread switch
    private volatile boolean isRunning;
    // Canvas
    private Canvas mCanvas;
    // Width and Height of Canvas
    private int mWidth, mHeight;

    private Paint mPaint;

    /**
     * Per-kind pixels travelled since the last spawn; logicFish adds the kind's speed each frame
     * and resets the counter to 0 when it creates a new fish.
     */
    private int mFish1MoveDistance, mFish2MoveDistance, mFish3MoveDistance;

    private Bitmap mBg, mFishBitmap1, mFishBitmap2, mFishBitmap3;

    /**
     * Bitmap decoded from the cloud resource id; it is handed to every Fish and to the Bird.
     */
    private Bitmap mFishBitmapc;

    private int[] mGrades; // 泡泡等级图片资源

    private int[] mFishs; // 鱼图片资源

    private int[] mNums; // 数字图片资源

    private boolean[] mFishDirect; // 鱼方向

    private int mFishCloudRsid;
    private int mBgRsid, mBirdRsid, mAlarmRsid, mBatteryRsid;

    /**
     * One bubble per fish kind, showing bubble resources mGate, mGate + 1 and mGate + 2 of the
     * current group.
     */
    public Bubble mBubble1, mBubble2, mBubble3; // 泡泡
    private Bitmap mBubbleBitmap1, mBubbleBitmap2, mBubbleBitmap3; // 泡泡图片
    private Bitmap mBatteryBitmap, mRProgBitmap, mBirdBitmap, mAlarmBitmap;
    // 等级图片、鱼图片
    private Bitmap[] mBubbleGradeBitmap, mFishBitmaps;
    // 数字图片
    private Bitmap[] mNumBitmap;
    /**
     * Raised by one for each fish hit in checkGameBonus and lowered by one, but not below 0, when
     * the bird rises out of range in logicBird.
     */
    public int mGrade = 0; // 游戏等级

    private DebugBox mDebug; // Debug

    private GameStatus mStatus = GameStatus.WAITTING; // 游戏状态


    private Bird mBird; // 游戏精灵
    private Battery mBattery; // 电池
    /**
     * Vertical offset from the resources, passed to RoundProgress when it is built or refreshed.
     */
    private int mRPBYoffset; // 眼睛进度条的偏移量

    private RoundProgress mRProg; // 眼睛进度条
    private SpringProgressView mTProg; // 闹钟进度条
    private Prepare mPrepare;
    private Bitmap mPreBitmap1, mPreBitmap2, mPreBitmap3;
    private final int mBirdUpDis = Util.dp2px(getContext(), TOUCH_UP_SIZE); // 鸟向上移动的距离
    /**
     * Signed per-frame offset added to the bird's Y. Because the offset itself grows by
     * mAutoDownSpeed each frame, the motion accelerates: with a step of s, the offsets run -s,
     * -2s, -3s, and the bird moves 6s in three frames.
     */
    private int mTmpBirdDis; // 鸟当前距离
    private final int mAutoDownSpeed = Util.dp2px(getContext(), 4);// 自动下降的距离

    /**
     * Spawn spacing per kind. Against the per-frame speeds this gives roughly one new fish every
     * 100 frames for kind 1 (200 / 2 dp), 84 for kind 2 (250 / 3) and 75 for kind 3 (300 / 4),
     * which at 50 ms per frame is about 4 to 5 seconds.
     */
    private final int FISH1_DIS_BETWEEN_TWO = Util.dp2px(getContext(), 200);// 第一种鱼，两条鱼之前的横向距离
    private final int FISH2_DIS_BETWEEN_TWO = Util.dp2px(getContext(), 250);// 第二种鱼，两条鱼之前的横向距离
    private final int FISH3_DIS_BETWEEN_TWO = Util.dp2px(getContext(), 300);// 第三种鱼，两条鱼之前的横向距离

    private int mPreBitmapRsid1,mPreBitmapRsid2,mPreBitmapRsid3;

    /**
     * initPos cycles this through 0, 1, 2, 3 and back to 0. Each group reads indices mGate through
     * mGate + 2, so the fish, direction and bubble arrays need at least six entries.
     */
    public int mGate = 0;// 用于标识鱼以及泡泡的组，0代表第一组
    private int mAotmationType = 2;
    public boolean mReInit = false; // 为true时initPos不切换到下一组

    private int mSingleGradeWidth, mSingleGradeHeight;// 每一个等级的图片所占有的宽度，高度
    /**
     * Rectangle anchored at the origin; drawGrades moves the canvas rather than the rectangle to
     * place each digit.
     */
    private RectF mSingleNumRectF;// 数字图片的矩形，用来在canvas上绘制
    /**
     * Digit height as a share of view height; a 1200 px tall view gives 80 px digits.
     */
    private static final float RADIO_SINGLE_NUM_HEIGHT = 1 / 15f;// 数字所占比例

    private List<Fish> mFish1s = new ArrayList<Fish>();// 第一种鱼
    private List<Fish> mFish2s = new ArrayList<Fish>();// 第二种鱼
    private List<Fish> mFish3s = new ArrayList<Fish>();// 第三种鱼

    public int[] mBubbles; // 泡泡图片资源

    /**
     * Scratch list for fish that must leave. It is filled during iteration and removed afterwards,
     * because removing from a list inside its for-each would throw
     * ConcurrentModificationException; it is cleared after each kind.
     */
    private List<Fish> mNeedRemoveFish = new ArrayList<Fish>();

    private int mRProgValue = 0, mMaxProg = 100;// 眼睛进度条的值和总值,默认0/100

    private boolean mReadforFire = false, mchangevalue = false; // 是否准备好吹泡泡,换去泡泡时候的延迟

    /**
     * Horizontal pixels each fish kind moves per frame; each is also the amount added to that
     * kind's spawn counter.
     */
    private int mFish1Speed = Util.dp2px(getContext(), 2), mFish2Speed = Util.dp2px(getContext(), 3),
            mFish3Speed = Util.dp2px(getContext(), 4); // 每条鱼速度,当前选用的是dp

    private BombVects mFiretheBall = BombVects.NOFIRE;

    private ActionSets mAction = ActionSets.NOACTION;

    private float mVectRate = 1;

    private String mVersionCode = "暂未获取", mSerialsNum = "暂未获取", mTempValue = "暂未获取",
            mBatteryValue = "暂未获取";

    /**
     * Starts at 100 and gains 1 per RUNNING frame, so it reaches 1100 after 1000 frames, about 50
     * s at the 50 ms pace and longer if frames overrun.
     */
    private int mTProgValue = 100, mMaxTProgValue = 1100;// 时间进度条的值和总值

    /**
     * Set when the dialog message is posted, so the message goes out once per time limit and not
     * on every frame at the cap.
     */
    private boolean mTProgSend = false;// 时间进度条提醒标记

    private static final int TOUCH_UP_SIZE = -16;

    private MyHandler_dialog mHandler_dialog = null;

    Context mcontext;

    /**
     * Holds the view through a WeakReference so a queued message does not keep it alive.
     * handleMessage runs on the looper of the thread that constructed the handler, so showDialog
     * and the activity callback run there and not on the game thread.
     */
    class MyHandler_dialog extends Handler {
        WeakReference<GameFlabbyBird> mlogic;

        MyHandler_dialog(GameFlabbyBird logic) {
            mlogic = new WeakReference<GameFlabbyBird>(logic);
        }

        @Override
        public void handleMessage(Message msg) {

            GameFlabbyBird logic = mlogic.get();
            logic.showDialog();
        }
    };

    private double mUnitAotmationValue[] = new double[] {0.0037, 0.0047, 0.005, 0.0053, 0.0058};

    public double mTotalAotmationValue = 0;
    /**
     * Summed in onOperation from each BREATHIN start to the following 255 code; both totals return
     * to 0 in the three-argument init.
     */
    public long mAotmationMills = 0; // 充值气泡总时间
    public long mPreviousMills = 0; // 保存气泡启动的时间

    /**
     * Places the surface above the window with a translucent pixel format so transparent areas
     * show through. It creates the dialog handler here, on the constructing thread, and keeps the
     * screen on while the view is shown.
     */
    public GameFlabbyBird(Context context, AttributeSet attrs) {
        super(context, attrs);
        mcontext = context;
        mHandler_dialog = new MyHandler_dialog(this);
        mHolder = getHolder();
        mHolder.addCallback(this);
        this.setZOrderOnTop(true);// 设置画布 背景透明
        mHolder.setFormat(PixelFormat.TRANSLUCENT);

        setFocusable(true);
        setFocusableInTouchMode(true);
        this.setKeepScreenOn(true);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
    }

    /**
     * Returns the bird to its starting height and clears the offset, the action, the fire
     * direction and the readiness flag; used after a hit, after the bird leaves its range, and
     * from initPos.
     */
    private void resetBird() {

        mTmpBirdDis = 0;
        mBird.resetHeigt();
        mAction = ActionSets.NOACTION;
        mFiretheBall = BombVects.NOFIRE;
        mReadforFire = false;
    }

    /**
     * Checks are ordered. A hit resets first. Rising past -mHeight/8 costs a grade before
     * resetting, and sinking past mHeight/10 just resets. Only otherwise does the bird move. With
     * mHeight 1600 the limits are -200 and 160 px.
     */
    private void logicBird() {
        if (mBird.getFired()) {
            resetBird();
        } else if (mTmpBirdDis < -1 * mHeight / 8) {

            if (mGrade > 0) {
                mGrade--;
            }
            resetBird();
        } else if (mTmpBirdDis > mHeight / 10) {
            resetBird();
        } else if (mFiretheBall == BombVects.GOODFIRE) {
            mTmpBirdDis -= mAutoDownSpeed;
            mBird.setY(mBird.getY() + mTmpBirdDis);
            mBird.setmReset(false);
        } else if (mFiretheBall == BombVects.BADFIRE) {
            mTmpBirdDis += mAutoDownSpeed;
            mBird.setY(mBird.getY() + mTmpBirdDis);
            mBird.setmReset(false);
        }
    }

    /**
     * The host context must be a BaseActivity; the cast throws ClassCastException otherwise.
     */
    private void PlayMedia_Bomb() {
        ((BaseActivity) mcontext).PlayMedia_Bomb();
    }

    /**
     * Runs before the status switch in logic, so the frame on which the Prepare counter equals 300
     * already performs RUNNING logic.
     */
    private void logicPrepare() {
        if (mPrepare.getCount() == 300 && mStatus == GameStatus.PREPARE) {
            mStatus = GameStatus.RUNNING;
        }
    }

    /**
     * Per-frame update. PREPARE only moves fish. RUNNING moves fish and bird, updates both
     * progress counters and checks hits. DIALOG and WAITTING change nothing, so the scene freezes.
     */
    private void logic() {
        logicPrepare();
        switch (mStatus) {
            case PREPARE:
                logicFish();
                break;
            case RUNNING:
                logicFish();
                logicBird();
                logicRProg();
                logicTProg();
                // Runs after the bird moved this frame; one sound plays per frame even when
                // several fish kinds are hit together.
                if (checkGameBonus()) {

                    PlayMedia_Bomb();
                }

                break;

            // Reinitialises positions and drops back to WAITTING, so the next onOperation code
            // starts a new PREPARE phase.
            case STOP:
                mStatus = GameStatus.WAITTING;
                initPos();
                break;
            default:
                break;
        }
    }

    /**
     * Moves to the next fish group unless mReInit asks to keep the current one (that flag is
     * consumed here). It then rebuilds one fish per kind, clears motion counters and the bird, and
     * reloads the three bubble bitmaps for the group.
     */
    private void initPos() {
        if (mReInit) {
            mReInit = false;
        } else {
            if (mGate < 3) {
                mGate++;
            } else
                mGate = 0;
        }

        mFish1s.clear();
        mFish2s.clear();
        mFish3s.clear();
        mFish1s.add(new Fish(getContext(), mWidth, mHeight, mFishBitmaps[mGate], mFishBitmapc, 1,
                mFishDirect[mGate]));
        mFish2s.add(new Fish(getContext(), mWidth, mHeight, mFishBitmaps[mGate + 1], mFishBitmapc,
                2, mFishDirect[mGate + 1]));
        mFish3s.add(new Fish(getContext(), mWidth, mHeight, mFishBitmaps[mGate + 2], mFishBitmapc,
                3, mFishDirect[mGate + 2]));
        mNeedRemoveFish.clear();

        mBird.resetHeigt();

        mTmpBirdDis = 0;
        resetBird();

        mFish1MoveDistance = 0;
        mFish2MoveDistance = 0;
        mFish3MoveDistance = 0;

        mBubbleBitmap1 = loadImageByResId(mBubbles[mGate]);
        mBubbleBitmap2 = loadImageByResId(mBubbles[mGate + 1]);
        mBubbleBitmap3 = loadImageByResId(mBubbles[mGate + 2]);

        // Bubbles are reset and then given the new group's bitmap and resource id.
        mBubble1.reSet();
        mBubble2.reSet();
        mBubble3.reSet();

        if (mBubble1 != null) {
            mBubble1.resetBitmap(mBubbleBitmap1, mBubbles[mGate]);
        }
        if (mBubble2 != null) {
            mBubble2.resetBitmap(mBubbleBitmap2, mBubbles[mGate + 1]);
        }
        if (mBubble3 != null) {
            mBubble3.resetBitmap(mBubbleBitmap3, mBubbles[mGate + 2]);
        }

        mchangevalue = false;

    }

    /**
     * While breathing in, the eye value rises 5 per frame, reaching 100 after 20 frames. The fire
     * rate runs from 2 to 5: at 25 it is 25 / 50 * 3 + 2 = 3.5, and at 50 or more it is 5.
     * Breathing out launches a GOODFIRE whatever the value. With no action the rate drops back to
     * 2, but only once the bird has reset.
     */
    private void logicRProg() {
        if (mAction == ActionSets.BREATHIN) {
            if (mRProgValue < mMaxProg) {
                mRProgValue += 5;

                if (mRProgValue > mMaxProg / 2) {
                    mReadforFire = true;
                    mBird.setfireRate(5);
                } else
                    mBird.setfireRate((mRProgValue * 1.0f / (mMaxProg / 2) * 3 + 2));
            } else {

                // Clamps at the maximum, since the step of 5 could otherwise overshoot a maximum
                // that is not a multiple of 5.
                mRProgValue = mMaxProg;
                mReadforFire = true;
                if (mBird.ismReset()) {
                    mBird.setFrezon(false);
                    mBird.setFired(false);

                }
            }

        } else if (mAction == ActionSets.BREATHOUT) {
            // The shot and the emptying of the eye bar wait for the bird to report a reset, so a
            // breath released mid-flight does not launch a second shot.
            if (mBird.ismReset()) {
                mFiretheBall = BombVects.GOODFIRE;

                mRProgValue = 0;
                mReadforFire = false;
            }
            if (mBird.ismReset()) {
                mBird.setFrezon(false);
                mBird.setFired(false);

            }

        } else {

            if (mBird.ismReset()) {
                mBird.setFrezon(false);
                mBird.setfireRate(2);
                mBird.setFired(false);
            }
        }
    }

    /**
     * Restarts the Prepare counter at 0; logicPrepare then waits for it to reach 300.
     */
    private void showPrepareTips() {
        if (mPrepare != null) {
            mPrepare.setCount(0);
        }
    }

    /**
     * In RUNNING, code 1 starts a breath and stamps its start time. Code 255 turns an ongoing
     * breath into BREATHOUT and adds its length to mAotmationMills, or clears the action
     * otherwise. Other codes change nothing. In WAITTING any code starts PREPARE and the timer.
     * Every code is written to the debug box.
     */
    public void onOperation(int code) {
        switch (mStatus) {

            case RUNNING:
                if (code == 1) {
                    mAction = ActionSets.BREATHIN;
                    mPreviousMills = DateUtil.getCurrentTimeMillis();
                }
                if (code == 255) {
                    if (mAction == ActionSets.BREATHIN) {
                        mAction = ActionSets.BREATHOUT;
                        mAotmationMills += DateUtil.getCurrentTimeMillis()- mPreviousMills;
                    } else {
                        mAction = ActionSets.NOACTION;
                    }
                }
                break;
            case WAITTING:
                mStatus = GameStatus.PREPARE;
                showPrepareTips();
                mTProg.startTimer();
                mAction = ActionSets.NOACTION;
                break;

            default:
                break;
        }
        updateTempDebug(String.valueOf(code));
    }

    /**
     * Pushes all four debug strings to DebugBox; the version, battery and serial setters only
     * store their value, which appears at the next update.
     */
    private void updateTempDebug(String temp) {
        mTempValue = temp;
        mDebug.setDebug(mSerialsNum, mVersionCode, mTempValue, mBatteryValue);
    }

    public void setVersionDebug(String version) {
        mVersionCode = version;
    }

    public void setBatteryDebug(String Battery) {
        mBatteryValue = Battery;
    }

    public void setSerialsDebug(String serials) {
        mSerialsNum = serials;
    }

    /**
     * Counts frames toward mMaxTProgValue and posts one dialog message when the cap is reached;
     * setContAfterDialog and setInitAfterDialog lower the value again.
     */
    private void logicTProg() {
        if (mTProgValue < mMaxTProgValue) {
            mTProgValue++;
            mTProgSend = false;
        } else {// 时间进度条到达上限视为结束
            if (!mTProgSend) {
                mHandler_dialog.sendEmptyMessage(0);
                mTProgSend = true;
            }
        }
    }

    /**
     * For each kind, fish whose right edge is left of the bird's X are skipped. Hits count only
     * while the bird reports frozen. The first touching fish per kind scores, freezes and shakes
     * its bubble, so up to three points can come in one frame. logicFish removes frozen fish on
     * the next frame.
     */
    private boolean checkGameBonus() {

        boolean rtn = false;

        for (Fish Fish1 : mFish1s) {

            if ((Fish1.getX() + Fish1.getWidth()) < mBird.getX()) {
                continue;
            }

            if (mBird.getFrezon()) {
                if (Fish1.touchBird(mBird)) {
                    mGrade++;
                    Fish1.setFrezon(true);
                    mBird.setFired(true);

                    mBubble1.setShake(true);

                    rtn = true;
                    break;
                }
            }

        }
        for (Fish Fish2 : mFish2s) {

            if ((Fish2.getX() + Fish2.getWidth()) < mBird.getX()) {
                continue;
            }

            if (mBird.getFrezon()) {
                if (Fish2.touchBird(mBird)) {
                    mGrade++;
                    Fish2.setFrezon(true);
                    mBird.setFired(true);
                    mBubble2.setShake(true);
                    rtn = true;
                    break;
                }
            }
        }

        for (Fish Fish3 : mFish3s) {
            if ((Fish3.getX() + Fish3.getWidth()) < mBird.getX()) {
                continue;
            }
            if (mBird.getFrezon()) {
                if (Fish3.touchBird(mBird)) {
                    mGrade++;
                    Fish3.setFrezon(true);
                    mBird.setFired(true);
                    mBubble3.setShake(true);
                    rtn = true;
                    break;
                }
            }
        }
        return rtn;
    }

    /**
     * Sets STOP, which logic turns into a reset to WAITTING on the next frame.
     */
    private void checkGameOver() {
        mStatus = GameStatus.STOP;
    }

    /**
     * For each kind, frozen fish are dropped, and the rest move by that kind's speed: rightward
     * when getmLeft is true, until X passes mWidth, or leftward until X drops below -mWidth.
     * Leavers are removed after the loop. A new fish spawns whenever the kind's counter reaches
     * its spacing, regardless of removals.
     */
    private void logicFish() {

        // 先让鱼游动
        // 第一种鱼
        for (Fish Fish1 : mFish1s) {
            if (Fish1.getFrezon()) {// 如果被冰冻，那么这条鱼就需要被去除了
                mNeedRemoveFish.add(Fish1);
                continue;

            }
            if (Fish1.getmLeft()) {

                if (Fish1.getX() > mWidth) {
                    mNeedRemoveFish.add(Fish1);
                    continue;
                }

                Fish1.setX(Fish1.getX() + mFish1Speed);
            } else {
                if (Fish1.getX() < -mWidth) {
                    mNeedRemoveFish.add(Fish1);
                    continue;
                }
                Fish1.setX(Fish1.getX() - mFish1Speed);
            }

        }
        // 移除所有需要被删除的鱼
        mFish1s.removeAll(mNeedRemoveFish);
        mNeedRemoveFish.clear();
        mFish1MoveDistance = (mFish1MoveDistance + mFish1Speed);

        // 判断是否需要创建新鱼
        if (mFish1MoveDistance >= FISH1_DIS_BETWEEN_TWO) {
            mFish1s.add(new Fish(getContext(), mWidth, mHeight, mFishBitmaps[mGate], mFishBitmapc,
                    1, mFishDirect[mGate]));
            mFish1MoveDistance = 0;

        }

        // 第二种鱼
        for (Fish Fish2 : mFish2s) {
            if (Fish2.getFrezon()) {// 如果被冰冻，那么这条鱼就需要被去除了
                mNeedRemoveFish.add(Fish2);
                continue;
            } else if (Fish2.getmLeft()) {

                if (Fish2.getX() > mWidth) {
                    mNeedRemoveFish.add(Fish2);
                    continue;
                }
                Fish2.setX(Fish2.getX() + mFish2Speed);
            } else {
                if (Fish2.getX() < -mWidth) {
                    mNeedRemoveFish.add(Fish2);
                    continue;
                }
                Fish2.setX(Fish2.getX() - mFish2Speed);
            }

        }
        // 移除所有需要被删除的鱼
        mFish2s.removeAll(mNeedRemoveFish);
        mNeedRemoveFish.clear();
        mFish2MoveDistance = (mFish2MoveDistance + mFish2Speed);

        // 判断是否需要创建新鱼
        if (mFish2MoveDistance >= FISH2_DIS_BETWEEN_TWO) {
            mFish2s.add(new Fish(getContext(), mWidth, mHeight, mFishBitmaps[mGate + 1],
                    mFishBitmapc, 2, mFishDirect[mGate + 1]));
            mFish2MoveDistance = 0;

        }
        // 第三种鱼
        for (Fish Fish3 : mFish3s) {
            if (Fish3.getFrezon()) {// 如果被冰冻，那么这条鱼就需要被去除了
                mNeedRemoveFish.add(Fish3);
                continue;

            } else if (Fish3.getmLeft()) {

                if (Fish3.getX() > mWidth) {
                    mNeedRemoveFish.add(Fish3);
                    continue;
                }
                Fish3.setX(Fish3.getX() + mFish3Speed);
            } else {
                if (Fish3.getX() < -mWidth) {
                    mNeedRemoveFish.add(Fish3);
                    continue;
                }
                Fish3.setX(Fish3.getX() - mFish3Speed);

            }

        }
        // 移除所有需要被删除的鱼
        mFish3s.removeAll(mNeedRemoveFish);
        mNeedRemoveFish.clear();
        mFish3MoveDistance = (mFish3MoveDistance + mFish3Speed);

        // 判断是否需要创建新鱼
        if (mFish3MoveDistance >= FISH3_DIS_BETWEEN_TWO) {
            mFish3s.add(new Fish(getContext(), mWidth, mHeight, mFishBitmaps[mGate + 2],
                    mFishBitmapc, 3, mFishDirect[mGate + 2]));
            mFish3MoveDistance = 0;

        }

    }

    /**
     * Consumes every touch without acting on it, so gameplay input comes only through onOperation.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Resumes the same group: the time counter returns to 100, which allows another 1000 frames,
     * and the eye bar is emptied.
     */
    public void setContAfterDialog() {
        mStatus = GameStatus.RUNNING;
        mTProgValue = 100;
        mRProgValue = 0;
        mAction = ActionSets.NOACTION;
    }

    /**
     * Like setContAfterDialog but also calls initPos, which moves to the next fish group unless
     * mReInit is set.
     */
    public void setInitAfterDialog() {
        mStatus = GameStatus.RUNNING;
        mTProgValue = 100;
        mRProgValue = 0;
        mAction = ActionSets.NOACTION;
        initPos();

    }

    /**
     * Runs on the handler's thread. Setting DIALOG makes logic skip all updates while the
     * activity's dialog is open.
     */
    private void showDialog() {
        ((BaseActivity) mcontext).onDialogShow();
        mStatus = GameStatus.DIALOG;
    }

    /**
     * Constructor for creating the view in code; delegates with no attributes.
     */
    public GameFlabbyBird(Context context) {
        this(context, null);
    }

    /**
     * Only drops references. Call it only once the game loop has stopped, because logic still uses
     * mHandler_dialog and mcontext, and the init arrays must already be set.
     */
    public void cleanup() {
        mcontext = null;
        mHandler_dialog = null;
        mBg = null;
        mBirdBitmap = null;
        mAlarmBitmap = null;
        mBatteryBitmap = null;
        mRProgBitmap = null;

        mBubbleBitmap1 = null;
        mBubbleBitmap2 = null;
        mBubbleBitmap3 = null;
        for (int i = 0; i < mBubbleGradeBitmap.length; i++) {
            mBubbleGradeBitmap[i] = null;
        }

        mFishBitmap1 = null;
        mFishBitmap2 = null;
        mFishBitmap3 = null;
        mFishBitmapc = null;
        for (int i = 0; i < mFishBitmaps.length; i++) {
            mFishBitmaps[i] = null;
        }
        for (int i = 0; i < mNumBitmap.length; i++) {
            mNumBitmap[i] = null;
        }

        mPreBitmap1 = null;
        mPreBitmap2 = null;
        mPreBitmap3 = null;

    }

    /**
     * Also records the type and zeroes both breath-timing totals before delegating.
     */
    public void init(GameRes res, int start, int type) {

        mAotmationType = type;
        mPreviousMills = 0;
        mAotmationMills = 0;
        init(res, start);
    }

    /**
     * start selects which fish, bubble and direction set the resources return. Bitmaps are decoded
     * first, then any sprites that already exist receive them; the null checks cover a first call
     * made before onSizeChanged has built the sprites.
     */
    public void init(GameRes res, int start) {
        mGrades = res.getmGrade();
        mFishs = res.getmFish(start);
        mNums = res.getmNumber();
        mBubbles = res.getmBubble(start);
        mFishDirect = res.getmFishDirect(start);

        mFishCloudRsid = res.getmCloud();

        mBgRsid = res.getmBg();

        mBirdRsid = res.getmBird();
        mAlarmRsid = res.getmTimer();
        mBatteryRsid = res.getmBattery();
        mRPBYoffset = res.getoffset();
        mPreBitmapRsid1 = res.getmPreBitmap1();
        mPreBitmapRsid2 = res.getmPreBitmap2();
        mPreBitmapRsid3 = res.getmPreBitmap3();

        initBitmaps();

        if (mRProg != null) {
            mRProg.resetYOffset(mRPBYoffset);
        }
        if (mBattery != null) {
            mBattery.resetBitmap(mBatteryBitmap);
        }
        if (mBubble1 != null) {
            mBubble1.resetBitmap(mBubbleBitmap1, mBubbles[mGate]);
        }
        if (mBubble2 != null) {
            mBubble2.resetBitmap(mBubbleBitmap2, mBubbles[mGate + 1]);
        }
        if (mBubble3 != null) {
            mBubble3.resetBitmap(mBubbleBitmap3, mBubbles[mGate + 2]);
        }


    }

    /**
     * Same flow with raw resource ids. The three Prepare resource ids are not set here and keep
     * whatever an earlier init stored.
     */
    public void init(int[] GradesRsid, int[] FishsRsid, int[] NumsRsid, int[] BubblesRsid,
                     boolean[] FishDirect, int FishCloudRsid, int BgRsid, int BirdRsid,
                     int AlarmRsid, int BatteryRsid, int RPBYoffset) {
        mGrades = GradesRsid;
        mFishs = FishsRsid;
        mNums = NumsRsid;
        mBubbles = BubblesRsid;
        mFishDirect = FishDirect;
        mFishCloudRsid = FishCloudRsid;
        mBgRsid = BgRsid;
        mBirdRsid = BirdRsid;
        mAlarmRsid = AlarmRsid;
        mBatteryRsid = BatteryRsid;
        mRPBYoffset = RPBYoffset;

        initBitmaps();

        if (mRProg != null) {
            mRProg.resetYOffset(mRPBYoffset);
        }
        if (mBattery != null) {
            mBattery.resetBitmap(mBatteryBitmap);
        }
        if (mBubble1 != null) {
            mBubble1.resetBitmap(mBubbleBitmap1, mBubbles[mGate]);
        }
        if (mBubble2 != null) {
            mBubble2.resetBitmap(mBubbleBitmap2, mBubbles[mGate + 1]);
        }
        if (mBubble3 != null) {
            mBubble3.resetBitmap(mBubbleBitmap3, mBubbles[mGate + 2]);
        }


    }

    /**
     * Decodes every resource into bitmaps. Array sizes follow the id arrays, mFishs needs at least
     * three entries for the three single fish bitmaps, and the eye image is always the fixed
     * drawable.
     */
    private void initBitmaps() {
        mBg = loadImageByResId(mBgRsid);
        mBirdBitmap = loadImageByResId(mBirdRsid);

        mAlarmBitmap = loadImageByResId(mAlarmRsid);
        mBatteryBitmap = loadImageByResId(mBatteryRsid);
        mRProgBitmap = loadImageByResId(R.drawable.eye);

        // 初始化泡泡
        mBubbleBitmap1 = loadImageByResId(mBubbles[mGate]);
        mBubbleBitmap2 = loadImageByResId(mBubbles[mGate + 1]);
        mBubbleBitmap3 = loadImageByResId(mBubbles[mGate + 2]);

        // 泡泡等级图片
        mBubbleGradeBitmap = new Bitmap[mGrades.length];
        for (int i = 0; i < mBubbleGradeBitmap.length; i++) {
            mBubbleGradeBitmap[i] = loadImageByResId(mGrades[i]);
        }

        mFishBitmap1 = loadImageByResId(mFishs[0]);
        mFishBitmap2 = loadImageByResId(mFishs[1]);
        mFishBitmap3 = loadImageByResId(mFishs[2]);
        mFishBitmapc = loadImageByResId(mFishCloudRsid);

        mFishBitmaps = new Bitmap[mFishs.length];
        for (int i = 0; i < mFishBitmaps.length; i++) {
            mFishBitmaps[i] = loadImageByResId(mFishs[i]);

        }

        // 每一个数字(得分)
        mNumBitmap = new Bitmap[mNums.length];
        for (int i = 0; i < mNumBitmap.length; i++) {
            mNumBitmap[i] = loadImageByResId(mNums[i]);
        }

        mPreBitmap1 = loadImageByResId(mPreBitmapRsid1);
        mPreBitmap2 = loadImageByResId(mPreBitmapRsid2);
        mPreBitmap3 = loadImageByResId(mPreBitmapRsid3);

    }

    /**
     * Each new surface starts a new game thread. surfaceDestroyed clears isRunning and waits for the
     * thread to end its current frame, so no two game threads run at once.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.e("TAG", "surfaceCreated");
        isRunning = true;
        t = new Thread(this);
        t.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.e("TAG", "surfaceChanged");
    }

    /**
     * The join runs on the callback thread, so this method returns only after the game thread's
     * last frame has posted its canvas; it can block for up to one frame plus its sleep.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.e("TAG", "surfaceDestroyed");
        isRunning = false;
        try {
            t.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Paces frames to 50 ms: a frame taking 12 ms sleeps 38 ms, and a frame taking 50 ms or more
     * runs the next one at once. isRunning is checked only between frames.
     */
    @Override
    public void run() {
        while (isRunning) {
            long start = System.currentTimeMillis();
            logic();
            draw();
            long end = System.currentTimeMillis();
            if (end - start < 50) {
                try {
                    Thread.sleep(50 - (end - start));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * lockCanvas returns null when the surface is unavailable, which skips the frame. Layers paint
     * back to front: background, battery, eye bar, fish, bird, bubbles, then the Prepare overlay.
     * Any exception is caught, and the finally block still posts a locked canvas so the surface is
     * not left locked.
     */
    private void draw() {
        try {
            mCanvas = mHolder.lockCanvas();
            if (mCanvas != null) {
                drawBg();

                drawBattery();
                drawRProg();
                drawFish();

                drawBird();
                drawBubble();
                drawPrepare();
            }
        } catch (Exception e) {
        } finally {
            if (mCanvas != null)
                mHolder.unlockCanvasAndPost(mCanvas);
        }
    }

    /**
     * A null source rectangle draws the whole bitmap, scaled to fill the panel.
     */
    private void drawBg() {
        mCanvas.drawBitmap(mBg, null, mGamePanelRect, null);

    }

    private void drawBird() {
        mBird.draw(mCanvas);
    }

    private void drawBattery() {
        mBattery.draw(mCanvas);
    }



    private void drawBubble() {

        mBubble1.draw(mCanvas);
        mBubble2.draw(mCanvas);
        mBubble3.draw(mCanvas);

    }

    private void drawFish() {
        for (Fish Fish1 : mFish1s) {
            Fish1.draw(mCanvas);
        } // 第一种鱼

        for (Fish Fish2 : mFish2s) {
            Fish2.draw(mCanvas);
        } // 第二种鱼

        for (Fish Fish3 : mFish3s) {
            Fish3.draw(mCanvas);
        } // 第三种鱼

    }

    private void drawRProg() {
        mRProg.draw(mCanvas, mRProgValue);
    }

    private void drawTProg() {
        mTProg.draw(mCanvas, mTProgValue);
    }

    private void drawDebug() {
        mDebug.draw(mCanvas);
    }

    private void drawPrepare() {
        mPrepare.draw(mCanvas);
    }

    /**
     * Rebuilds every sprite at the new size from the bitmaps init loaded, passing the battery's
     * height to the bird and the eye bar. Because the status starts as WAITTING, the closing
     * onOperation(255) moves the game into PREPARE, restarts the Prepare counter and starts the
     * timer as soon as the view is first sized.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        mWidth = w;
        mHeight = h;
        mGamePanelRect.set(0, 0, w, h);

        // 初始化电池对象
        mBattery = new Battery(getContext(), mWidth, mHeight, mBatteryBitmap);
        // 初始化鸟对象
        mBird = new Bird(getContext(), mWidth, mHeight, mBirdBitmap, mFishBitmapc,mBattery.getmHeight());
        // 初始化泡泡1
        mBubble1 = new Bubble(getContext(), mWidth, mHeight, mBubbleBitmap1,
                mBubbles[mGate], mBubbleGradeBitmap, mGrades.length, 1);
        // 初始化泡泡2
        mBubble2 = new Bubble(getContext(), mWidth, mHeight, mBubbleBitmap2,
                mBubbles[mGate + 1], mBubbleGradeBitmap, mGrades.length, 2);
        // 初始化泡泡3
        mBubble3 = new Bubble(getContext(), mWidth, mHeight, mBubbleBitmap3,
                mBubbles[mGate + 2], mBubbleGradeBitmap, mGrades.length, 3);
        // 肺活量进度条
        mRProg = new RoundProgress(getContext(), mWidth, mHeight, mRProgBitmap,
                mRPBYoffset, mBattery.getmHeight());

        // 时间进度条
        mTProg = new SpringProgressView(getContext(), mWidth, mHeight, mAlarmBitmap);

        // DEbug输出
        mDebug = new DebugBox(getContext(), mWidth, mHeight, mVersionCode, mTempValue,
                mBatteryValue);
        // Prepare
        mPrepare = new Prepare(getContext(), mWidth, mHeight, mPreBitmap1,mPreBitmap2,mPreBitmap3);

        // 每一个数字的宽度高度
        mSingleGradeHeight = (int) (h * RADIO_SINGLE_NUM_HEIGHT);
        // Keeps the digit bitmap's aspect ratio: at 80 px height, a 40 x 60 digit image gives (80
        // / 60) * 40 = 53 px width.
        mSingleGradeWidth = (int) ((mSingleGradeHeight * 1.0f / mNumBitmap[0].getHeight()) * mNumBitmap[0]
                .getWidth());
        mSingleNumRectF = new RectF(0, 0, mSingleGradeWidth, mSingleGradeHeight);

        // 255 表示呼气/松开
        onOperation(255);

    }

    /**
     * Centres the score at one eighth of the height. For mGrade 12 with 53 px digits, the start X
     * is mWidth/2 - 53, and each digit bitmap is found by its numeric value before the canvas
     * shifts one digit width. save and restore keep these translations from affecting later
     * drawing.
     */
    private void drawGrades() {
        String grade = mGrade + "";
        mCanvas.save(Canvas.MATRIX_SAVE_FLAG);
        mCanvas.translate(mWidth / 2 - grade.length() * mSingleGradeWidth / 2, 0.125f * mHeight);
        for (int i = 0; i < grade.length(); i++) {
            int num = Integer.valueOf(grade.substring(i, i + 1));
            mCanvas.drawBitmap(mNumBitmap[num], null, mSingleNumRectF, null);
            mCanvas.translate(mSingleGradeWidth, 0);
        }
        mCanvas.restore();
    }

    /**
     * Decodes with the resources' density scaling applied; BitmapFactory returns null when the
     * data cannot be decoded.
     */
    private Bitmap loadImageByResId(int resId) {
        return BitmapFactory.decodeResource(getResources(),
                resId);
    }

}
