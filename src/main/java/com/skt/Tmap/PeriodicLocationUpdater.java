/*
 * A Runnable run on its own thread. start stops any earlier worker, clears the flag and launches a
 * new thread; run loops until the volatile flag is set, re-centring the map from MapView's
 * location point once two whole seconds have passed; stop sets the flag and waits for run to clear
 * workerThread.
 */
package com.skt.Tmap;

import java.util.Date;

/**
 * Worker that wakes every second and, at most about every two seconds, centres the map on its location
 * point (longitude, latitude).
 */
public class PeriodicLocationUpdater implements Runnable{

    private MapView mapView = null;
    // set to stop the worker loop
    private volatile boolean stopped;
    private volatile Thread workerThread = null;

    /**
     * Set at construction and afterwards only by the worker, so the first re-centre can come on
     * the first wake if construction was two or more seconds earlier.
     */
    private Date lastUpdate = new Date();

    public PeriodicLocationUpdater(MapView mapView) {
        this.mapView = mapView;
    }

    /**
     * Sets the stop flag, then joins until run clears workerThread; interruptions are ignored and the join is
     * retried. workerThread is read once per round, as run may clear it at any time.
     */
    public void stop(){
        stopped = true;

        Thread worker;
        while( (worker = this.workerThread) != null){
            try {
                worker.join();
            } catch (InterruptedException ignored) {
            }
        }

        this.workerThread = null;
    }

    /**
     * stopped starts false, so this is also true before start has ever run.
     */
    public boolean isTracking()
    {
        // True while no stop has been requested.
        return !stopped;
    }

    /**
     * Stops any running worker before starting a new one.
     */
    public void start(){
        stop();
        stopped = false;

        if(this.workerThread == null){
            // Set before the thread runs, so a stop or start that follows at once finds it.
            this.workerThread = new Thread(this);
            this.workerThread.start();
        }
    }

    public void stopTracking(){
        stop();
    }

    @Override
    public void run() {
        // Recorded so stop() can join this thread.
        this.workerThread = Thread.currentThread();
        try {
            while(!stopped){
                // stop does not interrupt, so it can wait up to about a second; an interrupt here
                // ends the loop through the catch below.
                Thread.sleep(1000);

                // Integer division: 1999 ms since lastUpdate counts as 1 second and is skipped.
                if(((new Date().getTime() - lastUpdate.getTime())/1000) < 2)
                    continue;

                mapView.setCenterLocation(mapView.getLocationPoint().getLongitude(), mapView.getLocationPoint().getLatitude());

                lastUpdate = new Date();
            }
        } catch (Exception ignored) {
        }

        // Cleared on every exit so stop() stops waiting.
        this.workerThread = null;
    }

}
