/*
 * Runs a grid puzzle in one activity: a 9-row by 8-column board of filled cells, where the player
 * traces or drags a four-cell figure onto filled cells, which turn into CellEmpty, and scores when
 * a row is left with no full cell. Startup goes from onCreate to the silent sign-in in onResume,
 * then Firebase auth and a Firestore progress merge, and the progress loaders call startGame,
 * which builds the field through start. Each placement flows through destroyCells into
 * checkSolutions. That check then clears rows via fillRows, re-arms the hint timer, or ends the
 * game or duel. The board, the selection vector figures, the figure queue, tutorialStep and the
 * game busy flag are shared by all these paths.
 */
package com.obbevel.quadris;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.instantapps.InstantApps;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PlayGamesAuthProvider;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Source;
import com.obbevel.common.Game;
import com.obbevel.common.ICommonHandler;
import com.obbevel.common.ObbevelActivity;
import com.obbevel.common.activity.DataProvider;
import com.obbevel.common.ad.AdHandler;
import com.obbevel.common.ad.service.RewardedAdListener;
import com.obbevel.common.animation.AnimationUtil;
import com.obbevel.common.dialogs.DialogSettings;
import com.obbevel.common.dialogs.DialogsHandler;
import com.obbevel.common.duel.DuelDialogs;
import com.obbevel.common.duel.DuelManager;
import com.obbevel.common.duel.DuelMove;
import com.obbevel.common.duel.GameMode;
import com.obbevel.common.duel.SocialManager;
import com.obbevel.common.duel.service.DuelResultListener;
import com.obbevel.common.duel.service.DuelService;
import com.obbevel.common.duel.service.ResponseInfo;
import com.obbevel.common.duel.service.ResponseResult;
import com.obbevel.common.duel.service.ServiceAction;
import com.obbevel.common.level.Level;
import com.obbevel.common.popup.PopupManager;
import com.obbevel.common.record.RecordHandler;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.score.ScoreRecordField3;
import com.obbevel.common.sound.MusicManager;
import com.obbevel.common.sound.SoundManager;
import com.obbevel.common.sound.SoundType;
import com.obbevel.common.tracking.EventTracker;
import com.obbevel.common.tracking.TrackingHelper;
import com.obbevel.common.ui.AutoResizeTextViewNew;
import com.obbevel.common.ui.Board;
import com.obbevel.common.ui.Cell;
import com.obbevel.common.ui.CellElem;
import com.obbevel.common.ui.CellEmpty;
import com.obbevel.common.ui.CellShadow;
import com.obbevel.common.ui.Type;
import com.obbevel.common.util.Point;
import com.obbevel.common.vibro.VibroManager;
import com.obbevel.notification.NotificationWorker;
import com.obbevel.quadris.figure.Figure;
import com.obbevel.quadris.figure.Figure4_12;
import com.obbevel.quadris.figure.Figure4_13;
import com.obbevel.quadris.figure.Figure4_3;
import com.obbevel.quadris.figure.FigureLayout;
import com.obbevel.quadris.googleads.AppOpenManager;
import com.obbevel.quadris.util.Progress;
import com.shobhitpuri.custombuttons.GoogleSignInButton;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Receives duel service answers through duelResultToProcess and rewarded-video callbacks through
 * videoClosed and videoRewarded; the video callbacks resume the end-of-move check that
 * checkShowVideo interrupted.
 */
public class Quadris extends ObbevelActivity implements DuelResultListener, RewardedAdListener {

    /**
     * Created in initCommonUtils from the saved device id and score name; it submits finished
     * duels and polls for opponent results, whose answers come back through duelResultToProcess.
     */
    DuelService duelService;

    /**
     * Firebase auth entry point, taken in onCreate right after FirebaseApp is initialised; onStart
     * reads the cached user from it, and the sign-out button signs out of it.
     */
    FirebaseAuth mAuth;

    /**
     * Cell count passed to Figure.genRandomFigure for every randomly drawn figure; stopFigureMove
     * likewise treats a drag preview of exactly four cells as a placeable drop.
     */
    private static int FIGURE_VOLUME_4 = 4;

    /**
     * Points added by destroyCells for each figure that lands, on top of any row bonus that
     * fillRows adds afterwards.
     */
    private static int SCORE_FIGURE = 4;

    /**
     * Row bonuses chosen in fillRows by how many rows one check clears: one, two, three, or any
     * larger count, which takes SCORE_4ROW.
     */
    private static int SCORE_1ROW = 10;

    private static int SCORE_2ROW = 30;

    private static int SCORE_3ROW = 70;

    /**
     * In the duel and replay modes the chosen bonus is multiplied by consequenceDrop once it
     * exceeds 1, so two rows on the third clearing move in a row score 30 × 3 = 90.
     */
    private static int SCORE_4ROW = 180;

    /**
     * Board width in columns; it is also the GridView column count and the divisor that turns a
     * drag x position into a column.
     */
    public static int sizeX = 8;

    /**
     * Board height in rows; Board is built as (sizeY, sizeX), so rows come first in every
     * board.get and board.insert call here.
     */
    public static int sizeY = 9;

    /**
     * Vertical root column holding the header band, the centring spacer and the grid; start and
     * initGameField rebuild its children from scratch.
     */
    public LinearLayout l;

    public int levelColor = Color.YELLOW;

    public int posColor = Color.GREEN;

    public int holdColor = Color.GREEN;

    public int gameMode = 100;

    public static int LEVEL_STATUS_NO_MOVES = 1;

    public RelativeLayout main;

    /**
     * Null until start or a restore builds it; every cell lookup in this class indexes it as (row,
     * column).
     */
    private Board board = null;

    /**
     * Replaced in start by a fresh Game at zero; it keeps the score and the busy flag that the
     * grid's touch handler and the header tap handlers check before acting.
     */
    private Game game = new Game(this);

    /**
     * Tutorial overlays created per step by animateTutorialCells; each redraw and the end of the
     * tutorial remove the previous ones from their parents.
     */
    private ImageView tutorialCircle;

    private ImageView tutorialArrow;

    private AutoResizeTextViewNew tutorialText;

    /**
     * Startup splash shown while sign-in and progress loading run; startGame detaches it from
     * splashParent once the field has been built.
     */
    private LinearLayout splash;

    private RelativeLayout scoreLayout;

    private LinearLayout splashParent;

    /**
     * Alternates between the next-figure preview and the rows counter, using push-up animations
     * for each change.
     */
    private ViewFlipper nextFlipper;

    private TextView rowsView;

    /**
     * Score header widget, a square of 13.5 percent of the screen width; updateScore feeds it the
     * game score and, in duels, the moves left.
     */
    private ScoreRecordField3 scoreFlipper;

    /**
     * Shows currentFigure; a drag starting here places that figure, and a tap in its area moves
     * the figure to the hold slot.
     */
    FigureLayout newElemView;

    /**
     * Preview of nextFigure, drawn at reduced alpha by initNewFigure.
     */
    FigureLayout nextElemView;

    /**
     * Hold slot container; its background is the question image while holdFigure is null and the
     * hold image once a figure is held.
     */
    TableRow holdRow;

    /**
     * Shows holdFigure; dragging from it places the held figure, which empties the slot instead of
     * advancing the queue.
     */
    FigureLayout blockedElem;

    /**
     * Total rows cleared this game; saved with the field, shown by updateRows and handed as text
     * to finishGame.
     */
    int rowsDropped = 0;

    /**
     * Drawable and sound lookup helper; getResource and getSoundResource create it on demand when
     * it is still null.
     */
    private ResourceHandler resHandler;

    // facebook
    static final String FB_REWARDED_ID1 = "FB_REWARDED_PLACEMENT_ID_1";
    static final String FB_REWARDED_ID2 = "FB_REWARDED_PLACEMENT_ID_2";
    static final String FB_REWARDED_ID3 = "FB_REWARDED_PLACEMENT_ID_3";

    static final String MY_REWARDED_ID = "YOUR_ADMOB_REWARDED_ID";

    /**
     * Ad unit identifiers handed to AdHandler in initCommonUtils.
     */
    static final String MY_AD_UNIT_ID = "YOUR_ADMOB_BANNER_ID";

    static final String MY_NATIVE_ID = "YOUR_ADMOB_NATIVE_ID";

    /**
     * Key shared by DataProvider, SavesHandler, DuelService and the notification worker; it also
     * names the unique periodic notification work.
     */
    static final String GAME_NAME = "quadris";

    /**
     * Counts finished games since launch, starting at 1; endGame diverts to offer ads in an
     * instant app only once this is above 1.
     */
    private int levelsPerSession = 1;

    boolean justStarted = false;

    boolean promoDialog = false;

    /**
     * Holds the current duel's id, the player's recorded figures and moves, and the opponent's
     * result; showMenu creates it from saves and a START_DUEL answer replaces it.
     */
    DuelManager duelManager = null;

    /**
     * Queue of opponent figure indices copied from the duel for a replay; initNewFigure removes
     * from its front, so the replay draws the same figures in the same order.
     */
    Vector<Integer> oppFigures = null;

    /**
     * Queue of opponent moves that showMove consumes one by one during a replay.
     */
    Vector<DuelMove> oppMoves = new Vector<>();

    /**
     * Tutorial progress: steps 0 to 2 each have target cells, isShowTutorial turns false from 3
     * on, and stopFigureMove pushes it to 4 when it finishes the tutorial.
     */
    private int tutorialStep = 0;

    /**
     * Pointer image used by the tutorial and the hold-zone hint; removeHand detaches it but keeps
     * the reference.
     */
    ImageView hand = null;

    /**
     * Target cells per tutorial step as (row, column); the list index is the step number.
     */
    static Vector<Vector<Point>> tutorialCells = new Vector<>();

    /**
     * Tutorial figures: entry step is the current figure and entry step + 1 the preview, so a
     * fourth entry backs the preview during step 2.
     */
    static Vector<Figure> tutorialFigures = new Vector<>();

    /**
     * The board grid; its onTouchEvent turns touches into cells for actionOnCell.
     */
    GridView gridView = null;

    /**
     * Adapter over board; fillRows replaces it with a new one before animating cleared rows.
     */
    BoardAdapter adapter;

    /**
     * Main-thread handler for the tutorial pointer loops and the flipper's return to the preview.
     */
    private final Handler mHandler = new Handler();

    /**
     * Header menu button; a tap makes it unclickable until the menu dialog is cancelled or
     * dismissed.
     */
    ImageView menu = null;

    /**
     * Floating copy of the figure being dragged; added to the main layout on touch down and
     * removed on touch up.
     */
    FigureLayout dragFigure = null;

    static {
        // Step 0 target: column 0 on rows 3 to 5 plus row 3, column 1.
        Vector<Point> point1 = new Vector<>();
        point1.add(new Point(3, 0));
        point1.add(new Point(3, 1));
        point1.add(new Point(4, 0));
        point1.add(new Point(5, 0));

        // Step 1 target: row 3, columns 2 to 5, a straight line.
        Vector<Point> point2 = new Vector<>();
        point2.add(new Point(3,2));
        point2.add(new Point(3,3));
        point2.add(new Point(3,4));
        point2.add(new Point(3,5));

        // Step 2 target: row 3, columns 6 and 7 plus column 7 on rows 4 and 5; with the two
        // targets above, all eight columns of row 3 are covered.
        Vector<Point> point3 = new Vector<>();
        point3.add(new Point(3,6));
        point3.add(new Point(3,7));
        point3.add(new Point(4,7));
        point3.add(new Point(5,7));

        tutorialCells.add(point1);
        tutorialCells.add(point2);
        tutorialCells.add(point3);

        // The fourth figure is drawn at random once, when the class loads.
        tutorialFigures.add(new Figure4_12());
        tutorialFigures.add(new Figure4_3());
        tutorialFigures.add(new Figure4_13());
        tutorialFigures.add(Figure.genRandomFigure(FIGURE_VOLUME_4));
    }

    /**
     * Schedules the hint runnable: 9 seconds after a check that leaves a figure placeable, 5
     * seconds after a hold; stopHintAnimation removes any pending run.
     */
    Handler hintHandler = new Handler();

    /**
     * Runs calculateHint; checkSolutions creates it the first time a hint is scheduled.
     */
    Runnable hintThread = null;

    /**
     * Figure queue: currentFigure is placed next, nextFigure is previewed, nextFigure2 follows it;
     * initNewFigure shifts all three forward by one each time.
     */
    Figure currentFigure = null;

    Figure nextFigure = null;

    Figure nextFigure2 = null;

    /**
     * Held figure, or null when the slot is empty; holdElem swaps it with currentFigure.
     */
    Figure holdFigure = null;

    /**
     * Cells currently selected by tracing or previewed by dragging; destroyCells replaces the
     * cells it is given, here this vector, with empty cells.
     */
    Vector<Point> figures = new Vector<>();

    int lastPos = 0;

    /**
     * Combo counter: checkSolutions raises it for each check that clears rows and resets it on a
     * check without cleared rows that directly follows a player placement.
     */
    int consequenceDrop = 0;

    /**
     * Set by a completed player placement; checkSolutions clears it every time it runs, so only
     * the first check after a placement can reset the combo.
     */
    boolean justMoved = false;

    /**
     * Origin cell of the placement found by calculateHint; null means no hint is on the board.
     */
    Point bestPoint = null;

    /**
     * True while an opponent-result request is outstanding; opponentResultPoll numbers the
     * requests so an older retry timer can tell it is stale.
     */
    boolean opponentResultLoading = false;
    int opponentResultPoll = 0;

    /**
     * Google account from silent or interactive sign-in; null when signed out. storeDataFirestore
     * needs it before it writes anything.
     */
    GoogleSignInAccount signedInAccount = null;

    /**
     * Games sign-in options with a server auth code request; signInSilently builds them once, and
     * the sign-in and sign-out clients reuse them.
     */
    GoogleSignInOptions signInOptions;

    /**
     * Firebase user; read in onStart and set after a successful credential sign-in.
     */
    FirebaseUser user = null;

    /**
     * Set when interactive sign-in returns status 4; while set, start(boolean) stops retrying the
     * silent sign-in.
     */
    boolean sign_in_required = false;

    /**
     * Set by startGame; after that onResume no longer starts sign-in and the progress loaders only
     * refresh the score.
     */
    boolean gameAlreadyStarted = false;

    /**
     * Keeps onResume from starting another silent sign-in while one is in flight; startGame clears
     * it.
     */
    boolean signInStarted = false;

    /**
     * Firestore instance, created in loadDataFirestore on first use with local persistence
     * enabled.
     */
    FirebaseFirestore db;

    /**
     * Cached reference to this user's progress document; getDocument builds it and setUID drops
     * it.
     */
    private DocumentReference progress;

    /**
     * Firebase uid of the signed-in user; setUID ignores empty values, and sign-out clears it
     * directly.
     */
    String uID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FirebaseApp must be initialised before FirebaseAuth.getInstance and Firestore can be
        // used.
        FirebaseApp.initializeApp(getApplicationContext());
        mAuth = FirebaseAuth.getInstance();

        // initCommonUtils runs right after the layout so saves, adHandler and the sound, music and
        // vibration managers exist before the calls below use them.
        setContentView(R.layout.main);
        initCommonUtils();

        setWindowFlags();

        saves.setBooleanParam("hasAdapter", true);

        // Turns the music off only on the very first launch; the flag stored with it keeps a later
        // choice by the player from being overridden on the next start.
        if (!saves.getBooleanParam("DefaultMusicStateDisabled", false)) {
            saves.setBooleanParam("DefaultMusicStateDisabled", true);
            saves.setMusic(false);
        }

