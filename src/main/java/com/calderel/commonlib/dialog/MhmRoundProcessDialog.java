/*
 * Shows a centered, dimmed progress dialog with a rotating image and a text label, built from a
 * fixed layout and animation. cancel and dismiss are overridden to notify an optional
 * DismissEventListenerInterface before the normal Dialog behaviour. Because Dialog.cancel, also
 * reached from the back key, ends by dismissing, a cancellation reports OnRespCancel and then
 * OnDismissListener. HOME and SEARCH keys are consumed.
 */
package com.calderel.commonlib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.calderel.commonlib.R;

/**
 * プログレスダイアログ
 */
public class MhmRoundProcessDialog extends Dialog implements DialogInterface.OnCancelListener {
    public interface DismissEventListenerInterface {
        void OnDismissListener();

        void OnRespCancel();
    }

    /**
     * Optional; when null, cancel and dismiss skip notification and behave like a plain Dialog.
     */
    private DismissEventListenerInterface mDismissEventListenerInterface = null;

    private TextView mLoadingText   = null;
    private ImageView mLoadingImg;

    //ローディング画像の回転アニメーション
    Animation mLoadingAnimation = null;

    //コンテキスト
    private Context mContext;

    //キー押下のリスナー
    private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

        //キー押下された場合の処理
        @Override
        public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {

            switch (keyCode) {

                //ホームキーとサーチキーは処理させない。それ以外キーは通す。
                case KeyEvent.KEYCODE_HOME:
                case KeyEvent.KEYCODE_SEARCH:
                    // Returning true marks the key as handled, so these two never reach the
                    // dialog's default key handling. Every other key returns false and is
                    // processed normally.
                    return true;

                default:
                    break;
            }

            return false;
        }
    };
    /**
     * コンストラクタ
     */
    public MhmRoundProcessDialog(Context context) {
        super(context, R.style.common_process_dialog_style);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.common_process_dialog);

        WindowManager.LayoutParams lp = getWindow().getAttributes();

        //ダイアログの背後を暗くする
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        lp.gravity = Gravity.CENTER;
        // Dims whatever lies behind the dialog by 0.45 on the 0 to 1 scale, which only takes
        // effect because of the FLAG_DIM_BEHIND flag added above.
        lp.dimAmount = 0.45f;

        getWindow().setAttributes(lp);

        mLoadingText = (TextView) findViewById(R.id.loading_text);
        mLoadingImg = (ImageView) findViewById(R.id.loading_process_dialog_progressBar);
        mContext = context;

        //アニメーションの生成
        mLoadingAnimation = AnimationUtils.loadAnimation(mContext,R.anim.common_anim_rounding);

        //プログレスダイアログがキー押下をしたときの動作を指定する
        setOnKeyListener(keyListener);
    }

    /**
     * 文字列指定のコンストラクタ
     */
    public MhmRoundProcessDialog(Context context, String loadingText, boolean isCancelAble) {
        this(context);
        setLoadingText(loadingText);
        setCancelable(isCancelAble);

        if (isCancelAble) {
            // The dialog registers itself as its cancel listener, but onCancel does nothing.
            // Notification goes through the overridden cancel and the interface instead.
            setOnCancelListener(this);
        }
    }

    /**
     * リスナー指定のコンストラクタ
     */
    public MhmRoundProcessDialog(Context context, OnCancelListener cancelListener) {

        this(context);

        setCancelable(true);
        setOnCancelListener(cancelListener);
    }

    /**
     * ローディング中に表示する文字列設定
     */
    public void setLoadingText(String text) {
        mLoadingText.setText(text);
    }

    /**
     * ローディング中に表示する文字列設定
     */
    public void setLoadingText(CharSequence text) {
        mLoadingText.setText(text);
    }

    /**
     * ダイアログがdismissされる時にコールされるリスナーを設定
     */
    public void setOnDismissListener(OnDismissListener listener) {
        super.setOnDismissListener(listener);
    }

    /**
     * ダイアログがdismissされる時にコールされるインターフェースを設定
     */
    public void setDismissListenerInterface (DismissEventListenerInterface listener) {
        mDismissEventListenerInterface = listener;
    }

    /**
     * dismissインターフェースに通知し、その後、ダイアログをdismissする
     */
    @Override
    public void dismiss() {

        if (mDismissEventListenerInterface != null) {
            // The interface is told before the window goes away. Any exception thrown by
            // super.dismiss is discarded, so callers see no error.
            mDismissEventListenerInterface.OnDismissListener();
        }

        try {
            super.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * ダイアログのキャンセル処理
     */
    @Override
    public void cancel() {

        //キャンセル側の処理を呼び出す
        respCancel();

        // respCancel runs first, then Dialog.cancel, which also dismisses through the override
        // above. The interface therefore gets OnRespCancel before OnDismissListener.
        super.cancel();
    }

    /**
     * ダイアログのキャンセル処理（cancel()でも呼び出している)
     */
    public void respCancel() {

        if (mDismissEventListenerInterface != null) {
            mDismissEventListenerInterface.OnRespCancel();
        }
    }

    /**
     * ダイアログのShow処理（アニメーション処理を入れている）
     */
    @Override
    public void show() {

        //アニメーションの開始
        if (mLoadingImg != null){
            mLoadingImg .clearAnimation();
            // Clearing first restarts the rotation from the beginning each time the dialog is
            // shown again. Any exception from super.show is discarded.
            mLoadingImg.startAnimation(mLoadingAnimation);
        }

        try {
            super.show();
        } catch (Exception e) {

        }
    }

    //ダイアログ作成
    public static MhmRoundProcessDialog progressDlgCreate(Context context, CharSequence message) {
        MhmRoundProcessDialog progressDlg = new MhmRoundProcessDialog(context);
        // Cancelable without a cancel listener. Cancelling still goes through the overridden
        // cancel, so a set interface is notified.
        progressDlg.setCancelable(true);
        progressDlg.setLoadingText(message);

        return progressDlg;
    }

    /**
     * ダイアログがストップされた際の処理
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * キー押下時の処理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCancel(DialogInterface dialog) {

        //何もしない
    }
}
