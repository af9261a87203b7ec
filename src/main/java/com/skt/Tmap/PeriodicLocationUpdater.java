package com.skt.Tmap;

import java.util.Date;

/**
 * Worker that wakes every second and, at most about every two seconds, centres the map on its location
 * point (longitude, latitude).
 */
public class PeriodicLocationUpdater implements Runnable{

    private MapView d = null;
    // set to stop the worker loop
    private volatile boolean i;
    private volatile Thread e = null;

    private Date p = new Date();

    public PeriodicLocationUpdater(MapView mapView) {
        this.d = mapView;
    }

    /**
     * Sets the stop flag, then joins until run clears e; interruptions are ignored and the join is
     * retried. e is read once per round, as run may clear it at any time.
     */
    public void stop(){
        i = true;

        Thread worker;
        while( (worker = this.e) != null){
            try {
                worker.join();
            } catch (InterruptedException ignored) {
            }
        }

        this.e = null;
    }

    public boolean isTracking()
    {
        // True while no stop has been requested.
        return !i;
    }

    /**
     * Stops any running worker before starting a new one.
     */
    public void start(){
        stop();
        i = false;

        if(this.e == null){
            // Set before the thread runs, so a stop or start that follows at once finds it.
            this.e = new Thread(this);
            this.e.start();
        }
    }

    public void d(){
        stop();
    }

    @Override
    public void run() {
        // Recorded so stop() can join this thread.
        this.e = Thread.currentThread();
        try {
            while(!i){
                Thread.sleep(1000);

                // Integer division: 1999 ms since p counts as 1 second and is skipped.
                if(((new Date().getTime() - p.getTime())/1000) < 2)
                    continue;

                d.setCenterLocation(d.getLocationPoint().getLongitude(), d.getLocationPoint().getLatitude());

                p = new Date();
            }
        } catch (Exception ignored) {
        }

        // Cleared on every exit so stop() stops waiting.
        this.e = null;
    }

}
