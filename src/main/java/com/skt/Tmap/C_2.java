package com.skt.Tmap;

import java.util.Date;

/**
 * Worker that wakes every second and, at most about every two seconds, calls V on the map with the
 * location point's b() and a().
 */
public class C_2 implements Runnable{

    private A_2 d = null;
    // set to stop the worker loop
    private volatile boolean i;
    private volatile Thread e = null;

    private Date p = new Date();

    public C_2(A_2 mapView) {
        this.d = mapView;
    }

    /**
     * Sets the stop flag, then joins until run clears e; interruptions are ignored and the join is
     * retried.
     */
    public void a(){
        i = true;

        while( this.e != null){
            try {
                this.e.join();
            } catch (InterruptedException ignored) {
            }
        }

        this.e = null;
    }

    public boolean b()
    {
        // True while no stop has been requested.
        return !i;
    }

    /**
     * Stops any running worker before starting a new one.
     */
    public void c(){
        a();
        i = false;

        if(this.e == null){
            new Thread(this).start();
        }
    }

    public void d(){
        a();
    }

    @Override
    public void run() {
        // Recorded so a() can join this thread.
        this.e = Thread.currentThread();
        try {
            while(!i){
                Thread.sleep(1000);

                // Integer division: 1999 ms since p counts as 1 second and is skipped.
                if(((new Date().getTime() - p.getTime())/1000) < 2)
                    continue;

                d.V(d.getLocationPoint().b(), d.getLocationPoint().a());

                p = new Date();
            }
        } catch (Exception ignored) {
        }

        // Cleared on every exit so a() stops waiting.
        this.e = null;
    }

}
