/*
 * Builds the module list from the generated BuildConfig.MODULES and appends three modules defined
 * in this package, then passes the list to the dispatcher base. It also records the most recently
 * constructed instance for static lookup.
 */
package com.dravaren.featurepack;

import com.dravaren.module.ActivityEventDispatcher;
import com.dravaren.module.IActivityModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FeaturePack extends ActivityEventDispatcher {

    private static FeaturePack m_Instance = null;

    public FeaturePack() {
        super(getModules());
        // getInstance returns null until a constructor has run.
        m_Instance = this;
    }

    private static IActivityModule[] getModules() {
        List<IActivityModule> modules = new ArrayList<>();

        modules.addAll(Arrays.asList(BuildConfig.MODULES));

        modules.add(new Utilities());
        modules.add(new InternalBrowser());
        modules.add(new SparkAsyncBridge());

        return modules.toArray(new IActivityModule[0]);
    }

    public static FeaturePack getInstance() {
        return m_Instance;
    }
}
