/*
 * Ties a SparkStore object's lifetime to the host activity: onCreate builds it from the activity
 * and saved state, the pause, resume and activity-result callbacks forward to it, and onDestroy
 * tears it down.
 */
package com.dravaren.featurepack.sparkstore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dravaren.module.ActivityModule;
import com.dravaren.sparkstore.SparkStore;

public class SparkStoreModule extends ActivityModule {

    /**
     * Null until onCreate and again after onDestroy; every other callback dereferences it, so
     * onCreate must run first.
     */
    SparkStore m_Instance = null;

    public void onCreate(Activity parent, Bundle savedInstanceState) {
        super.onCreate(parent, savedInstanceState);

        m_Instance = new SparkStore(parent, savedInstanceState);
    }

    public void onDestroy() {
        m_Instance.destroy();
        m_Instance = null;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        m_Instance.onActivityResult(requestCode, resultCode, data);
        return super.onActivityResult(requestCode, resultCode, data);
    }

    public void onPause() {
        super.onPause();
        m_Instance.pause();
    }

    public void onResume() {
        super.onResume();
        m_Instance.resume();
    }

}
