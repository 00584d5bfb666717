/*
 * Runs a timed four-option quiz. A question set is requested when the activity is created, shown
 * one question at a time with a per-question countdown, and the answers are posted back as JSON
 * when the player finishes, runs out of time on the last question or leaves. Questions wait in the
 * static questionList and are taken from its head by fillData or doubledip, while each answered,
 * skipped or flipped question is appended to submissionList, which convertDataToJson turns into
 * the payload after draining whatever is still queued. Network callbacks that arrive while the
 * activity is stopped are parked in whenResumed and replayed by onResume, with visibleActivity as
 * the visibility flag. Two one-use helpers act on the current question: the fifty-fifty hides
 * options using a DESede-decrypted answer string, and the flip swaps in the one question held back
 * from the fetched set.
 */
package talents.learnearn.Bonanza;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import talents.learnearn.Activity.ProfileActivity;
import talents.learnearn.Adds.AddImplementor;
import talents.learnearn.Adds.AddVideoCallBack;
import talents.learnearn.Fragment.MySubscription;
import talents.learnearn.Fragment.ShowResultFragment;
import talents.learnearn.LearnEarn;
import talents.learnearn.Modules.QuestionBankInfo;
import talents.learnearn.R;
import talents.learnearn.Server.NetworkResponseListner;
import talents.learnearn.Server.VolleyRequest;
import talents.learnearn.Util.AppController;
import talents.learnearn.Util.SessionManager;
import talents.learnearn.config.Constants;

/**
 * Acts as its own click listener, background countdown Runnable, ad callback and network listener,
 * so all of these read and change the same quiz state held in the fields below.
 */
public class BonanzaGameActivity extends AppCompatActivity implements View.OnClickListener, Runnable, AddVideoCallBack, NetworkResponseListner {
    /**
     * Created along with the activity on the main thread, so work posted to it from run executes
     * on the main thread.
     */
    private final Handler myHandler = new Handler();
    /**
     * Server ErrorCode values for a failed question request; parseError maps each of these, and
     * several codes from Constants, to a message, a dialog or a move to another screen.
     */
    private static final int IS_ALREADY_PLAYED = 2;
    private static final int IS_SUB_EXPIRED = 8;
    private static final int IS_TIME_ZERO = 9;
    private static final int CATEGORIES_LESS = 10;
    private static final int INVALID_GAME = 11;
    private static final int INVALID_USER = 12;
    private static final int IS_ALREADY_WON_FREE = 25;
    private static final int IS_ALREADY_WON_NOVICE = 26;
    private static final int EARNED_FROM_FREE = 27;
    private static final int EARNED_FROM_NOVICE = 28;
    private static final int GET_QUS_REQ = 102;
    /**
     * Static, so it is shared by every instance of this activity and outlives it; it holds the
     * questions not yet shown in server order, and fillData and doubledip remove from index 0.
     */
    public static ArrayList<QuestionBankInfo> questionList = new ArrayList<>();
    /**
     * Seconds allowed per question, from the response's generaltimer; maths questions get
     * mathtimer added on top.
     */
    int generaltimer;
    int mathtimer;
    TextView txt_ouestion;
    AddImplementor mAddImplementor;
    Button btn_next, btn_finish, btn_quit, img_dobledip, img_fifty_fifty;
    CardView cardansa, cardansb, cardansc, cardansd;
    int currentquesiton = 0;
    /**
     * Starts at 1 and is raised each time checkNextQuestion or doubledip shows a question, so it
     * equals the number of questions taken from questionList; fillData compares it with
     * totalquestions to decide whether to swap Next for Finish.
     */
    int questioncount = 1;
    /**
     * Set by parseQuestions to one less than the number fetched, so one question stays queued for
     * the flip; with 11 fetched it is 10 and the counter reads 1/10 up to 10/10.
     */
    int totalquestions = 0;
    /**
     * Timer of the question on screen; a new one is made whenever a question is shown, and its
     * getCurrentTime supplies the time recorded for that question.
     */
    CountDownTimerClass countdowntimer;
    long starttime = 0L, finialtime = 10000;
    /**
     * correctans holds the right-answer string of the question on screen, compared with the chosen
     * option text; GameId comes from the question response and must be non-blank for submitQuiz to
     * send anything.
     */
    String textA, textB, textC, textD, question, correctans = "", catagerois, GameId = "";
    /**
     * True once an option has been tapped for the current question; if still false at Next, Finish
     * or time-out, an empty answer is recorded instead.
     */
    boolean textselect = false;
    /**
     * The question on screen; option taps write the chosen text into it, and this same object is
     * what gets appended to submissionList.
     */
    QuestionBankInfo questionBankInfo;
    Date quizStartDate;
    SessionManager sessionManager;
    TextView txt_ansA, txt_ansB, txt_ansC, txt_ansD, txt_questioncount;
    /**
     * Number shown before the question text; fillData raises it but doubledip does not, so a
     * flipped-in question keeps the number of the one it replaces.
     */
    int question_number = 0;
    private String TAG = BonanzaGameActivity.class.getSimpleName();
    /**
     * Counts answers equal to correctans on Next or Finish; it is not part of the submitted data.
     */
    int correctanscount = 0;
    /**
     * Questions that have left the screen, answered, skipped, timed out or flipped, in that order;
     * convertDataToJson builds the payload from this list.
     */
    private ArrayList<QuestionBankInfo> submissionList = new ArrayList<>();
    ArrayList<QuestionBankInfo> list = new ArrayList<>();
    /**
     * Created in onCreate through AppController and shown during the question fetch and the
     * submission.
     */
    Dialog progressDialog;
    String title = "", answerA, answerB, answerC, answerD;
    boolean submitted;
    AppController appController;
    boolean isflip = false;
    public static String ALGO = "DESede/ECB/PKCS7Padding";
    /**
     * seconds is what run counts down and updateUI shows; run records total minus seconds as the
     * time taken.
     */
    int seconds, counttime, remaningTime, total;
    TextView txt_time;
    /**
     * Non-null from initUI or onResume until onStop or onDestroy; callbacks test it to decide
     * whether to act now or park their work in whenResumed.
     */
    private BonanzaGameActivity visibleActivity;
    /**
     * Number of questions the result request flagged iscorrect, handed to the result screen.
     */
    private int correct;
    // work that came while the activity was stopped; onResume runs it
    private Runnable whenResumed;

    /**
     * Read by submitQuiz for both the blank check and the gameId parameter.
     */
    public String getGameId() {
        return GameId;
    }