        // Push tracking, service cleanup and notification scheduling run only in the installed
        // app; an instant app turns push notifications off instead.
        if (!isInstant()) {
            try {
                // A launch from a notification carries PushRecord or PushSimple, which is tracked
                // as a game open with the matching label; an error while reading extras is only
                // logged.
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    if (extras.getBoolean("PushRecord")) {
                        TrackingHelper.pushGameOpen(EventTracker.TrackerLabel.RECORD);
                    } else if (extras.getBoolean("PushSimple")) {
                        TrackingHelper.pushGameOpen(EventTracker.TrackerLabel.INFO);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Any running RecordPush or RecordPushOreo service is stopped and the periodic
            // WorkManager notification is scheduled in its place.
            ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if ("com.obbevel.notification.RecordPush".equals(service.service.getClassName()) ||
                        "com.obbevel.notification.RecordPushOreo".equals(service.service.getClassName())) {
                    try {
                        stopService(new Intent(this, Class.forName(service.service.getClassName())));
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    sendNotification();
                }
            }

            // With push allowed the daily work is enqueued; otherwise every WorkManager job of
            // this app is cancelled, and any error from that is only logged.
            if (saves.canPushNotif()) {
                sendNotification();
            } else {
                try {
                    WorkManager.getInstance(this).cancelAllWork();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } else {
            saves.setPushNotif(false);
        }

        justStarted = true;
        // Screen metrics are read here; nearly every size in the layout code below is a fraction
        // of widthPixels.
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        mainGameView = main = (RelativeLayout) findViewById(R.id.main);

        l = (LinearLayout) findViewById(R.id.l);
        l.setOrientation(LinearLayout.VERTICAL);
        l.setGravity(Gravity.FILL);

        // The banner area is filled only on screens at least 320 pixels tall.
        if (displayMetrics.heightPixels >= 320) {
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.adLayout);
            adHandler.fillAdLayout(layout);
        }

        splashParent = (LinearLayout) findViewById(R.id.l2);
        splash = (LinearLayout) findViewById(R.id.splash);
        Drawable drawable = getResources().getDrawable(R.drawable.label);
        splash.setBackgroundDrawable(drawable);

        Handler h = new Handler();

        // The ad reload is deferred by 100 ms, so it runs after onCreate has returned.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                adHandler.reloadAd();
            }
        }, 100);
    }

    /**
     * Schedules a NotificationWorker every 24 hours with its first run 24 hours away, passing this
     * activity's class name and the game name as input data.
     */
    private void sendNotification(){
        Data.Builder dataBuilder = new Data.Builder();
        dataBuilder.putString("classname", "com.obbevel.quadris.Quadris");
        dataBuilder.putString("gamename", GAME_NAME);
        PeriodicWorkRequest compressWork = new PeriodicWorkRequest.Builder(
                NotificationWorker.class, 24, TimeUnit.HOURS)
                .setInitialDelay(24, TimeUnit.HOURS)
                .setInputData(dataBuilder.build())
                .build();

        // KEEP leaves an already scheduled job untouched, so calling this on every launch does not
        // push the first notification further into the future.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork(
                GAME_NAME + "_notification",
                ExistingPeriodicWorkPolicy.KEEP,
                compressWork);
    }

    @Override
    public void onStop() {
        // Pushes local progress to Firestore on every stop; storeDataFirestore returns early when
        // no one is signed in.
        storeDataFirestore();
        System.out.println("TestGameOn Stop");
        super.onStop();
    }

    @Override
    public void onPause() {
        System.out.println("TestGame OnPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("TestGame!! onResume");
        // Sign-in is attempted only while the account or the Firebase user is missing, no game has
        // started yet and no attempt is already running.
        if ((signedInAccount == null || user == null) && !gameAlreadyStarted && !signInStarted) {
            System.out.println("TestGame!! onResume sign in");
            signInSilently();
        }
    }

    @Override
    protected void onStart() {
        System.out.println("TestGame!!!! OnStart");
        super.onStart();
        // Picks up a Firebase user cached from an earlier session, so signInSilently can load
        // progress at once without the Google round trip.
        user = mAuth.getCurrentUser();
        // Rewarded video requests are allowed only when saves permit a video offer; this activity
        // then receives the rewarded callbacks.
        if (isVideoOfferSupported() && saves != null && saves.canVideoOffer()) {
            adHandler.setRewardedAdListener(this);
            adHandler.getAdService().setVideoRequestAllowed(true);
        } else {
            adHandler.getAdService().setVideoRequestAllowed(false);
        }
    }

    /**
     * saves is created before AdHandler and RecordHandler because both take it or its values, and
     * the ad-removed flag is copied into NO_AD_NO_LINKS before the ad handler is built.
     */
    private void initCommonUtils() {
        resHandler = new ResourceHandler(this);
        DataProvider.initInstance(this, GAME_NAME);
        SoundManager.getInstance().init(this);
        MusicManager.getInstance().init(this, R.raw.music);
        VibroManager.getInstance().init(this);
        saves = new SavesHandler(this, GAME_NAME);
        if (saves.isAdRemoved()) {
            NO_AD_NO_LINKS = true;
        }

        adHandler = new AdHandler(this, MY_AD_UNIT_ID, MY_NATIVE_ID,
                "http://203.0.113.10/javagames/Quadris_config.json", "AD_SERVICE_KEY_1", 100000L,
                "AD_SERVICE_KEY_2", "AD_SERVICE_KEY_3", isInstant());
        recordHandler = new RecordHandler(saves, adHandler);

        adHandler.setInterstitialAdId("YOUR_ADMOB_INTERSTITIAL_ID");

        // The score widget is a square of 13.5 percent of the screen width, 97 px on a 720 px wide
        // screen.
        scoreFlipper = new ScoreRecordField3((int) (displayMetrics.widthPixels * 0.135), (int) (displayMetrics.widthPixels * 0.135));
        TrackingHelper.firstStartGame(saves);

        // The duel service is built with the saved device id and score name, which it sends along
        // with requests and results.
        duelService = new DuelService(this, this, GAME_NAME, saves.getDeviceId(), saves.getSavedNameForScore());
    }

    @Override
    public void videoClosed() {
        // Rewarded video closed without reward: the end-of-move check runs again with the same
        // figures in the queue.
        checkSolutions(true);
    }

    @Override
    public void videoRewarded() {
        // Reward granted: initNewFigure shifts the queue so the stuck current figure is replaced
        // by the preview, then the end-of-move check runs again.
        initNewFigure();
        checkSolutions(true);
    }

    /**
     * Builds a fresh field for the given mode; fromTutorial gates the tutorial cell animation, the
     * interstitial and an ad reload at the end.
     */
    public void start(GameMode currentMode, boolean fromTutorial) {
        inMenu = false;
        this.currentMode = currentMode;
        consequenceDrop = 0;
        // A new content view replaces the menu or the previous field, so every view reference
        // below is looked up again.
        setContentView(R.layout.main);

        l = (LinearLayout) findViewById(R.id.l);
        l.setOrientation(LinearLayout.VERTICAL);
        l.setGravity(Gravity.FILL_VERTICAL);

        if (displayMetrics.heightPixels >= 320) {
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.adLayout);
            adHandler.fillAdLayout(layout);
        }

        // Resets all per-game state before initGameField, which calls initNewFigure; clearing the
        // queue makes it draw three fresh figures.
        tutorialStep = 0;
        game = new Game(this, 0.0);
        rowsDropped = 0;
        lastPos = 0;

        board = new Board(sizeY, sizeX);

        holdFigure = null;
        nextFigure = null;
        nextFigure2 = null;

        game.initGame(board);

        // The opponent's figures must be queued before initGameField, because initNewFigure
        // removes from oppFigures in replay mode.
        if (this.currentMode == GameMode.WATCH_OPPONENT_DUEL) {
            oppFigures = new Vector<>();
            for (Integer f : duelManager.getDuel().getOpponentFiguresArray()) {
                oppFigures.add(f);
            }
        }

        initGameField(sizeX);
        MusicManager.getInstance().play();
        // restoreState runs after the field is filled so a saved game overwrites the new board; it
        // also clears the stored save.
        restoreState();

        if (isShowTutorial() && fromTutorial) {
            animateTutorialCells();
        }

        // Drops any selection left over from the previous field.
        figures.removeAllElements();

        // A replay keeps input blocked for its whole length while the opponent's moves play back.
        if (this.currentMode == GameMode.WATCH_OPPONENT_DUEL) {
            game.setBusy(true);
            startOpponentMovesDemo();
        } else {
            if (fromTutorial) {
                // An interstitial is shown unless this is an instant app or an app-open ad is both
                // available and currently showing.
                if (!isInstant() && (!GameApplication.appOpenManager.isAdAvailable() || !AppOpenManager.isShowingAd)) {
                    showAdNow();
                }
            }
        }

        // The ad reload is posted so it runs after the field has been set up.
        if (fromTutorial) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        adHandler.reloadAd();
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * Restores a classic game that saveFieldState stored in the SaveState string; anything else
     * leaves the fresh field as it is.
     */
    private void restoreState() {
        if (saves.getStringParam("SaveState", null) != null) {
            try {
                JSONObject jsonObject = new JSONObject(saves.getStringParam("SaveState", null));
                // The save is cleared before it is used, so a state that fails to parse is not
                // tried again on the next start.
                saves.setStringParam("SaveState", null);
                if (jsonObject.getBoolean("loadgame")) {
                    tutorialStep  = jsonObject.getInt("tutorialStep");
                    System.out.println("TestGame "+tutorialStep);
                    // While the tutorial is still due the saved board is ignored and the tutorial
                    // restarts from step 0.
                    if (isShowTutorial()) {
                        System.out.println("TestGame show Tutorial");
                        tutorialStep = 0;
                        return;
                    }
                    // Without a board the field is built first; with one, the game is
                    // re-initialised and refilled so the saved empty cells are applied to a full
                    // board.
                    if (board == null) {
                        board = new Board(sizeY, sizeX);
                        game.initGame(board);
                        initGameField(sizeX);
                    } else {
                        game.initGame(board);
                        initGameField(sizeX);
                        game.fillBoard();
                    }
                    game.setGameScore(jsonObject.getInt("score"));
                    rowsDropped = jsonObject.getInt("rows");
                    nextFigure = Figure.getFigureByIndex(jsonObject.getInt("nextFigure"));
                    currentFigure = Figure.getFigureByIndex(jsonObject.getInt("currentFigure"));
                    holdFigure = Figure.getFigureByIndex(jsonObject.getInt("holdFigure"));

                    // Key "RxC" is true when that cell was empty, e.g. "2x5" for row 2, column 5;
                    // true entries become CellEmpty, false ones keep the refilled cell.
                    for (int x = 0; x < board.getRows(); x++) {
                        for (int y = 0; y < board.getCols(); y++) {
                            if (jsonObject.getBoolean(x + "x" + y)) {
                                board.insert(x, y, new CellEmpty(this, game, x, y));
                            }
                        }
                    }

                    updateScore();
                    updateRows(false);

                    // A saved hold figure is redrawn and the slot gets its occupied background.
                    if (holdFigure != null) {
                        blockedElem.removeAllViews();
                        addFigureCells(blockedElem, holdFigure);
                        holdRow.setBackgroundDrawable(getSafeDrawable(R.drawable.hold_wo_text, displayMetrics.heightPixels / 6, displayMetrics.heightPixels / 6));
                    }

                    // The header views are cleared before drawing so the figures created by
                    // initGameField are replaced, not stacked.
                    newElemView.removeAllViews();
                    nextElemView.removeAllViews();
                    addFigureCells(newElemView, currentFigure);
                    addFigureCells(nextElemView, nextFigure);
                    notifyBoardAdater();

                    // Runs the normal end-of-move check on the restored board: rows may clear, a
                    // hint is armed, or the game ends if nothing fits.
                    checkSolutions(false);
                }

            } catch (Throwable t) {
                // Any parse or missing-key error is only logged; fields already set before the
                // error keep their restored values.
                System.out.println("TestGame!  Could not parse malformed JSON");
            }
        }
    }

    /**
     * Copies the opponent's recorded moves into a queue and starts replaying them if there are
     * any.
     */
    private void startOpponentMovesDemo() {
        oppMoves = new Vector<>();
        for (DuelMove move: duelManager.getDuel().getOpponentMovesArray()) {
            oppMoves.add(move);
        }
        if (oppMoves.size() > 0) {
            showMove();
        }
    }

    /**
     * Replays one move; when the recorded figure is not the current one, holdElem first swaps in
     * the held figure, or moves the current figure to the hold and draws a new one.
     */
    private void showMove() {
        final DuelMove move = oppMoves.remove(0);
        final Figure fig = Figure.getFigureByIndex(move.getFigure());
        if (!fig.equals(currentFigure)) {
            holdElem();
        }
        // Each move is shown 400 ms after its turn and the next turn starts 2.5 s later, so with
        // five moves the fifth is shown at 10.4 s.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showOppMove(move);
            }
        }, 400);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (oppMoves.size() > 0) {
                    showMove();
                }
            }
        }, 2500);
    }

    /**
     * Draws the opponent's figure at the recorded origin, shakes and tints those cells, then 400
     * ms later turns them back into plain cells and removes them through destroyCells, as a player
     * placement would.
     */
    private void showOppMove(DuelMove move) {
        final Figure fig = Figure.getFigureByIndex(move.getFigure());
        final Point p = move.getPlace();

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.shake_easy);
        notifyBoardAdater();
        // Figure points are offsets from the move's place, e.g. place (5, 2) with point (1, 0)
        // marks row 6, column 2.
        for (Point pos: fig.getPoints()) {
            board.get(p.getRow() + pos.getRow(), p.getCol() + pos.getCol()).startAnimation(animation);
            if (board.get(p.getRow() + pos.getRow(), p.getCol() + pos.getCol()) instanceof CellElem) {
                ((CellElem)board.get(p.getRow() + pos.getRow(), p.getCol() + pos.getCol())).setCustomAlpha(180);
                ((CellElem)board.get(p.getRow() + pos.getRow(), p.getCol() + pos.getCol())).setImage(getResource(currentFigure.getColorType()));
            }
        }
        notifyBoardAdater();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                for (Point pos: fig.getPoints()) {
                    if (board.get(p.getRow() + pos.getRow(), p.getCol() + pos.getCol()) instanceof CellElem) {
                        board.get(p.getRow() + pos.getRow(), p.getCol() + pos.getCol()).clearAnimation();
                        ((CellElem) board.get(p.getRow() + pos.getRow(), p.getCol() + pos.getCol())).setCustomAlpha(255);
                        board.get(p.getRow() + pos.getRow(), p.getCol() + pos.getCol()).setImage(getResources().getDrawable(R.drawable.ball_0));
                    }
                    // The cells are collected in figures, which destroyCells receives, empties on
                    // the board and then clears.
                    figures.add(new Point(p.getRow() + pos.getRow(), p.getCol() + pos.getCol()));
                }
                // clearFigures is false, so the queue advances exactly as after a placement of the
                // current figure.
                destroyCells(false, figures, SoundType.REMOVE.id);
            }
        }, 400);
    }

    @Override
    public void notifyBoardAdater() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The tutorial runs only during the first game, as counted by saves, and only for steps 0 to
     * 2.
     */
    boolean isShowTutorial() {
        return (saves.getGamesNum() == 0 && tutorialStep < 3);
    }

    /**
     * Stops and detaches the pointer image; the field still refers to it, so loops that test hand
     * != null keep seeing it.
     */
    private void removeHand() {
        if (hand != null) {
            if (hand.getAnimation() != null) {
                hand.clearAnimation();
            }

            if (hand.getParent() != null) {
                ((ViewGroup) hand.getParent()).removeView(hand);
            }
        }
    }

    /**
     * Places the pointer over the current step's target and loops a motion that traces it; outside
     * the tutorial it only removes an existing pointer.
     */
    private void animateTutorialHand() {
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.main);
        removeHand();

        if (isShowTutorial()) {
            hand = new ImageView(this);
            hand.setImageDrawable(getResources().getDrawable(R.drawable.hand));

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            // Cell size in pixels: the width minus padding and the two frame borders of 10/720 of
            // the width each, split into sizeX columns; 720 px wide with no padding gives (720 −
            // 20) / 8 = 87.
            int cellSize = (displayMetrics.widthPixels - paddingX - displayMetrics.widthPixels * 2 * 10 / 720) / sizeX;
            params.width = (displayMetrics.widthPixels)/4;
            params.height = (displayMetrics.widthPixels)/4;

            // Step 0 starts at column 0, four and a half cells below the grid top, then moves up
            // two cells and right one, fading in and out over 2.5 s.
            if (tutorialStep == 0) {
                params.leftMargin = paddingX / 2 + displayMetrics.widthPixels * 10 / 720 - displayMetrics.widthPixels / 16;
                params.topMargin = (int) (displayMetrics.widthPixels / 4 + getInvisibleHeight() + displayMetrics.widthPixels * 10 / 720 + cellSize * 4.5);
                AnimationSet sa = new AnimationSet(true);


                AlphaAnimation appear = new AlphaAnimation(0.0f, 1.0f);
                appear.setDuration(500);
                appear.setFillEnabled(true);
                appear.setFillAfter(true);

                AlphaAnimation disappear = new AlphaAnimation(1.0f, 0.0f);
                disappear.setDuration(500);
                disappear.setStartOffset(2000);
                disappear.setFillEnabled(true);
                disappear.setFillAfter(true);

                TranslateAnimation translate1 = new TranslateAnimation(
                        0, 0, 0, cellSize * -1 * 2);
                translate1.setFillAfter(true);
                translate1.setDuration(1000);
                translate1.setStartOffset(500);

                TranslateAnimation translate2 = new TranslateAnimation(
                        0, cellSize , 0, 0);
                translate2.setStartOffset(1500);
                translate2.setDuration(500);
                translate2.setFillAfter(true);

                // When the set ends it restarts after 500 ms, but only while the step is still 0,
                // so the loop stops by itself once the step advances.
                sa.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (hand != null && tutorialStep == 0) {
                                    hand.startAnimation(sa);
                                }
                            }
                        }, 500);
                    }
                });

                sa.setFillEnabled(true);
                sa.setFillAfter(true);

                sa.addAnimation(appear);
                sa.addAnimation(translate1);
                sa.addAnimation(translate2);
                sa.addAnimation(disappear);

                hand.setAnimation(sa);
                sa.start();
            } else if (tutorialStep == 1) {
                // Step 1 starts two cells further right and two cells higher than step 0, then
                // slides right three cells over 1.5 s.
                params.leftMargin = paddingX/2  + displayMetrics.widthPixels * 10/720 + cellSize*2 - displayMetrics.widthPixels / 16;
                params.topMargin = (int)(displayMetrics.widthPixels / 4 + getInvisibleHeight() + displayMetrics.widthPixels * 10 / 720 + cellSize* 4.5) - cellSize*2;
                AnimationSet sa = new AnimationSet(true);

                TranslateAnimation translate2 = new TranslateAnimation(0, cellSize*3, 0, 0);
                translate2.setFillAfter(true);
                translate2.setDuration(1500);
                translate2.setStartOffset(500);
                sa.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (hand != null && tutorialStep == 1) {
                                    hand.startAnimation(sa);
                                }
                            }
                        }, 500);
                    }
                });
                sa.setFillEnabled(true);
                sa.setFillAfter(true);

                AlphaAnimation appear = new AlphaAnimation(0.0f, 1.0f);
                appear.setDuration(500);

                AlphaAnimation hide = new AlphaAnimation(1.0f, 0.0f);
                hide.setDuration(500);
                hide.setStartOffset(2000);

                sa.addAnimation(appear);
                sa.addAnimation(translate2);
                sa.addAnimation(hide);

                hand.setAnimation(sa);
                sa.start();
            } else if (tutorialStep == 2) {
                // Step 2 starts six cells in and one cell above 3.5 cells down; it moves right one
                // cell from 0.5 s and then down two cells from 1 s.
                params.leftMargin = paddingX/2 + displayMetrics.widthPixels * 10/720 + cellSize*6 - displayMetrics.widthPixels / 16;
                params.topMargin = (int)(displayMetrics.widthPixels / 4 + getInvisibleHeight() + displayMetrics.widthPixels * 10 / 720 + cellSize*3.5) - cellSize*1;

                AnimationSet sa = new AnimationSet(true);



                TranslateAnimation translate1 = new TranslateAnimation(
                        0, 0, 0, cellSize*2);
                translate1.setFillAfter(true);
                translate1.setStartOffset(1000);
                translate1.setDuration(1000);
                TranslateAnimation translate2 = new TranslateAnimation(
                        0, cellSize , 0, 0);
                translate2.setFillAfter(true);
                translate2.setDuration(500);
                translate2.setStartOffset(500);
                sa.setAnimationListener(new Animation.AnimationListener() {


                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (hand != null && tutorialStep == 2) {
                                    hand.startAnimation(sa);
                                }
                            }
                        }, 500);
                    }
                });
                sa.setFillEnabled(true);
                sa.setFillAfter(true);

                AlphaAnimation appear = new AlphaAnimation(0.0f, 1.0f);
                appear.setDuration(500);

                AlphaAnimation hide = new AlphaAnimation(1.0f, 0.0f);
                hide.setDuration(500);
                hide.setStartOffset(2000);

                sa.addAnimation(appear);
                sa.addAnimation(translate2);
                sa.addAnimation(translate1);
                sa.addAnimation(hide);

                hand.setAnimation(sa);
                sa.start();
            }

            // The params set in the chosen branch are applied once here, and the pointer is added
            // on top of the main layout.
            hand.setLayoutParams(params);
            layout.addView(hand);
        }
    }

    /**
     * Rebuilds header and grid for the current board; a board and game must already exist, and
     * initNewFigure needs the header views that updateHeader creates just before it.
     */
    private void initGameField(final int sizeX) {

        l.removeAllViews();
        scoreLayout = new RelativeLayout(this);
        scoreLayout.setGravity(Gravity.CENTER);

        updateHeader();
        initNewFigure();

        // The header band is a quarter of the screen width tall.
        l.addView(scoreLayout, displayMetrics.widthPixels, displayMetrics.widthPixels / 4);

        gridView = new GridView(this) {

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // Maps the touch to a cell, allowing for the frame border of 10/720 of the width;
                // touches off the grid, on null cells or while the game is busy are left
                // unhandled.
                int rowPos, colPos;
                rowPos = getGridRowRamka(event, this, board, displayMetrics.widthPixels * 10 / 720);
                colPos = getGridColRamka(event, this, board, displayMetrics.widthPixels * 10 / 720);

                if (colPos == GridView.INVALID_POSITION) {
                    return false;
                }

                if (rowPos == GridView.INVALID_POSITION) {
                    return false;
                }

                if (board.get(rowPos, colPos) == null || game.isBusy()) {
                    return false;
                }

                // Every touch action reaches actionOnCell, but only ACTION_DOWN can deselect a
                // cell, so sliding across cells keeps adding them to the selection.
                boolean isDown = event.getAction() == MotionEvent.ACTION_DOWN;
                return actionOnCell(board.get(rowPos, colPos), isDown);
            }
        };

        setupGrid(gridView, scoreLayout, null, board, displayMetrics.widthPixels / 4, false);

        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        gridView.setNumColumns(sizeX);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

        // fillBoard fills the board before the adapter is attached, so the grid's first draw
        // already shows a full board.
        game.fillBoard();

        adapter = new BoardAdapter(board);

        gridView.setAdapter(adapter);

        // A spacer of getInvisibleHeight pixels centres the header and grid vertically.
        View hContainer = new View(this);
        l.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        l.addView(hContainer, displayMetrics.widthPixels, getInvisibleHeight());
        // kX shrinks the grid height along with its reduced width when paddingX is set: width 1080
        // with paddingX 120 gives kX ≈ 0.889 and a height of 1069 instead of 1203.
        float kX = 1;
        if (paddingX > 0) {
            kX = (float) (displayMetrics.widthPixels - paddingX) / displayMetrics.widthPixels;
        }

        gridView.setBackgroundDrawable(getResources().getDrawable(R.drawable.ramka));
        l.addView(gridView, displayMetrics.widthPixels - paddingX, (int) (getBoardHeight() * kX));
        // Inner padding of about 10/720 of the width on every side, 10 px at 720 px wide with no
        // padding.
        gridView.setPadding((int) (displayMetrics.widthPixels - Math.ceil((double) paddingX / 2)) * 10 / 720,
                (int) (displayMetrics.widthPixels - Math.ceil((double) paddingX / 2)) * 10 / 720,
                (int) (displayMetrics.widthPixels - Math.ceil((double) paddingX / 2)) * 10 / 720,
                (int) (displayMetrics.widthPixels - Math.ceil((double) paddingX / 2)) * 10 / 720);
        l.invalidate();

        // A replay keeps the game busy so the player's touches are ignored.
        if (currentMode != GameMode.WATCH_OPPONENT_DUEL) {
            game.setBusy(false);
        }
    }

    /**
     * Half of the height left over after header, board and banner, used to centre them: 720×1280
     * with a 100 px banner gives (1280 − 180 − 802 − 100) / 2 = 99.
     */
    private int getInvisibleHeight() {
        int bannerHeight = getAdHandler().getBannerHeight(this, displayMetrics);

        int fullHeight = displayMetrics.widthPixels / 4 + getBoardHeight() + bannerHeight;
        if (displayMetrics.heightPixels > fullHeight) {
            return (displayMetrics.heightPixels - fullHeight) / 2;
        }
        return 0;
    }

    /**
     * The board keeps a 720:802 width-to-height ratio, 802 px tall at 720 px wide.
     */
    public int getBoardHeight() {
        return displayMetrics.widthPixels * 802 / 720;
    }

    /**
     * Alternative height of the width plus 700/4320 of it, e.g. 720 + 116 = 836.
     */
    public int getBoardHeight2() {
        return displayMetrics.widthPixels + displayMetrics.widthPixels * 700 / 4320;
    }

    /**
     * Shows the welcome help text and records that the tutorial has started.
     */
    private void showInfoDialog() {
        DialogsHandler.showInfoDialog(R.string.welcome, R.string.help_content, R.string.dialog_ok);

        TrackingHelper.startTutorial(saves);

    }

    /**
     * Shown when the tutorial's last step is done, with the help text as its body.
     */
    private void showTutorialDoneDialog() {
        DialogsHandler.showInfoDialog(R.string.tutor_done_title, R.string.help_content, R.string.dialog_ok);
    }

    /**
     * Rebuilds the header row from scratch: hold slot, score, current figure, the preview/rows
     * flipper and the menu button. New FigureLayouts replace the old ones, so figures drawn into
     * the previous views must be drawn again by the caller.
     */
    public void updateHeader() {
        scoreLayout.removeAllViews();
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);

        newElemView = new FigureLayout(this, (int) (displayMetrics.widthPixels * 0.2));
        newElemView.setGravity(Gravity.CENTER);

        // A tap on the current figure holds it, unless the game is busy or the tutorial is
        // running.
        newElemView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                holdRow.clearAnimation();
                if (!game.isBusy()) {
                    if (!isShowTutorial())
                    {
                        holdElem();
                        removeHand();
                    }
                }
            }
        });

        // Drag offsets move the floating figure up by a fifth of the screen width and right by
        // about 29 percent of it, relative to this view's touch coordinates, so it is drawn above
        // the touch point.
        int shiftY =  displayMetrics.widthPixels * -1  / 5;
        float shiftX =  (float) (displayMetrics.widthPixels / 3.4);

        newElemView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isShowTutorial()) {
                    return false;
                }
                // DOWN creates the floating copy, MOVE positions it and previews the cells below,
                // UP places the figure or treats the gesture as a tap; each of these is consumed.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (newElemView!=null && dragFigure!=null) {
                        moveFigureMove(newElemView, currentFigure, event.getX(), event.getY(), shiftY, shiftX);
                    }
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startFigureMove(currentFigure);
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    stopFigureMove(newElemView, true, event.getX(), event.getY());
                    return true;
                }
                return false;
            }
        });


        // Preview and hold views are smaller than the current-figure view; the hold view also
        // loses 1/45 of the screen height to allow for its padding.
        nextElemView = new FigureLayout(this, (int) (displayMetrics.widthPixels * 0.155));
        blockedElem = new FigureLayout(this, (int) (displayMetrics.widthPixels * 0.175 - displayMetrics.heightPixels / 45));

        // Drags from the hold slot use their own offsets: up a fifth of the width and left a
        // ninth.
        int shiftY2 =  displayMetrics.widthPixels * -1  / 5;
        float shiftX2 =  displayMetrics.widthPixels * -1  / 9;

        blockedElem.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Dragging the held figure is off during the tutorial, at step 1 and whenever
                // nothing is held.
                if (isShowTutorial()) {
                    return false;
                }

                if (tutorialStep == 1) {
                    return false;
                }
                if (holdFigure == null) {
                    return false;
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    moveFigureMove(blockedElem, holdFigure, event.getX(), event.getY(), shiftY2, shiftX2);
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startFigureMove(holdFigure);
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    stopFigureMove(blockedElem, false, event.getX(), event.getY());
                    return true;
                }
                return false;
            }
        });
        blockedElem.setGravity(Gravity.CENTER);
        blockedElem.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // At step 2 a tap on the hold slot completes that step: it is tracked, the step
                // advances, the figure is held and the tutorial visuals are redrawn.
                if (tutorialStep == 2) {
                    holdRow.clearAnimation();
                    EventTracker.getInstance().trackEvent(EventTracker.TrackerCategory.TUTORIAL.toString(),
                            "StepDone", tutorialStep + "", 0L);
                    tutorialStep++;
                    holdElem();
                    removeHand();
                    animateTutorialCells();
                } else if (!game.isBusy()) {
                    if (!isShowTutorial())
                    {
                        holdRow.clearAnimation();
                        holdElem();
                        removeHand();
                    }
                }
            }
        });

        blockedElem.setPadding(displayMetrics.heightPixels / 90, displayMetrics.heightPixels / 90, displayMetrics.heightPixels / 90, displayMetrics.heightPixels / 90);

        nextFlipper = new ViewFlipper(this);

         // When a text animation of the counter ends while the counter is showing, the flipper
         // returns to the preview 1.5 s later; if the preview is already showing, flipping stops.
         rowsView = new AutoResizeTextViewNew(this) {
            @Override
            protected void onAnimationEnd() {
                super.onAnimationEnd();
                if (!(nextFlipper.getCurrentView() instanceof FigureLayout)) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            nextFlipper.showNext();
                        }
                    }, 1500);


                } else {
                    nextFlipper.stopFlipping();
                }
            }
        };

        nextFlipper.setInAnimation(AnimationUtils.loadAnimation(
                this, R.anim.push_up_in));
        nextFlipper.setOutAnimation(AnimationUtils.loadAnimation(
                this, R.anim.push_up_out));


        // The hold slot starts with the question background; holdElem and destroyCells switch it
        // as the slot fills and empties.
        holdRow = new TableRow(this);
        holdRow.setGravity(Gravity.CENTER);
        holdRow.addView(blockedElem, (int) (displayMetrics.widthPixels * 0.175), (int) (displayMetrics.widthPixels * 0.175));
        holdRow.setBackgroundDrawable(getSafeDrawable(R.drawable.question, (int) (displayMetrics.widthPixels * 0.175),
                (int) (displayMetrics.widthPixels * 0.175)));

        nextFlipper.setPadding((int) (displayMetrics.widthPixels * 0.01), (int) (displayMetrics.widthPixels * 0.01),
                (int) (displayMetrics.widthPixels * 0.01), (int) (displayMetrics.widthPixels * 0.01));
        nextFlipper.addView(nextElemView, (int) (displayMetrics.widthPixels * 0.155), (int) (displayMetrics.widthPixels * 0.155));
        nextFlipper.addView(rowsView, (int) (displayMetrics.widthPixels * 0.155), (int) (displayMetrics.widthPixels * 0.155));
        nextElemView.setGravity(Gravity.CENTER);
        rowsView.setGravity(Gravity.CENTER);
        rowsView.setTextSize(21);
        rowsView.setTypeface(GAME_FONT);

        // Fills the rows counter before the flipper is first shown.
        updateRows(false);

        layout.addView(holdRow, (int) (displayMetrics.widthPixels * 0.175), (int) (displayMetrics.widthPixels * 0.175));
        layout.addView(new TextView(this), (int) (displayMetrics.widthPixels * 0.042), (int) (displayMetrics.widthPixels * 0.175));

        // The score widget inserts its own views into the row here, between the hold slot and the
        // current figure.
        scoreFlipper.initScoreHeader(this, layout, game.getGameScore(), false);

        layout.addView(new TextView(this), (int) (displayMetrics.widthPixels * 0.05), (int) (displayMetrics.widthPixels * 0.175));
        layout.addView(newElemView, (int) (displayMetrics.widthPixels * 0.2), (int) (displayMetrics.widthPixels * 0.2));
        layout.addView(new TextView(this), (int) (displayMetrics.widthPixels * 0.0405), (int) (displayMetrics.widthPixels * 0.175));
        layout.addView(nextFlipper, (int) (displayMetrics.widthPixels * 0.175), (int) (displayMetrics.widthPixels * 0.175));

        menu = new ImageView(this);

        // The menu icon carries the ad badge while the menu ad has not been shown and a menu
        // banner exists; openOptionsMenu resets it to the plain icon.
        int menuResource = (!(adHandler.getObbevelMenuAdShowed()) && hasMenuBanner()) ? R.drawable.b_menu_ad : R.drawable.b_menu;

        menu.setBackgroundDrawable(getResources().getDrawable(menuResource));

        menu.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                menu.setClickable(false);
                openOptionsMenu();
            }
        });

        layout.addView(menu, (int) (displayMetrics.widthPixels * 0.15), (int) (displayMetrics.widthPixels * 0.15));

        // Tapping the preview shows the rows counter, unless the flipper is already running.
        nextElemView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!nextFlipper.isFlipping()) {
                    nextFlipper.showNext();
                }
            }
        });


        // The header background is inset by 1.65 percent of the width on each side, 11 px at 720
        // px wide.
        layout.setBackgroundDrawable(getSafeDrawable(R.drawable.header, displayMetrics.widthPixels - (int) (displayMetrics.widthPixels * 0.033),
                (int) (displayMetrics.widthPixels * 0.241) - (int) (displayMetrics.widthPixels * 0.033)));
        layout.setPadding((int) (displayMetrics.widthPixels * 0.0165), (int) (displayMetrics.widthPixels * 0.0165), (int) (displayMetrics.widthPixels * 0.0165), (int) (displayMetrics.widthPixels * 0.0165));
        scoreLayout.addView(layout, displayMetrics.widthPixels, (int) (displayMetrics.widthPixels * 0.241));

        // Score setup is posted so it runs after this method returns; duels show the moves left,
        // other modes the saved record.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (currentMode == GameMode.DUEL) {
                    scoreFlipper.initScore(duelManager.getMovesLeft());
                } else {
                    scoreFlipper.initScore(saves);
                }
                updateScore();
            }
        }, 0);
        // During the tutorial only the current figure stays visible in the header.
        if (isShowTutorial()) {
            holdRow.setVisibility(View.INVISIBLE);
            menu.setVisibility(View.INVISIBLE);
            nextFlipper.setVisibility(View.INVISIBLE);
            scoreFlipper.getFullLayout().setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Starts a drag: the floating copy is a third of the screen width, built from a fresh figure
     * of the same index, and stays invisible until the first MOVE. A null figure leaves the copy
     * empty and unattached.
     */
    private void startFigureMove(Figure figure) {
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.main);
        dragFigure = new FigureLayout(this, displayMetrics.widthPixels/3);
        try {
            if (figure != null) {
                addFigureCells(dragFigure, Figure.getFigureByIndex(Figure.figureIndex(figure)));
                dragFigure.setVisibility(View.INVISIBLE);
                removeHand();
                layout.addView(dragFigure);
            }
            board.get(0, 0).invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the finger: hides the source view, moves the floating copy and previews the cells
     * the figure would cover.
     */
    private void moveFigureMove(FigureLayout layout1, final Figure figure, float absX, float absY, int shiftY, float shiftX) {
        if (board != null && layout1 != null && dragFigure != null) {
            layout1.setVisibility(View.INVISIBLE);
            dragFigure.setVisibility(View.VISIBLE);
            board.get(0, 0).invalidate();
            absX = absX + shiftX;
            absY = absY + shiftY;
            // Any hint and the previous preview are cleared first, so figures holds only the
            // preview drawn below.
            stopHintAnimation();
            deselectCells();
            figures.clear();
            // Converts the shifted point into a cell. At 720 px wide with no padding or spacer,
            // offset = 180 + 10 − 65 = 125, so y 500 gives row (500 − 125) / 90 = 4 and x 300
            // gives column (300 + 72) / 90 = 4.
            int offset = displayMetrics.widthPixels / 4 + getInvisibleHeight() + displayMetrics.widthPixels * 10 / 720 - displayMetrics.widthPixels*1/11;
            final Point p = new Point((int) (absY - offset) / ((displayMetrics.widthPixels - paddingX) / sizeX), (int) (absX + displayMetrics.widthPixels / 10 ) / (displayMetrics.widthPixels / sizeX));

            // Inside the board the preview is drawn on the UI thread; an exception from
            // drawFigureAt is dropped, leaving the cells added before it in figures.
            if (p.getCol() < sizeX && p.getCol() >= 0 && p.getRow() < sizeY && p.getRow() >= 0) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            drawFigureAt(figure, p);
                            notifyBoardAdater();
                        } catch (Exception e) {

                        }

                        return;
                    }
                });
            } else {
                // Outside the board any previous preview is removed.
                deselectCells();
                figures.clear();
                notifyBoardAdater();
            }

            // The floating copy's top-left corner is placed at the shifted touch point.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = (int) absX;
            params.topMargin = (int) absY;

            dragFigure.setLayoutParams(params);
        }
    }

    /**
     * Ends a drag. A preview of four cells is placed; anything else is treated as a tap on the
     * header, which may hold the figure.
     */
    private void stopFigureMove(FigureLayout layout, boolean isCurrentFigure, float absX, float absY) {
        // drawFigureAt records only CellElem cells, so four recorded cells mean the whole figure
        // lies on filled cells.
        if (figures.size() == 4) {
            if (isShowTutorial()) {
                // In the tutorial all four cells must be the current step's targets; otherwise the
                // drop is discarded.
                boolean tutorSolved = true;
                for (Point p :figures) {
                    if (!isTutorialCell(p)) {
                        tutorSolved = false;
                    }
                }
                if (tutorSolved) {
                    if (isShowTutorial()) {
                        if (tutorialStep < 3) {
                            tutorialStep++;
                            EventTracker.getInstance().trackEvent(EventTracker.TrackerCategory.TUTORIAL.toString(),
                                    "TutorialStep", tutorialStep + "", 0L);
                        }
                    }
                    // A drag from the hold slot passes clearFigures true, which empties the slot;
                    // a drag from the current view advances the queue instead.
                    destroyCells(!isCurrentFigure, figures, SoundType.REMOVE.id);

                    // Reaching step 3 ends the tutorial: the step moves to 4, completion is
                    // tracked, the done dialog opens, the overlays are removed and the header is
                    // rebuilt with all of its parts visible.
                    if (tutorialStep == 3) {
                        tutorialStep++;
                        TrackingHelper.finishTutorial(saves);
                        showTutorialDoneDialog();
                        Log.v("SSSSSSS", "StopTutorial");
                        RelativeLayout layout1 = (RelativeLayout) findViewById(R.id.main);
                        scoreLayout.removeView(tutorialCircle);
                        layout1.removeView(tutorialText);
                        layout1.removeView(tutorialArrow);
                        updateHeader();
                    }
                }
            } else {
                // justMoved lets the following check reset the combo if the placement clears no
                // row.
                justMoved = true;
                // Duels record the placed figure's index and the smallest row and column among its
                // cells.
                if (currentMode == GameMode.DUEL) {
                    Point lb = getLeftBottomCell(figures);
                    duelManager.registerMove(Figure.figureIndex(isCurrentFigure ? currentFigure : holdFigure), 0, lb);
                }
                destroyCells(!isCurrentFigure, figures, SoundType.REMOVE.id);
            }

        } else {
            // A tap holds the figure when it lands in the header band, left of 17.5 percent of the
            // width or between 40 and 66.7 percent; at 720 px that is x < 126 or 288 < x < 480,
            // with y below 190.8.
            if ((absX < displayMetrics.widthPixels * 0.175 || (absX > displayMetrics.widthPixels / 2.5 && absX < displayMetrics.widthPixels * 2/3))
                    && absY < displayMetrics.widthPixels * 0.265) {
                holdRow.clearAnimation();
                if (!game.isBusy()) {
                    if (!isShowTutorial())
                    {
                        holdElem();
                        removeHand();
                    }
                }
            }
        }
        // Cleanup runs for every outcome: the preview is cleared, the source view reappears and
        // the floating copy is removed.
        deselectCells();
        figures.clear();
        notifyBoardAdater();

        layout.setVisibility(View.VISIBLE);

        RelativeLayout layout1 = (RelativeLayout) findViewById(R.id.main);

        layout1.removeView(dragFigure);

        // Redraws the tutorial pointer; outside the tutorial this only removes any pointer left on
        // screen.
        animateTutorialHand();
    }

    /**
     * Previews figure f with the finger at p. Each start point is tried as the cell under the
     * finger; the one covering the most CellElem cells wins, the first on ties. When every cell
     * fits the preview uses the figure's colour, otherwise the bad image.
     */
    private void drawFigureAt(Figure f, Point p) {
        Point maxFitPoint = null;
        int maxFit = 0;

        for (Integer ind: f.getStartPoints()) {
            Point sp = f.getPoints().get(ind);
            int fit = 0;
            for (Point fp : f.getPoints()) {
                // With start point (1, 0) and p = (4, 4), figure point (0, 0) lands on (3, 4).
                int row = p.getRow() + fp.getRow() - sp.getRow();
                int col = p.getCol() + fp.getCol() - sp.getCol();
                if (row >= 0 && col >=0 && row < board.getRows() && col < board.getCols()) {
                    if (board.get(row, col) instanceof CellElem) {
                        fit++;
                    }
                }
            }
            if (fit > maxFit) {
                maxFit = fit;
                maxFitPoint = sp;
            }
        }

        for (Point fp : f.getPoints()) {
            int row = p.getRow() + fp.getRow() - maxFitPoint.getRow();
            int col = p.getCol() + fp.getCol() - maxFitPoint.getCol();
            if (board.get(row, col) instanceof CellElem) {
                if (board.get(row, col).getImage() != null) {
                    board.get(row, col).getImage().setCallback(null);
                }
                // Outside the tutorial previewed cells are drawn at alpha 150; in the tutorial
                // only cells off the target are dimmed, so targets keep their highlight.
                if (!isShowTutorial()) {
                    board.get(row, col).setImage(getSafeDrawable(maxFit==f.getVolume()?f.getColorImage():R.drawable.bad,
                            displayMetrics.widthPixels / 9, displayMetrics.widthPixels / 9));
                    ((CellElem) board.get(row, col)).setCustomAlpha(150);
                }

                if(isShowTutorial() && !isTutorialCell(new Point(row, col))) {
                    ((CellElem) board.get(row, col)).setCustomAlpha(150);
                }

                // Only CellElem cells are recorded, so figures holds fewer than four cells when
                // the figure does not fully fit.
                figures.add(new Point(row, col));

            }
        }
    }

    /**
     * Moves the current figure into the hold slot or swaps it with the held one, after clearing
     * hint and preview.
     */
    protected void holdElem() {
        stopHintAnimation();
        deselectCells();
        figures.removeAllElements();
        notifyBoardAdater();

        Figure oldHoldFigure = holdFigure;
        // With an empty slot the current figure is held and the queue advances, so the preview
        // figure becomes current.
        if (oldHoldFigure == null) {
            holdRow.setBackgroundDrawable(getSafeDrawable(R.drawable.hold_wo_text, displayMetrics.heightPixels / 6, displayMetrics.heightPixels / 6));

            holdFigure = currentFigure;

            blockedElem.removeAllViews();
            addFigureCells(blockedElem, holdFigure);

            initNewFigure();

        } else {
            // With a figure already held the two swap places and the queue stays as it is.
            holdFigure = currentFigure;

            currentFigure = oldHoldFigure;
            newElemView.removeAllViews();
            addFigureCells(newElemView, currentFigure);

            blockedElem.removeAllViews();
            addFigureCells(blockedElem, holdFigure);
        }

        // Re-arms the hint 5 s later, except during a replay.
        if (currentMode != GameMode.WATCH_OPPONENT_DUEL) {
            hintHandler.postDelayed(hintThread, 5000);
        }
    }

    @Override
    public Drawable getResource(Type type) {
        if (resHandler == null) {
            resHandler = new ResourceHandler(this);
        }
        return resHandler.getResource(type);
    }

    @Override
    public int getSoundResource(SoundType type) {
        if (resHandler == null) {
            resHandler = new ResourceHandler(this);
        }
        return resHandler.getSoundResource(type);
    }

    /**
     * Runs after every placement, every restore and each rewarded-video callback. Cleared rows go
     * to fillRows; otherwise play continues while a figure fits, else the game or duel ends. It
     * always returns false.
     */
    @Override
    public boolean checkSolutions(boolean fastMove) {
        notifyBoardAdater();

        // The tutorial redraws its targets on each check; outside it any pointer is removed.
        if (isShowTutorial()) {
            animateTutorialCells();
        } else {
            removeHand();
        }

        // A row counts as cleared when none of its cells reports isFullElem.
        Vector<Integer> cleanedRows = getCleanedRows(board);
        if (cleanedRows.size() > 0) {
           // Each check that finds cleared rows raises the combo and clears justMoved, so a later
           // check without rows keeps the combo until the next placement.
           consequenceDrop++;
           justMoved = false;
            Handler handler = new Handler();
            // Row clearing is posted to run after this call returns; in the tutorial the previous
            // step's target backgrounds are cleared first.
            handler.post(new Runnable() {
                public void run() {
                    if (isShowTutorial() && tutorialStep > 0) {
                        // Step 0 is already over here, so the targets just completed are those of
                        // tutorialStep − 1.
                        for (Point p : tutorialCells.get(tutorialStep - 1)) {
                            board.get(p.getRow(), p.getCol()).clearAnimation();
                            board.get(p.getRow(), p.getCol()).setBGImage(null);
                        }
                    }
                    notifyBoardAdater();
                    fillRows(cleanedRows);
                }
            });
        } else {
            // A check right after a placement, or any check during a replay, that clears no rows
            // ends the combo.
            if (justMoved || currentMode == GameMode.WATCH_OPPONENT_DUEL) {
                consequenceDrop = 0;
            }
            justMoved = false;

            // Play continues while some figure fits and the mode is a duel, classic, or a replay
            // with moves still queued.
            if (figureExist() &&
                    (currentMode == GameMode.DUEL || currentMode == GameMode.CLASSIC ||
                            (currentMode == GameMode.WATCH_OPPONENT_DUEL && oppMoves.size() > 0))) {
                if (currentMode != GameMode.WATCH_OPPONENT_DUEL) {
                    game.setBusy(false);
                    if (!isShowTutorial()) {
                        // The hint is armed for 9 s when the player allows hints.
                        if (saves.canShowHint()) {
                            if (hintThread == null) {
                                hintThread = new Runnable() {
                                    @Override
                                    public void run() {
                                        calculateHint();
                                    }
                                };
                            }
                            hintHandler.postDelayed(hintThread, 9000);
                        }
                    }
                }
            } else {
                // No figure fits: the device vibrates, music stops and the game finishes according
                // to the mode.
                VibroManager.getInstance().vibrate();
                MusicManager.getInstance().stop();
                if (currentMode == GameMode.WATCH_OPPONENT_DUEL) {
                    // A replay only reports the opponent's score.
                    DuelDialogs.showDuelFinishDialog(this, R.string.duel_finish_title_text,
                            String.format(getResources().getString(R.string.duel_finish_opponent_text), game.getGameScore()), R.string.ok);
                } else if (currentMode == GameMode.DUEL) {
                    // The player's duel is finalised and submitted with its score, moves and
                    // figures before the result dialog opens.
                    duelManager.finalizeDuel(game.getGameScore());
                    duelService.submitResult(duelManager.getDuelID(), game.getGameScore(), duelManager.getMoves(), duelManager.getFigures());
                    DuelDialogs.showDuelFinishDialog(this, R.string.duel_finish_title_text,
                            String.format(getResources().getString(R.string.duel_finish_text), game.getGameScore()), R.string.ok);
                } else {
                    // Classic mode offers a rewarded video only when an upcoming figure would fit,
                    // a rewarded ad is loaded and saves allow the offer; otherwise the game ends.
                    final boolean rewardedAdIsLoaded = isRewardedAdIsLoaded();
                    if (!figureExistNext() || !rewardedAdIsLoaded) {
                        endGame();
                    } else {
                        if (!saves.canVideoOffer()) {
                            endGame();
                        } else {
                            checkShowVideo(rewardedAdIsLoaded);
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Rewarded-video offer showing the current figure that no longer fits. Close ends the game;
     * watch plays the ad, and videoClosed or videoRewarded continue the game from there.
     */
    private void checkShowVideo(final boolean rewardedAdIsLoaded) {
        final Dialog dialog = new Dialog(this);
        final DisplayMetrics metrics = new DisplayMetrics();
        int title_padding = 0;

        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rewardvideo);

        final AutoResizeTextViewNew artvn = (AutoResizeTextViewNew) dialog.findViewById(R.id.title);
        artvn.setTextSize(200);
        artvn.setTypeface(getDialogFont());
        artvn.setText(R.string.d_reward_title);


        artvn.setPadding(width / 15, width / 50, width / 15, width / 40);
        artvn.setGravity(Gravity.LEFT);

        // The close button is a square of a twelfth of the width, 60 px at 720 px.
        LinearLayout.LayoutParams exitParams = new LinearLayout.LayoutParams(width / 12, width / 12);
        exitParams.gravity = Gravity.CENTER_VERTICAL;
        exitParams.setMargins(width/30,0,width/20,0);

        Button exit = (Button) dialog.findViewById(R.id.close);
        exit.setLayoutParams(exitParams);
        exit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
                TrackingHelper.denyRewardedVideo();
                endGame();
            }
        });
        animateButton(exit);
        LinearLayout buttons = (LinearLayout) dialog.findViewById(R.id.title_linear);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                (int) ((11 * metrics.widthPixels / 14) * 1.07),
                (int) ((metrics.widthPixels / 8) * 1.15F));

        exitParams = new LinearLayout.LayoutParams((11 * metrics.widthPixels / 16), (int) ((metrics.widthPixels / 8) * 1.15F));
        exitParams.gravity = Gravity.CENTER_VERTICAL;
        artvn.setLayoutParams(exitParams);

        buttons.setLayoutParams(params);
        params.gravity = Gravity.CENTER;
        buttons.setBackgroundResource(R.drawable.bg_header_menu1x);

        FigureLayout figureLayout = new FigureLayout(this, metrics.widthPixels / 3);
        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(metrics.widthPixels / 3, metrics.widthPixels / 3);
        params4.gravity = Gravity.CENTER_HORIZONTAL;
        params4.setMargins(0, width / 54, 0, width / 54);
        figureLayout.setLayoutParams(params4);
        figureLayout.setGravity(Gravity.CENTER);

        // The stuck current figure is drawn into the dialog at full alpha.
        addFigureCells(figureLayout, currentFigure, false);

        LinearLayout dialogLADS = (LinearLayout) dialog.getWindow().findViewById(R.id.view);
        dialogLADS.addView(figureLayout, 1);

        AutoResizeTextViewNew text = (AutoResizeTextViewNew) dialog.findViewById(R.id.text);
        text.setSingleLine(false);
        text.setTextSize(200);
        text.setTypeface(getDialogFont());
        text.setGravity(Gravity.CENTER);
        text.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
        text.setText(R.string.dialog_reward_text);

        // Reward texts shorter than 145 characters get side padding of 1/25 of the width.
        if (getString(R.string.dialog_reward_text).length() < 145) {
            text.setPadding(width / 25, title_padding, width / 25, 0);
        }
        text.setTextSize(width/20);

        LinearLayout.LayoutParams text_Params = new LinearLayout.LayoutParams((int)(10 * metrics.widthPixels / 16 * 1.15F), (metrics.widthPixels / 9));
        text_Params.setMargins(0, 0, 0, width / 54);
        text_Params.gravity = Gravity.CENTER;
        text.setLayoutParams(text_Params);

        params = new LinearLayout.LayoutParams((int) ((11 * metrics.widthPixels / 14) * 1.15F), 8 * width / 9);
        // Dialog height is 8.8/6 of the width times 1.15, 1214 px at 720 px wide; the width (11 ×
        // 720 / 14) × 1.15 gives 649 px.
        final int height = (int) (8.8*width/6*1.15F);
        dialog.getWindow().setLayout(params.width, height);
        params.gravity = Gravity.CENTER;
        dialogLADS.setLayoutParams(params);

        Button watch = (Button) dialog.findViewById(R.id.watch);
        watch.setGravity(Gravity.CENTER);
        watch.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
                TrackingHelper.showRewardedVideo();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The ad is shown only if it was loaded when the offer opened.
                        if (rewardedAdIsLoaded) {
                            showRewardedAd();
                        }
                    }
                });
            }
        });
        watch.setLayoutParams(DialogSettings.setOneDialogParams(metrics));

        animateButton(watch);

        DialogsHandler.showDialogWithoutNovigation(dialog);
    }

    /**
     * Finishes a classic game: an instant app after its first game gets offer ads instead.
     * Otherwise the session count rises, the save is cleared so the next start is fresh, and the
     * record flow gets the rows as text.
     */
    public void endGame(){
        if (adHandler.isObbevelOfferAdsNeedToShow() && isInstant() && levelsPerSession > 1) {
            showObbevelOfferAds();
        } else {
            levelsPerSession++;
            saves.setStringParam("SaveState", null);
            recordHandler.finishGame(R.string.game_over_moves, 100, game, rowsDropped+"");
        }
    }

    @Override
    public void levelComplete() {
        levelsPerSession++;
        saves.setStringParam("SaveState", null);
        recordHandler.finishGame(R.string.game_over_moves, 100, game, rowsDropped+"");
    }

    @Override
    public void updateProgress(int progress) {

    }

    @Override
    public void updateButton() {

    }

    @Override
    public int getNextElems() {
        return 0;
    }

    @Override
    public Type genRandomType() {
        return Type.BALL_0;
    }

    @Override
    public void showObbevelOfferAds() {
        if (isInstant()) {
            gridView.setVisibility(View.INVISIBLE);
        }
        super.showObbevelOfferAds();
    }

    private void addFigureCells(FigureLayout layout, Figure figure) {
        addFigureCells(layout, figure, false);
    }

    /**
     * Draws a figure as absolutely placed CellElems; each cell is the layout's figure width
     * divided by the figure's volume, e.g. 144 / 4 = 36 px, and point (1, 2) goes at left 72, top
     * 36.
     */
    private void addFigureCells(FigureLayout layout, Figure figure, boolean withAlpha) {
        int width = 0, height = 0;

        for (Point p : figure.getPoints()) {
            if (p.getCol() + 1 > width) {
                width = p.getCol() + 1;
            }
            if (p.getRow() + 1 > height) {
                height = p.getRow() + 1;
            }
        }

        int cellWidth = layout.getFigureWidth()/ figure.getVolume();
        int cellHeight =  layout.getFigureWidth()/ figure.getVolume();
        for (Point p : figure.getPoints()) {
            CellElem elem = new CellElem(this, game, 0, 0, figure.getColorType());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(cellWidth, cellWidth);
            params.leftMargin = p.getCol() * cellWidth;
            params.topMargin = p.getRow() * cellHeight;
            // Preview figures are drawn at alpha 120.
            if (withAlpha) {
                elem.setCustomAlpha(120);
            }
            layout.addView(elem, params);
        }
    }

    /**
     * True when the current figure fits, or the held figure (the preview when nothing is held).
     * When only the other one fits, the hold zone is animated to point the player there.
     */
    private boolean figureExist() {
        boolean curExist = figureExist(currentFigure);
        boolean nextExist = holdFigure==null?figureExist(nextFigure):figureExist(holdFigure);
        if (!curExist && nextExist && currentMode != GameMode.WATCH_OPPONENT_DUEL) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    animateHoldZone();
                }
            });
        }
        return (curExist || nextExist);
    }

    /**
     * Looks one step further for the video offer: the preview, or the held figure (nextFigure2
     * when nothing is held).
     */
    private boolean figureExistNext() {
        return (figureExist(nextFigure) || figureExist(holdFigure==null?nextFigure2:holdFigure));
    }

    /**
     * Slides the figure's origin over every board cell and succeeds when all its points land in
     * bounds on elements; the 9×8 board gives up to 72 origins.
     */
    private boolean figureExist(Figure f) {
        for (int x = 0; x < board.getRows(); x++) {
            for (int y = 0; y < board.getCols(); y++) {
                int match = 0;
                for (Point p: f.getPoints()) {
                    // Bounds are checked before isElemAt, so points past the last row or column
                    // simply do not count.
                    if (p.getRow() + x < board.getRows() && p.getCol() + y < board.getCols() && board.isElemAt(p.getRow() + x, p.getCol() + y)) {
                        match++;
                    }
                }
                if (f.getVolume() == match) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Scores and animates the cleared rows; the adapter is rebuilt first so the grid shows the
     * board as it stands.
     */
    private void fillRows(Vector<Integer> vec) {
        adapter = new BoardAdapter(board);
        gridView.setAdapter(adapter);

        notifyBoardAdater();
        animateRows(vec);
        int score1;
        // One check clearing three rows scores 70; a duel combo of 2 doubles it to 140.
        if (vec.size() == 1) {
            score1 = SCORE_1ROW;
        } else if (vec.size() == 2) {
            score1 = SCORE_2ROW;
        } else if (vec.size() == 3) {
            score1 = SCORE_3ROW;
        } else {
            score1 = SCORE_4ROW;
        }
        if (currentMode != null && (currentMode == GameMode.DUEL || currentMode == GameMode.WATCH_OPPONENT_DUEL)
                && consequenceDrop > 1) {
            score1 *= consequenceDrop;
        }
        game.addGameScore(score1);
        // rowsDropped grows by the number of rows, not by the number of checks.
        rowsDropped += vec.size();

        updateRows(true);
        String add = "+"+score1;
        int color = PopupManager.POPUP_COLOR_GREEN;
        int size = 26;
        int delay = 1000;
        // Combo popups read the combo text with x N, stay 400 ms longer per step and grow 2 units
        // per step: N = 3 gives 2200 ms at size 30, in yellow, with the combo sound.
        if (currentMode != null && (currentMode == GameMode.DUEL || currentMode == GameMode.WATCH_OPPONENT_DUEL)
                && consequenceDrop > 1) {
            add = getResources().getString(R.string.combo)+"\nx "+consequenceDrop;
            delay += consequenceDrop * 400;
            color = PopupManager.POPUP_COLOR_YELLOW;
            size += (consequenceDrop - 1) * 2;
            SoundManager.getInstance().playSound(SoundType.COMBO.id);
        }

        PopupManager
                .showPopup(this, findViewById(R.id.l),
                        add,
                        color, size, delay, Typeface.defaultFromStyle(Typeface.BOLD));

        updateScore();
    }

    /**
     * Fades every cell of the cleared rows over 300 ms with one shared animation; when it ends,
     * the rows are handed to game.moveFillRows.
     */
    private void animateRows(final Vector<Integer> vec) {
        Animation am = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        am.setDuration(300);
        am.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                board.get(0, 0).invalidate();
                notifyBoardAdater();
                board.get(0, 0).invalidate();
                game.moveFillRows(vec);
                return;
            }
        });
        for (int x1 = 0; x1 < vec.size(); x1++) {
            for (int y1 = 0; y1 < board.getCols(); y1++) {
                board.get(vec.get(x1), y1).setAnimation(am);
            }
        }
        am.startNow();
        l.invalidate();
    }

    /**
     * Pulses the hold slot and places the pointer at the top-left of the main layout, shrinking
     * from 1.2 to 1.0 scale over 600 ms; it repeats only when tutorialStep is 2 or above 3.
     */
    void animateHoldZone() {
        holdRow.startAnimation(AnimationUtil.getAppearAnimation(250, 0.5f, true));
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.main);

        removeHand();
        hand = new ImageView(this);
        hand.setImageDrawable(getResources().getDrawable(R.drawable.hand));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        params.width = (displayMetrics.widthPixels)/4;
        params.height = (displayMetrics.widthPixels)/4;
        params.leftMargin = 0;
        params.topMargin = 0;
        AnimationSet sa = new AnimationSet(true);


        ScaleAnimation fadeout = new ScaleAnimation(1.2f, 1.0f, 1.20f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF,  0.5f);
        fadeout.setDuration(600);


        sa.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The same listener stays attached, so each restart ends up here again.
                sa.setAnimationListener(this);
                if (hand != null) {
                    if (tutorialStep == 2 || tutorialStep > 3) {
                        hand.startAnimation(sa);
                    }
                }
            }
        });

        sa.addAnimation(fadeout);

        hand.setAnimation(sa);
        hand.setLayoutParams(params);
        layout.addView(hand);
        sa.start();
    }

    /**
     * Draws the current tutorial step: the pointer, a circle on the header, an arrow and a
     * caption, then shakes and tints the target cells. tutorialStep must be 0, 1 or 2 here,
     * because it indexes tutorialCells.
     */
    void animateTutorialCells() {
        animateTutorialHand();
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.main);

        // The previous step's overlays are removed before new ones are made.
        scoreLayout.removeView(tutorialCircle);
        layout.removeView(tutorialText);
        layout.removeView(tutorialArrow);
        if (tutorialStep == 0) {

            tutorialCircle = new ImageView(this);
            tutorialCircle.setImageResource(R.drawable.c1);

            RelativeLayout.LayoutParams circleParams = new RelativeLayout.LayoutParams(displayMetrics.widthPixels * 5/27, displayMetrics.widthPixels * 5/27);
            circleParams.setMargins(displayMetrics.widthPixels * 5/12, displayMetrics.widthPixels/36, 0,0);

            scoreLayout.addView(tutorialCircle, circleParams);
            tutorialArrow = new ImageView(this);
            tutorialArrow.setImageResource(R.drawable.a1);
            tutorialArrow.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(displayMetrics.widthPixels * 5/27, displayMetrics.widthPixels * 19/36);
            arrowParams.setMargins(displayMetrics.widthPixels * 13/54, displayMetrics.widthPixels / 6, 0, 0);
            layout.addView(tutorialArrow, arrowParams);
        } else if (tutorialStep == 1) {
            tutorialCircle = new ImageView(this);
            tutorialCircle.setImageResource(R.drawable.c2);

            RelativeLayout.LayoutParams circleParams = new RelativeLayout.LayoutParams(displayMetrics.widthPixels * 5/18, displayMetrics.widthPixels * 5/18);
            circleParams.setMargins(displayMetrics.widthPixels * 7/18, 0, 0,0);

            scoreLayout.addView(tutorialCircle, circleParams);
            tutorialArrow = new ImageView(this);
            tutorialArrow.setImageResource(R.drawable.a2);
            tutorialArrow.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(displayMetrics.widthPixels * 2/27, displayMetrics.widthPixels * 4/9);
            arrowParams.setMargins(displayMetrics.widthPixels * 25/54, displayMetrics.widthPixels * 2/9, 0, 0);
            layout.addView(tutorialArrow, arrowParams);

        } else if (tutorialStep == 2) {
            tutorialCircle = new ImageView(this);
            tutorialCircle.setImageResource(R.drawable.c3);

            RelativeLayout.LayoutParams circleParams = new RelativeLayout.LayoutParams(displayMetrics.widthPixels * 11/54, displayMetrics.widthPixels * 11/54);
            circleParams.setMargins(displayMetrics.widthPixels * 47/108, displayMetrics.widthPixels / 54, 0,0);

            scoreLayout.addView(tutorialCircle, circleParams);
            tutorialArrow = new ImageView(this);
            tutorialArrow.setImageResource(R.drawable.a3);
            tutorialArrow.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(displayMetrics.widthPixels * 5/27, displayMetrics.widthPixels * 13/27);
            arrowParams.setMargins(displayMetrics.widthPixels * 65/108, displayMetrics.widthPixels * 23/108, 0, 0);
            layout.addView(tutorialArrow, arrowParams);
        }

        tutorialText = new AutoResizeTextViewNew(this);

        tutorialText.setText(getString(R.string.drawit).toUpperCase());
        tutorialText.setTextColor(Color.WHITE);
        tutorialText.setTypeface(getFont());
        tutorialText.setGravity(Gravity.CENTER);
        tutorialText.setBackgroundResource(R.drawable.podlozhka4);
        // Caption text size is 5/54 of the width, 66 at 720 px wide.
        tutorialText.setTextSize(5*displayMetrics.widthPixels/54);

        RelativeLayout.LayoutParams tutorialTextParams = new RelativeLayout.LayoutParams(displayMetrics.widthPixels * 5/9, displayMetrics.widthPixels * 5/54);
        tutorialTextParams.setMargins(displayMetrics.widthPixels * 25/108, displayMetrics.widthPixels * 25/27, 0,0);
        tutorialText.setLayoutParams(tutorialTextParams);

        // The caption is inserted at index 1 of the main layout.
        layout.addView(tutorialText, 1, tutorialTextParams);

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.shake_easy);

        // Targets are shaken, set to alpha 180 and given the step figure's colour as background,
        // which checkSolutions clears when the row work starts.
        for (Point p: tutorialCells.get(tutorialStep)) {
            board.get(p.getRow(), p.getCol()).startAnimation(animation);
            ((CellElem)board.get(p.getRow(), p.getCol())).setCustomAlpha(180);
            ((CellElem)board.get(p.getRow(), p.getCol())).setBGImage(getResource(tutorialFigures.get(tutorialStep).getColorType()));
        }
    }

    /**
     * Advances the figure queue and redraws the current and preview views. The tutorial takes
     * fixed figures by step; other modes shift current ← next ← next2 and draw a new figure at the
     * end.
     */
    private void initNewFigure() {
        Figure newFigure = null;

        if (isShowTutorial()) {
            currentFigure = tutorialFigures.get(tutorialStep);
            newFigure = tutorialFigures.get(tutorialStep+1);
            nextFigure = newFigure;
        } else {
            // When no preview exists yet, as at the start of a game, a fresh figure is drawn;
            // replays pull from the opponent's queue instead.
            if (nextFigure != null) {
                newFigure = nextFigure;
            } else {
                if (currentMode == GameMode.WATCH_OPPONENT_DUEL) {
                    newFigure = Figure.getFigureByIndex(oppFigures.remove(0));
                } else {
                    newFigure = Figure.genRandomFigure(FIGURE_VOLUME_4);
                }
            }
            currentFigure = newFigure;

            // In a duel each figure is registered once, when it first enters the queue as current
            // or preview, in the same order in which a replay pulls them.
            if (nextFigure == null && currentMode == GameMode.DUEL) {
                duelManager.registerFigure(Figure.figureIndex(currentFigure));
            }

            if (nextFigure2 != null) {
                newFigure = nextFigure2;
            } else {
                if (currentMode == GameMode.WATCH_OPPONENT_DUEL) {
                    newFigure = Figure.getFigureByIndex(oppFigures.remove(0));
                } else {
                    newFigure = Figure.genRandomFigure(FIGURE_VOLUME_4);
                }
            }
            nextFigure = newFigure;

            if (currentMode == GameMode.DUEL) {
                duelManager.registerFigure(Figure.figureIndex(nextFigure));
            }

            // The third slot falls back to a random figure once the opponent's queue is empty.
            if (currentMode == GameMode.WATCH_OPPONENT_DUEL && oppFigures.size() > 0) {
                newFigure = Figure.getFigureByIndex(oppFigures.remove(0));
            } else {
                newFigure = Figure.genRandomFigure(FIGURE_VOLUME_4);
            }

            nextFigure2 = newFigure;
        }

        newElemView.removeAllViews();
        addFigureCells(newElemView, currentFigure);

        // The pop-in animation is skipped during the tutorial.
        if (!isShowTutorial()) {
             newElemView.startAnimation(AnimationUtil.getAppearAnimation(250, 0.5f));
        }

        nextElemView.removeAllViews();
        addFigureCells(nextElemView, nextFigure, true);
    }

    /**
     * Lists rows in which no cell is a full element, scanning each row and stopping at its first
     * full cell.
     */
    private Vector<Integer> getCleanedRows(Board b) {
        Vector<Integer> vec = new Vector<>();
        for (int x = 0; x < b.getRows(); x++) {
            boolean clean = true;
            for (int y = 0; y < b.getCols(); y++) {
                if (b.get(x, y).isFullElem()) {
                    clean = false;
                    break;
                }
            }
            if (clean) {
                vec.add(x);
            }
        }

        return vec;
    }

    private void updateScore() {
        if (currentMode == GameMode.DUEL) {
            scoreFlipper.updateScore(game.getGameScore(), duelManager.getMovesLeft());
        } else {
            scoreFlipper.updateScore(game.getGameScore(), currentMode == GameMode.CLASSIC);
        }
    }

    /**
     * Shows rowsDropped in the counter text.
     */
    private void updateRows(boolean fromValue) {
        rowsView.setText(String.format(getResources().getString(R.string.rows_no), rowsDropped + ""));
    }

    @Override
    protected int getMusicMainResource() {
        return R.raw.music;
    }

    /**
     * Whether a cell belongs to the current step's targets; false once tutorialStep passes 2.
     */
    boolean isTutorialCell(Point currentPoint) {
        if (tutorialStep > 2) {
            return false;
        }
        for (Point p: tutorialCells.get(tutorialStep)) {
            if (p.getRow() == currentPoint.getRow() && p.getCol() == currentPoint.getCol()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Handles a touch on a cell while tracing. New cells are added and coloured, a cell that
     * breaks the shape restarts the selection from itself, and reaching the figure's volume places
     * it. A DOWN on a selected cell removes it.
     */
    private boolean actionOnCell(Cell cell, boolean down) {
        game.setBusy(true);
        Point currentPoint = new Point(cell.getRow(), cell.getCol());

        // Tutorial: only unselected target cells. Otherwise: unselected cells that are not a
        // special type and not CellShadow; the shadow test binds only to this second case.
        if ((isShowTutorial() && isTutorialCell(currentPoint) && !checkAlreadySelected(currentPoint))
                ||
                (!isShowTutorial() && !cell.isSpecialType() && !checkAlreadySelected(currentPoint)) && !(cell instanceof CellShadow)) {

            stopHintAnimation();

            figures.add(currentPoint);

            // If the selection with the new cell no longer matches the figure's shape, it restarts
            // with the new cell alone.
            if (!isNearSelection()) {

                deselectCells();
                figures.removeAllElements();
                figures.add(currentPoint);
            }

            if (isShowTutorial() && isTutorialCell(currentPoint)) {
                ((CellElem)board.get(cell.getRow(), cell.getCol())).setCustomAlpha(255);
            }

            cell.clearAnimation();
            try {
                board.get(cell.getRow(), cell.getCol()).setImage(getResources().getDrawable(currentFigure.getColorImage()));
                board.get(0, 0).invalidate();
                l.invalidate();

                // Reaching the figure's volume places it; the tutorial advances a step, and the
                // first completion outside it is tracked once.
                if (figures.size() == currentFigure.getVolume()) {
                    justMoved = true;
                    if (isShowTutorial()) {
                        EventTracker.getInstance().trackEvent(EventTracker.TrackerCategory.TUTORIAL.toString(),
                                "StepDone", tutorialStep + "", 0L);
                        tutorialStep++;
                        if (tutorialStep == 3) {
                            TrackingHelper.finishTutorial(saves);
                            showTutorialDoneDialog();
                            RelativeLayout layout = (RelativeLayout) findViewById(R.id.main);
                            scoreLayout.removeView(tutorialCircle);
                            layout.removeView(tutorialText);
                            layout.removeView(tutorialArrow);
                            updateHeader();
                        }
                    } else {
                        if (!saves.getBooleanParam("TutorLearnt", false)) {
                            saves.setBooleanParam("TutorLearnt", true);
                            EventTracker.getInstance().trackEvent(EventTracker.TrackerCategory.TUTORIAL.toString(),
                                    "TutorLearnt", "ok", 0L);
                        }
                    }
                    if (currentMode == GameMode.DUEL) {
                        Point lb = getLeftBottomCell(figures);
                        duelManager.registerMove(Figure.figureIndex(currentFigure), 0, lb);
                    }
                    // Placement returns here, skipping the busy reset below; checkSolutions clears
                    // the flag when play continues.
                    return destroyCells(false, figures, SoundType.REMOVE.id);
                }
            } catch (Exception e) {

            }

            notifyBoardAdater();
        } else if (!isShowTutorial() && checkAlreadySelected(currentPoint) && down) {
            // A DOWN on an already selected cell deselects it and restores the plain image;
            // returning false reports the touch as unhandled.
            game.setBusy(true);

            removeSelected(currentPoint);
            board.get(cell.getRow(), cell.getCol()).setImage(getResources().getDrawable(R.drawable.ball_0));
            game.setBusy(false);
            notifyBoardAdater();
            return false;
        }

        // Any touch that changed nothing, or added a cell, ends with input unblocked.
        game.setBusy(false);
        return true;
    }

    /**
     * Returns the smallest row and smallest column among the cells, which need not be one of them;
     * (3,0),(3,1),(4,0),(5,0) gives (3,0). An empty list gives (sizeY, sizeX).
     */
    private Point getLeftBottomCell(Vector<Point> cells) {
        int col = sizeX;
        int row = sizeY;
        for (Point p : cells) {
            if (col > p.getCol()) {
                col = p.getCol();
            }

            if (row > p.getRow()) {
                row = p.getRow();
            }
        }
        return new Point(row, col);
    }

    /**
     * Restores previewed or selected cells to the plain look. In the tutorial images stay and only
     * non-target cells regain full alpha, so targets keep their highlight.
     */
    private void deselectCells() {
        for (Point p : figures) {
            if (!isShowTutorial()) {
                board.get(p.getRow(), p.getCol()).setImage(getResources().getDrawable(R.drawable.ball_0));
                if (board.get(p.getRow(), p.getCol()) instanceof CellElem) {
                    ((CellElem) board.get(p.getRow(), p.getCol())).setCustomAlpha(255);
                }
            }
            if(!isTutorialCell(p)&&board.get(p.getRow(), p.getCol()) instanceof CellElem){
            ((CellElem) board.get(p.getRow(), p.getCol())).setCustomAlpha(255);
            }
        }
    }

    /**
     * Matches by Point.equals.
     */
    private boolean checkAlreadySelected(Point cell) {
        for (Point p : figures) {
            if (p.equals(cell)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns right after the removal, so the loop never continues over the modified vector.
     */
    private void removeSelected(Point cell) {
        for (Point p : figures) {
            if (p.equals(cell)) {
                figures.remove(p);
                return;
            }
        }
    }

    /**
     * True with an empty selection or no figure; otherwise Figure.matchFigure decides with the
     * board size.
     */
    private boolean isNearSelection() {
        if (figures.size() > 0 && currentFigure != null) {
            return currentFigure.matchFigure(figures, sizeX, sizeY);
        }
        return true;
    }

    /**
     * Places a figure: the given cells become CellEmpty, the selection is cleared, and either the
     * hold slot empties (clearFigures) or the queue advances. Adds SCORE_FIGURE, runs
     * checkSolutions and always returns true.
     */
    public boolean destroyCells(boolean clearFigures, Vector<Point> cells, int sound) {

        SoundManager.getInstance().playSound(sound);
        VibroManager.getInstance().vibrate();
        for (int x = 0; x < cells.size(); x++) {
            board.insert(cells.get(x).getRow(), cells.get(x).getCol(), new CellEmpty(this, game, cells.get(x).getRow(), cells.get(x).getCol()));
        }

        notifyBoardAdater();
        // Callers here pass figures itself as cells, so clearing it after the loop also clears the
        // argument.
        figures.clear();

        if (clearFigures) {
            holdFigure = null;
            blockedElem.removeAllViews();
            holdRow.setBackgroundDrawable(getSafeDrawable(R.drawable.question, (int) (displayMetrics.widthPixels * 0.175), (int) (displayMetrics.widthPixels * 0.175)));
        } else {
            initNewFigure();
        }
        // The figure score is added before checkSolutions so a game that ends on this move
        // includes it.
        game.addGameScore(SCORE_FIGURE);
        updateScore();
        checkSolutions(true);
        return true;
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        System.out.println("TestGame onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        System.out.println("TestGame!!! onSaveState");
        saveFieldState();
        super.onSaveInstanceState(outState);
    }

    /**
     * Serialises a classic game in progress to JSON; menus, duels and replays store only
     * loadgame=false.
     */
    private void saveFieldState() {
        Map ret = new HashMap();
        if (!inMenu && GameMode.CLASSIC == currentMode && board != null) {
            ret.put("loadgame", true);
            ret.put("tutorialStep", tutorialStep);
            ret.put("score", game.getGameScore());
            ret.put("rows", rowsDropped);
            ret.put("nextFigure", Figure.figureIndex(nextFigure));
            ret.put("currentFigure", Figure.figureIndex(currentFigure));
            ret.put("holdFigure", Figure.figureIndex(holdFigure));
            for (int x = 0; x < board.getRows(); x++) {
                for (int y = 0; y < board.getCols(); y++) {
                    // One key per cell, "RxC", true for empty cells; 72 keys on the 9×8 board.
                    ret.put(x + "x" + y, board.get(x, y) instanceof CellEmpty);
                }
            }
        } else {
            ret.put("loadgame", false);
        }

        JSONObject json = new JSONObject(ret);
        saves.setStringParam("SaveState", json.toString());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        System.out.println("TestGame!!!! onRestoreState  ");
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Bundle-based counterpart of restoreState using the same keys; with an existing board it
     * refills it without rebuilding the field.
     */
    protected void onRestoreState(final Bundle myInstanceState) {

        tutorialStep  = myInstanceState.getInt("tutorialStep");
        if (isShowTutorial()) {
            tutorialStep = 0;
            return;
        }
        if (board == null) {
            board = new Board(sizeY, sizeX);
            game.initGame(board);
            initGameField(sizeX);
        } else {
            game.initGame(board);
            game.fillBoard();
        }

        game.setGameScore(myInstanceState.getInt("score"));
        rowsDropped = myInstanceState.getInt("rows");
        nextFigure = Figure.getFigureByIndex(myInstanceState.getInt("nextFigure"));
        currentFigure = Figure.getFigureByIndex(myInstanceState.getInt("currentFigure"));
        holdFigure = Figure.getFigureByIndex(myInstanceState.getInt("holdFigure"));

        for (int x = 0; x < board.getRows(); x++) {
            for (int y = 0; y < board.getCols(); y++) {
                if (myInstanceState.getBoolean(x + "x" + y)) {
                    board.insert(x, y, new CellEmpty(this, game, x, y));
                }
            }
        }

        updateScore();
        updateRows(false);
        if (holdFigure != null) {
            blockedElem.removeAllViews();
            addFigureCells(blockedElem, holdFigure);
            holdRow.setBackgroundDrawable(getSafeDrawable(R.drawable.hold_wo_text, displayMetrics.heightPixels / 6, displayMetrics.heightPixels / 6));
        }

        newElemView.removeAllViews();
        nextElemView.removeAllViews();
        addFigureCells(newElemView, currentFigure);
        addFigureCells(nextElemView, nextFigure);
        notifyBoardAdater();

        checkSolutions(false);
    }

    /**
     * Finds a hint placement. Origins are tried from the bottom row up and left to right, counting
     * only those where every figure cell is CellElem. Each side of a figure cell touching the edge
     * or an empty cell scores 1, and each row with no full cell outside the figure scores 20. The
     * first best wins, so ties favour lower rows, then left columns.
     */
    private void calculateHint() {
        bestPoint = null;
        int bestCoeff = 0;

        Vector<Point> points = currentFigure.getPoints();

        for (int x = board.getRows() - 1; x >=0; x--) {
            for (int y = 0; y < board.getCols(); y++) {
                int coeff = 0;
                boolean allIsClear = true;
                for (Point p: points) {
                    int prow = p.getRow() + x;
                    int pcol = p.getCol() + y;
                    if (prow > sizeY || pcol > sizeX || !(board.get(prow, pcol) instanceof CellElem)) {
                        allIsClear = false;
                        break;
                    } else {
                        // A figure cell on row 0 whose left neighbour is empty scores 2 from its
                        // top and left sides before its other two sides are tested.
                        if (prow == 0 || board.get(prow - 1, pcol) instanceof CellEmpty) {
                            coeff++;
                        }
                        if (prow == sizeY -1 || board.get(prow + 1, pcol) instanceof CellEmpty) {
                            coeff++;
                        }
                        if (pcol == 0 ||
                                board.get(prow, pcol-1) instanceof CellEmpty) {
                            coeff++;
                        }
                        if (pcol == sizeX -1 ||
                                board.get(prow, pcol+1) instanceof CellEmpty) {
                            coeff++;
                        }
                    }
                }
                // Rows already free of full cells add 20 to every origin alike, so they do not
                // change the ranking.
                for (int i = 0; i < board.getRows(); i++) {
                    boolean isFull = true;
                    for (int j = 0; j < board.getCols(); j++) {
                        boolean needPoint = false;
                        for (Point pp: points) {
                            int prow = pp.getRow() + x;
                            int pcol = pp.getCol() + y;
                            if (prow == i && pcol == j) {
                                needPoint = true;
                            }
                        }
                        if (!needPoint && board.get(i, j).isFullElem()) {
                            isFull = false;
                            break;
                        }
                    }
                    if (isFull) {
                        coeff += 20;
                    }
                }
                if (allIsClear) {
                    if (coeff > bestCoeff) {
                        bestCoeff = coeff;
                        bestPoint = new Point(x, y);
                    }
                }
            }
        }

        // Animates only when some origin qualified.
        if (bestPoint != null) {
            animateHint();
        }
    }

    /**
     * Shakes and tints the hint cells in the current figure's colour at alpha 180, when hints are
     * allowed and the tutorial is over. The cell at row 0, column 0 is swapped for a new BALL_0
     * CellElem before it is animated.
     */
    private void animateHint() {
        if (!isShowTutorial()&&saves.canShowHint()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (bestPoint != null) {
                        Animation animation = AnimationUtils.loadAnimation(Quadris.this, R.anim.shake_easy);
                        notifyBoardAdater();
                        for (Point pos : currentFigure.getPoints()) {
                            if (board.get(pos.getRow() + bestPoint.getRow(), pos.getCol() + bestPoint.getCol()) != null) {
                                if (board.get(pos.getRow() + bestPoint.getRow(), pos.getCol() + bestPoint.getCol()) instanceof CellElem) {
                                    if (pos.getRow() + bestPoint.getRow() == 0 && pos.getCol() + bestPoint.getCol() == 0) {
                                        board.get(pos.getRow() + bestPoint.getRow(), pos.getCol() + bestPoint.getCol()).invalidate();
                                        board.insert(pos.getRow() + bestPoint.getRow(), pos.getCol() + bestPoint.getCol(), new CellElem(Quadris.this, game, 0, 0, Type.BALL_0));
                                        board.get(pos.getRow() + bestPoint.getRow(), pos.getCol() + bestPoint.getCol()).invalidate();
                                        notifyBoardAdater();



                                    }
                                    board.get(pos.getRow() + bestPoint.getRow(), pos.getCol() + bestPoint.getCol()).startAnimation(animation);
                                    ((CellElem) board.get(pos.getRow() + bestPoint.getRow(), pos.getCol() + bestPoint.getCol())).setCustomAlpha(180);
                                    ((CellElem) board.get(pos.getRow() + bestPoint.getRow(), pos.getCol() + bestPoint.getCol())).setImage(getResource(currentFigure.getColorType()));
                                }
                            }
                        }
                    }
                }
            }, 0);
        }
    }

    /**
     * Undoes the hint drawing and cancels any pending hint run; bestPoint is cleared in every
     * case.
     */
    private void stopHintAnimation() {
        if (currentFigure != null && bestPoint != null) {
            for (Point pos : currentFigure.getPoints()) {
                if (board.get(pos.getRow() + bestPoint.getRow(), pos.getCol() + bestPoint.getCol()) != null) {
                    if (board.get(pos.getRow() + bestPoint.getRow(), pos.getCol() + bestPoint.getCol()) instanceof CellElem) {
                        board.get(pos.getRow() + bestPoint.getRow(), pos.getCol() + bestPoint.getCol()).clearAnimation();
                        ((CellElem) board.get(pos.getRow() + bestPoint.getRow(), pos.getCol() + bestPoint.getCol())).setCustomAlpha(255);
                        board.get(pos.getRow() + bestPoint.getRow(), pos.getCol() + bestPoint.getCol()).setImage(getResources().getDrawable(R.drawable.ball_0));
                    }
                }
            }
        }
        bestPoint = null;
        hintHandler.removeCallbacks(hintThread);
    }

    /**
     * Called by the progress loaders when no game has started yet. The flag is set at once; after
     * 1 s the field is built, the splash is removed and the tutorial starts if due.
     */
    public void startGame(){
        System.out.println("TestGame!!! StartGame");
        gameAlreadyStarted = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // start(false) leads to a classic game without the interstitial.
                start(false);
                signInStarted = false;
                if (!isInstant()) {
                    isAdMobInterReady();
                }

                splashParent.removeView(splash);
                if (!saves.isBonusOpen3()) {
                    if (!UPDATE_SHOWN) {
                        saves.setBonusOpen3(true);
                    }
                }

                if (isShowTutorial()) {
                    TrackingHelper.startTutorial(saves);
                    animateTutorialCells();
                }
            }
        }, 1000);
    }

    @Override
    public void start(boolean fromMenu) {
        super.start(fromMenu);

        if (saves.getGamesNum() != 0 && isSupportDuels()) {
            showMenu();
        } else {
            start(GameMode.CLASSIC, fromMenu);
        }

        // Retries silent sign-in when the device is online, unless the player cancelled sign-in
        // before, it failed with status 4, or this start did not come from the menu.
        if ((signedInAccount == null || user == null) && !saves.getBooleanParam("SignInWasCancelled", false)
                && !sign_in_required && fromMenu) {
            isOnline(online -> {
                if (online) {
                    signInSilently();
                }
            });
        }
    }

    /**
     * Shows the start menu with the classic and duel rows and, when a duel exists, a summary of
     * its result; it also starts loading a pending opponent result.
     */
    private void showMenu() {
        setContentView(R.layout.startup);
        if (duelManager == null) {
            // The duel manager is restored from saves on the first menu visit.
            duelManager = DuelManager.populate(saves);
        }
        inMenu = true;

        LinearLayout mainMenu = (LinearLayout) findViewById(R.id.mainMenu);
        mainMenu.setOrientation(LinearLayout.VERTICAL);
        mainMenu.setGravity(Gravity.CENTER_VERTICAL);

        System.out.println("DUEL start:" + currentMode);

        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(displayMetrics.widthPixels * 4 / 6, displayMetrics.widthPixels / 6);

        layoutParams.setMargins(0, displayMetrics.widthPixels / 24, 0, displayMetrics.widthPixels / 20);

        mainMenu.addView(createLayout(GameMode.CLASSIC), displayMetrics.widthPixels * 4 / 6, displayMetrics.widthPixels / 6);
        mainMenu.addView(createLayout(GameMode.DUEL), layoutParams);

        if (duelManager != null) {
            LinearLayout layout = new LinearLayout(this);
            layout.setBackgroundDrawable(getDrawableResource(R.drawable.duel_res_back));
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER_HORIZONTAL);

            LinearLayout horiz = new LinearLayout(this);
            horiz.setGravity(Gravity.CENTER);

            LinearLayout resLayout = new LinearLayout(this);
            resLayout.setGravity(Gravity.CENTER);

            AutoResizeTextViewNew win = new AutoResizeTextViewNew(this, true);
            win.setGravity(Gravity.CENTER);
            win.setTypeface(GAME_FONT);
            win.setTextColor(Color.YELLOW);
            win.setText(R.string.duel_result_title);

            AutoResizeTextViewNew vs = new AutoResizeTextViewNew(this, true);
            vs.setGravity(Gravity.CENTER);
            vs.setTextColor(Color.YELLOW);
            vs.setText(R.string.duel_vs_text);

            AutoResizeTextViewNew youName = new AutoResizeTextViewNew(this, true);
            youName.setGravity(Gravity.CENTER);
            youName.setTypeface(GAME_FONT);
            youName.setTextColor(Color.WHITE);

            String first = "";
            String second = "";
            String second2 = "";
            String first2 = "";

            // Pad the shorter of the two names with spaces on both sides so they line up
            if (duelManager.isOpponentResultReady()) {
                // Example: own name 9 characters and opponent's 2 gives ln = 7; the odd counts 1,
                // 3, 5, 7 go before the opponent's name and 2, 4, 6 after it, so 4 spaces precede
                // and 3 follow.
                int ln = saves.getSavedNameForScore().length() - duelManager.getDuel().getOppName().length();
                if (ln > 0) {
                    for (int i = 1; i < ln + 1; i++) {
                        if (i % 2 == 0) {
                            first2 = first2 + " ";
                        } else {
                            first = first + " ";
                        }
                    }
                }

                if (ln < 0) {
                    for (int i = 1; i < ln * -1 + 1; i++) {
                        if (i % 2 == 0) {
                            second2 = second2 + " ";
                        } else {
                            second = second + " ";
                        }
                    }
                }
            }

            youName.setText(second2 + saves.getSavedNameForScore() + second);

            AutoResizeTextViewNew oppName = new AutoResizeTextViewNew(this, true);
            oppName.setGravity(Gravity.CENTER);
            oppName.setTypeface(GAME_FONT);
            oppName.setTextColor(Color.WHITE);

            oppName.setText("" + (duelManager.isOpponentResultReady() ? first + duelManager.getDuel().getOppName() + first2 : ""));

            AutoResizeTextViewNew yourResult = new AutoResizeTextViewNew(this, true);
            yourResult.setGravity(Gravity.CENTER);
            yourResult.setTypeface(GAME_FONT);
            yourResult .setTextColor(Color.YELLOW);
            yourResult.setTextSize(66);
            // A negative final score is shown as 0.
            yourResult.setText("" + (duelManager.getDuel().getFinalScore() >= 0 ? duelManager.getDuel().getFinalScore() : "0"));

            AutoResizeTextViewNew oppResult = new AutoResizeTextViewNew(this, true);
            oppResult.setGravity(Gravity.CENTER);
            oppResult.setTypeface(GAME_FONT);
            oppResult.setTextColor(Color.YELLOW);
            oppResult.setText("" + (duelManager.isOpponentResultReady() ? duelManager.getDuel().getOpponentFinalPoints() : getResources().getString(R.string.duel_wait_result)));

            horiz.addView(new TextView(this), displayMetrics.widthPixels / 7 - displayMetrics.widthPixels / 28, displayMetrics.widthPixels / 11);
            horiz.addView(youName, displayMetrics.widthPixels / 7 + displayMetrics.widthPixels / 14, displayMetrics.widthPixels / 11);
            horiz.addView(vs, displayMetrics.widthPixels / 7 - displayMetrics.widthPixels / 14, displayMetrics.widthPixels / 11);
            horiz.addView(oppName, displayMetrics.widthPixels / 7 + displayMetrics.widthPixels / 14, displayMetrics.widthPixels / 11);
            horiz.addView(new TextView(this), displayMetrics.widthPixels / 7 - displayMetrics.widthPixels / 28, displayMetrics.widthPixels / 11);

            resLayout.addView(new TextView(this), displayMetrics.widthPixels / 7, displayMetrics.widthPixels / 11);
            resLayout.addView(yourResult, displayMetrics.widthPixels / 7, displayMetrics.widthPixels / 11);

            resLayout.addView(new TextView(this), displayMetrics.widthPixels / 7, displayMetrics.widthPixels / 11);

            layout.addView(win, displayMetrics.widthPixels / 2, displayMetrics.widthPixels / 11);
            layout.addView(horiz, displayMetrics.widthPixels * 5 / 7, displayMetrics.widthPixels / 11);
            layout.addView(resLayout, displayMetrics.widthPixels * 5 / 7, displayMetrics.widthPixels / 11);

            if (duelManager.isOpponentResultReady()) {
                resLayout.addView(oppResult,  displayMetrics.widthPixels / 7, displayMetrics.widthPixels / 11);
                // The replay button appears only when the opponent scored more than 0; otherwise
                // an empty image keeps the row's layout.
                if (duelManager.getDuel().getOpponentFinalPoints() > 0) {
                    ImageView replay = new ImageView(this);
                    replay.setImageDrawable(getDrawableResource(R.drawable.duel_watch_btn));

                    replay.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            VibroManager.getInstance().vibrate();
                            start(GameMode.WATCH_OPPONENT_DUEL, false);
                        }
                    });
                    resLayout.addView(replay, displayMetrics.widthPixels / 7, displayMetrics.widthPixels/11);
                } else {
                    resLayout.addView(new ImageView(this), displayMetrics.widthPixels / 7, displayMetrics.widthPixels/11);
                }

                AutoResizeTextViewNew result = new AutoResizeTextViewNew(this, true);

                result.setGravity(Gravity.CENTER);
                result.setTypeface(GAME_FONT);
                result.setTextSize(220f);
                result.setTextColor(Color.WHITE);

                // Compares the final scores: higher wins, equal ties, lower loses.
                result.setText(duelManager.getDuel().getFinalScore() > duelManager.getDuel().getOpponentFinalPoints() ?
                        getResources().getString(R.string.duel_win) :
                        duelManager.getDuel().getFinalScore() == duelManager.getDuel().getOpponentFinalPoints() ?
                                getResources().getString(R.string.duel_tie) : getResources().getString(R.string.duel_loose));

                layout.addView(result, displayMetrics.widthPixels / 2, displayMetrics.widthPixels / 10);
                result.setTextSize(220f);

                LinearLayout cupsLayout = new LinearLayout(this);
                cupsLayout.setGravity(Gravity.CENTER);

                ImageView cupImage = new ImageView(this);
                cupImage.setImageDrawable(getDrawableResource(R.drawable.duel_cup));

                AutoResizeTextViewNew cups = new AutoResizeTextViewNew(this, true);
                cups.setGravity(Gravity.CENTER);

                cups.setTextColor(Color.YELLOW);
                // Cups text is the total, then the duel's change in brackets with its sign, e.g.
                // 12 (+3) or 12 (-2); a zero change shows only the total.
                cups.setText(duelManager.getDuel().getCupsYou() + " " + (duelManager.getDuel().getCupsDuel() != 0 ? "(" + (duelManager.getDuel().getCupsDuel() > 0 ? "+" : "") + "" + duelManager.getDuel().getCupsDuel() + ")" : ""));

                cupsLayout.addView(cupImage, displayMetrics.widthPixels / 15, displayMetrics.widthPixels / 15);
                cupsLayout.addView(cups, displayMetrics.widthPixels / 7, displayMetrics.widthPixels / 13);

                layout.addView(cupsLayout, displayMetrics.widthPixels * 5 / 7, displayMetrics.widthPixels / 13);

                cups.setTextSize(220f);
            } else {
                resLayout.addView(oppResult,  displayMetrics.widthPixels * 2 / 7, displayMetrics.widthPixels / 11);
            }
            // Starts polling for the opponent's result when one is due and no request is running.
            if (duelManager.isOpponentToLoad() &&  !opponentResultLoading) {
                loadOpponentResult(false);
            }

            mainMenu.addView(layout, displayMetrics.widthPixels * 5 / 7, (int) (displayMetrics.widthPixels * 5/10.5));

            win.setTextSize(220f);
            vs.setTextSize(220f);
            yourResult.setTextSize(220f);
            oppName.setTextSize(220f);
            oppResult.setTextSize(220f);

        }

        updateButtons();

        setFullScreen();

    }

    /**
     * XOR toggles each flag, so a flag that is already set is cleared by this call rather than
     * kept.
     */
    private void setFullScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
            uiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                uiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    uiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                }
            }

            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Adds rate, share and more buttons that unlock with play, after more than 5, 10 and 15 games
     * respectively, each nested inside the previous check.
     */
    private void updateButtons() {
        RelativeLayout buttons = (RelativeLayout) findViewById(R.id.buttons);
        buttons.removeAllViews();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.setMargins(0, 0, 0, displayMetrics.heightPixels / 20);
        buttons.setLayoutParams(layoutParams);

        LinearLayout moreLayout = new LinearLayout(this);
        moreLayout.setOrientation(LinearLayout.HORIZONTAL);
        moreLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout.LayoutParams layoutParams2 =
                new LinearLayout.LayoutParams(displayMetrics.widthPixels / 8, displayMetrics.widthPixels / 8);
        layoutParams2.setMargins(0, 0, displayMetrics.widthPixels / 64, 0);

        if (saves.getGamesNum() > 5) {
            ImageView rate = new ImageView(this);
            rate.setImageBitmap(getSafeBitmap(R.drawable.duel_rate_btn, displayMetrics.widthPixels / 8, displayMetrics.widthPixels / 8));

            rate.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    VibroManager.getInstance().vibrate();
                    Intent i = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName()));
                    startActivity(i);
                }
            });

            moreLayout.addView(rate, layoutParams2);

            if (saves.getGamesNum() > 10) {
                ImageView shareBtn = new ImageView(this);
                shareBtn.setImageBitmap(getSafeBitmap(R.drawable.duel_share_btn, displayMetrics.widthPixels / 8, displayMetrics.widthPixels / 8));

                shareBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VibroManager.getInstance().vibrate();
                        SocialManager.getInstance().share(Quadris.this, saves.getSavedScore());
                    }
                });

                moreLayout.addView(shareBtn, layoutParams2);

                if (saves.getGamesNum() > 15) {
                    ImageView exit = new ImageView(this);
                    exit.setImageBitmap(getSafeBitmap(R.drawable.duel_more_btn, displayMetrics.widthPixels / 8, displayMetrics.widthPixels / 8));

                    exit.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            VibroManager.getInstance().vibrate();
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID")));

                        }
                    });
                    moreLayout.addView(exit, displayMetrics.widthPixels / 8, (displayMetrics.widthPixels / 8));
                }
            }
        }
        buttons.addView(moreLayout);
        buttons.startAnimation(AnimationUtils.loadAnimation(this,
                R.anim.flip));

    }

    /**
     * Builds one menu row for a mode: icon, play button and leaderboard button.
     */
    private View createLayout(final GameMode mode) {
        LinearLayout layout = new LinearLayout(this);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setTag("mainMenu");

        ImageView image = new ImageView(this);
        image.setImageDrawable(getDrawableResource(mode == GameMode.CLASSIC ? R.drawable.duel_user : R.drawable.duel_users));
        image.setPadding(displayMetrics.widthPixels / 35, displayMetrics.widthPixels / 35, displayMetrics.widthPixels / 30, displayMetrics.widthPixels / 30);
        final AutoResizeTextViewNew levelText = new AutoResizeTextViewNew(this, true);
        levelText.setBackgroundDrawable(getLevelButtonBack(getResources(), mode));
        levelText.setGravity(Gravity.CENTER);
        levelText.setTypeface(GAME_FONT);
        levelText.setTextColor(Color.WHITE);
        levelText.setText(mode.getModeButtonText(getResources()));
        levelText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VibroManager.getInstance().vibrate();
                if (mode == GameMode.DUEL) {
                    // A duel needs a saved name first; without one the name dialog asks for it
                    // before the duel dialog.
                    if (saves.getSavedNameForScore() != null && !saves.getSavedNameForScore().equals("")) {
                        DuelDialogs.showDuelDialog(Quadris.this, duelService);
                    } else {
                        DuelDialogs.showNameDialog(Quadris.this, duelService, saves, displayMetrics, duelService);
                    }
                } else {
                    start(mode, true);
                }
            }
        });
        // The duel button is disabled while a duel exists without the opponent's result, or while
        // a request is running.
        if (mode != GameMode.CLASSIC && (duelManager != null && !duelManager.isOpponentResultReady() || opponentResultLoading)) {
            levelText.setEnabled(false);
            levelText.setBackgroundDrawable(getResources().getDrawable(R.drawable.duel_duel_down_btn));
        }

        // Swaps the pressed background; returning false lets the click listener still fire.
        levelText.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    levelText.setBackgroundDrawable(getLevelButtonBackDown(getResources(), mode));
                }
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    levelText.setBackgroundDrawable(getLevelButtonBack(getResources(), mode));
                }

                return false;
            }
        });

        layout.addView(image, displayMetrics.widthPixels * 1 / 6, displayMetrics.widthPixels / 6);
        layout.addView(levelText, displayMetrics.widthPixels * 2 / 6, displayMetrics.widthPixels / 6);
        levelText.setPadding(displayMetrics.widthPixels / 60, displayMetrics.widthPixels / 60, displayMetrics.widthPixels / 60, displayMetrics.widthPixels / 40);
        levelText.setTextSize(110);

        LinearLayout layout2 = new LinearLayout(this);
        layout2.setOrientation(LinearLayout.VERTICAL);
        layout2.setGravity(Gravity.CENTER);

        ImageView leaderboardImage = new ImageView(this);
        leaderboardImage.setImageBitmap(getSafeBitmap(mode == GameMode.CLASSIC ? R.drawable.duel_records_btn : R.drawable.duel_ranks_btn, displayMetrics.widthPixels / 6, displayMetrics.widthPixels / 6));
        TextView text = new AutoResizeTextViewNew(this);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.WHITE);
        text.setTypeface(GAME_FONT);

        leaderboardImage.setPadding(displayMetrics.widthPixels / 35, displayMetrics.widthPixels / 35, displayMetrics.widthPixels / 30, displayMetrics.widthPixels / 30);
        leaderboardImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showRecords(mode == GameMode.CLASSIC ? "classic" : "duels", true, false);
            }
        });

        if (mode == GameMode.DUEL) {
            text.setText(""+(duelManager == null ? "-" : duelManager.getFinalScore()));
        } else {
            text.setText(""+saves.getSavedScore());
        }
        layout2.addView(leaderboardImage, displayMetrics.widthPixels / 6, displayMetrics.widthPixels/6);
        layout.addView(layout2,  displayMetrics.widthPixels / 6, displayMetrics.widthPixels / 6);

        return layout;
    }

    public Drawable getLevelButtonBack(Resources r, GameMode mode) {
        return r.getDrawable(mode == GameMode.CLASSIC ? R.drawable.duel_play_btn : R.drawable.duel_duel_btn);
    }

    public Drawable getLevelButtonBackDown(Resources r, GameMode mode) {
        return r.getDrawable(mode == GameMode.CLASSIC ?  R.drawable.duel_play_down_btn: R.drawable.duel_duel_down_btn);
    }

    @Override
    public void duelResultToProcess(ResponseInfo info) {
        opponentResultLoading = false;
        if (!info.getResult().equals(ResponseResult.ERROR) && !info.getResult().equals(ResponseResult.ERROR_CONNECTION)
                && !info.getResult().equals(ResponseResult.NO_RESPONSE)) {
            if (info.getAction() == ServiceAction.START_DUEL) {
                // A START_DUEL answer replaces the duel manager with a new one for the returned
                // id.
                duelManager = new DuelManager(saves, info.getDuelID());
                if (info.getResult() == ResponseResult.win
                        || info.getResult() == ResponseResult.loose
                        || info.getResult() == ResponseResult.draw) {
                    duelManager.setOpponentResult(info.getMoves(), info.getFigures(), info.getScore(),
                            info.getCups(), info.getCupsyou(), info.getCupsopp(), info.getName(), info.getOppID());
                    if (inMenu) {
                        showMenu();
                    }
                    DuelDialogs.showDuelFinishDialog(this, R.string.duel_results_loaded_title_text,
                            getResources().getString(R.string.duel_results_loaded_text), R.string.ok);
                }

                // wait: polling starts with a 5 s delay and the menu shows the waiting state.
                if (info.getResult() == ResponseResult.wait) {
                    PopupManager.showPopupTop(this, findViewById(R.id.mainMenu), getResources().getString(R.string.duel_wait_popup),
                            Color.WHITE, 20, 2000, null);
                    loadOpponentResult(true);
                    showMenu();
                } else if (info.getResult().equals(ResponseResult.ok)) {
                    // ok: the duel game starts.
                    start(GameMode.DUEL, false);
                }
            } else if (info.getAction() == ServiceAction.DUEL_RESULT || info.getAction() == ServiceAction.DUEL_REQUEST_INFO) {
                // For result queries, wait keeps polling and a final result refreshes the menu if
                // it is on screen.
                if (info.getResult() == ResponseResult.wait) {
                    loadOpponentResult(true);
                } else if (info.getResult() == ResponseResult.win
                        || info.getResult() == ResponseResult.loose
                        || info.getResult() == ResponseResult.draw) {
                    duelManager.setOpponentResult(info.getMoves(), info.getFigures(), info.getScore(),
                            info.getCups(), info.getCupsyou(), info.getCupsopp(), info.getName(), info.getOppID());
                    if (inMenu) {
                        showMenu();
                    }
                }
            }
        } else if (info.getAction() == ServiceAction.START_DUEL) {
            DialogsHandler.showNoInternetDialog();
        }
    }

    /**
     * Only one request runs at a time. The flag is cleared when duelResultToProcess receives the
     * answer, or by this poll's retry when no answer came 5 seconds after the request.
     */
    private void loadOpponentResult(boolean needDelay){
        if (!opponentResultLoading) {
            opponentResultLoading = true;
            // Each call numbers its poll; the retry timer acts only if its number is still the
            // latest, so a timer from an earlier poll does nothing. With the delay, the request
            // goes out at 5 s and the retry check runs at 10 s.
            final int poll = ++opponentResultPoll;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    duelService.requestResult(duelManager.getDuelID());
                }
            }, needDelay?5000:0);

            // Retry while the result of this poll has not arrived yet
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (opponentResultLoading && poll == opponentResultPoll) {
                        opponentResultLoading = false;
                        loadOpponentResult(false);
                    }
                }
            }, needDelay?10000:5000);

        }
    }

    @Override
    public void skipTurn() {
        return;
    }

    @Override
    public void activateBonusDone(int bonus) {
        return;
    }

    @Override
    public void openOptionsMenu(){
        try {
            menu.setBackgroundDrawable(getResources().getDrawable(R.drawable.b_menu));
            super.openOptionsMenu();
        }catch (Exception e){

        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Keys are reported unhandled until startGame has run; after that Back and Menu open the
        // menu dialog.
        if (!gameAlreadyStarted) {
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            try {
                showMenuDialogNew();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean isInstant() {
        // Asks the instant-apps API whether this runs as an instant app; the answer gates ads,
        // push and offers throughout.
        return InstantApps.getPackageManagerCompat(this).isInstantApp();
    }

    @Override
    public void showAdNow() {
        // No interstitial in an instant app.
        if (isInstant()) {
            return;
        }
        super.showAdNow();
    }

    @Override
    public void showMenuDialogNew() {
        final DataProvider dataProvider = DataProvider.getInstance();
        final ICommonHandler commonHandler = dataProvider.getCommonHandler();

        final Dialog dialog = new Dialog(commonHandler.getContext());
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Re-reads the metrics into the shared field that the game layout code also uses.
        displayMetrics = new DisplayMetrics();


        ((Activity) commonHandler.getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        final int width = displayMetrics.widthPixels;

        final Button[] buttons = new Button[7];

        dialog.setContentView(R.layout.dialog);
        int hasbanner = 0;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                (int) ((11 * width / 14) * 1.15F), (int) ((10 * width / 9) * 1.15F)
        );

        LinearLayout dialogLADS = (LinearLayout) dialog.findViewById(R.id.scroll_linear);

        // With banners, a tap on the dialog background cancels it, and the menu is pushed down by
        // one banner height per banner: at 720 px each is 202 px, so two banners give 404 px.
        if (adHandler.getBanners() != null && adHandler.getBanners().size() > 0) {
            dialogLADS.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });

            hasbanner = 1;
            int h = (int) ((8.8 * width / 36) * 1.15F);
            params.setMargins(0, adHandler.getBanners().size() * h, 0, 0);
            dialog.getWindow().setLayout((int)((11 * width / 14) * 1.15F), ViewGroup.LayoutParams.MATCH_PARENT);
            LinearLayout.LayoutParams paramsL = new LinearLayout.LayoutParams(
                    (int) ((11 * width / 14) * 1.15F), h
            );
            for (int c = 0; c < adHandler.getBanners().size(); c++) {
                // A view can have only one parent, so each banner is detached from its current
                // place before being added here.
                if (adHandler.getBanners().get(c).getParent() != null) {
                    ((ViewGroup) adHandler.getBanners().get(c).getParent()).removeView(adHandler.getBanners().get(c));
                }
                dialogLADS.addView(adHandler.getBanners().get(c), paramsL);
            }
        } else {
            dialog.getWindow().setLayout((int) ((11 * width / 14) * 1.15F), (int) ((10.2 * width / 9) * 1.15F));
        }

        final int finalHasbanner = hasbanner;

        params.gravity = Gravity.CENTER;
        dialog.getWindow().findViewById(R.id.menu).setLayoutParams(params);
        final AutoResizeTextViewNew title = (AutoResizeTextViewNew) dialog.findViewById(R.id.title);
        title.setTextSize(200);
        title.setTypeface(dataProvider.getCommonHandler().getDialogFont());
        title.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
        title.setGravity(Gravity.LEFT);
        params = new LinearLayout.LayoutParams(20 * width / 27, (int) ((width / 8) * 1.15F));
        params.gravity = Gravity.LEFT;
        title.setLayoutParams(params);

        title.setPadding(width / 15, width / 50, width / 15, width / 40);

        ImageView exit = (ImageView) dialog.findViewById(R.id.exit);
        final LinearLayout.LayoutParams exitParams = new LinearLayout.LayoutParams(width / 15, width / 15);
        exitParams.gravity = Gravity.CENTER;
        exit.setLayoutParams(exitParams);

        exit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button menuPlay = (Button) dialog.findViewById(R.id.menu_play);
        menuPlay.setTypeface(dataProvider.getCommonHandler().getDialogFont());
        menuPlay.setGravity(Gravity.CENTER);

        menuPlay.setPadding(0, 0, 0, width / 144);
        buttons[0] = menuPlay;

        // From the start menu the first button shows the duel rules; during a game it starts a new
        // game and drops the saved one.
        if (inMenu) {
            menuPlay.setText(R.string.duel_menu_item);
            menuPlay.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    EventTracker.getInstance().trackMenuEvent("DuelRule");

                    DialogsHandler.showDuelInfoDialog();
                    dialog.cancel();
                }
            });

        } else {
            menuPlay.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (obbevelOfferAdsPopup != null) {
                        obbevelOfferAdsPopup.dismiss();
                        obbevelOfferAdsPopup = null;
                    }
                    EventTracker.getInstance().trackMenuEvent("NewGame");

                    dialog.cancel();
                    saves.setStringParam("SaveState", null);
                    start(true);

                }
            });
        }

        Button menuSettings = (Button) dialog.findViewById(R.id.menu_settings);
        menuSettings.setTypeface(dataProvider.getCommonHandler().getDialogFont());
        menuSettings.setGravity(Gravity.CENTER);
        buttons[1] = menuSettings;
        menuSettings.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
                EventTracker.getInstance().trackMenuEvent("Settings");
                recordHandler.showSettingsDialog(Quadris.this, finalHasbanner == 1);
            }
        });

        final Button menuHelp = (Button) dialog.findViewById(R.id.menu_help);
        menuHelp.setTypeface(dataProvider.getCommonHandler().getDialogFont());
        menuHelp.setGravity(Gravity.CENTER);
        buttons[2] = menuHelp;
        menuHelp.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
                EventTracker.getInstance().trackMenuEvent("Help");
                DialogsHandler.showInfoDialog(R.string.help, R.string.help_content, R.string.dialog_ok,
                        finalHasbanner == 1);
            }
        });

        final Button menuNoAds = (Button) dialog.findViewById(R.id.menu_about_noads);
        menuNoAds.setTypeface(dataProvider.getCommonHandler().getDialogFont());
        menuNoAds.setGravity(Gravity.CENTER);

        // With ads removed the slot becomes About; otherwise it starts the no-ads purchase.
        if (NO_AD_NO_LINKS || saves.isAdRemoved()) {
            menuNoAds.setText(R.string.menu_about);
            menuNoAds.setBackgroundResource(R.drawable.b_menu_no_fill2);

            menuNoAds.setTextColor(Color.parseColor("#2e6fba"));
            buttons[3] = menuNoAds;

            menuNoAds.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    EventTracker.getInstance().trackMenuEvent("About");
                    DialogsHandler.showAboutDialog(finalHasbanner == 1);
                }
            });
        } else {
            menuNoAds.setText(R.string.menu_no_ads);
            buttons[3] = menuNoAds;
            menuNoAds.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    purchaseNoAds();
                    EventTracker.getInstance().trackMenuEvent("NoAds");
                    dialog.cancel();
                }
            });
        }

        final Button menuRecord = (Button) dialog.findViewById(R.id.menu_record);
        menuRecord.setTypeface(dataProvider.getCommonHandler().getDialogFont());
        menuRecord.setGravity(Gravity.CENTER);
        buttons[4] = menuRecord;
        menuRecord.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
                EventTracker.getInstance().trackMenuEvent("Highscores");
                recordHandler.showHighScoreDialog(finalHasbanner == 1);
            }
        });

        final Button menuRecordGlobal = (Button) dialog.findViewById(R.id.menu_global);
        menuRecordGlobal.setTypeface(dataProvider.getCommonHandler().getDialogFont());
        menuRecordGlobal.setGravity(Gravity.CENTER);
        buttons[5] = menuRecordGlobal;
        menuRecordGlobal.setText(getResources().getString(R.string.menu_global_scores).toUpperCase());
        menuRecordGlobal.setSingleLine(true);
        menuRecordGlobal.setLines(1);
        menuRecordGlobal.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
                EventTracker.getInstance().trackMenuEvent("GlobalScores");
                showRecords("classic", false, true);
            }
        });
        final TextView menuPrivacy = (TextView) dialog.findViewById(R.id.menu_privacy);
        menuPrivacy.setTypeface(dataProvider.getCommonHandler().getDialogFont());
        menuPrivacy.setGravity(Gravity.CENTER);
        menuPrivacy.setPaintFlags(menuPrivacy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        menuPrivacy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();

                try {
                    EventTracker.getInstance().trackMenuEvent("Privacy");
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://studio.example/?page_id=583"));
                    try {
                        if (i.resolveActivity(getPackageManager()) != null) {
                            startActivity(i);
                        }
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    menuPrivacy.setTextColor(Color.RED);
                } catch (Exception e) {
                }
            }
        });

        final TextView menuTOS = (TextView) dialog.findViewById(R.id.menu_tos);
        menuTOS.setTypeface(dataProvider.getCommonHandler().getDialogFont());
        menuTOS.setGravity(Gravity.CENTER);
        menuTOS.setPaintFlags(menuPrivacy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        menuTOS.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();

                try {
                    EventTracker.getInstance().trackMenuEvent("ToS");
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://studio.example/?page_id=991"));
                    try {
                        if (i.resolveActivity(getPackageManager()) != null) {
                            startActivity(i);
                        }
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    menuTOS.setTextColor(Color.RED);
                } catch (Exception e) {
                }
            }
        });

        final Button menuExit = (Button) dialog.findViewById(R.id.menu_exit);
        menuExit.setTypeface(dataProvider.getCommonHandler().getDialogFont());
        menuExit.setGravity(Gravity.CENTER);
        buttons[6] = menuExit;
        menuExit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The field is saved before finishing so the next start can resume it; finish runs
                // 50 ms later.
                saveFieldState();
                EventTracker.getInstance().trackMenuEvent("Quit");
                EventTracker.getInstance().trackEvent("Session", "Stop", "menu", 0L);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 50);
            }
        });

        final Button menuShare = (Button) dialog.findViewById(R.id.menu_share);
        menuShare.setTypeface(dataProvider.getCommonHandler().getDialogFont());
        menuShare.setGravity(Gravity.CENTER);
        menuShare.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
                EventTracker.getInstance().trackMenuEvent("Share");

                EventTracker.getInstance().trackEvent(EventTracker.TrackerCategory.FEATURE,
                        EventTracker.TrackerAction.REFER, EventTracker.TrackerLabel.ACCEPT, 1L);

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String data = String.format(getString(R.string.send_text), getText(R.string.app_name),
                        saves.getSavedScore(),
                        getPackageName());
                sendIntent.putExtra(Intent.EXTRA_TEXT, data);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, String.format(getText(R.string.send_subj) + "", getText(R.string.app_name)));
                try {
                    if (sendIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(Intent.createChooser(sendIntent, getText(R.string.send_to)));
                    }
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        final Button menuRate = (Button) dialog.findViewById(R.id.menu_rate);
        menuRate.setTypeface(dataProvider.getCommonHandler().getDialogFont());
        menuRate.setGravity(Gravity.CENTER);
        menuRate.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
                EventTracker.getInstance().trackMenuEvent("Rate");

                EventTracker.getInstance().trackEvent(EventTracker.TrackerCategory.FEATURE,
                        EventTracker.TrackerAction.RATE, EventTracker.TrackerLabel.ACCEPT, 1L);

                Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id="
                                + getPackageName()));
                try {
                    if (i.resolveActivity(getPackageManager()) != null) {
                        startActivity(i);
                    }
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        params = DialogSettings.setOneDialogParamsMenuLeft(displayMetrics);
        LinearLayout.LayoutParams params2 = DialogSettings.setOneDialogParamsMenuRight(displayMetrics);

        menuPlay.setLayoutParams(DialogSettings.setTwoDialogParamsMenu(displayMetrics));
        menuSettings.setLayoutParams(params2);
        menuHelp.setLayoutParams(params);
        menuNoAds.setLayoutParams(params2);
        menuRecord.setLayoutParams(params);
        menuRecordGlobal.setLayoutParams(params2);
        menuPrivacy.setLayoutParams(params);
        menuTOS.setLayoutParams(params2);
        menuExit.setLayoutParams(params);
        menuShare.setLayoutParams(DialogSettings.setTwoDialogParamsMenuLeft(displayMetrics));
        menuRate.setLayoutParams(DialogSettings.setTwoDialogParamsMenuRight(displayMetrics));

        SignInButton sign_in = (SignInButton) dialog.findViewById(R.id.sign_in_button);
        sign_in.setStyle(SignInButton.SIZE_STANDARD, SignInButton.COLOR_DARK);

        GoogleSignInButton sign_out = (GoogleSignInButton) dialog.findViewById(R.id.sign_out_button);


        // Sign-out first stores progress, then signs out of Google and Firebase, clears the uid
        // and remembers the choice so later silent sign-ins are skipped.
        sign_out.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                storeDataFirestore();
                GoogleSignIn.getClient(getContext(), signInOptions).signOut().addOnCompleteListener(
                        new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                System.err.println("TestGame: sign out: success= "+task.isSuccessful());
                                signedInAccount = null;

                                sign_out.setVisibility(View.GONE);

                                sign_in.setVisibility(View.VISIBLE);
                            }
                        }
                );
                if (mAuth != null) {
                    mAuth.signOut();
                }
                uID = null;
                saves.setBooleanParam("SignInWasCancelled", true);
            }
        });

        sign_in.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.cancel();
                startSignInIntent();
            }
        });

        // Only one of the two buttons is visible, chosen by whether an account is signed in.
        if (signedInAccount != null) {
            sign_in.setVisibility(View.GONE);
            sign_out.setVisibility(View.VISIBLE);
        } else {
            sign_in.setVisibility(View.VISIBLE);
            sign_out.setVisibility(View.GONE);
        }

        animateButton(menuPlay);
        animateButton(menuExit);
        animateButton(menuShare);
        animateButton(menuRate);
        animateButton(menuSettings);
        animateButton(menuHelp);
        animateButton(menuNoAds);
        animateButton(menuRecord);
        animateButton(menuRecordGlobal);

        // Size all button texts by the button with the longest label
        int max = 0;
        int index = 0;
        // Ties keep the first button, as the comparison is strict.
        for (int i = 0; i < 7; i++) {
            if (buttons[i].getText().length() > max) {
                max = buttons[i].getText().length();
                index = i;
            }
        }
        // One size taken from that button is applied to every menu label.
        float size = getButtonTextSize(buttons[index]);

        menuPlay.setTextSize(size);
        menuSettings.setTextSize(size);
        menuNoAds.setTextSize(size);
        menuHelp.setTextSize(size);
        menuRecord.setTextSize(size);
        menuTOS.setTextSize(size);
        menuRecordGlobal.setTextSize(size);
        menuExit.setTextSize(size);
        menuPrivacy.setTextSize(size);

        // Both cancel and dismiss make the header menu button clickable again, since tapping it
        // disabled it.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (menu != null) {
                    menu.setClickable(true);
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (menu != null) {
                    menu.setClickable(true);
                }
            }
        });
        DialogsHandler.showDialogWithoutNovigation(dialog);
    }

    /**
     * Signs in without UI when possible and ends in loadDataFirestore, which starts the game. A
     * remembered cancellation skips Google and loads from the cache.
     */
    private void signInSilently() {
        signInStarted = true;
        if (signInOptions == null) {
            signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                    .requestServerAuthCode(getString(R.string.default_web_client_id))
                    .build();
        }

        if (saves.getBooleanParam("SignInWasCancelled", false)) {
            loadDataFirestore(null);
            return;
        }

        // Account cached by an earlier sign-in, or null.
        signedInAccount = GoogleSignIn.getLastSignedInAccount(this);

        // When both the Firebase user and the Google account exist and the scopes are granted,
        // progress is loaded at once. Otherwise the silent sign-in runs.
        if (user != null && signedInAccount != null && GoogleSignIn.hasPermissions(
                    signedInAccount, signInOptions.getScopeArray())) {
            // already signed in
            setViewFroPopups(signedInAccount);
            System.out.println("TestGame!!!! already signed in: "+ signedInAccount.getEmail());
            loadDataFirestore(user);
        } else {
            // haven't been signed-in before, or without the scopes. Try the silent sign-in first.
            GoogleSignInClient signInClient = GoogleSignIn.getClient(getContext(), signInOptions);
            // Success exchanges the server auth code with Firebase; failure opens the interactive
            // sign-in.
            signInClient
                    .silentSignIn()
                    .addOnCompleteListener(
                            new OnCompleteListener<GoogleSignInAccount>() {
                                @Override
                                public void onComplete(Task<GoogleSignInAccount> task) {
                                    if (task.isSuccessful()) {
                                        // The signed in account is stored in the task's result.
                                        signedInAccount = task.getResult();
                                        setViewFroPopups(signedInAccount);
                                        System.out.println("TestGame!!!! silent signed in: success "+ signedInAccount.getEmail());
                                        firebaseAuthWithGoogle(signedInAccount.getServerAuthCode());

                                    } else {
                                        System.err.println("TestGame!!!!+silent signed in: failture");
                                        // Player will need to sign-in explicitly using via UI
                                        startSignInIntent();
                                    }
                                }
                            });
        }
    }

    /**
     * Anchors Play Games popups to the top centre of the content view for this account.
     */
    private void setViewFroPopups(GoogleSignInAccount googleSignInAccount) {
        GamesClient gamesClient = Games.getGamesClient(getContext(), googleSignInAccount);
        gamesClient.setViewForPopups(findViewById(android.R.id.content));
        gamesClient.setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    }


    /**
     * Opens interactive sign-in; the answer arrives in onActivityResult under request code 10012.
     */
    private void startSignInIntent() {
        GoogleSignInClient signInClient = GoogleSignIn.getClient(getContext(), signInOptions);
        Intent intent = signInClient.getSignInIntent();


        startActivityForResult(intent, 10012);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        System.out.println("TestGame!!! onActivityResult");
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 10012) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
            System.out.println("TestGame!!!! google sign in result: "+result.getStatus());
            if (result.isSuccess()) {
                saves.setBooleanParam("SignInWasCancelled", false);
                // The signed in account is stored in the result.
                signedInAccount = result.getSignInAccount();
                setViewFroPopups(signedInAccount);
                System.out.println("TestGame!!!! signed in: success "+ signedInAccount.getEmail());
                firebaseAuthWithGoogle(signedInAccount.getServerAuthCode());
            } else {
                System.out.println("TestGame   "+result.getStatus().getStatusCode());
                if (result.getStatus().getStatusCode() == 12501) {
                    saves.setBooleanParam("SignInWasCancelled", true);
                }
                if (result.getStatus().getStatusCode() == 4) {
                    sign_in_required = true;
                    System.err.println("TestGame!!!! signed in: error  sign_in_required ");
                }
                loadDataFirestore(null);
                System.err.println("TestGame!!!!+signed in: error "+result.getStatus().getStatusMessage());
            }
        } else if (requestCode == 10013) {
            // Request 10013 with RESULT_OK retries silent sign-in while an account or user is
            // still missing.
            if (resultCode == RESULT_OK) {
                if (signedInAccount == null || user == null) {
                    signInSilently();
                }


            }
        }
    }

    /**
     * Exchanges the Play Games server auth code for a Firebase sign-in; a missing code or a
     * failure falls back to loading without a user. The listener is bound to this activity, so it
     * is dropped when the activity stops.
     */
    private void firebaseAuthWithGoogle(String acct) {
        if (acct == null || acct.isEmpty()) {
            loadDataFirestore(null);
            return;
        }

        AuthCredential credential = PlayGamesAuthProvider.getCredential(acct);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success
                            System.out.println("TestGame!!!! signInWithCredential:success");
                            user = mAuth.getCurrentUser();
                            loadDataFirestore(user);
                        } else {
                            System.err.println("TestGame!!!! signInWithCredential:failure" + task.getException());
                            loadDataFirestore(null);
                        }
                    }
                });
    }

    /**
     * An empty uid from a null user is ignored by setUID, so an earlier uid stays. Without a user
     * or document, progress comes from the local cache.
     */
    private void loadDataFirestore(FirebaseUser user) {
        setUID(user != null?user.getUid():"");

        // Firestore is set up once, with local persistence enabled.
        if(db==null) {
            db = FirebaseFirestore.getInstance();
            FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder()
                    .setPersistenceEnabled(true)
                    .build();
            db.setFirestoreSettings(settings);
        }

        if (user == null || getDocument() == null) {
            loadOfflineDataFirestiore();
        } else {
           loadOnlineDataFirestore();
        }

    }

    /**
     * The document reference is made once per uID; setUID drops it when the uID changes.
     */
    private DocumentReference getDocument(){
        // Null until a non-empty uid is set.
        if(progress==null&&uID!=null && !uID.isEmpty())
            progress = db.collection("users_game_progress").document(uID);
        return progress;
    }

    private void setUID(String uID){
        // Null or empty uids are ignored; a different uid drops the cached document so getDocument
        // builds a new one.
        if(uID==null || uID.isEmpty()){
            return;
        }
        if (!uID.equals(this.uID))
            progress = null;
        this.uID = uID;
    }

    /**
     * Reads the user's progress document and merges it into saves: each counter takes the server
     * value when the local one is not larger, so local best 500 with server 800 gives 800, while
     * local 900 stays. Ad removal is copied only while ads are not removed locally. A failed read
     * falls back to the cache.
     */
    private void loadOnlineDataFirestore(){
        getDocument().get().addOnSuccessListener( new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot snapshot) {
                Progress p = snapshot.toObject(Progress.class);
                if (p != null) {
                    if (saves.getSavedTOTALGames() <= p.getSavedTotalGames()) {
                        saves.setSavedTOTALGames(p.getSavedTotalGames());
                        // The games counter follows the total, so a server total above 0 turns the
                        // tutorial off, since isShowTutorial needs a games count of 0.
                        saves.setGamesNum(p.getSavedTotalGames());
                    }
                    if (saves.getSavedTOTALScore() <= p.getTotalScore()) {
                        saves.setSavedTOTALScore(p.getTotalScore());
                    }
                    if (saves.getSavedScore() <= p.getHighScore()) {
                        saves.setSavedScore(p.getHighScore());
                    }
                    if (!saves.isAdRemoved()) {
                        NO_AD_NO_LINKS = p.getNoAds();
                        saves.setAdRemoved(p.getNoAds());
                    }
                }
                // The first load starts the game; later loads only refresh the score.
                if (!gameAlreadyStarted) {
                    startGame();
                } else {
                    updateScore();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                loadOfflineDataFirestiore();
            }
        });
    }

    /**
     * Cache-only read of the progress collection; the last document of the snapshot is merged the
     * same way. Success and failure both end in startGame or a score refresh, so the game also
     * starts without a network.
     */
    private void loadOfflineDataFirestiore(){
        Source source = Source.CACHE;
        db.collection("users_game_progress").get(source).addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot snapshot) {
                Progress p;
                if (snapshot.getDocuments().size() > 0) {
                    p = snapshot.getDocuments().get(snapshot.size() - 1).toObject(Progress.class);
                } else {
                    p = null;
                }
                if (p != null) {
                    if (saves.getSavedTOTALGames() <= p.getSavedTotalGames()) {
                        saves.setSavedTOTALGames(p.getSavedTotalGames());
                        saves.setGamesNum(p.getSavedTotalGames());
                    }
                    if (saves.getSavedTOTALScore() <= p.getTotalScore()) {
                        saves.setSavedTOTALScore(p.getTotalScore());
                    }
                    if (saves.getSavedScore() <= p.getHighScore()) {
                        saves.setSavedScore(p.getHighScore());
                    }
                    if (!saves.isAdRemoved()) {
                        NO_AD_NO_LINKS = p.getNoAds();
                        saves.setAdRemoved(p.getNoAds());
                    }
                }
                if (!gameAlreadyStarted) {
                    startGame();
                } else {
                    updateScore();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (!gameAlreadyStarted) {
                    startGame();
                } else {
                    updateScore();
                }
            }
        });
    }

    /**
     * Overwrites the user's progress document with the local totals, best score and ad flag;
     * nothing is written without a uid, an account or a document. The ad flag is true only when
     * both ad-removed markers agree.
     */
    private void storeDataFirestore(){
        if (uID == null || signedInAccount == null || getDocument() == null) {
            return;
        }
        Progress p = new Progress(saves.getSavedTOTALScore(), saves.getSavedScore(),
                saves.getSavedTOTALGames(), NO_AD_NO_LINKS && saves.isAdRemoved());
        getDocument().set(p).addOnSuccessListener(new OnSuccessListener<Void>() {

            @Override
            public void onSuccess(Void aVoid) {
                System.out.println("TestGame!!!!!!  StoreSuccess");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                System.out.println("TestGame!!!!!!  StoreFailed");
            }
        });
    }

    /**
     * Packs the same progress fields plus the uid into WorkManager data.
     */
    private Data createStoreData() {
        Data.Builder builder = new Data.Builder();
        builder.putInt("TotalScore", saves.getSavedTOTALScore());
        builder.putInt("HighScore", saves.getSavedScore());
        builder.putInt("SavedTotalGames", saves.getSavedTOTALGames());
        builder.putBoolean("NoAds", NO_AD_NO_LINKS && saves.isAdRemoved());
        builder.putString("FirebaseUID", uID);
        return builder.build();
    }

    @Override
    public void beforeQuit() {
        super.beforeQuit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean processSingleClickDown(Cell cell) {
        return true;
    }

    @Override
    public boolean processSingleClickUp() {
        return false;
    }

    @Override
    public boolean processSingleClickCancel() {
        return false;
    }

    @Override
    public boolean performTwoSelectAction(Cell firstcell, Cell secondCell) {
        return false;
    }

    @Override
    public boolean isHintSupported() {
        return true;
    }

    @Override
    public boolean isRecordPushSupported() {
        return true;
    }

    @Override
    public boolean isVideoOfferSupported() {
        return true;
    }

    @Override
    public void videoOpened() {

    }

    @Override
    public void videoFailed() {

    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    protected boolean isSupportDuels() {
        return false;
    }

    @Override
    public Level getCurrentLevel() {
        return null;
    }

    @Override
    protected int getDescMain() {
        return R.string.rows_desc;
    }

    @Override
    public Drawable getResourceSpec(Type type, int i) {
        return null;
    }

    /**
     * Adapts the board to the GridView in row-major order; getView returns the board's cell view
     * itself and ignores convertView, so a cell replaced with board.insert appears after
     * notifyDataSetChanged.
     */
    class BoardAdapter extends BaseAdapter {
        private Board board;

        public BoardAdapter(Board board) {
            this.board = board;
        }

        @Override
        public int getCount() {
            // Count is rows × columns, 72 on the 9×8 board.
            return board.getRows() * board.getCols();
        }

        @Override
        public Object getItem(int position) {
            // Row and column from a linear position: with 8 columns, position 21 is row 2, column
            // 5.
            int x = position / board.getCols();
            int y = position - board.getCols() * x;
            return board.get(x, y);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int x = position / board.getCols();
            int y = position - board.getCols() * x;
            return board.get(x, y);
        }
    }
}
