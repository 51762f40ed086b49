/*
 * Runs a fingerprint check in an activity and hands the caller a result: RESULT_OK on a verified
 * match, or RESULT_CANCELED with an "error_code" extra in most other cases. On each resume an
 * AndroidKeyStore AES key is regenerated and a cipher is set up. The device's hardware, lock
 * screen and enrolment are then checked before a scan starts. A successful scan is confirmed by
 * encrypting with the cipher that the scan unlocked. Help messages and failed matches cancel the
 * scan and restart it after a short animation run through the shared Handler. Every lifecycle exit
 * reports a result, and the doneResult flag decides whether a pause counts as leaving the app.
 */
package com.wellevel.ems.screenlock.pluginFingerPrint;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.apache.cordova.CallbackContext;

/**
 * Only callable on API 23+ because the keystore and fingerprint calls need it; onCreate finishes
 * at once on older devices.
 */
@TargetApi(Build.VERSION_CODES.M)
public class MOFingerprintVerifyActivity extends Activity implements View.OnClickListener{

    private static final String TAG = "MXP";
    // 지문 인증에 사용할 키 생성 OBJ -----+
    private KeyStore mKeyStore;
    /**
     * Builds the AES key that needs user authentication; initialised in setFingerprintOverM and
     * used in createKey.
     */
    private KeyGenerator mKeyGenerator;
    /**
     * Encrypting cipher wrapped in the CryptoObject given to authenticate; it only becomes usable
     * for doFinal after a successful scan.
     */
    private Cipher mCipher;
    /**
     * Keystore alias that createKey writes and initCipher reads back; both must use the same
     * value.
     */
    private static final String KEY_NAME = "지문인식에사용되는키";
    /**
     * Plaintext that verifyData encrypts just to prove the cipher was unlocked; the ciphertext is
     * thrown away.
     */
    private static final String SECRET_MESSAGE = "보안관련메시지처리";

    /**
     * Cancels the current scan; a new one is made for each authenticate call.
     */
    private CancellationSignal cancellationSignal = null;
    private AuthenticationCallback authenticationCallback = new AuthenticationCallback();
    public final static String ALIAS = "mobileofficekey";
    public static final String SAMPLE_INPUT = "Hello, Android!";

    // 안드로이드앱에서 사용할 정보---------+
    String mVerifyString;
    /**
     * Background image behind the fingerprint icon, switched between scanning and done states.
     */
    private ImageView mFingerConfirmBgView;
    private ImageView mFingerConfirmView;
    private int mShowVerifyGuidetextId = 0;
    private int mShowImageBgId = 0;
    private int mShowImageId = 0;
    /**
     * Each fade step of the retry text lasts this long, in ms.
     */
    private long mTextDelay = 200;
    /**
     * Gap between frames of the success animation, in ms.
     */
    private long mImageDelay = 30;
    /**
     * Pause before restarting a scan after help or retry, and before finishing after an error, in
     * ms.
     */
    private long mNextProcessDelay = 1500;
    /**
     * Wait after the last success frame before RESULT_OK is set, in ms.
     */
    private long mSuccessProcessDelay = 50;
    /**
     * Success animation frame counter: 1..13 shows a frame, 0 means the last frame was shown, and
     * -1 ends the activity.
     */
    private int imgRes = 0;
    /**
     * True while a cancel was started by this activity, so the error callback that the cancel
     * triggers is ignored unless it is a lockout.
     */
    private boolean isSelfError = false;
    //ANIMATION--------------------------+
    private Animation in;
    private Animation out;
    private TextView mVerifyGuidetext;

    public String mSignatureStr = null;
    boolean hasAlias = false;
    private Button mBtnCancel;
    /**
     * Set to true before any deliberate result is reported, so onPause does not also report a
     * multitask cancel.
     */
    private boolean doneResult = false;