    /**
     * Called from OnResponse with the response's gameId, or an empty string when the response has
     * none.
     */
    public void setGameId(String gameId) {
        GameId = gameId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.samplelayout);
        // The ad helper gets this activity as its callback before onCreate is forwarded to it at
        // the end, so ad events arrive in the onAdd methods below.
        mAddImplementor = new AddImplementor(this);
        mAddImplementor.setAddVideoCallBack(this);
        catagerois = getIntent().getStringExtra("catageroies");
        appController = new AppController(BonanzaGameActivity.this);
        progressDialog = appController.initProgressDialog(BonanzaGameActivity.this);
        questionBankInfo = new QuestionBankInfo();
        // initUI runs before any request is sent, because the callbacks fill the views it looks up
        // and it also marks the activity visible.
        initUI();
        sessionManager = new SessionManager(this);
        // Without a connection the activity shows a toast and closes at once; otherwise
        // getQuestions sends the question request, whose answer arrives in OnResponse or OnError.
        if (appController.isNetworkAvailable()) {
            getQuestions();
        } else {
            appController.showToast(getResources().getString(R.string.nointernet), BonanzaGameActivity.this);
            finish();
        }
        mAddImplementor.onCreate();
    }

    @Override
    public void onStop() {
        mAddImplementor.onStop();
        // Clearing visibleActivity makes later network callbacks defer themselves until onResume
        // instead of touching a stopped screen.
        visibleActivity = null;
        super.onStop();
    }

    /**
     * Looks up the quiz views and wires their click handlers; it also sets visibleActivity, so the
     * activity counts as visible from creation, before onResume runs.
     */
    void initUI() {
        txt_ouestion = (TextView) findViewById(R.id.txt_ouestion);
        img_dobledip = (Button) findViewById(R.id.img_dobledip);
        btn_next = (Button) findViewById(R.id.btn_next);
        btn_finish = (Button) findViewById(R.id.btn_finish);
        img_fifty_fifty = (Button) findViewById(R.id.img_fifty_fifty);
        cardansa = (CardView) findViewById(R.id.cardansa);
        cardansb = (CardView) findViewById(R.id.cardansb);
        cardansc = (CardView) findViewById(R.id.cardansc);
        cardansd = (CardView) findViewById(R.id.cardansd);
        txt_ansA = (TextView) findViewById(R.id.txt_ansA);
        txt_ansB = (TextView) findViewById(R.id.txt_ansB);
        txt_ansC = (TextView) findViewById(R.id.txt_ansC);
        txt_ansD = (TextView) findViewById(R.id.txt_ansD);
        txt_questioncount = (TextView) findViewById(R.id.txt_questioncount);
        txt_time = (TextView) findViewById(R.id.txt_time);
        visibleActivity = this;

        setClickListeners();
    }

    /**
     * Posted to myHandler from run, so the title refresh happens on the main thread rather than on
     * the thread doing the counting.
     */
    final Runnable updateRunnable =
            new Runnable() {
                @Override
                public void run() {
                    updateUI();
                }
            };

    @Override
    public void run() {
        // When run on a worker thread, posts one title refresh per second while decrementing
        // seconds, then treats the question as unanswered; with seconds at 5 it posts five
        // refreshes over about five seconds.
        while (seconds > 0) {
            myHandler.post(updateRunnable);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            seconds--;
        }
        // time is up, save the result

        questionBankInfo.setUseranswer("");
        // A time-out here records an empty answer marked incorrect, with total minus the remaining
        // seconds as the time.
        questionBankInfo.setRightanswer(correctans);
        questionBankInfo.setCorrect(false);
        questionBankInfo.setTimerecord(String.valueOf(total - seconds));
        // Moves on while questions remain, otherwise submits with the milliseconds since
        // quizStartDate as timetaken.
        if (questionList.size() != 0) {
            checkNextQuestion();
        } else {
            String data = convertDataToJson();
            Date newDate = new Date();
            long timedifferenc = Math.abs(quizStartDate.getTime() - newDate.getTime());
            submitQuiz(data, String.valueOf(timedifferenc));
        }
    }

    /**
     * Shows the question at the head of questionList and starts its timer; the displayed number
     * comes from question_number, not from the argument.
     */
    private void fillData(int questionnumber) {
        // The previous timer is cancelled first so its onFinish cannot fire against the new
        // question.
        if (countdowntimer != null)
            countdowntimer.cancel();

        // An empty list returns with nothing changed; a null entry or a null category is still
        // removed from the list before the method returns.
        if (questionList.size() == 0) {
            return;
        }

        questionBankInfo = questionList.remove(0);
        if(questionBankInfo == null) {
            return;
        }

        if(questionBankInfo.getCategory() == null) {
            return;
        }
        // Maths questions get generaltimer plus mathtimer, and one extra second is added to the
        // timer length: with generaltimer 20 and mathtimer 10 the timer runs 31000 ms, starts its
        // title count at 31 and the first tick shows 30.
        if (questionBankInfo.getCategory().equals("Maths") || questionBankInfo.getCategory().equals("Maths/Reasoning")) {
            this.setTitle("Quiz :: " + Integer.toString(generaltimer + mathtimer) + " seconds");
            countdowntimer = new CountDownTimerClass((generaltimer + mathtimer + 1) * 1000, 1000, generaltimer + mathtimer + 1);
        } else {
            this.setTitle("Quiz :: " + Integer.toString(generaltimer) + " seconds");
            countdowntimer = new CountDownTimerClass((generaltimer + 1) * 1000, 1000, generaltimer + 1);
        }
        countdowntimer.start();

        // Only the text views are made visible here; cards hidden by the fifty-fifty are restored
        // by checkNextQuestion and doubledip before this runs.
        txt_ansA.setVisibility(View.VISIBLE);
        txt_ansB.setVisibility(View.VISIBLE);
        txt_ansC.setVisibility(View.VISIBLE);
        txt_ansD.setVisibility(View.VISIBLE);
        // Counts the questions shown through this method and is the number the player sees.
        question_number++;
        question = questionBankInfo.getQuestion();
        textA = questionBankInfo.getAnswerA();
        textB = questionBankInfo.getAnswerB();
        textC = questionBankInfo.getAnswerC();
        textD = questionBankInfo.getAnswerD();
        // FROM_HTML_MODE_LEGACY exists from API 24 on; older devices use the one-argument
        // fromHtml, so question and options may carry HTML markup on either path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            txt_ouestion.setText(Html.fromHtml(question_number + ". " +
                    question, Html.FROM_HTML_MODE_LEGACY));
            txt_ansA.setText(Html.fromHtml("A. " + textA,Html.FROM_HTML_MODE_LEGACY));
            txt_ansB.setText(Html.fromHtml("B. " + textB,Html.FROM_HTML_MODE_LEGACY));
            txt_ansC.setText(Html.fromHtml("C. " + textC,Html.FROM_HTML_MODE_LEGACY));
            txt_ansD.setText(Html.fromHtml("D. " + textD,Html.FROM_HTML_MODE_LEGACY));
        } else {
            txt_ouestion.setText(Html.fromHtml(question_number + ". " +
                    question));
            txt_ansA.setText(Html.fromHtml("A. " + textA));
            txt_ansB.setText(Html.fromHtml("B. " + textB));
            txt_ansC.setText(Html.fromHtml("C. " + textC));
            txt_ansD.setText(Html.fromHtml("D. " + textD));
        }
        // The right answer is kept exactly as the server sent it; the fifty-fifty decrypts this
        // same string to decide which options to keep.
        correctans = questionBankInfo.getRightanswer();
        // questioncount still has its pre-increment value here, so Finish appears when the number
        // of questions taken before this one equals totalquestions; checkNextQuestion also shows
        // Finish once question_number reaches totalquestions.
        if (totalquestions == questioncount) {
            btn_next.setVisibility(View.GONE);
            btn_finish.setVisibility(View.VISIBLE);
        }
        txt_questioncount.setText(question_number + "/" + totalquestions);
    }

    /**
     * All four option texts share this activity as listener, and onClick tells them apart by view
     * id.
     */
    void setClickListeners() {
        btn_next.setOnClickListener(this);
        btn_finish.setOnClickListener(this);
        img_fifty_fifty.setOnClickListener(this);
        img_dobledip.setOnClickListener(this);
        txt_ansA.setOnClickListener(this);
        txt_ansB.setOnClickListener(this);
        txt_ansC.setOnClickListener(this);
        txt_ansD.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id; using R.id values as case labels requires them to be compile-time
        // constants, as they are in an application module.
        switch (view.getId()) {
            case R.id.btn_next:
                // Next: the timer is stopped before its time is read, so the recorded value is
                // fixed at the last tick.
                countdowntimer.cancel();
                if (!textselect) {
                    questionBankInfo.setUseranswer("");
                    questionBankInfo.setRightanswer(correctans);
                    questionBankInfo.setCorrect(false);
                }
                // Appending before setting the time works because the list holds the same object
                // the time is then written into.
                submissionList.add(questionBankInfo);
                questionBankInfo.setTimerecord(countdowntimer.getCurrentTime());
                // Adds to correctanscount only when the chosen text equals correctans exactly; an
                // unselected question holds an empty answer and does not count.
                if (questionBankInfo.getUseranswer().equals(correctans)) {
                    correctanscount = correctanscount + 1;
                }

                checkNextQuestion();
                break;
            case R.id.txt_ansA:
                // Each option tap resets all four cards to the dashboard colour, highlights the
                // tapped one and stores its raw option text, so a later tap simply replaces the
                // earlier choice.
                clearAll();
                cardansa.setCardBackgroundColor(getResources().getColor(R.color.com_facebook_button_background_color));
                questionBankInfo.setUseranswer(textA);
                textselect = true;
                break;
            case R.id.txt_ansB:
                clearAll();
                cardansb.setCardBackgroundColor(getResources().getColor(R.color.com_facebook_button_background_color));
                questionBankInfo.setUseranswer(textB);
                textselect = true;
                break;
            case R.id.txt_ansC:
                clearAll();
                cardansc.setCardBackgroundColor(getResources().getColor(R.color.com_facebook_button_background_color));
                questionBankInfo.setUseranswer(textC);
                textselect = true;
                break;
            case R.id.txt_ansD:
                clearAll();
                cardansd.setCardBackgroundColor(getResources().getColor(R.color.com_facebook_button_background_color));
                questionBankInfo.setUseranswer(textD);
                textselect = true;
                break;
            case R.id.img_fifty_fifty:
                // Fifty-fifty: a confirmation dialog that cannot be dismissed by back or outside
                // touch; Cancel leaves the lifeline available.
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_layout);
                dialog.setCancelable(false);
                dialog.show();
                TextView textView = (TextView) dialog.findViewById(R.id.txt_message);
                TextView ok = (TextView) dialog.findViewById(R.id.txt_ok);
                TextView cancel = (TextView) dialog.findViewById(R.id.txt_cancel);
                textView.setText("Do You want use 50/50 help line ?");

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.cancel();
                    }
                });
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.cancel();
                        // The lifeline is used up as soon as OK is pressed, before decryption, so
                        // it stays used even if no option ends up hidden.
                        img_fifty_fifty.setClickable(false);
                        img_fifty_fifty.setBackgroundColor(getResources().getColor(R.color.examused));
                        // the encrypted right answer holds the two options left visible, comma separated
                        String decryptedAnswer = DecryptString(questionBankInfo.getRightanswer(),"bGVhcm5uZWFybkFFRyE/OG1KJFltZEdaaHg0MDAxQA==");
                        // DecryptString returns an empty string rather than null when decryption
                        // fails, so failures end at the blank check below.
                        if(decryptedAnswer == null)
                            return ;
                        if (decryptedAnswer.trim().length() != 0) {
                            decryptedAnswer.contains(",");
                            // The first two comma-separated pieces are matched against the option
                            // texts: all four cards are hidden, then a card returns only if its
                            // text equals one of the two, so pieces Paris and Rome against options
                            // Paris, Rome, Oslo, Bern leave cards A and B.
                            String keptOptions[] = decryptedAnswer.split(",");
                            Log.d(BonanzaGameActivity.class.getSimpleName(),Arrays.toString(keptOptions));
                            cardansb.setVisibility(View.GONE);
                            cardansc.setVisibility(View.GONE);
                            cardansa.setVisibility(View.GONE);
                            cardansd.setVisibility(View.GONE);
                            if(keptOptions[0].equals(questionBankInfo.getAnswerA()) || keptOptions[1].equals(questionBankInfo.getAnswerA())){
                                cardansa.setVisibility(View.VISIBLE);
                            }
                            if(keptOptions[0].equals(questionBankInfo.getAnswerB()) || keptOptions[1].equals(questionBankInfo.getAnswerB())){
                                cardansb.setVisibility(View.VISIBLE);
                            }
                            if(keptOptions[0].equals(questionBankInfo.getAnswerC()) || keptOptions[1].equals(questionBankInfo.getAnswerC())){
                                cardansc.setVisibility(View.VISIBLE);
                            }
                            if(keptOptions[0].equals(questionBankInfo.getAnswerD()) || keptOptions[1].equals(questionBankInfo.getAnswerD())){
                                cardansd.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });

                break;

            case R.id.img_dobledip:
                // Flip: OK disables the button, and CountDownTimerClass.onFinish later reads
                // isEnabled on it to learn whether the spare question has been consumed.
                final Dialog flipDialog = new Dialog(this);
                flipDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                flipDialog.setContentView(R.layout.dialog_layout);
                flipDialog.setCancelable(false);
                flipDialog.show();
                TextView flipMessageView = (TextView) flipDialog.findViewById(R.id.txt_message);
                TextView flipOkView = (TextView) flipDialog.findViewById(R.id.txt_ok);
                TextView flipCancelView = (TextView) flipDialog.findViewById(R.id.txt_cancel);
                flipMessageView.setText("Do you want to flip the question?");
                flipCancelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        flipDialog.cancel();
                    }
                });
                flipOkView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        flipDialog.cancel();
                        img_dobledip.setEnabled(false);
                        img_dobledip.setClickable(false);
                        img_dobledip.setBackgroundColor(getResources().getColor(R.color.examused));

                        doubledip();
                    }
                });
                break;
            // Finish records the last question the same way Next does, then submits everything
            // with the milliseconds since quizStartDate as timetaken.
            case R.id.btn_finish:
                countdowntimer.cancel();
                if (!textselect) {
                    questionBankInfo.setUseranswer("");
                    questionBankInfo.setRightanswer(correctans);
                    questionBankInfo.setCorrect(false);
                }
                if (questionBankInfo.getUseranswer().equals(correctans)) {
                    correctanscount = correctanscount + 1;
                }
                questionBankInfo.setTimerecord(countdowntimer.getCurrentTime());
                this.setTitle("Results");
                if (questioncount == 0) {
                    return;
                }
                submissionList.add(questionBankInfo);
                // convertDataToJson also drains questionList, so the spare question held back for
                // the flip is sent too when it was not used.
                String data = convertDataToJson();
                Date newDate = new Date();

                long timediff = Math.abs(quizStartDate.getTime() - newDate.getTime());
                submitQuiz(data, String.valueOf(timediff));
                // Removes the keep-screen-on flag set in parseQuestions once submission has
                // started, letting the screen time out again.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;
            case R.id.btn_quit:
                finish();
                break;
        }
    }

    /**
     * Resets background colours only; card visibility changed by the fifty-fifty is restored
     * separately by checkNextQuestion and doubledip.
     */
    void clearAll() {
        cardansa.setCardBackgroundColor(getResources().getColor(R.color.dashboard));
        cardansb.setCardBackgroundColor(getResources().getColor(R.color.dashboard));
        cardansc.setCardBackgroundColor(getResources().getColor(R.color.dashboard));
        cardansd.setCardBackgroundColor(getResources().getColor(R.color.dashboard));
    }

    /**
     * Builds a flat text form from questionList instead of JSON: six comma-separated fields per
     * entry, each entry closed by $SEP$; an empty list yields an empty string.
     */
    String convertDataToJson1() {
        String data = "";
        for (int i = 0; i < questionList.size(); i++) {
            QuestionBankInfo info = questionList.get(i);
            data = data + questionBankInfo.getQuestionid() + ",";
            data = data + questionBankInfo.getQuestionid() + ",";
            data = data + String.valueOf(info.isCorrect()) + ",";
            data = data + info.getUseranswer() + ",";
            data = data + info.getTemptitle() + ",";
            data = data + sessionManager.getUserID() + "$SEP$";
        }
        return data;
    }

    String convertDataToJson() {
        // constructing json
        JSONObject result = new JSONObject();
        // The payload has the form {"results":[...]}, one object per question with questionid,
        // userid, title, timetaken and useranswer.
        JSONArray array = new JSONArray();

        // The question on screen may have no answer yet when submission starts from the back
        // button or a timer; it gets an empty answer and is appended if contains reports it
        // absent.
        if (questionBankInfo.getUseranswer() == null) {
            questionBankInfo.setUseranswer("");
        }

        if(!submissionList.contains(questionBankInfo))
            submissionList.add(questionBankInfo);

        // questions not shown yet are submitted too, with an $EXTRA$ answer
        while (questionList.size() > 0) {
            submissionList.add(questionList.remove(0));
        }
        // An exception while building one item skips only that item; the remaining questions are
        // still added.
        for (int i = 0; i < submissionList.size(); i++) {
            try {
                JSONObject item = new JSONObject();
                QuestionBankInfo qdata = submissionList.get(i);
                String userAnswer = qdata.getUseranswer();
                boolean isCoreectAnswer = qdata.isCorrect();
                item.put("questionid", qdata.getQuestionid());
                item.put("userid", sessionManager.getUserID());
                item.put("title", qdata.getTemptitle());
                item.put("timetaken", qdata.getTimerecord());
                // Questions the player never saw still have a null answer, because parseQuestions
                // does not set one, and they go out with $EXTRA$.
                if (userAnswer == null) {
                    userAnswer = "$EXTRA$";
                    item.put("useranswer", userAnswer);
                } else {
                    item.put("useranswer", qdata.getUseranswer());
                }
                array.put(item);
            } catch (Exception e) {

            }
        }
        // toString(1) pretty-prints with a one-space indent; if building the result throws, an
        // empty string is returned and submitQuiz sends that.
        try {
            result.put("results", array);
            return result.toString(1);
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Disables taps on all four option texts together; setClickableTrue below turns them back on.
     */
    void setClickableFalse() {
        txt_ansA.setClickable(false);
        txt_ansB.setClickable(false);
        txt_ansC.setClickable(false);
        txt_ansD.setClickable(false);
    }

    void setClickableTrue() {
        txt_ansA.setClickable(true);
        txt_ansB.setClickable(true);
        txt_ansC.setClickable(true);
        txt_ansD.setClickable(true);
    }

    /**
     * Retires the current question with $FLIP$ as both its user and right answer, then shows the
     * next queued question under the same number with a fresh timer for its category.
     */
    void doubledip() {
        try{
            if(countdowntimer!=null)
                countdowntimer.cancel();
            // Marked incorrect and added to submissionList, so the server receives the flipped
            // question with $FLIP$ as its answer.
            questionBankInfo.setUseranswer("$FLIP$");
            questionBankInfo.setRightanswer("$FLIP$");
            questionBankInfo.setCorrect(false);
            submissionList.add(questionBankInfo);
            textselect = false;
            clearAll();
            isflip = true;
            // Cards hidden by an earlier fifty-fifty are shown again for the new question.
            cardansa.setVisibility(View.VISIBLE);
            cardansb.setVisibility(View.VISIBLE);
            cardansc.setVisibility(View.VISIBLE);
            cardansd.setVisibility(View.VISIBLE);

            if (questionList.size() == 0) {
                return;
            }

            questionBankInfo = questionList.remove(0);
            if (questionBankInfo.getCategory().equals("Maths") || questionBankInfo.getCategory().equals("Maths/Reasoning")) {
                // Timer length follows the same rule as fillData: the category's seconds plus one,
                // in milliseconds.
                countdowntimer = new CountDownTimerClass((generaltimer + mathtimer + 1) * 1000, 1000, generaltimer + mathtimer + 1);
            } else {
                countdowntimer = new CountDownTimerClass((generaltimer + 1) * 1000, 1000, generaltimer + 1);
            }
            countdowntimer.start();
            question = questionBankInfo.getQuestion();
            textA = questionBankInfo.getAnswerA();
            textB = questionBankInfo.getAnswerB();
            textC = questionBankInfo.getAnswerC();
            textD = questionBankInfo.getAnswerD();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                txt_ouestion.setText(Html.fromHtml(question_number + ". " + question, Html.FROM_HTML_MODE_LEGACY));
                txt_ansA.setText(Html.fromHtml("A. " + textA, Html.FROM_HTML_MODE_LEGACY));
                txt_ansB.setText(Html.fromHtml("B. " + textB, Html.FROM_HTML_MODE_LEGACY));
                txt_ansC.setText(Html.fromHtml("C. " + textC, Html.FROM_HTML_MODE_LEGACY));
                txt_ansD.setText(Html.fromHtml("D. " + textD, Html.FROM_HTML_MODE_LEGACY));

            } else {
                txt_ouestion.setText(Html.fromHtml(question_number + ". " + question));
                txt_ansA.setText(Html.fromHtml("A. " + textA));
                txt_ansB.setText(Html.fromHtml("B. " + textB));
                txt_ansC.setText(Html.fromHtml("C. " + textC));
                txt_ansD.setText(Html.fromHtml("D. " + textD));
            }
            correctans = questionBankInfo.getRightanswer();
            // Because a flip does not raise question_number, this holds only when question_number
            // is already one more than totalquestions; in other cases Finish is shown by fillData
            // or checkNextQuestion.
            if ((totalquestions + 1) == question_number) {
                btn_next.setVisibility(View.GONE);
                btn_finish.setVisibility(View.VISIBLE);
            }
            txt_questioncount.setText(question_number + "/" + totalquestions);
            // Raising questioncount keeps it equal to the number of questions taken from
            // questionList, which fillData's Finish check relies on.
            questioncount++;
        }catch (Exception e){

            Log.e(TAG,"exception while flipping new questions");
        }
    }


    /**
     * Clears the selection, stops the timer and shows the next question only while question_number
     * is below totalquestions; at the limit it does nothing, leaving submission to Finish or the
     * timer.
     */
    void checkNextQuestion() {
        textselect = false;
        if (countdowntimer != null)
            countdowntimer.cancel();
        if (totalquestions > question_number) {
            clearAll();
            cardansa.setVisibility(View.VISIBLE);
            cardansb.setVisibility(View.VISIBLE);
            cardansc.setVisibility(View.VISIBLE);
            cardansd.setVisibility(View.VISIBLE);
            fillData(questioncount);
            questioncount++;
            // When the question just shown is the last counted one, Next is swapped for Finish;
            // with totalquestions 10 this happens as question 10 appears.
            if (question_number == totalquestions) {
                btn_finish.setVisibility(View.VISIBLE);
                btn_next.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Colours the chosen option with the right or wrong drawable, then paints the correct option
     * right, so a wrong choice shows both; the user and right answers must be non-null because
     * equals is called on them.
     */
    void checkAnswer(String answer) {
        String selectedAnswer = questionBankInfo.getUseranswer();
        String correctAnswer = questionBankInfo.getRightanswer();
        if (selectedAnswer.equals(textA)) {
            if (selectedAnswer.equals(correctAnswer)) {
                txt_ansA.setBackground(getResources().getDrawable(R.drawable.options_rounded_right));
            } else {
                txt_ansA.setBackground(getResources().getDrawable(R.drawable.option_rounded_wrong));
            }
        }
        if (selectedAnswer.equals(textB)) {
            if (selectedAnswer.equals(correctAnswer)) {
                txt_ansB.setBackground(getResources().getDrawable(R.drawable.options_rounded_right));
            } else {
                txt_ansB.setBackground(getResources().getDrawable(R.drawable.option_rounded_wrong));
            }
        }
        if (selectedAnswer.equals(textC)) {
            if (selectedAnswer.equals(correctAnswer)) {
                txt_ansC.setBackground(getResources().getDrawable(R.drawable.options_rounded_right));
            } else {
                txt_ansC.setBackground(getResources().getDrawable(R.drawable.option_rounded_wrong));
            }
        }
        if (selectedAnswer.equals(textD)) {
            if (selectedAnswer.equals(correctAnswer)) {
                txt_ansD.setBackground(getResources().getDrawable(R.drawable.options_rounded_right));
            } else {
                txt_ansD.setBackground(getResources().getDrawable(R.drawable.option_rounded_wrong));
            }
        }
        if (correctAnswer.equals(textA)) {
            txt_ansA.setBackground(getResources().getDrawable(R.drawable.options_rounded_right));
        }
        if (correctAnswer.equals(textB)) {
            txt_ansB.setBackground(getResources().getDrawable(R.drawable.options_rounded_right));
        }
        if (correctAnswer.equals(textC)) {
            txt_ansC.setBackground(getResources().getDrawable(R.drawable.options_rounded_right));
        }
        if (correctAnswer.equals(textD)) {
            txt_ansD.setBackground(getResources().getDrawable(R.drawable.options_rounded_right));
        }

    }

    @Override
    protected void onResume() {
        // The deferred work is cleared before it runs, so if it parks itself again the new task is
        // kept rather than erased.
        super.onResume();
        visibleActivity = this;
        mAddImplementor.onResume();
        if (whenResumed != null) {
            Runnable work = whenResumed;
            whenResumed = null;
            work.run();
        }
    }

    /**
     * Marks only the correct option, using its own background drawable, whatever the player chose.
     */
    void checkRightAnswer() {
        String correctAnswer = questionBankInfo.getRightanswer();
        if (correctAnswer.equals(textA)) {
            txt_ansA.setBackground(getResources().getDrawable(R.drawable.rightanswerbackground));
        }
        if (correctAnswer.equals(textB)) {
            txt_ansB.setBackground(getResources().getDrawable(R.drawable.rightanswerbackground));
        }
        if (correctAnswer.equals(textC)) {
            txt_ansC.setBackground(getResources().getDrawable(R.drawable.rightanswerbackground));
        }
        if (correctAnswer.equals(textD)) {
            txt_ansD.setBackground(getResources().getDrawable(R.drawable.rightanswerbackground));
        }

    }

    /**
     * Finish is disabled first so a second tap cannot post the answers twice; every early return
     * that sends nothing re-enables it, except the deferral below.
     */
    public void submitQuiz(final String data, final String timetaken) {
        btn_finish.setEnabled(false);
        if (countdowntimer != null) {
            countdowntimer.cancel();
        }
        // While stopped, the whole call is parked and rerun by onResume with the same data;
        // whenResumed holds a single task, so a later deferral from OnResponse or OnError replaces
        // this one.
        if (visibleActivity == null) {
            whenResumed = new Runnable() {
                @Override
                public void run() {
                    submitQuiz(data, timetaken);
                }
            };
            return;
        }
        // A blank GameId, as when the question response had no gameId, stops the submission with
        // an Invalid Game toast.
        if (getGameId().trim().length() == 0) {
            btn_finish.setEnabled(true);
            Toast.makeText(this, "Invalid Game", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!appController.isNetworkAvailable()) {
            appController.showToast(getResources().getString(R.string.nointernet), BonanzaGameActivity.this);
            btn_finish.setEnabled(true);
            return;
        }

        progressDialog.show();
        Log.d(TAG, "submitting quiz...");
        // POSTs to the address from getSubmitUrl, so a subclass can change the endpoint without
        // touching the parameters built in getParams.
        StringRequest postReq = new StringRequest(Request.Method.POST,
                getSubmitUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        btn_finish.setEnabled(true);
                        try {
                            JSONObject obj = new JSONObject(response);
                            // Success needs output read as true and ErrorCode equal to
                            // Constants.SUCCESS; a missing ErrorCode reads as -1, and any failure
                            // closes the activity after a toast.
                            boolean output = Boolean.parseBoolean(obj.optString("output", "false"));
                            if (!output || Integer.parseInt(obj.optString("ErrorCode", "-1")) != Constants.SUCCESS) {
                                submitted = false;
                                int errorCode = Integer.parseInt(obj.optString("ErrorCode", "-1"));
                                Log.e(TAG, "submit quiz failed with ErrorCode: " + errorCode);
                                if (errorCode == Constants.ERROR_CODE_BLOCKED_NO) {
                                    if (progressDialog != null) {
                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                    }
                                    Toast.makeText(BonanzaGameActivity.this, "Access Denied", Toast.LENGTH_LONG).show();
                                    finish();
                                } else {
                                    Toast.makeText(BonanzaGameActivity.this, "Unable to submit quiz", Toast.LENGTH_LONG).show();
                                    finish();
                                }
                                return;
                            }
                            if (timetaken.equals("0")) {  // no result dialog, the activity is already closing
                                return;
                            }
                        } catch (Exception e) {
                            // A response that is not JSON, or whose ErrorCode is not a number,
                            // lands here and closes the activity.
                            try {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            } catch (Exception ex) {
                            }
                            Log.e(TAG, "submit quiz failed with Exception:");
                            e.printStackTrace();
                            btn_finish.setEnabled(true);
                            finish();
                            Toast.makeText(BonanzaGameActivity.this, "Unable to submit quiz", Toast.LENGTH_LONG).show();
                            return;
                        }
                        try {
                            // On success a message dialog appears; its OK shows the reward video
                            // when one is loaded, whose close callback finishes the activity, and
                            // otherwise finishes directly.
                            showErrorDialog(getString(R.string.submit_message), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    if (mAddImplementor.isRewardVideoLoaded()) {
                                        mAddImplementor.showAdd();
                                    } else {
                                        try {
                                            if (progressDialog.isShowing())
                                                progressDialog.dismiss();
                                        } catch (Exception e) {
                                        }
                                        finish();
                                    }
                                }
                            });
                        } catch (Exception e) {
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure or a timeout after all retries shows a toast and closes the
                // activity; the answers are not kept for another attempt.
                btn_finish.setEnabled(true);
                Log.e(TAG, "submit quiz failed with volley  server error");
                appController.showToast("Server Not Responding", BonanzaGameActivity.this);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                finish();
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Hashtable throws on null keys or values, so a null user id, payload or game id
                // fails when Volley asks for the parameters.
                Map<String, String> par = new Hashtable<String, String>();
                par.put("userid", sessionManager.getUserID());
                par.put("response", data);
                par.put("ver", "v2");
                par.put("gameId", getGameId());
                par.put("timetaken", timetaken);
                return par;
            }
        };
        // Caching is off and the timeout is 60 seconds, with the default retry count and backoff
        // multiplier.
        postReq.setShouldCache(false);
        postReq.setRetryPolicy(new DefaultRetryPolicy(60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        LearnEarn.requestQueue().add(postReq);
    }

    /**
     * Hashes the salt's bytes, in the platform default charset, with MD5 and uses the 16-byte
     * digest as the DESede key bytes; Arrays.copyOf to 16 leaves the digest length unchanged.
     */
    public static String DecryptString(String input, String salt) {
        String decryptedData = "";
        byte[] key = null;
        try {
            MessageDigest md;
            md = MessageDigest.getInstance("MD5");
            md.update(salt.getBytes());
            key = Arrays.copyOf(md.digest(), 16);
            SecretKey desedeKey = new SecretKeySpec(key, "DESede");
            try {
                decryptedData = _decrypt(input, desedeKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return decryptedData;
    }

    /**
     * Fetches the questions of a played quiz, with the server's correctness flags, and opens the
     * result screen with them; questionList is cleared first, so anything still queued there is
     * lost.
     */
    public void getQuestionData(final String quizTitle) {
        questionList.clear();
        if (visibleActivity == null) return;
        if (!progressDialog.isShowing()) progressDialog.show();
        StringRequest postReq = new StringRequest(Request.Method.POST,
                "https://admin.quizportal.example/BonanzaQuestions/getBonanzaQuizDetails",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String responses) {
                        correct = 0;
                        // If the activity stopped while waiting, the response is dropped rather
                        // than deferred.
                        if (visibleActivity == null) return;
                        if (progressDialog != null)
                            if (progressDialog.isShowing()) progressDialog.dismiss();
                        correct = 0;
                        try {
                            JSONObject obj = new JSONObject(responses);
                            if (visibleActivity.hasWindowFocus() && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            // A parse error part-way keeps the questions already added, and the
                            // code after the catch still opens the result screen with that partial
                            // list.
                            JSONArray questions = obj.getJSONArray("questions");
                            for (int i = 0; i < questions.length(); i++) {
                                QuestionBankInfo qinfo = new QuestionBankInfo();
                                JSONObject datas = questions.getJSONObject(i);
                                qinfo.setAnswerA(datas.getString("ans1"));
                                qinfo.setAnswerB(datas.getString("ans2"));
                                qinfo.setAnswerC(datas.getString("ans3"));
                                qinfo.setAnswerD(datas.getString("ans4"));
                                qinfo.setQuestion(datas.getString("que"));
                                qinfo.setQuestionid(datas.getString("questionid"));
                                qinfo.setRightanswer(datas.getString("CorrectAns"));
                                // A missing or non-boolean iscorrect counts the question as wrong.
                                try {
                                    boolean isCorrect = datas.getBoolean("iscorrect");
                                    if (isCorrect) {
                                        correct++;
                                    }
                                    qinfo.setCorrect(isCorrect);
                                } catch (Exception e) {
                                    qinfo.setCorrect(false);
                                }
                                qinfo.setUseranswer(datas.getString("useranswer"));
                                questionList.add(qinfo);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (visibleActivity == null)
                                return;
                            if (progressDialog != null)
                                if (progressDialog.isShowing())
                                    progressDialog.dismiss();
                        }
                        // When a reward video is ready it is shown instead, and closing it
                        // finishes the activity without opening the result screen.
                        if (mAddImplementor.isRewardVideoLoaded()) {
                            mAddImplementor.showAdd();
                        } else {
                            // ShowResultFragment is started through an Intent as an activity;
                            // total and correct are passed as strings and the questions as a
                            // parcelable list.
                            Intent intent = new Intent(BonanzaGameActivity.this, ShowResultFragment.class);
                            intent.putExtra("total", String.valueOf(questionList.size()));
                            intent.putExtra("correct", String.valueOf(correct));
                            intent.putParcelableArrayListExtra("result", questionList);
                            startActivity(intent);
                            finish();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A stopped activity ignores the error; otherwise the player sees a toast and the
                // activity stays open.
                if (visibleActivity == null) return;
                try {
                    if (progressDialog != null)
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                    appController.showToast("Server Not Responding", BonanzaGameActivity.this);
                } catch (Exception e) {

                }
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> par = new Hashtable<String, String>();
                par.put("userid", sessionManager.getUserID());
                par.put("title", quizTitle);
                return par;
            }
        };

        // 50-second timeout, sent on the pinned request queue rather than the queue submitQuiz
        // uses.
        postReq.setRetryPolicy(new DefaultRetryPolicy(50000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        LearnEarn.pinnedRequestQueue().add(postReq);
    }

    void updateUI() {
        // Shows the seconds field that run counts down, in the same title format the timers use.
        this.setTitle("Quiz :: " + String.valueOf(seconds) + " seconds");
    }

    @Override
    public void OnAddLoadFailed() {

    }

    @Override
    public void onAddVideoStarted() {

    }

    @Override
    public void onAddVideoCompleted() {

    }

    @Override
    public void onAddVideoClosed() {
        // Closing the reward video ends this activity; both the submit dialog and getQuestionData
        // rely on this to leave after the ad.
        finish();
    }

    @Override
    public void OnResponse(final int reqcode, final String response, final Map<String, String> mapHeaders) {
        // Parks the response while stopped and replays it with the same arguments on resume; only
        // GET_BONZA_QUS responses are handled, other codes are ignored.
        if (visibleActivity == null) {
            whenResumed = new Runnable() {
                @Override
                public void run() {
                    OnResponse(reqcode, response, mapHeaders);
                }
            };
            return;
        }
        if (reqcode == Constants.GET_BONZA_QUS) {
            try {
                JSONObject object = new JSONObject(response);
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                String output = object.getString("output");
                // output is compared as the string false; a missing output key throws and is
                // treated like a server failure in the catch below.
                if (output.equals("false")) {
                    int errorcode = Integer.parseInt(object.optString("ErrorCode", "-1"));
                    parseError(errorcode);
                } else {
                    // The ad request goes out once questions arrive, so a video may be loaded by
                    // the time the quiz is submitted.
                    mAddImplementor.onAddRequest();
                    setGameId(object.optString("gameId", ""));
                    parseQuestions(object);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                String ErrorMsg = "server not responding";
                Toast.makeText(BonanzaGameActivity.this, ErrorMsg, Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    @Override
    public void OnError(final int reqcode, final VolleyError error) {
        // Any request error, once the activity is visible, ends the quiz with a toast; it is
        // parked the same way as OnResponse while stopped.
        Log.d(TAG, "volley error");
        if (visibleActivity == null) {
            whenResumed = new Runnable() {
                @Override
                public void run() {
                    OnError(reqcode, error);
                }
            };
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        String ErrorMsg = "server not responding";
        Toast.makeText(BonanzaGameActivity.this, ErrorMsg, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the visibility flag so callbacks arriving after destruction defer instead of
        // touching the destroyed activity.
        visibleActivity = null;
        mAddImplementor.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Leaving mid-quiz needs confirmation; NO only closes the dialog and the timer keeps
        // running.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name)
                .setMessage(R.string.exit_from_game)
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (countdowntimer != null)
                    countdowntimer.cancel();
                String data = convertDataToJson();
                // Submits the answers so far with timetaken "0", which makes the response handler
                // return without showing the result dialog, since the activity closes right away.
                submitQuiz(data, "0");
                dialog.dismiss();
                // Dismisses the progress dialog that submitQuiz just showed; the request itself is
                // not cancelled here, so its response handler still runs.
                progressDialog.dismiss();
                finish();
            }
        });
        builder.create().show();
    }

    /**
     * Per-question timer that counts whole seconds down in the title and, when it runs out,
     * records the question and either moves on or submits.
     */
    public class CountDownTimerClass extends CountDownTimer {
        /**
         * progress is the whole seconds left at the last tick; start is the number shown in the
         * title, lowered by one on each tick.
         */
        int progress, start;
        long actualtime;

        public CountDownTimerClass(long millisInFuture, long countDownInterval, int startSeconds) {
            super(millisInFuture, countDownInterval);
            this.start = startSeconds;
            // actualtime keeps the full length, including the extra second, which getCurrentTime
            // subtracts from.
            actualtime = millisInFuture;
        }

        /** The time taken so far, in milliseconds like the quiz's own timetaken. */
        public String getCurrentTime() {
            // Example: generaltimer 15 gives actualtime 16000; a tick at 11500 ms left sets
            // progress to 11, so this returns 5000. Before the first tick progress is 0 and the
            // full length is returned.
            return String.valueOf((actualtime - (progress * 1000L)));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division floors the remaining time to whole seconds, so 11500 ms becomes 11.
            progress = (int) (millisUntilFinished / 1000);
            start--;
            try {
                // The title update is wrapped so that a failure there cannot stop the countdown.
                BonanzaGameActivity.this.setTitle("Quiz :: " + String.valueOf(start) + " seconds");
            } catch (Exception e) {

            }
        }

        @Override
        public void onFinish() {
            // A selected answer stays as chosen, but the question is still marked incorrect and
            // its right answer set to correctans.
            if (!textselect) {
                questionBankInfo.setUseranswer("");
            }
            questionBankInfo.setRightanswer(correctans);
            questionBankInfo.setCorrect(false);
            questionBankInfo.setTimerecord(countdowntimer.getCurrentTime());
            submissionList.add(questionBankInfo);
            // Decides whether a counted question is left: while the flip is unused one spare stays
            // queued, so a size of 1 means the last question has ended; once used the spare is
            // gone and only an empty list ends the quiz. With 11 fetched and no flip, the tenth
            // time-out submits.
            if ((questionList.size() != 0 && !img_dobledip.isEnabled()) || (questionList.size() != 1 && img_dobledip.isEnabled())) {
                checkNextQuestion();
            } else {
                // Submitting from here passes the real elapsed milliseconds, so the response
                // handler goes on to the result dialog.
                String data = convertDataToJson();
                Date newDate = new Date();
                long timediff = Math.abs(quizStartDate.getTime() - newDate.getTime());
                submitQuiz(data, String.valueOf(timediff));
            }
        }
    }

    void getQuestions() {
        // The progress dialog is shown before the request and dismissed by OnResponse or OnError.
        progressDialog.show();

        requestQuestions();
    }

    /** Overridden by the daily quiz, whose questions come from another request (same code, Constants.GET_BONZA_QUS). */
    protected void requestQuestions() {
        // Sends the question request tagged GET_BONZA_QUS with this activity as listener; the
        // result comes back through OnResponse or OnError.
        VolleyRequest.getBonanzaQuestionByCategory(this, Constants.GET_BONZA_QUS, this);
    }

    /**
     * Overridable in the same way as requestQuestions; submitQuiz posts to whatever this returns.
     */
    protected String getSubmitUrl() {
        return "https://admin.quizportal.example//BonanzaQuestions/SubmitQuiz";
    }

    /**
     * getString throws on any missing required field, which aborts the parse and ends in
     * OnResponse's catch; only CorrectAns may be absent, becoming an empty string.
     */
    void parseQuestions(JSONObject obj) throws JSONException {
        Log.d(TAG, "game fetched.");
        JSONArray array = obj.getJSONArray("questions");
        questionList.clear();
        for (int i = 0; i < array.length(); i++) {
            QuestionBankInfo info = new QuestionBankInfo();
            JSONObject object = array.getJSONObject(i);
            info.setAnswerA(object.getString("ans1"));
            info.setAnswerB(object.getString("ans2"));
            info.setAnswerC(object.getString("ans3"));
            info.setAnswerD(object.getString("ans4"));
            info.setQuestion(object.getString("que"));
            info.setQuestionid(object.getString("questionid"));
            info.setRightanswer(object.optString("CorrectAns", ""));
            info.setExplanation(object.getString("Explanation"));
            info.setCategory(object.getString("Category"));
            // title is overwritten for each question, so after the loop it holds the last one's
            // title, while each question keeps its own in temptitle.
            title = object.getString("title");
            info.setTemptitle(title);
            questionList.add(info);
        }
        // With N questions fetched, N minus 1 are shown in turn, and the last in server order
        // stays queued as the flip's replacement.
        totalquestions = questionList.size() - 1;
        // Timers are read after the questions; a missing key throws out of this method and the
        // quiz is closed by OnResponse.
        generaltimer = obj.getInt("generaltimer");
        mathtimer = obj.getInt("mathtimer");


        if (questionList.size() == 0) {
            Toast.makeText(BonanzaGameActivity.this, "We don't have currently question bank, please try later or select more subjects", Toast.LENGTH_LONG).show();
            finish();
        } else {
            // keep the screen on while the quiz runs
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // The first question is shown before quizStartDate is set, so the elapsed time sent on
            // submission is counted from when question one appears.
            fillData(0);
            quizStartDate = new Date();
        }
    }

    /**
     * Maps a server ErrorCode to what the player sees; most cases end the activity directly or
     * through the dialog's Ok, but INVALID_GAME and INVALID_USER only show a toast and leave the
     * empty quiz screen open. The Constants cases must be compile-time constants distinct from the
     * other labels.
     */
    void parseError(int errorcode) {
        Log.e(TAG, "request failed with error code: " + errorcode);
        String ErrorMsg = null;
        switch (errorcode) {
            case 1:
                Toast.makeText(BonanzaGameActivity.this, "OOPS!, there is an error in generating questions, please try later", Toast.LENGTH_SHORT).show();
                finish();
                break;
            case IS_ALREADY_PLAYED:
                ErrorMsg = getString(R.string.already_played_quiz);
                showErrorDialog(ErrorMsg);
                break;
            case IS_SUB_EXPIRED:
                ErrorMsg = getString(R.string.sub_expired);
                showErrorDialog(ErrorMsg);
                break;
            case IS_TIME_ZERO:
                ErrorMsg = getString(R.string.is_time_zero);
                showErrorDialog(ErrorMsg);
                break;
            case CATEGORIES_LESS:
                // The message is formatted with the minimum subscription count from the session;
                // Ok closes this screen and opens the profile screen.
                ErrorMsg = getString(R.string.select_category, String.valueOf(sessionManager.getMinimumSub()));
                showErrorDialog(ErrorMsg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        finish();
                        Intent intent = new Intent(BonanzaGameActivity.this, ProfileActivity.class);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
                break;
            case INVALID_GAME:
                Toast.makeText(this, "INVALID GAME", Toast.LENGTH_SHORT).show();
                break;
            case INVALID_USER:
                Toast.makeText(this, "INVALID USER", Toast.LENGTH_SHORT).show();
                break;
            case IS_ALREADY_WON_FREE:
                ErrorMsg = getString(R.string.already_won);
                showErrorDialog(ErrorMsg);
                break;
            case IS_ALREADY_WON_NOVICE:
                ErrorMsg = getString(R.string.already_won_novice);
                showErrorDialog(ErrorMsg);
                break;
            case EARNED_FROM_FREE:
                ErrorMsg = getString(R.string.earned_enough_in_free);
                showErrorDialog(ErrorMsg);
                break;
            case EARNED_FROM_NOVICE:
                ErrorMsg = getString(R.string.earned_enough_in_novice);
                showErrorDialog(ErrorMsg);
                break;
            case Constants.ERROR_CODE_BLOCKED_NO:
                if(progressDialog!=null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                String ErrorMsgaccess = "Access Denied";
                Toast.makeText(BonanzaGameActivity.this, ErrorMsgaccess, Toast.LENGTH_LONG).show();
                finish();
                break;
            case Constants.ERR_TXN_FAILURE:
                String ErrorMsgTransaction = "Transaction failed";
                Toast.makeText(BonanzaGameActivity.this, ErrorMsgTransaction, Toast.LENGTH_SHORT).show();
                finish();
                break;
            case Constants.EVENT_NOT_SUBSCRIBED:
                ErrorMsg = getString(R.string.not_subs);
                showErrorDialog(ErrorMsg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        finish();
                        // Ok closes this screen and opens the subscription screen with the special
                        // flag set to true.
                        Intent intent = new Intent(BonanzaGameActivity.this, MySubscription.class);
                        intent.putExtra("special", true);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
                break;

            case Constants.NOT_BONANZA_DAY:
                ErrorMsg = "Sorry, Today is not bonanza day";
                Toast.makeText(BonanzaGameActivity.this, ErrorMsg, Toast.LENGTH_SHORT).show();
                finish();
                break;

            case Constants.ERR_QUIZ_NOT_AVAILABLE:
                ErrorMsg = "Quiz not available";
                Toast.makeText(BonanzaGameActivity.this, ErrorMsg, Toast.LENGTH_LONG).show();
                finish();
                break;
            default:
                // Any code not listed, including the -1 used when ErrorCode is missing, shows a
                // generic message and closes the activity.
                ErrorMsg = "server not responding";
                Toast.makeText(BonanzaGameActivity.this, ErrorMsg, Toast.LENGTH_SHORT).show();
                finish();
                break;
        }
    }

    void showErrorDialog(String ErrorMsg) {
        // Cannot be dismissed by back or outside touch, so the player must press Ok, which closes
        // the activity.
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setCancelable(false)
                .setMessage(ErrorMsg)
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    void showErrorDialog(String errorMsg, DialogInterface.OnClickListener listener) {
        // Same dialog as above, except that the caller's listener decides what Ok does.
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setCancelable(false)
                .setMessage(errorMsg)
                .setNegativeButton("Ok", listener)
                .create().show();
    }

    public static String _decrypt(String message, SecretKey key) throws Exception {
        byte[] cipherTextBytes;
        // Base64-decodes the message, decrypts it with ALGO and reads the bytes as UTF-8; bad
        // Base64, a wrong key or bad padding throw to the caller.
        cipherTextBytes = Base64.decode(message.getBytes(), Base64.DEFAULT);

        Cipher decipher = Cipher.getInstance(ALGO);
        decipher.init(Cipher.DECRYPT_MODE, key);
        byte[] decryptedTextBytes = decipher.doFinal(cipherTextBytes);
        return new String(decryptedTextBytes, "UTF-8");
    }

    public static SecretKey getSecreteKey(String myEncryptionKey) throws Exception {
        byte[] digestOfPassword = MessageDigest
                .getInstance("SHA-1")
                .digest(myEncryptionKey.getBytes("utf-8"));
        // SHA-1 yields 20 bytes and Arrays.copyOf pads them with zeros to 24, the DESede key
        // length, so the last four key bytes are zero.
        byte[] keyBytes = Arrays.copyOf(digestOfPassword, 24);
        return new SecretKeySpec(keyBytes, "DESede");
    }
}
