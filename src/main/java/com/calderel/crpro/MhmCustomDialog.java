/*
 * Builds a themed dialog with up to three buttons from one inflated layout. Callers give a Builder
 * either a message or a custom content view, button texts with their listeners, and which button
 * to emphasize, then call create(). create() inflates the layout and hides each button whose text
 * was never set. It wires every other button so a click runs its listener and then dismisses the
 * dialog, and it puts either the message text or the content view into the body. create() does not
 * show the dialog, so the caller still calls show() on the result.
 */
package com.calderel.crpro;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Adds only a way to change the message after creation; all other behavior is plain Dialog
 * behavior.
 */
public class MhmCustomDialog extends Dialog
{

    public MhmCustomDialog(Context context, int theme)
    {
        super(context, theme);
    }

    public MhmCustomDialog(Context context)
    {
        super(context);
    }

    /**
     * Looks up dlg_msg in the dialog's current content, so it has an effect only after a layout
     * holding that view has been set, as create() does. A null message or a missing view leaves
     * the text unchanged.
     */
    public void setMessage(String msg)
    {
        if (msg != null)
        {
            TextView tv = (TextView) findViewById(R.id.dlg_msg);
            if (tv != null)
            {
                tv.setText(msg);
            }
        }
    }

    /**
     * Resolves the string resource through the dialog's own context and hands the text to
     * setMessage(String).
     */
    public void setMessage(int id)
    {
        setMessage(getContext().getResources().getString(id));
    }

    /**
     * Collects settings until create() is called. Every setter returns this so calls can be
     * chained, and calling the same setter again overwrites the earlier value.
     */
    public static class Builder
    {
        /**
         * Used for resource lookups and inflation; create() clears it once the dialog is built,
         * along with the texts and the content view.
         */
        private Context context;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private String neutralButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        private DialogInterface.OnClickListener neutralButtonClickListener;
        private View contentView;

        /**
         * Values for setEmphasizeType; create() compares mEmphasizeType with each one, so at most
         * one button is highlighted.
         */
        public static final int EMPHASIZE_POSITIVE = 0;
        public static final int EMPHASIZE_NEUTRAL = 1;
        public static final int EMPHASIZE_NEGATIVE = 2;

        /**
         * -1 matches none of the EMPHASIZE_ constants, so by default every visible button gets the
         * plain white style.
         */
        int mEmphasizeType = -1;
        /**
         * Picks the green or the red style for the emphasized button; it stays green unless
         * setEmphasizeGreen(false) is called.
         */
        boolean mEmpahsizeGreen = true;

        public Builder(Context context)
        {
            this.context = context;
        }

        /**
         * Set the Dialog message from String
         */
        public Builder setMessage(String message)
        {
            this.message = message;
            return this;
        }

        /**
         * Set the Dialog message from resource
         */
        public Builder setMessage(int message)
        {
            // Resolved at once through the builder's context, so the text is stored rather than
            // the resource id.
            this.message = (String) context.getText(message);
            return this;
        }

        public Builder setContentView(View v)
        {
            contentView = v;
            return this;
        }

        public Builder setEmphasizeGreen(boolean emphasizeGreen)
        {
            mEmpahsizeGreen = emphasizeGreen;
            return this;
        }