    //PLUGIN----------------------------+
    public static CallbackContext callbackContext;
    /**
     * Tells retryRun whether the last fade was in (true) or out (false).
     */
    private boolean isAnimIn = true;
    /**
     * Made while the activity is built on the main thread, so every posted Runnable touches views
     * on the UI thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Looks up the layout by name at run time instead of through a generated R class, then builds
     * the views and crypto objects once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate==================:" + getPackageName());
        setContentView(getResources().getIdentifier("activity_verify", "layout", getPackageName()));

        // finish() does not stop onCreate, so the setup below still runs.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            finish();
        }

        setFingerprintOverM();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The key is regenerated on every resume, so a key made unusable by a new fingerprint
        // enrolment is replaced.
        try {
            this.createKey();
        } catch (RuntimeException e) {
            // No key can be made without a secure lock screen or an enrolled finger: the device
            // check reports which (7 or 4).
            this.startFingerprintCheck(this);
            return;
        }
        // initCipher fails if the key cannot be read or used, for example when key creation above
        // did not complete.
        if(this.initCipher()) { //●키 초기화 로직
            this.startFingerprintCheck(this); //● 지문 인식 시작
        }else {
            doneResult = true;
            fingerprintActionOverM(0);
        }
    }

    /**
     * Leaving the screen stops any scan and drops queued animations and restarts, so nothing fires
     * on a hidden activity.
     */
    @Override
    protected void onPause() {
        try {
            super.onPause();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (cancellationSignal != null) {
                    cancellationSignal.cancel();
                    cancellationSignal = null;
                }
                if (mFingerprintManager != null) {
                    // Recreated in checkFingerprintOverM on the next resume. While null,
                    // fingerprintAuthenticateOverM starts no scan.
                    mFingerprintManager = null;
                }
                // Removes helpRun, retryRun, startRun, imageRun and the delayed finish alike.
                mHandler.removeCallbacksAndMessages(null);
            }
        }catch (Exception e){}
        // ERROR_MULTITASK_CANCELED is reported only while doneResult is still false.
        if(!doneResult) fingerprintActionOverM(FingerprintUtil.ERROR_MULTITASK_CANCELED);
    }


    private KeyguardManager mKeyguardManager;
    /**
     * Set to null in onPause and onDestroy and rebuilt in checkFingerprintOverM.
     */
    private FingerprintManagerCompat mFingerprintManager;

    /**
     * Finds the views by name, loads the fade animations and gets the keystore objects. The first
     * failure among the crypto getInstance calls reports code 0.
     */
    private void setFingerprintOverM() { //●UI 구성
        Log.d(TAG, "setFingerprintOverM==================:"+getPackageName());
        mFingerConfirmBgView = (ImageView) findViewById(getResources().getIdentifier("finger_confirm_bg_view", "id", getPackageName()));
        mFingerConfirmView = (ImageView) findViewById(getResources().getIdentifier("finger_confirm_view", "id", getPackageName()));
        mVerifyGuidetext = (TextView) findViewById(getResources().getIdentifier("verify_guidetext", "id", getPackageName()));

        //CANCEL----------------------------------------+
        mBtnCancel = (Button) findViewById(getResources().getIdentifier("btnConfirmCalcel", "id", getPackageName()));
        mBtnCancel.setOnClickListener(this);

        //ANIMATION--------------------------+
        in = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        out = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);

        //지문 인증용 키 생성 준비-----+
        try {
            mKeyStore = KeyStore.getInstance("AndroidKeyStore");
            mKeyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            // The transformation must match the key spec in createKey (AES, CBC, PKCS7), or
            // initCipher fails.
            mCipher = Cipher.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES + "/"
                            + KeyProperties.BLOCK_MODE_CBC + "/"
                            + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch(Exception e) {
            doneResult = true;
            fingerprintActionOverM(0);
        }

    }

    /**
     * Cancel button: marks the result as done so the onPause that follows finish does not report a
     * second reason.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(mBtnCancel)) {//CANCEL
            doneResult = true;
            fingerprintActionOverM(FingerprintUtil.ERROR_USER_CANCELED);
        }
    }

    /**
     * Checks in order hardware, then secure lock screen, then enrolled fingerprints, and reports
     * the first missing one as a distinct code. Only when all three pass does a scan start.
     */
    private synchronized void checkFingerprintOverM() { //●지문인식 가능한 디바이스 체크

        Log.d(TAG, "checkFingerprintOverM==================:"+getPackageName());
        if(mKeyguardManager != null) {
            mKeyguardManager = null;
        }
        if(mFingerprintManager != null) {
            mFingerprintManager = null;
        }

        // Fetched again on each check so that state changed while paused, such as a new enrolment,
        // is seen.
        mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        mFingerprintManager = FingerprintManagerCompat.from(this);

        // 지문인식 가능 기기인지 확인
        if (!mFingerprintManager.isHardwareDetected()) {
            // 지문인식을 지원하지 않는 디바이스
            doneResult = true;
            fingerprintActionOverM(FingerprintUtil.ERROR_UNABLE_TO_FINGERPRINT);

        } else {
            // 클라이언트가 최소 한가지 보안 lock을 설정했는지 확인
            if (!mKeyguardManager.isKeyguardSecure()) {
                doneResult = true;
                fingerprintActionOverM(FingerprintUtil.ERROR_DEVICE_NOT_SECURE_MODE);
            } else if (!mFingerprintManager.hasEnrolledFingerprints()) {
                // 등록된 지문이 없음
                doneResult = true;
                fingerprintActionOverM(FingerprintUtil.ERROR_NOT_ENROL_FINGERPRINT);
            } else {
                try {
                    // Any exception while the scan starts is reported as code 0.
                    fingerprintAuthenticateOverM(); //● 지문 인식 시작
                } catch(Exception e) {
                    doneResult = true;
                    fingerprintActionOverM(0);
                }
            }
        }
    }

    /**
     * Resets the icon and prompt to the scanning state and starts one scan tied to a new signal.
     * helpRun and startRun call it again for each retry.
     */
    private void fingerprintAuthenticateOverM() { //● 지문인식 시작

        Context context = getBaseContext();
        Log.d(TAG, "fingerprintAuthenticateOverM==================:"+getPackageName());
        mShowImageBgId = context.getResources()
                .getIdentifier("fingerprint_icon_scanning_bg",
                        "drawable", context.getPackageName());
        mShowImageId = context.getResources()
                .getIdentifier("fingerprint_icon_confirm",
                        "drawable", context.getPackageName());

        mShowVerifyGuidetextId = context.getResources()
                .getIdentifier("fingerprint_start",
                        "string", context.getPackageName());

        mFingerConfirmBgView.setImageResource(mShowImageBgId);
        mFingerConfirmView.setImageResource(mShowImageId);
        mVerifyGuidetext.setText(mShowVerifyGuidetextId);

        // Cleared here so errors from this new scan are shown again.
        isSelfError = false;
        Log.d(TAG, "fingerprintAuthenticateOverM isSelfError : " + isSelfError);//ANIMATION
        cancellationSignal = new CancellationSignal();

        // Null after onPause, in which case no scan starts.
        if (mFingerprintManager != null)
            mFingerprintManager.authenticate(new FingerprintManagerCompat.CryptoObject(mCipher),
                    0, cancellationSignal, authenticationCallback, null);
    }

    /**
     * Gets the scan outcomes from the fingerprint service and drives the UI flows for success,
     * error, help and retry.
     */
    private class AuthenticationCallback extends FingerprintManagerCompat.AuthenticationCallback{

        /**
         * A match alone is not trusted; verifyData must also encrypt with the unlocked cipher
         * before the success animation starts.
         */
        @Override
        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
            Log.d(TAG, "onAuthenticationSucceeded==================:"+getPackageName());
            try {
                if (verifyData()) {

                    Log.d(TAG, "onAuthenticationSucceeded==================:verifyData TRUE 1");
                    Context context = getBaseContext();
                    mShowImageBgId = context.getResources()
                            .getIdentifier("fingerprint_icon_done_bg",
                                    "drawable", context.getPackageName());
                    Log.d(TAG, "onAuthenticationSucceeded==================:verifyData TRUE 2");
                    mShowImageId = context.getResources()
                            .getIdentifier("fingerprint_icon_confirm_done_1",
                                    "drawable", context.getPackageName());
                    Log.d(TAG, "onAuthenticationSucceeded==================:verifyData TRUE 3");
                    mShowVerifyGuidetextId = context.getResources()
                            .getIdentifier("fingerprint_success",
                                    "string", context.getPackageName());
                    Log.d(TAG, "onAuthenticationSucceeded==================:verifyData TRUE 4");

                    mFingerConfirmBgView.setImageResource(mShowImageBgId);
                    Log.d(TAG, "onAuthenticationSucceeded==================:verifyData TRUE 5");

                    mFingerConfirmView.setImageResource(mShowImageId);
                    Log.d(TAG, "onAuthenticationSucceeded==================:verifyData TRUE 6");

                    mVerifyGuidetext.setText(mShowVerifyGuidetextId);
                    Log.d(TAG, "onAuthenticationSucceeded==================:verifyData TRUE 7");

                    // Starts imageRun at frame 1; the frames then run up to done_13 before the
                    // result is set.
                    imgRes = 1;
                    Log.d(TAG, "onAuthenticationSucceeded==================:verifyData TRUE 8");

                    mHandler.postDelayed(imageRun, mImageDelay);
                    Log.d(TAG, "onAuthenticationSucceeded==================:verifyData TRUE 9");


                } else {
                    // The scan matched but the cipher could not encrypt, so the generic code 0 is
                    // reported.
                    doneResult = true;
                    Log.d(TAG, "onAuthenticationSucceeded==================:verifyData FALSE");
                    fingerprintActionOverM(0);
                }
            }catch(Exception e){
                doneResult = true;
                Log.d(TAG, "onAuthenticationSucceeded==================:Exception:\n"+e.getMessage());
                fingerprintActionOverM(0);
            }
        } //onAuthenticationSucceeded

        /**
         * Errors caused by this activity's own cancel are ignored, but a lockout
         * (FINGERPRINT_ERROR_LOCKOUT) is always handled. Other errors show the system message and
         * a fail icon, then finish after mNextProcessDelay with errMsgId and errString extras.
         */
        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            Log.d(TAG, "onAuthenticationError==================:"+getPackageName());
            // 7: 시도 횟수 초과로 잠김
            if(!isSelfError || errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                // Clears any pending retry or restart so the scan cannot start again once an error
                // is shown.
                mHandler.removeCallbacksAndMessages(null);
                mVerifyGuidetext.setText(errString);//- 에러 메세지 출력;
                mShowImageId = getResources()
                        .getIdentifier("fingerprint_icon_confirm_fail",
                                "drawable", getPackageName());
                mFingerConfirmView.setImageResource(mShowImageId);
                final Intent finishIntent = new Intent();
                finishIntent.putExtra("errMsgId", errMsgId);
                finishIntent.putExtra("errString", errString);
                finishActivity(finishIntent);
            }
        }

        @Override
        public void onAuthenticationFailed() {
            failedAuth();
        }

        /**
         * Stops the scan, shows the system hint, and restarts scanning after mNextProcessDelay
         * through helpRun.
         */
        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            super.onAuthenticationHelp(helpMsgId, helpString);
            Log.d(TAG, "onAuthenticationHelp==================:"+getPackageName());

            // Set before cancel so the error callback the cancel causes is ignored.
            isSelfError = true;//ANIMATION
            if(cancellationSignal != null)
                cancellationSignal.cancel();
            mVerifyGuidetext.setText(helpString);

            mShowImageId = getResources()
                    .getIdentifier("fingerprint_icon_confirm_cover",
                            "drawable", getPackageName());
            mFingerConfirmView.setImageResource(mShowImageId);

            mHandler.postDelayed(helpRun, mNextProcessDelay);
        }
    } //지문 인식 콜백

    /**
     * Restores the start prompt after a help message and starts a new scan.
     */
    private Runnable helpRun = new Runnable() { //ANIMATION
        @Override
        public void run() {
            Log.d(TAG, "helpRun==================:"+getPackageName());
            mShowVerifyGuidetextId = getResources()
                    .getIdentifier("fingerprint_start",
                            "string", getPackageName());
            mVerifyGuidetext.setText(mShowVerifyGuidetextId);

            fingerprintAuthenticateOverM(); //● 지문 인식 재시작
        }
    };

    /**
     * Posted when a finger does not match: shows the fail icon, cancels the scan as a self-made
     * error, and starts the retry text run, which ends in startRun.
     */
    private Runnable failedAuthRun = new Runnable() { //ANIMATION
        @Override
        public void run() {

            Log.d(TAG, "failedAuthRun==================:"+getPackageName());
            mShowImageId = getResources()
                    .getIdentifier("fingerprint_icon_confirm_fail",
                            "drawable", getPackageName());
            mFingerConfirmView.setImageResource(mShowImageId);

            isSelfError = true;
            if(cancellationSignal != null)
                cancellationSignal.cancel();
            showRetryText();
        }
    };

    /**
     * Posted without delay, so the fail UI runs after the callback returns.
     */
    private void failedAuth() {
        mHandler.post(failedAuthRun);
    }

    /**
     * The anonymous Runnable keeps the intent through init() and sets it as the result when it
     * runs after the delay.
     */
    private void finishActivity(final Intent finishIntent) {

        mHandler.postDelayed(new Runnable() {
            public Runnable init(Intent finishIntent) {
                this.finishIntent = finishIntent;
                return this;
            }
            @Override
            public void run() {
                Log.d(TAG, "finishActivity==================:"+getPackageName());
                setResult(RESULT_CANCELED, finishIntent);
                finish();
            }
            Intent finishIntent;
        }.init(finishIntent), mNextProcessDelay);
    }



    /**
     * Starts a fade in, out, in cycle on the retry text. Example: fade in at 0 ms, fade out at
     * 200, fade in at 400, then startRun at 1900.
     */
    private void showRetryText() {

        Log.d(TAG, "showRetryText==================:"+getPackageName());
        mShowVerifyGuidetextId = getResources()
                .getIdentifier("fingerprint_retry",
                        "string", getPackageName());
        mVerifyGuidetext.setText(mShowVerifyGuidetextId);
        mVerifyGuidetext.startAnimation(in);
        isAnimIn = true;
        mHandler.postDelayed(retryRun, mTextDelay);

    }

    private Runnable retryRun = new Runnable() { //ANIMATION
        @Override
        public void run() {
            Log.d(TAG, "retryRun==================:"+getPackageName());
            // The first pass fades out and runs again after mTextDelay; the second fades in and
            // hands over to startRun.
            if(isAnimIn) {
                mVerifyGuidetext.startAnimation(out);
                mHandler.postDelayed(retryRun, mTextDelay);
            } else {
                mVerifyGuidetext.startAnimation(in);
                mHandler.postDelayed(startRun, mNextProcessDelay);
            }
            isAnimIn = !isAnimIn;
        }
    };

    // 지문인식 초기 Run ANIMATION
    private Runnable startRun = new Runnable() {
        @Override
        public void run() {

            Log.d(TAG, "startRun==================:"+getPackageName());
            // Puts back the scanning images and prompt that the failure display changed, then
            // scans again.
            mShowImageBgId = getResources()
                    .getIdentifier("fingerprint_icon_scanning_bg",
                            "drawable", getPackageName());
            mShowImageId = getResources()
                    .getIdentifier("fingerprint_icon_confirm",
                            "drawable", getPackageName());

            mShowVerifyGuidetextId = getResources()
                    .getIdentifier("fingerprint_start",
                            "string", getPackageName());
            mVerifyGuidetext.setText(mShowVerifyGuidetextId);
            mFingerConfirmBgView.setImageResource(mShowImageBgId);
            mFingerConfirmView.setImageResource(mShowImageId);

            fingerprintAuthenticateOverM(); //● 지문 인식 시작

        }
    };

    /**
     * Reports a failure code and ends the activity. Code 0 is the generic failure used for crypto
     * and unexpected errors; the other codes come from FingerprintUtil.
     */
    private void fingerprintActionOverM(int fingerprintAction) { //● 오류 코드를 결과로 반환하고 종료

        Log.d(TAG, "fingerprintActionOverM==================fingerprintAction:"+fingerprintAction);
        final Intent finishIntent = new Intent();
        finishIntent.putExtra("error_code", fingerprintAction);
        setResult(RESULT_CANCELED, finishIntent);
        finish();
    }

    /**
     * Steps the success animation one frame each run. Example: frames 1..13 show at 30 ms
     * intervals; after frame 13 imgRes becomes 0 and the next run comes 50 ms later. It sets
     * imgRes to -1 and ends with RESULT_OK.
     */
    private Runnable imageRun = new Runnable() { //ANIMATION
        @Override
        public void run() {

            Log.d(TAG, "imageRun==================:"+getPackageName());
            if(imgRes > 0){
                int id = getResources()
                        .getIdentifier("fingerprint_icon_confirm_done_" + imgRes,
                                "drawable", getPackageName());

                mFingerConfirmView.setImageResource(id);
                // Frame 13 is the last; 0 marks that the last frame was shown.
                if(imgRes<13)imgRes++;
                else         imgRes=0;
            } else {
                imgRes=-1; // RETURN
            }
            if(imgRes>0) {
                mHandler.postDelayed(imageRun, mImageDelay);
            } else if(imgRes==0) { //However, it is a success condition.
                mHandler.postDelayed(imageRun, mSuccessProcessDelay);
            } else {
                // The only path that reports success.
                setResult(RESULT_OK);
                finish();
            }
        }
    };

    /**
     * Reports a user cancel before the default back handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        doneResult = true;
        Log.d(TAG, "onBackPressed==================:FingerprintUtil.ERROR_USER_CANCELED");
        fingerprintActionOverM(FingerprintUtil.ERROR_USER_CANCELED);
        super.onBackPressed();
    }

    /**
     * Runs checkFingerprintOverM on the UI thread by posting from a worker thread. The catch below
     * sees only failures of the posting itself.
     */
    private void startFingerprintCheck(final Context context) { //●지문 인식 시작
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d(TAG, "startFingerprintCheck==================:"+getPackageName());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            checkFingerprintOverM();                     //● 지문인식 가능한 디바이스 체크
                        }
                    });
                } catch(Exception e) {
                    doneResult = true;
                    Log.d(TAG, "startFingerprintCheck==================:Exception:\n"+e.getMessage());
                    fingerprintActionOverM(0);
                }
            }
        });
        thread.start();
    }

    /**
     * Cancels any running scan so the fingerprint service does not call back into a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        if(cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
        if(mFingerprintManager != null) {
            mFingerprintManager = null;
        }
        super.onDestroy();
    }

    /**
     * Creates, or replaces under KEY_NAME, an AES key that can only be used after user
     * authentication. Any failure is rethrown as RuntimeException for onResume to handle.
     */
    private void createKey() {
        try {
            Log.d(TAG, "createKeys==================:"+getPackageName());
            // load(null) must run before the AndroidKeyStore can be used.
            mKeyStore.load(null);
            mKeyGenerator.init(new KeyGenParameterSpec.Builder(KEY_NAME,KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            // Generating under an existing alias replaces the old key.
            mKeyGenerator.generateKey();
        } catch (InvalidAlgorithmParameterException e) {
            // Failures here are rethrown as RuntimeException; onResume then runs the device check.
            throw new RuntimeException(e);
        } catch (Exception e) {
            throw new RuntimeException("Failed to create Key", e);
        }
    }

    /**
     * Reads the key back and sets the cipher to encrypt. Any failure, such as a missing or
     * unusable key, returns false instead of throwing.
     */
    private boolean initCipher() {
        Log.d(TAG, "initCipher==================:"+getPackageName());
        try {
            mKeyStore.load(null);
            SecretKey key = (SecretKey) mKeyStore.getKey(KEY_NAME, null);
            mCipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch(Exception e) {
            // onResume turns false into the generic code 0.
            return false;
        }
    }

    /**
     * Returns true only if the cipher can finish an encryption, which for an authentication-bound
     * key needs a successful scan first.
     */
    private boolean verifyData() {

        Log.d(TAG, "verifyData==================:"+getPackageName());
        try {
            // 인증된 키로 메시지를 암호화해 사용 가능 여부를 확인
            mCipher.doFinal(SECRET_MESSAGE.getBytes());
            Log.d(TAG, "verifyData==================:SUCC");
            return true;
        } catch(Exception e) {
            Log.d(TAG, "verifyData==================:FAIL");
            return false;
        }
    }

}
