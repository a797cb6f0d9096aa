// Stand-in for Play Asset Delivery's AssetPackManager: serves the packs in the folder that
// AssetPackManagerFactory.setPackSource names; fetch copies a pack into the app's files dir,
// reporting DOWNLOADING then COMPLETED to the listeners on the main looper; without an active
// network, fetch and getPackStates fail with NETWORK_ERROR.
package com.google.android.play.core.assetpacks;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.play.core.assetpacks.model.AssetPackErrorCode;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike the Play library's manager, this stub has no getPackLocations, unregisterListener or
 * showCellularDataConfirmation, and it never reports WAITING_FOR_WIFI or asks the user to allow a
 * download over mobile data.
 */
public class AssetPackManager
{
    private final Context m_Context;
    private final Handler m_MainHandler = new Handler(Looper.getMainLooper());
    private final List<AssetPackStateUpdateListener> m_Listeners = new ArrayList<>();
    // Packs being fetched, with their latest state; a queued step runs only while its state is
    // still the current one, so cancel and removePack stop it.
    private final Map<String, AssetPackState> m_InProgress = new HashMap<>();

    AssetPackManager(Context context)
    {
        m_Context = context;
    }

    Context getContext()
    {
        return m_Context;
    }

    public synchronized void registerListener(AssetPackStateUpdateListener listener)
    {
        if (listener != null && !m_Listeners.contains(listener))
            m_Listeners.add(listener);
    }

    public synchronized void clearListeners()
    {
        m_Listeners.clear();
    }

    public Task<AssetPackStates> getPackStates(List<String> packNames)
    {
        final TaskCompletionSource<AssetPackStates> source = new TaskCompletionSource<>();
        final AssetPackException error = networkError();
        final Map<String, AssetPackState> states = new LinkedHashMap<>();
        if (error == null)
        {
            synchronized (this)
            {
                for (String name : packNames)
                    states.put(name, stateOf(name));
            }
        }
        m_MainHandler.post(() -> {
            if (error != null)
                source.setException(error);
            else
                source.setResult(new AssetPackStates(states));
        });
        return source.getTask();
    }

    public Task<AssetPackStates> fetch(List<String> packNames)
    {
        final TaskCompletionSource<AssetPackStates> source = new TaskCompletionSource<>();
        final AssetPackException error = networkError();
        if (error != null)
        {
            m_MainHandler.post(() -> source.setException(error));
            return source.getTask();
        }

        final Map<String, AssetPackState> states = new LinkedHashMap<>();
        final List<AssetPackState> started = new ArrayList<>();
        final List<AssetPackState> alreadyInstalled = new ArrayList<>();
        synchronized (this)
        {
            for (String name : packNames)
            {
                if (states.containsKey(name))
                    continue;
                AssetPackState state = stateOf(name);
                if (state.status() == AssetPackStatus.NOT_INSTALLED)
                {
                    state = new AssetPackState(name, AssetPackStatus.PENDING, AssetPackErrorCode.NO_ERROR,
                            0, state.totalBytesToDownload());
                    m_InProgress.put(name, state);
                    started.add(state);
                }
                else if (state.status() == AssetPackStatus.COMPLETED)
                {
                    alreadyInstalled.add(state);
                }
                states.put(name, state);
            }
        }

        // The request's answer comes first, then the updates of each pack.
        m_MainHandler.post(() -> source.setResult(new AssetPackStates(states)));
        for (AssetPackState state : alreadyInstalled)
            m_MainHandler.post(() -> notifyListeners(state));
        for (AssetPackState state : started)
            m_MainHandler.post(() -> startDownload(state));
        return source.getTask();
    }

    public AssetPackStates cancel(List<String> packNames)
    {
        final Map<String, AssetPackState> states = new LinkedHashMap<>();
        final List<AssetPackState> canceled = new ArrayList<>();
        synchronized (this)
        {
            for (String name : packNames)
            {
                AssetPackState running = m_InProgress.remove(name);
                if (running != null)
                {
                    AssetPackState state = new AssetPackState(name, AssetPackStatus.CANCELED, AssetPackErrorCode.NO_ERROR,
                            0, running.totalBytesToDownload());
                    canceled.add(state);
                    states.put(name, state);
                }
                else
                {
                    states.put(name, stateOf(name));
                }
            }
        }
        for (AssetPackState state : canceled)
            m_MainHandler.post(() -> notifyListeners(state));
        return new AssetPackStates(states);
    }

    public Task<Void> removePack(String packName)
    {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        boolean removed = true;
        if (isPlainName(packName))
        {
            synchronized (this)
            {
                m_InProgress.remove(packName);
                removed = deleteTree(installedFolder(packName));
            }
        }
        final boolean success = removed;
        m_MainHandler.post(() -> {
            if (success)
                source.setResult(null);
            else
                source.setException(new AssetPackException(AssetPackErrorCode.INTERNAL_ERROR,
                        "Could not remove asset pack " + packName));
        });
        return source.getTask();
    }

    public synchronized AssetPackLocation getPackLocation(String packName)
    {
        if (!isPlainName(packName) || m_InProgress.containsKey(packName))
            return null;
        File folder = installedFolder(packName);
        if (!folder.isDirectory())
            return null;
        // The path returned here is the installed pack folder itself; in the Play library, path()
        // names that folder and assetsPath() names the assets folder inside it.
        return new AssetPackLocation(folder.getAbsolutePath());
    }