        /**
         * Set the positive button resource and its listener
         */
        public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener)
        {
            this.positiveButtonText = (String) context.getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener)
        {
            // Passing null here keeps the positive button hidden in create(), even when a listener
            // is given. The neutral and negative setters follow the same rule.
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNeutralButton(int neutralButtonText, DialogInterface.OnClickListener listener)
        {
            this.neutralButtonText = (String) context.getText(neutralButtonText);
            this.neutralButtonClickListener = listener;
            return this;
        }

        public Builder setNeutralButton(String neutralButtonText, DialogInterface.OnClickListener listener)
        {
            this.neutralButtonText = neutralButtonText;
            this.neutralButtonClickListener = listener;
            return this;
        }

        /**
         * Set the negative button resource and its listener
         */
        public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener)
        {
            this.negativeButtonText = (String) context.getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener)
        {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Takes EMPHASIZE_POSITIVE, EMPHASIZE_NEUTRAL or EMPHASIZE_NEGATIVE; any other value
         * leaves all buttons unemphasized. Emphasizing a button whose text is unset has no visible
         * effect, because create() hides that button.
         */
        public Builder setEmphasizeType(int type)
        {
            mEmphasizeType = type;
            return this;
        }

        /**
         * Applies one of three background and text-color pairs: an emphasized button gets green or
         * red depending on mEmpahsizeGreen, and every other button gets white. For example, with
         * mEmphasizeType = EMPHASIZE_NEUTRAL and the default green flag, the neutral button turns
         * green while the positive and negative buttons stay white.
         */
        void setEmphasizeButton(boolean isEmphasize, Button button)
        {
            if (isEmphasize)
            {
                if (mEmpahsizeGreen)
                {
                    button.setBackgroundResource(R.drawable.common_dlg_btn_green_sel);
                    button.setTextColor(context.getResources().getColor(
                            R.color.custom_dialog_green_button_color));
                }
                else
                {
                    button.setBackgroundResource(R.drawable.common_dlg_btn_red_sel);
                    button.setTextColor(context.getResources().getColor(
                            R.color.custom_dialog_red_button_color));
                }
            }
            else
            {
                button.setBackgroundResource(R.drawable.common_dlg_btn_white_sel);
                button.setTextColor(context.getResources().getColor(
                        R.color.custom_dialog_white_button_color));
            }
        }

        /**
         * Create the custom dialog
         */
        public MhmCustomDialog create()
        {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final MhmCustomDialog dialog = new MhmCustomDialog(context, R.style.Custom_Dialog);
            // The three buttons, dlg_msg and dlg_content are all looked up inside this one layout,
            // so it must contain those ids.
            View layout = inflater.inflate(R.layout.custom_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            // Each button block follows the same rule. A set text shows and wires the button, and
            // a null text sets it to GONE, so the button takes no layout space.
            if (this.positiveButtonText != null)
            {
                Button positiveButton = ((Button) layout.findViewById(R.id.positiveButton));
                positiveButton.setText(this.positiveButtonText);
                setEmphasizeButton(mEmphasizeType == EMPHASIZE_POSITIVE, positiveButton);
                positiveButton.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        // The listener is optional. The button dismisses the dialog either way,
                        // after the listener returns, so a listener cannot keep the dialog open.
                        if (positiveButtonClickListener != null)
                        {
                            positiveButtonClickListener.onClick(dialog,
                                    DialogInterface.BUTTON_POSITIVE);
                        }
                        dialog.dismiss();
                    }
                });
            }
            else
            {
                layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
            }

            if (this.neutralButtonText != null)
            {
                Button neutralButton = ((Button) layout.findViewById(R.id.neutralButton));
                neutralButton.setText(this.neutralButtonText);
                setEmphasizeButton(mEmphasizeType == EMPHASIZE_NEUTRAL, neutralButton);
                neutralButton.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        if (neutralButtonClickListener != null)
                        {
                            // Passes BUTTON_NEUTRAL, so a listener shared by several buttons can
                            // tell which one was pressed.
                            neutralButtonClickListener.onClick(dialog,
                                    DialogInterface.BUTTON_NEUTRAL);
                        }
                        dialog.dismiss();
                    }
                });
            }
            else
            {
                layout.findViewById(R.id.neutralButton).setVisibility(View.GONE);
            }

            if (this.negativeButtonText != null)
            {
                Button negativeButton = ((Button) layout.findViewById(R.id.negativeButton));
                negativeButton.setText(this.negativeButtonText);
                setEmphasizeButton(mEmphasizeType == EMPHASIZE_NEGATIVE, negativeButton);
                negativeButton.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        if (negativeButtonClickListener != null)
                        {
                            negativeButtonClickListener.onClick(dialog,
                                    DialogInterface.BUTTON_NEGATIVE);
                        }
                        dialog.dismiss();
                    }
                });

            }
            else
            {
                layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
            }

            // set the content message
            if (message != null)
            {
                ((TextView) layout.findViewById(R.id.dlg_msg)).setText(message);
            }
            else if (contentView != null)
            {
                ((LinearLayout) layout.findViewById(R.id.dlg_content)).removeAllViews();
                // A message takes priority: the content view is used only when no message was set.
                // It then replaces whatever dlg_content held and fills that container.
                LinearLayout ll = (LinearLayout) layout.findViewById(R.id.dlg_content);
                ll.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.FILL_PARENT));
            }

            dialog.setContentView(layout);
            // With no window background, only the layout's own drawing is visible, and any area
            // the layout does not paint shows what lies behind the dialog.
            dialog.getWindow().setBackgroundDrawable(null);
            // Requests a 32-bit RGBA window surface, so translucent parts of the layout keep a
            // full alpha channel.
            dialog.getWindow().setFormat(PixelFormat.RGBA_8888);
            // Clearing these fields drops the builder's references to the context, texts and
            // content view; listeners and emphasis settings are kept. Because context is now null,
            // create() must not be called a second time on this builder.
            context = null;
            message = null;
            positiveButtonText = null;
            neutralButtonText = null;
            negativeButtonText = null;
            contentView = null;
            return dialog;
        }
    }
}
