/*
 * Connects native code to the Play Asset Delivery AssetPackManager, so native callers can fetch,
 * cancel, remove, size and check asset packs given as a List of objects, with results returned
 * through the two static native notify methods. A fetch records each pack in
 * m_AssetPacksInProgress and m_PackToRequest, so the shared state-update listener can tag progress
 * with the request id that asked for it; failed, unknown and cancelled states drop both entries.
 * Lifecycle work, cancel and remove run in order on one background executor thread. onPause
 * cancels blocked size queries, clears listeners and cancels tracked packs, and onResume fetches
 * the still-tracked packs again, grouped by request id. initialize, called from onCreate, creates
 * the manager and must run before the methods that use it without a null check.
 */
package com.dravaren.playassetdelivery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dravaren.module.ActivityModule;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.assetpacks.AssetPackException;
import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.assetpacks.model.AssetPackErrorCode;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PlayAssetDeliveryModule extends ActivityModule {

  private String TAG = "PlayAssetDeliveryModule";
  private final int PLATFORM_FAILED =
      AssetPackStatus.FAILED;
  // Status reported to native code when the device has no network connection.
  private final int PLATFORM_NETWORK_CONNECTION_ERROR_CODE = 16;

  /**
   * Set in initialize and never cleared here; volatile because onResume and onPause read it on the
   * executor thread.
   */
  private volatile boolean m_Initialized = false;
  /**
   * Stops registerListener from adding the same listener twice; clearListeners resets it so the
   * next fetch registers again.
   */
  private volatile boolean m_ListenerRegistered = false;
  private long m_TotalSizeInBytes = 0;
  private AssetPackManager m_AssetPackManager;
  /**
   * Names of packs fetched but not yet finished, each at most once. Guarded by synchronizing on
   * the list itself and read through copies.
   */
  ArrayList<String> m_AssetPacksInProgress = new ArrayList<>();
  private Activity m_Activity;
  /**
   * A single thread runs lifecycle tasks, cancel and remove in submission order, so the cancel
   * queued by onPause finishes before a later onResume fetches again.
   */
  private final ExecutorService m_LifecycleExecutor = Executors.newSingleThreadExecutor();
  /**
   * Futures of getAssetPacksSize calls that are still waiting, kept so onPause can cancel them and
   * release the blocked callers.
   */
  LinkedList<CompletableFuture<AssetPackStates>> m_Futures = new LinkedList<CompletableFuture<AssetPackStates>>();
  /**
   * Maps a pack name to the id of the latest request for it; guarded by its own monitor, separate
   * from the in-progress list.
   */
  private final HashMap<String, Long> m_PackToRequest = new HashMap<>();

  /**
   * Returns 0 for a pack with no mapping, for example an update for a pack never requested through
   * requestAssetPacks or already forgotten.
   */
  private long getRequestIdForPack(String p_AssetPackName) {
      synchronized (m_PackToRequest) {
          Long l_RequestId = m_PackToRequest.get(p_AssetPackName);
          if (l_RequestId == null) {
              return 0;
          }
          return l_RequestId;
      }
  }

  private void forgetPack(String p_AssetPackName) {
      synchronized (m_PackToRequest) {
          m_PackToRequest.remove(p_AssetPackName);
      }
  }

  @Override
  public void onCreate(Activity activity, Bundle savedInstanceState) {
    super.onCreate(activity, savedInstanceState);
    // Stored before initialize because AssetPackManagerFactory needs the activity to create the
    // manager.
    m_Activity = activity;
    initialize();
  }

  @Override
  public void onResume() {
    super.onResume();
    
    // Fetches each tracked pack again, one fetch per request id: packs A and B under request 5 and
    // C under 7 give fetch([A,B]) tagged 5 and fetch([C]) tagged 7.
    m_LifecycleExecutor.execute(new Runnable() {
    @Override
    public void run() {
      if (m_Initialized) {
          HashMap<Long, ArrayList<String>> l_PacksByRequest = groupAssetPacksInProgressByRequest();
          for (Map.Entry<Long, ArrayList<String>> l_Entry : l_PacksByRequest.entrySet()) {
              requestAssetPacksFromGivenList(l_Entry.getValue(), l_Entry.getKey());
          }
      }
    }});
  }

  @Override
  public void onPause() {
    super.onPause();
    // Cancelled on the calling thread rather than the executor, so callers blocked in
    // getAssetPacksSize are released at once; their get then throws and they return 0.
    synchronized (m_Futures) {
        for (CompletableFuture<AssetPackStates> future : m_Futures) {
            future.cancel(true);
        }
        m_Futures.clear();
    }
    m_LifecycleExecutor.execute(new Runnable() {
    @Override
    public void run() {
      // Listeners are cleared before the packs are cancelled, so the cancellation updates do not
      // reach the listener, and the packs stay tracked for onResume to fetch again.
      clearListeners();
      if(m_Initialized) {
        cancelAssetPacksFromGivenList(copyAssetPacksInProgress());
      }
    }});
  }

  /**
   * The copy lets callers iterate and call the manager without holding the list's lock.
   */
  private ArrayList<String> copyAssetPacksInProgress() {
      synchronized (m_AssetPacksInProgress) {
          return new ArrayList<String>(m_AssetPacksInProgress);
      }
  }

  /**
   * Packs that have no request mapping are grouped under id 0.
   */
  private HashMap<Long, ArrayList<String>> groupAssetPacksInProgressByRequest() {
      HashMap<Long, ArrayList<String>> l_PacksByRequest = new HashMap<>();
      for (String name : copyAssetPacksInProgress()) {
          Long requestId = getRequestIdForPack(name);
          ArrayList<String> l_List = l_PacksByRequest.get(requestId);
          if (l_List == null) {
              l_List = new ArrayList<String>();
              l_PacksByRequest.put(requestId, l_List);
          }
          l_List.add(name);
      }
      return l_PacksByRequest;
  }

  @Override
  public synchronized boolean onActivityResult(
      int requestCode, int resultCode, Intent data) {
    return super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Safe to repeat: the manager is created only once and registerListener checks its flag.
   */
  public void initialize() {
    m_Initialized = true;
    if (m_AssetPackManager == null) {
      m_AssetPackManager = AssetPackManagerFactory.getInstance(m_Activity);
    }
    registerListener();
  }

  private void registerListener() {
    if (!m_ListenerRegistered) {
      m_AssetPackManager.registerListener(assetPackStateUpdateListener);
      m_ListenerRegistered = true;
    }
  }

  private void clearListeners() {
    if (m_ListenerRegistered && m_AssetPackManager != null) {
      m_AssetPackManager.clearListeners();
    }
    // Reset even when there is no manager, so a later registerListener tries again.
    m_ListenerRegistered = false;
  }

  /**
   * Does nothing without a manager. On the executor it untracks and forgets each pack before
   * calling cancel, so any CANCELED update that follows finds request id 0.
   */
  public void cancel(final Object p_AssetPacksObject) {
    if (m_AssetPackManager == null) {
      return;
    }
    
    m_LifecycleExecutor.execute(new Runnable() {
    @Override
    public void run() {
      List<Object> list = getListOfObjectsFromObject(p_AssetPacksObject);
      List<String> l_Packs = new ArrayList<String>(list.size());
      for (Object obj : list) {
        String chunkName = obj.toString();
        l_Packs.add(chunkName);
        synchronized(m_AssetPacksInProgress) {
          m_AssetPacksInProgress.remove(chunkName);
        }
        forgetPack(chunkName);
      }
      if (!l_Packs.isEmpty()) {
        m_AssetPackManager.cancel(l_Packs);
      }
    }});
  }

  /**
   * Calls removePack once per pack, ignores the returned tasks, and stops tracking each pack.
   */
  public void removeAssetPacks(final Object p_AssetPacksObject) {
    if (m_AssetPackManager == null) {
      return;
    }
    
    m_LifecycleExecutor.execute(new Runnable() {
    @Override
    public void run() {
      List<Object> list = getListOfObjectsFromObject(p_AssetPacksObject);

      for (Object obj : list) {
        String chunkName = obj.toString();
        m_AssetPackManager.removePack(chunkName);
        synchronized(m_AssetPacksInProgress) {
          m_AssetPacksInProgress.remove(chunkName);
        }
        forgetPack(chunkName);
      }
    }});
  }

  /**
   * An empty list is not passed to the manager.
   */
  private void cancelAssetPacksFromGivenList(ArrayList<String> l_List) {
    if (m_AssetPackManager == null) {
      return;
    }

    if (l_List.isEmpty()) {
      return;
    }

    m_AssetPackManager.cancel(l_List);
  }

  /**
   * With no usable names, or no manager, this reports unavailable at once on the calling thread;
   * otherwise the answer arrives later through queryPacksAvailability.
   */
  public void checkAssetPacksAvailability(Object p_AssetPacksObject, final long queryId) {
    List<Object> list = getListOfObjectsFromObject(p_AssetPacksObject);
    final List<String> l_Packs = new ArrayList<String>();
    for (Object obj : list) {
      String chunkName = obj.toString();
      l_Packs.add(chunkName);
    }
    if (!l_Packs.isEmpty() && m_AssetPackManager != null) {
      queryPacksAvailability(l_Packs, queryId, true);
    } else {
      notifyAssetPacksAvailability(queryId, false);
    }
  }

  /**
   * Packs count as available only if the state map is not empty and every requested name has a
   * state that is not PACK_UNAVAILABLE. For example, requesting A and B when only A has a state
   * reports false. A failure caused by NETWORK_ERROR is retried once with retries turned off, so a
   * second failure reports false.
   */
  private void queryPacksAvailability(final List<String> l_Packs, final long queryId, final boolean p_AllowRetries) {
    m_AssetPackManager.getPackStates(l_Packs)
        .addOnCompleteListener(
          new OnCompleteListener<AssetPackStates>() {
            @Override
            public void onComplete(Task<AssetPackStates> task) {
              try {
                // getResult throws when the task failed, carrying the failure as its cause, which
                // the catch block inspects.
                AssetPackStates assetPackStates = task.getResult();

                Map<String, AssetPackState> packStates = assetPackStates.packStates();
                boolean isDownloaded = false;
                if (packStates.isEmpty() == false) {
                  isDownloaded = true;
                }
                for (String l_PackName : l_Packs) {
                  AssetPackState assetPackState = packStates.get(l_PackName);
                  if (assetPackState != null) {
                    if (assetPackState.errorCode() == AssetPackErrorCode.PACK_UNAVAILABLE) {
                      isDownloaded = false;
                      break;
                    }
                  } else {
                    isDownloaded = false;
                    break;
                  }
                }
                notifyAssetPacksAvailability(queryId, isDownloaded);
              } catch (Exception e) {
                Log.d(TAG, String.valueOf(e.getMessage()));
                 Throwable cause = e.getCause();
                if(cause instanceof AssetPackException) {
                    AssetPackException packException = (AssetPackException) cause;
                    int errorCode = packException.getErrorCode();
                    if(errorCode == AssetPackErrorCode.NETWORK_ERROR && p_AllowRetries) {
                    queryPacksAvailability(l_Packs,queryId, false);
                    } else {
                    notifyAssetPacksAvailability(queryId, false);
                    }
                } else {
                notifyAssetPacksAvailability(queryId, false);
                }
              }
              
            }
          });
  }

  /**
   * Blocks until the pack states arrive. The completion listener is added without an executor, so
   * it runs on the main thread, and a call from the main thread would wait until onPause cancels
   * the future.
   */
  public long getAssetPacksSize(Object p_AssetPacksObject) {
    List<Object> list = getListOfObjectsFromObject(p_AssetPacksObject);
    final List<String> l_Packs = new ArrayList<String>();
    for (Object obj : list) {
      String chunkName = obj.toString();
      l_Packs.add(chunkName);
    }

    CompletableFuture<AssetPackStates> future = new CompletableFuture<AssetPackStates>();
    synchronized (m_Futures) {
        m_Futures.add(future);
    }
    m_AssetPackManager.getPackStates(l_Packs)
      .addOnCompleteListener(
        new OnCompleteListener<AssetPackStates>() {
          @Override
          public void onComplete(Task<AssetPackStates> task) {
            try{
              future.complete(task.getResult());
            } catch (Exception e) {
              Log.d(TAG, String.valueOf(e.getMessage()));
              // Makes the waiting get throw, which the catch below turns into a result of 0.
              future.completeExceptionally(task.getException());
            }
          }
        });
    // Adds totalBytesToDownload over the requested names found in the state map; names with no
    // state add nothing. For example, A = 100 and B missing gives 100. A failed or cancelled query
    // returns 0.
    long result = 0;
    // Blocks until the pack states arrive or the future is cancelled in onPause.
    try {
      AssetPackStates results = future.get();
      Map<String, AssetPackState> packStates = results.packStates();
      for (String l_PackName : l_Packs) {
        if (packStates.containsKey(l_PackName)) {
          AssetPackState packState = packStates.get(l_PackName);
          result += packState.totalBytesToDownload();
        }
      }
    } catch (Exception e) {
    }
    // Removed in every case, so m_Futures holds only futures that are still waiting.
    synchronized (m_Futures) {
        m_Futures.remove(future);
    }
    return result;
  }

public long requestAssetPacks(Object p_AssetPacksObject, long requestId) {
    List<Object> list = getListOfObjectsFromObject(p_AssetPacksObject);
    final List<String> l_Packs = new ArrayList<String>();
    for (Object obj : list) {
        String chunkName = obj.toString();
        l_Packs.add(chunkName);
        // Packs are tracked and mapped before the fetch starts, so that an early listener update
        // can already find its request id. Requesting a pack again rebinds it to the newest
        // request id and keeps one entry for it.
        synchronized(m_AssetPacksInProgress) {
            if (!m_AssetPacksInProgress.contains(chunkName))
                m_AssetPacksInProgress.add(chunkName);
        }
        synchronized (m_PackToRequest) {
            m_PackToRequest.put(chunkName, requestId);
        }
    }

    // Called with the tracked names; the value returned is the one from
    // requestAssetPacksFromGivenList.
    return requestAssetPacksFromGivenList(l_Packs, requestId);
}

  private long requestAssetPacksFromGivenList(List<String> l_AssetPacksList, final long p_RequestId) {
    // Registers again in case onPause cleared the listener since the last fetch.
    registerListener();
    m_AssetPackManager.fetch(l_AssetPacksList)
      .addOnCompleteListener(
        new OnCompleteListener<AssetPackStates>() {
          @Override
          public void onComplete(Task<AssetPackStates> task) {
            try {
              AssetPackStates assetPackStates = task.getResult();
              
              // Each state returned by fetch is forwarded at once, tagged with the caller's
              // request id rather than the stored mapping.
              for (Map.Entry<String, AssetPackState> entry : assetPackStates.packStates().entrySet()) {
                String key = entry.getKey();
                AssetPackState packState = entry.getValue();

                String name = packState.name();
                int packStatus = packState.status();
                long bytesDownloaded = packState.bytesDownloaded();
                long totalBytesToDownload = packState.totalBytesToDownload();
                int errorCode = packState.errorCode();

                // The message is non-empty only when there is an error code or the status is
                // UNKNOWN; a non-empty message is what makes the pack stop being tracked below.
                String errorMessage = "";
                if(errorCode != AssetPackErrorCode.NO_ERROR) {
                  errorMessage = String.format("ErrorCode: %d", errorCode);
                  if(errorMessage.isEmpty()) {
                    errorMessage = "Unknown Error";
                  }
                }

                // An UNKNOWN status with NO_ERROR is still reported with a message, so the pack
                // stops being tracked.
                if(packStatus == AssetPackStatus.UNKNOWN && errorMessage.isEmpty()) {
                  errorMessage = String.format("Status: %s, errorCode: %d",assetPackStatusToString(packStatus),packState.errorCode());
                }
                notifyAssetPackStatusUpdate(name,errorMessage, bytesDownloaded,totalBytesToDownload,packStatus,p_RequestId);
                  
                if(!errorMessage.isEmpty()) {
                  synchronized (m_AssetPacksInProgress) {
                    m_AssetPacksInProgress.remove(name);
                  }
                  forgetPack(name);
                }
              }
            } catch (Exception e) {
              // When the whole fetch fails, the update uses an empty pack name. A network error
              // sends PLATFORM_NETWORK_CONNECTION_ERROR_CODE as the status, other
              // AssetPackException codes are sent as the status, and other exceptions send FAILED.
              // Tracked packs are left as they are.
              Throwable cause = e.getCause();
              if(cause instanceof AssetPackException) {
                AssetPackException packException = (AssetPackException) cause;

                int errorCode = packException.getErrorCode();
                if(errorCode == AssetPackErrorCode.NETWORK_ERROR) {
                  Log.d(TAG,"Notify AssetPack No Network");
                  notifyAssetPackStatusUpdate("","", 0,0,PLATFORM_NETWORK_CONNECTION_ERROR_CODE,p_RequestId);
                }
                else if(errorCode != AssetPackErrorCode.NO_ERROR) {
                  String errorMessage = packException.getMessage();
                  if(errorMessage == null || errorMessage.isEmpty()) {
                    errorMessage = "Unknown Error";
                  }
                  notifyAssetPackStatusUpdate("",errorMessage, 0,0,packException.getErrorCode(),p_RequestId);
                }
              } else {
                String errorMessage = e.getMessage();
                if(errorMessage == null || errorMessage.isEmpty()) {
                  errorMessage = "Unknown Error";
                }
                notifyAssetPackStatusUpdate("",errorMessage, 0,0,AssetPackStatus.FAILED,p_RequestId);
              }

              Log.d(TAG, String.valueOf(e.getMessage()));
            }
          }
        });

        // The fetch result arrives asynchronously, so this returns the field's current value, not
        // a size from this fetch.
        return m_TotalSizeInBytes;
  }

  /**
   * Returns an empty string when the manager has no location for the pack, for example when it is
   * not yet downloaded.
   */
  public String getAssetPackPath(String p_AssetPackName) {
    AssetPackLocation assetPackPath = m_AssetPackManager.getPackLocation(p_AssetPackName);
    if(assetPackPath == null){
      return "";
    } else {
      return assetPackPath.assetsPath();
    }
  }

  /**
   * True only for an existing directory; an existing regular file gives false.
   */
  public boolean checkIfDirectoryExists(String p_AbsoluteGobPath) {
  
    File directory = new File(p_AbsoluteGobPath);
    if(directory.exists() && directory.isDirectory()) {
      return true;
    }
    return false;
  }

  private String getAbsoluteAssetPath(String p_AssetPackName, String p_LocalAssetPath) {
    AssetPackLocation assetPackPath = m_AssetPackManager.getPackLocation(p_AssetPackName);
    if(assetPackPath == null) {
      return null;
    }
    return assetPackPath.assetsPath();
  }

  /**
   * Gives the names used in error messages. UNKNOWN and any unlisted value give "Unknown".
   */
  private String assetPackStatusToString(int p_AssetPackStatus) {
    String result = "";
    switch(p_AssetPackStatus){
      case AssetPackStatus.CANCELED:
        result = "Canceled";
        break;
      case AssetPackStatus.DOWNLOADING:
        result = "Downloading";
        break;
      case AssetPackStatus.TRANSFERRING:
        result = "Transferring";
        break;
      case AssetPackStatus.COMPLETED:
        result = "Completed";
        break;
      case AssetPackStatus.WAITING_FOR_WIFI:
        result = "WaitingForWifi"; 
        break;
      case AssetPackStatus.NOT_INSTALLED:
        result = "NotInstalled";    
        break;
      case AssetPackStatus.PENDING:
        result = "Pending"; 
        break;
      case AssetPackStatus.FAILED:
        result = "Failed";
        break;
      default:
        result = "Unknown";    
        break;
    }

    return result;
  }

  /**
   * Handles updates from every fetch. The request id is looked up for each update from the stored
   * mapping. A network error is reported with the real progress before the status is checked.
   * PENDING and TRANSFERRING updates are not sent to native code.
   */
  AssetPackStateUpdateListener assetPackStateUpdateListener =
    new AssetPackStateUpdateListener() {
      @Override
      public void onStateUpdate(AssetPackState state) {
        String name = state.name();
        int packStatus = state.status();
        long bytesDownloaded = state.bytesDownloaded();
        long totalBytesToDownload = state.totalBytesToDownload();
        int errorCode = state.errorCode();
        
        long requestId = getRequestIdForPack(name);

        if (errorCode == AssetPackErrorCode.NETWORK_ERROR) {
          notifyAssetPackStatusUpdate(name,"", bytesDownloaded,totalBytesToDownload, PLATFORM_NETWORK_CONNECTION_ERROR_CODE, requestId);
          return;
        }

        switch (state.status()) {
          case AssetPackStatus.PENDING:
            Log.i(TAG,"Pending");
            break;
          case AssetPackStatus.DOWNLOADING:
            Log.i(TAG,"Name =" + name + " Progress=" + String.format(
                      "%.2f",(double) bytesDownloaded
                                 / totalBytesToDownload));
            notifyAssetPackStatusUpdate(name,"", bytesDownloaded,totalBytesToDownload,packStatus, requestId);
            break;
          case AssetPackStatus.TRANSFERRING:
            break;
          case AssetPackStatus.COMPLETED:
            Log.i(TAG,"Name = " + name + " Completed");
            // A completed pack stops being tracked but keeps its request mapping until a later
            // request or removal replaces or forgets it.
            synchronized (m_AssetPacksInProgress) {
              m_AssetPacksInProgress.remove(name);
            }

            notifyAssetPackStatusUpdate(name,"", bytesDownloaded,totalBytesToDownload,packStatus, requestId);

            break;

          // These statuses are treated as the end of the pack's download, including
          // WAITING_FOR_WIFI, so onResume does not fetch the pack again.
          case AssetPackStatus.FAILED:
          case AssetPackStatus.WAITING_FOR_WIFI:
          case AssetPackStatus.NOT_INSTALLED:
          case AssetPackStatus.UNKNOWN:
            String errorMessage = String.format("Status: %s, errorCode: %d",assetPackStatusToString(packStatus),state.errorCode());
            Log.i(TAG,"Name = " + name + " Error" + errorMessage);
            // Downloaded bytes are reported as equal to the total, so native progress reads as
            // full even on failure.
            notifyAssetPackStatusUpdate(name,errorMessage, totalBytesToDownload,totalBytesToDownload,packStatus, requestId);
            synchronized(m_AssetPacksInProgress) {
              m_AssetPacksInProgress.remove(name);
            }
            forgetPack(name);
            break;
          case AssetPackStatus.CANCELED:
            Log.i(TAG,"Name = " + name + " Canceled");
            
            // Reported the same way as failures, with downloaded bytes equal to the total, but
            // with an empty message.
            notifyAssetPackStatusUpdate(name,"", totalBytesToDownload,totalBytesToDownload,packStatus, requestId);
            synchronized(m_AssetPacksInProgress) {
              m_AssetPacksInProgress.remove(name);
            }
            forgetPack(name);
        }
      }
    };

  /**
   * Input that is not a List gives an empty list. Null elements are dropped because instanceof is
   * false for null; callers turn the rest into names with toString.
   */
  private List<Object> getListOfObjectsFromObject(Object p_inputObject) {
    List<Object> list = new ArrayList<Object>();
    if (p_inputObject instanceof List<?>) {
		  for ( int i = 0; i < ((List<?>)p_inputObject).size(); i++) {
			  Object obj = (((List<?>)p_inputObject).get(i));
			  if (obj instanceof Object) {
          list.add(obj);
        }
	    }
    }
    return list;
  }

  /**
   * packStatus holds an AssetPackStatus value, an AssetPackException error code or
   * PLATFORM_NETWORK_CONNECTION_ERROR_CODE, depending on the caller. An empty assetPackName marks
   * a failure of the whole request.
   */
  static native void notifyAssetPackStatusUpdate(String assetPackName, String errorMessage, long bytesDownloaded,long totalBytesToDownload, int packStatus, long p_RequestId);
  static native void notifyAssetPacksAvailability(long p_QueryId, boolean p_Available);
}
