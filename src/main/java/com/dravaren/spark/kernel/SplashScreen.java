package com.dravaren.spark.kernel;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;

/**
 * The splash screen: R.layout.splashscreen shown full screen in a dialog over the game's surface
 * until the engine asks to hide it.
 */
public class SplashScreen
{
    private final Activity m_Activity;
    private Dialog m_Dialog = null;

    public SplashScreen(Activity activity)
    {
        m_Activity = activity;
    }

    public void showSplashScreen()
    {
        m_Activity.runOnUiThread(() -> {
            if (m_Dialog != null)
                return;

            m_Dialog = new Dialog(m_Activity, R.style.SplashScreen);
            m_Dialog.setContentView(R.layout.splashscreen);
            m_Dialog.setCancelable(false);
            m_Dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            m_Dialog.show();
        });
    }

    public void hideSplashScreen()
    {
        m_Activity.runOnUiThread(() -> {
            if (m_Dialog == null)
                return;

            m_Dialog.dismiss();
            m_Dialog = null;
        });
    }
}
