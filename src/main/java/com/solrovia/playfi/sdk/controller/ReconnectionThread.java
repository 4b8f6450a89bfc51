/*
 * Per-zone watchdog loop that polls about once a second. While the zone stays paired it checks for
 * keep-alive loss, and on loss it either starts a reconnect attempt or clears the zone's state.
 * During an attempt it asks the singleton to reconnect to a paired speaker once one is present on
 * the network, then waits up to 25 passes for the zone to pair again. Its flags and counter are
 * used only on this thread, and everything shared goes through PlayFiSingleton calls keyed by
 * zoneId. Start it with start() and stop it with terminate().
 */
package com.solrovia.playfi.sdk.controller;

import java.util.List;

/**
 * <p>
 *  ReconnectionThread is an internal thread that watches the connection state of a zone and
 *  tries to re-establish communication when it is lost.
 * </p>
 */
class ReconnectionThread extends Thread {

   /**
    * Loop flag. The constructor sets it true and terminate() clears it; the loop only checks it
    * between passes, so a pass already under way always finishes first.
    */
   private volatile boolean running = false;

   /**
    * Fetched once in the constructor and used for every pairing, device and search call.
    */
   private PlayFiController controllerSdk = null;

   /**
    * True while the loop is in the attempt branch. It is set when a loss is found with
    * auto-reconnect on, and cleared on success, on timeout or on any give-up path.
    */
   private boolean attemptingReconnect = false;

   /**
    * Marks that reconnectToPairedSpeaker has already gone out in this attempt, so it is sent at
    * most once before success or reset.
    */
   private boolean reconnectSent = false;

   /**
    * Set when isZonePaired(zone) turns true during an attempt. The next pass reads it and runs the
    * zone-changed notifications once.
    */
   private boolean reconnected = false;

   /**
    * Counts attempt passes and is compared against 25 to end an attempt. Each pass sleeps at least
    * 1 s, so 25 passes take at least about 25 s.
    */
   private int reconnectCounter = 0;

   /**
    * Index passed to every PlayFiSingleton call and appended to every log tag.
    */
   private int zoneId;

   /**
    * Resolved once from the index at construction and reused for every isZonePaired check.
    */
   private ZoneId zone;

   /**
    * Setting running here rather than in run() means a terminate() called before start() keeps the
    * loop from ever running a pass.
    */
   ReconnectionThread(int thisZone){
      controllerSdk = PlayFiController.getInstance();
      zone = PlayFiController.getInstance().getZoneForIndex(thisZone);
      zoneId = thisZone;
      running = true;
   }

   /**
    * A null or empty main-zone device list gives false without asking the singleton. Otherwise the
    * answer is isZoneAvailable for the zone.
    */
   private boolean hasPairedSpeakerInNetwork(int thisZone){

      List<DeviceGroup> list = controllerSdk.getMainZoneDevices();

      if(list != null){
         if(list.size()>0){
            return PlayFiSingleton.getInstance().isZoneAvailable(thisZone);
         }
      }
      return false;
   }

   /**
    * Timeout path of the attempt branch. It clears both attempt flags and the counter, tells the
    * singleton the zone is no longer reconnecting, clears its zone and active-zone state, and
    * reports communicationLost2 with false. reconnected is left unchanged.
    */
   private void resetReconnectState(){
      attemptingReconnect = false;
      reconnectSent = false;
      PlayFiSingleton.getInstance().setReconnecting(false, zoneId);
      PlayFiSingleton.getInstance().clearZoneState(zoneId);
      PlayFiSingleton.getInstance().clearActiveZone(zoneId);
      reconnectCounter = 0;
      PlayFiSingleton.getInstance().communicationLost2(zoneId, false);
   }