    /**
     * The Play library reports rising bytesDownloaded counts and a TRANSFERRING step before
     * COMPLETED; this stub sends one DOWNLOADING update with 0 bytes, then the end state, with no
     * progress in between.
     */
    private void startDownload(AssetPackState pending)
    {
        final String name = pending.name();
        final AssetPackState downloading;
        synchronized (this)
        {
            if (m_InProgress.get(name) != pending)
                return;
            downloading = new AssetPackState(name, AssetPackStatus.DOWNLOADING, AssetPackErrorCode.NO_ERROR,
                    0, pending.totalBytesToDownload());
            m_InProgress.put(name, downloading);
        }
        notifyListeners(downloading);
        m_MainHandler.post(() -> finishDownload(downloading));
    }

    private void finishDownload(AssetPackState downloading)
    {
        final String name = downloading.name();
        final long total = downloading.totalBytesToDownload();
        AssetPackState end;
        synchronized (this)
        {
            if (m_InProgress.get(name) != downloading)
                return;
            m_InProgress.remove(name);
            if (networkError() != null)
            {
                end = new AssetPackState(name, AssetPackStatus.FAILED, AssetPackErrorCode.NETWORK_ERROR, 0, total);
            }
            else if (!isKnown(name))
            {
                end = new AssetPackState(name, AssetPackStatus.FAILED, AssetPackErrorCode.PACK_UNAVAILABLE, 0, total);
            }
            else
            {
                try
                {
                    copyPack(name);
                    long size = sizeOf(installedFolder(name));
                    end = new AssetPackState(name, AssetPackStatus.COMPLETED, AssetPackErrorCode.NO_ERROR, size, size);
                }
                catch (IOException e)
                {
                    end = new AssetPackState(name, AssetPackStatus.FAILED, AssetPackErrorCode.INTERNAL_ERROR, 0, total);
                }
            }
        }
        notifyListeners(end);
    }

    private void notifyListeners(AssetPackState state)
    {
        List<AssetPackStateUpdateListener> listeners;
        synchronized (this)
        {
            listeners = new ArrayList<>(m_Listeners);
        }
        for (AssetPackStateUpdateListener listener : listeners)
            listener.onStateUpdate(state);
    }

    // Called with the lock held.
    private AssetPackState stateOf(String name)
    {
        AssetPackState running = m_InProgress.get(name);
        if (running != null)
            return running;
        if (isPlainName(name) && installedFolder(name).isDirectory())
        {
            long size = sizeOf(installedFolder(name));
            return new AssetPackState(name, AssetPackStatus.COMPLETED, AssetPackErrorCode.NO_ERROR, size, size);
        }
        if (isKnown(name))
        {
            long size = sizeOf(new File(AssetPackManagerFactory.getPackSource(), name));
            return new AssetPackState(name, AssetPackStatus.NOT_INSTALLED, AssetPackErrorCode.NO_ERROR, 0, size);
        }
        return new AssetPackState(name, AssetPackStatus.FAILED, AssetPackErrorCode.PACK_UNAVAILABLE, 0, 0);
    }

    @SuppressWarnings("deprecation")
    private AssetPackException networkError()
    {
        ConnectivityManager connectivity = (ConnectivityManager) m_Context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        if (network == null || !network.isConnected())
            return new AssetPackException(AssetPackErrorCode.NETWORK_ERROR, "No network connection");
        return null;
    }

    private static boolean isPlainName(String name)
    {
        return name != null && !name.isEmpty() && !name.equals(".") && !name.equals("..")
                && name.indexOf('/') < 0 && name.indexOf(File.separatorChar) < 0;
    }

    private static boolean isKnown(String name)
    {
        File source = AssetPackManagerFactory.getPackSource();
        return source != null && isPlainName(name) && new File(source, name).isDirectory();
    }

    private File installedFolder(String name)
    {
        return new File(new File(m_Context.getFilesDir(), "assetpacks"), name);
    }

    private void copyPack(String name) throws IOException
    {
        File staging = new File(new File(m_Context.getFilesDir(), "assetpacks.partial"), name);
        File target = installedFolder(name);
        if (!deleteTree(staging) || !deleteTree(target))
            throw new IOException("Could not clear the folders of asset pack " + name);
        copyTree(new File(AssetPackManagerFactory.getPackSource(), name), staging);
        File parent = target.getParentFile();
        if (!parent.isDirectory() && !parent.mkdirs())
            throw new IOException("Could not create " + parent);
        if (!staging.renameTo(target))
            throw new IOException("Could not install asset pack " + name);
    }

    private static void copyTree(File from, File to) throws IOException
    {
        if (from.isDirectory())
        {
            if (!to.isDirectory() && !to.mkdirs())
                throw new IOException("Could not create " + to);
            File[] children = from.listFiles();
            if (children == null)
                throw new IOException("Could not list " + from);
            for (File child : children)
                copyTree(child, new File(to, child.getName()));
        }
        else
        {
            Files.copy(from.toPath(), to.toPath());
        }
    }

    private static long sizeOf(File file)
    {
        if (!file.isDirectory())
            return file.length();
        long size = 0;
        File[] children = file.listFiles();
        if (children != null)
        {
            for (File child : children)
                size += sizeOf(child);
        }
        return size;
    }

    private static boolean deleteTree(File file)
    {
        if (!file.exists())
            return true;
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null)
        {
            for (File child : children)
                deleteTree(child);
        }
        return file.delete();
    }
}
