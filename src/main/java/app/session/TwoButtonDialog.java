/*
 * A full-screen translucent dialog that shows a two-button layout over a dimmed background, and
 * wires the caller's click listeners to the buttons when it is created.
 */
package app.session;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.calnotix.dangjib.cleaner.R;

public class TwoButtonDialog extends Dialog {


  private Button positiveButton;
  private Button negativeButton;

  private View.OnClickListener positiveListener,negativeListener;

  public TwoButtonDialog(Context context, View.OnClickListener positiveListener, View.OnClickListener negativeListener)
  {
    super(context,android.R.style.Theme_Translucent_NoTitleBar);
    this.positiveListener = positiveListener;
    this.negativeListener = negativeListener;

  }


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // This must come before setContentView, or Android rejects the window feature request.
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    WindowManager.LayoutParams wlmp = new WindowManager.LayoutParams();
    // A fresh LayoutParams replaces the window attributes, and only the dimming at 0.7 is set on
    // it.
    wlmp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
    wlmp.dimAmount = 0.7f;
    getWindow().setAttributes(wlmp);


    setContentView(R.layout.two_button_layout);
    positiveButton = (Button) findViewById(R.id.positiveButton);
    negativeButton = (Button) findViewById(R.id.negativeButton);
    // Listeners are wired only when the positive one is given. With a negative listener alone,
    // neither button gets a handler.
    if (positiveListener != null && negativeListener != null) {
      positiveButton.setOnClickListener(positiveListener);
      negativeButton.setOnClickListener(negativeListener);
    }
    else if (positiveListener != null && negativeListener == null) {
      positiveButton.setOnClickListener(positiveListener);
    }
  }
}