   @Override
   public void run() {

      PlayFiLogger.logDebug("ReconnectionThread"+zoneId, "Execute Thread" );
      try {
         while(running){

            // Attempt branch, tried in this order: success, waiting after the send, sending, then
            // no speaker found yet.
            if(attemptingReconnect)
            {
               PlayFiLogger.logInfo("ReconnectionThread"+zoneId,"mbCurrentlyAttemptingToReEstablishCommunications - mCurrentReconnectCounter == " + reconnectCounter);

               PlayFiSingleton.getInstance().setReconnecting(true, zoneId);

               // On success the next pass falls through to the paired branch, where reconnected
               // triggers the zone-changed notifications.
               if(controllerSdk.isZonePaired(zone))
               {
                  attemptingReconnect = false;
                  reconnectSent = false;
                  reconnected = true;
                  reconnectCounter = 0;
               }
               else if(reconnectSent)
               {
                  // Worked example: the send pass leaves the counter at 1. Each waiting pass
                  // checks before incrementing, so the 25th waiting pass sees 25 and resets.
                  if ( reconnectCounter >= 25 ){
                     PlayFiLogger.logInfo("ReconnectionThread"+zoneId,"mbCurrentlyAttemptingToReEstablishCommunications - mbSentReconnect - mCurrentReconnectCounter >= 25");
                     resetReconnectState();
                  }
               }
               else if(!reconnectSent && hasPairedSpeakerInNetwork(zoneId)){
                  // Set before the call so that later passes take the waiting branch instead of
                  // sending again.
                  reconnectSent = true;
                  PlayFiSingleton.getInstance().reconnectToPairedSpeaker(zoneId);

                  PlayFiSingleton.getInstance().setReconnecting(true, zoneId);
                  PlayFiLogger.logInfo("ReconnectionThread"+zoneId, "previouslyPairedSpeakerExistsInTheCurrentNetwork - resetting timer for pairing check!");
                  // Restarting the counter gives the speaker a full 25 passes to pair, however
                  // long it took to find it.
                  reconnectCounter = 0;
               }
               else
               {
                  // With no paired speaker found, passes with the counter at 0 to 24 keep waiting
                  // and the pass that sees 25 resets. From a fresh start that is 26 passes.
                  if ( reconnectCounter >= 25 )
                  {
                     PlayFiLogger.logVerbose("ReconnectionThread"+zoneId,"mbCurrentlyAttemptingToReEstablishCommunications mCurrentReconnectCounter >= 25");

                     PlayFiLogger.logWarning("ReconnectionThread"+zoneId, "mControllerSdk.numberOfPairedZones(): " + controllerSdk.getNumberOfPairedZones() );

                     resetReconnectState();
                  }
                  else
                  {
                     PlayFiLogger.logVerbose("ReconnectionThread"+zoneId,"mbCurrentlyAttemptingToReEstablishCommunications setIsTryingToReconnect( true )");
                     PlayFiSingleton.getInstance().setReconnecting(true, zoneId);
                  }
               }
               // Runs after every attempt branch, including success and reset, so the counter
               // reads 1 after either of them.
               ++reconnectCounter;
            }
            else if (controllerSdk.isZonePaired(zone))
            {
               // Notifications run once after a reconnect, and also on each pass while the
               // singleton reports both isReady2 and an active session.
               if (reconnected || (PlayFiSingleton.getInstance().isReady2()&&PlayFiSingleton.getInstance().isSessionActive())){
                  PlayFiSingleton.getInstance().notifyZoneChanged(zoneId);
                  reconnected = false;
                  PlayFiSingleton.getInstance().refreshGroupDevices(zoneId);
                  PlayFiSingleton.getInstance().setPaused(false);
                  PlayFiSingleton.getInstance().setRedistributionActive(false);
               }
               // Any state other than the two loss states reaches the last else, which only clears
               // the attempt flag and the counter.
               PrimaryDeviceState lastState = PlayFiSingleton.getInstance().checkKeepAliveLost(true, zoneId);

               if( PrimaryDeviceState.PRIMARY_PLAYFI_DEVICE_LOST == lastState || PrimaryDeviceState.WIFI_LOST_OR_ACCESS_POINT_CHANGED == lastState ) {
                  PlayFiLogger.logWarning("ReconnectionThread"+zoneId,"Speaker Status - Lost! Status: " + lastState );

                  // A Wi-Fi or access point loss waits 5 s first, before deciding whether to
                  // reconnect.
                  if (PrimaryDeviceState.WIFI_LOST_OR_ACCESS_POINT_CHANGED == lastState){
                        PlayFiLogger.logWarning("ReconnectionThread"+zoneId,"Speaker Status - WIFI_LOST_OR_ACCESS_POINT_CHANGED! Attempt thread sleep" +
                                                                " to try and wait for connection to try to establish.");
                        try {
                           Thread.sleep(5000);
                        } catch (InterruptedException e){
                           PlayFiLogger.logError("com.playfi", "PlayFiActivity - Thread Interrupted -3 "+ e);
                        }
                  }
                  // A reconnect is tried only if the zone is initialized, auto-reconnect is on and
                  // the controller still has devices. Every other case gives up and clears state.
                  if ( PlayFiSingleton.getInstance().isZoneInitialized(zoneId) && PlayFiSingleton.getInstance().isAutoReconnectEnabled() )
                  {
                     if(controllerSdk.hasDevices()){
                        PlayFiLogger.logInfo("ReconnectionThread"+zoneId, "Wifi is Enabled - About to set Attempt Reconnect to TRUE!" );
                        attemptingReconnect = true;
                        PlayFiSingleton.getInstance().setReconnecting(true, zoneId);

                        // Passes false here, while each give-up path passes true.
                        PlayFiSingleton.getInstance().resetAndSet(zoneId, false);

                        PlayFiLogger.logWarning("ReconnectionThread"+zoneId, "mControllerSdk.numberOfPairedZones(): " + controllerSdk.getNumberOfPairedZones() );
                        // Search is paused only when getNumberOfPairedZones() returns 0.
                        if(controllerSdk.getNumberOfPairedZones() == 0) {
                           PlayFiLogger.logVerbose("ReconnectionThread"+zoneId, "wifiIsEnabled() - startSearchingForPlayFiDevices()");
                           controllerSdk.pauseSearch();
                        }

                        try
                        {
                           PlayFiLogger.logVerbose("ReconnectionThread"+zoneId, "About to reconnect. Sleep for 12000" );
                           // With this wait and the loop's 1 s sleep, the first attempt pass comes
                           // about 13 s after the loss was seen. terminate() cannot cut this wait
                           // short.
                           Thread.sleep(12000);
                        }
                        catch ( InterruptedException e)
                        {
                           PlayFiLogger.logError("com.playfi", "PlayFiActivity - Thread Interrupted -2 "+ e);
                        }
                     }
                     else{
                        PlayFiLogger.logInfo("ReconnectionThread"+zoneId, "Not going to reconnect! (1)" );
                        // Give-up path with no devices: it stops searching instead of pausing. It
                        // clears state like resetReconnectState but does not report
                        // communicationLost2.
                        PlayFiSingleton.getInstance().resetAndSet(zoneId, true);
                        PlayFiLogger.logVerbose("ReconnectionThread"+zoneId, "!wifiIsEnabled() - stopSearchingForPlayFiDevices" );
                        controllerSdk.stopSearchingForDevices2();
                        attemptingReconnect = false;
                        PlayFiSingleton.getInstance().setReconnecting(false, zoneId);

                        PlayFiSingleton.getInstance().clearZoneState(zoneId);
                        PlayFiSingleton.getInstance().clearActiveZone(zoneId);

                        reconnectCounter = 0;
                     }
                  }
                  else{
                     // Auto-reconnect is off or the zone is not initialized. With devices, search
                     // is paused only if no zone is paired; without devices, searching stops.
                     // State is then cleared below.
                     if(controllerSdk.hasDevices()){
                        PlayFiLogger.logInfo("ReconnectionThread"+zoneId, "Not going to reconnect! (2)" );

                        PlayFiSingleton.getInstance().resetAndSet(zoneId, true);
                        PlayFiLogger.logWarning("ReconnectionThread"+zoneId, "mControllerSdk.numberOfPairedZones(): " + controllerSdk.getNumberOfPairedZones() );

                        if(controllerSdk.getNumberOfPairedZones() == 0) {
                           PlayFiLogger.logVerbose("ReconnectionThread"+zoneId, "wifiIsEnabled(2) - startSearchingForPlayFiDevices()" );
                           controllerSdk.pauseSearch();
                        }
                     }
                     else {
                        PlayFiLogger.logInfo("ReconnectionThread"+zoneId, "Not going to reconnect! (3)" );
                        PlayFiSingleton.getInstance().resetAndSet(zoneId, true);

                        PlayFiLogger.logVerbose("ReconnectionThread"+zoneId, "!wifiIsEnabled(2) stopSearchingForPlayFiDevices()");
                        controllerSdk.stopSearchingForDevices2();
                     }
                     attemptingReconnect = false;
                     PlayFiSingleton.getInstance().setReconnecting(false, zoneId);

                     PlayFiSingleton.getInstance().clearZoneState(zoneId);
                     PlayFiSingleton.getInstance().clearActiveZone(zoneId);

                     reconnectCounter = 0;

                  }
               }
               else{
                  attemptingReconnect = false;
                  PlayFiSingleton.getInstance().setReconnecting(false, zoneId);
                  reconnectCounter = 0;
               }
            }
            else
            {
               // The zone is not paired and no attempt is running, so everything stays idle. A
               // loss is noticed only while the zone is paired.
               attemptingReconnect = false;
               PlayFiSingleton.getInstance().setReconnecting(false, zoneId);
               reconnectCounter = 0;
            }

            try {
               // Note: sleep is not exactly accurate, may sleep longer
               Thread.sleep(1000);
            } catch (InterruptedException e) {
               // Interrupts are logged and ignored, so interrupt() does not end the loop; only
               // terminate() does.
               PlayFiLogger.logError("ReconnectionThread" + zoneId, "Interrupted Exception");
            }
         }
      } catch (Exception e){
         // Any other exception from a pass ends the thread and falls through to the cleanup below.
         PlayFiLogger.logError("ReconnectionThread" + zoneId, "Exception occured!", e);
      }

      // Repeated here because a pass running when terminate() was called may have set reconnecting
      // back to true, and an exception exit never goes through terminate().
      running = false;
      PlayFiSingleton.getInstance().setReconnecting(false, zoneId);
   }

   /**
    * Returns at once without joining. The loop exits after its current pass, which can include a 5
    * s or 12 s wait.
    */
   void terminate(){
      PlayFiLogger.logDebug("ReconnectionThread" + zoneId, "Terminate Thread");
      running = false;
      PlayFiSingleton.getInstance().setReconnecting(false, zoneId);
   }
}
