/*
 * rotateTo, moveTo and zoomTo store targets in fields and start a worker thread on run(), which
 * runs 30 ms frames of fling, pan or zoom, then turns toward targetRotation in 60 ms steps,
 * passing each change to the listener. mode lets one kind of request own the animator; a move or
 * zoom asked while the other kind is active becomes a DeferredRequest thread blocked on the static
 * releaseQueue, fed one release per rotate step. moveTo and zoomTo call cancelAndWait first, so
 * the previous worker has ended before they write fields. setListener must come before them, since
 * they call the listener unchecked.
 */
package com.skt.Tmap;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs pan, zoom and rotate animations on a thread of its own and reports each frame to its
 * MapAnimationListener.
 */
public class MapAnimator implements Runnable {
    // fling direction, deceleration and speed on x and y
    private byte t;
    private byte s;
    private float r;
    private float q;
    private float p;
    private float i;
    // pan offset to reach on x and y
    private float J;
    private float I;
    // map position reported when the move ends
    private double D;
    private double E;
    private double P;
    private double Q;
    private int N;
    private int H;
    // fling mode
    private boolean w;
    /**
     * Step direction for zoom frames, 1 up and -1 down: B is read when kind is 0 and z when kind
     * is 2.
     */
    private byte B;
    private byte z;
    // zoom to reach
    private int targetZoom;
    private int G;
    private int F;
    // animation kind: -1 rotate only, 1 move, 2 zoom
    private byte kind;

    // current pan offset on x and y
    private float e;
    private float d;
    /**
     * Zoom the worker starts stepping from; zoom frames write their result back into it.
     */
    private float currentZoom;
    // rotation to reach
    private float targetRotation;
    // zoom at the start of a move
    private int startZoom;
    /**
     * Animated flag passed with every updateZoom, updatePosition and onMoveEnd call; moveTo copies
     * its argument and zoomTo clears it.
     */
    private boolean K = false;

    /**
     * deferredCount counts requests deferred while another kind was running; a DeferredRequest
     * thread that finds deferredWaiting cleared before its first wait ends without waiting.
     */
    AtomicInteger deferredCount = new AtomicInteger();
    boolean deferredWaiting = false;

    /**
     * mode holds the kind of request that owns the animator: modeIdle, modeMove or modeZoom.
     */
    int mode = 0;
    int modeIdle = 0;
    int modeMove = 1;
    int modeZoom = 2;

    ArrayList<Integer> Y = new ArrayList<Integer>();
    // releases queued animations once the running one is done
    private static BlockingQueue<Integer> releaseQueue = new ArrayBlockingQueue<Integer>(3);

    /**
     * Time of the previous frame in ms; requests set it to their start time and each frame
     * measures its elapsed time from it.
     */
    private long v;
    /**
     * Volatile because cancel and cancelAndWait set it from other threads; the worker checks it
     * before each frame and before reporting.
     */
    private volatile boolean stopped;

    private MapAnimationListener listener;
    /**
     * Volatile so isRunning and the join loop in cancelAndWait see the worker set and clear it.
     */
    private volatile Thread animationThread;
    private MapView mapView;

    public MapAnimator(MapView mapView) {
        // Starts in fling mode; moveTo and zoomTo clear w so their frames take the pan and zoom
        // branches.
        this.w = true;
        this.N = 0;
        this.kind = -1;
        this.targetRotation = 0.0F;
        this.animationThread = null;
        this.listener = null;
        this.P = 0.0D;
        this.Q = 0.0D;
        this.mapView = null;
        this.mapView = mapView;
    }

    public boolean isRunning() {
        return this.animationThread != null;
    }

    /**
     * A new thread starts only if none is running; otherwise the running thread reads the new
     * targetRotation in its rotate loop.
     */
    public void rotateTo(float rotation) {
        // rotateTo always returns mode to idle, so the next move or zoom runs at once instead of
        // being deferred.
        mode = modeIdle;
        this.targetRotation = rotation;
        if(!this.isRunning()) {
            this.kind = -1;
            // stopped true makes the new worker skip the frame loop and go straight to turning.
            this.stopped = true;
            (new Thread(this, "Animatable rotate")).start();
        }

    }

    public void setListener(MapAnimationListener listener) {
        this.listener = listener;
    }

    /**
     * Runs only when idle or already moving; otherwise a DeferredRequest thread waits for a release on
     * releaseQueue and replays the call.
     */
    public void moveTo(double x1, double y1, double x2, double y2, int zoom, int toZoom, int scaleFactor, float pivotRotation, boolean animate) {
        if(mode == modeIdle || mode == modeMove) {
            mode = modeMove;

            // Like zoomTo, waits for the previous thread to end before this one starts.
            this.cancelAndWait();
            this.P = x2;
            this.Q = y2;
            this.N = toZoom;
            this.K = animate;
            // currentZoom and startZoom both become zoom, so the offset below is measured at the
            // start zoom and zoom frames step from it.
            this.currentZoom = zoom;
            this.startZoom = zoom;
            // Tile distance from the end point (x2, y2) to the start point (x1, y1), times
            // scaleFactor; projection takes y before x.
            float offsetX = (float)((mapView.projection.toTileX(zoom, y1, x1) - mapView.projection.toTileX(this.startZoom, y2, x2)) * scaleFactor);
            float offsetY = (float)((mapView.projection.toTileY(this.startZoom, y1, x1) - mapView.projection.toTileY(this.startZoom, y2, x2)) * scaleFactor);

            if(this.mapView.map != null && this.mapView.map.getDirection() < 0) {
                offsetY = -offsetY;
            }

            // Rotates the offset by pivotRotation: (100, 0) at 90 degrees gives J ≈ 0, I ≈ 100.
            float radians = (float)Math.toRadians((double)pivotRotation);
            this.J = (float)((double)offsetX * Math.cos((double)radians) - (double)offsetY * Math.sin((double)radians));
            this.I = (float)((double)offsetX * Math.sin((double)radians) + (double)offsetY * Math.cos((double)radians));
            this.D = x2;
            this.E = y2;
            if(zoom < this.startZoom) {
                this.B = 1;
            } else {
                this.B = -1;
            }

            // z points from the start zoom toward toZoom, for the zoom frames that follow the pan.
            if(this.startZoom < toZoom) {
                this.z = 1;
            } else {
                this.z = -1;
            }

            this.targetZoom = toZoom;
            this.F = 600;
            this.G = 500;
            // H is the pan duration in ms: each frame adds J * elapsed / H, so J = 200 grows by 12
            // per 30 ms frame and is reached after about 500 ms.
            this.H = 500;

            // Clearing w and setting kind 1 makes the worker pan first and switch to zooming when
            // the pan reaches J and I.
            this.w = false;
            this.kind = 1;
            this.e = 0.0F;
            this.d = 0.0F;
            // v is set to now so the first frame's elapsed time counts from this request.
            this.v = System.currentTimeMillis();
            // Cleared after cancelAndWait, which set it; otherwise the new worker would skip every
            // frame.
            this.stopped = false;
            // The listener learns the zoom range before the thread starts.
            this.listener.setZoomRange(zoom, toZoom);
            (new Thread(this, "Animatable Moving")).start();
        } else {
            // The call is counted for a later release; the DeferredRequest keeps every argument
            // and replays it.
            deferredCount.incrementAndGet();
            deferredWaiting = true;

            (new DeferredRequest(releaseQueue, x1, y1, x2, y2, zoom, toZoom, scaleFactor, pivotRotation, animate, modeMove)).start();
        }
    }

    /**
     * Like moveTo, this waits for any running animation thread to end before starting.
     */
    public void zoomTo(float zoom, int toZoom) {
        if(mode == modeIdle || mode == modeZoom) {
            mode = modeZoom;
            this.cancelAndWait();
            this.N = 0;
            this.K = false;
            // z picks the step direction: 5 to 8 counts up, 8 to 5 counts down.
            if(zoom < (float)toZoom) {
                this.z = 1;
            } else {
                this.z = -1;
            }

            this.currentZoom = zoom;
            this.targetZoom = toZoom;
            // startZoom is read when the zoom ends; a move's start zoom left in it would stop this zoom there.
            this.startZoom = toZoom;
            this.G = 500;
            this.w = false;
            this.kind = 2;
            this.v = System.currentTimeMillis();
            this.stopped = false;

            this.listener.setZoomRange(Math.round(zoom), toZoom);

            (new Thread(this, "Animatable Zooming")).start();
        } else {
            // A deferred zoom keeps only the rounded start zoom, so 5.6 replays from 6.
            deferredCount.incrementAndGet();
            deferredWaiting = true;
            (new DeferredRequest(releaseQueue, Math.round(zoom), toZoom, modeZoom)).start();
        }

    }

    public void cancel() {
        // Does not wait: the running worker ends its frame loop at the next check but still runs
        // the rotate loop and its releases.
        this.stopped = true;
    }

    /**
     * Clearing deferredWaiting ends DeferredRequest threads that have not yet started to wait.
     */
    public void cancelAndWait() {
        this.stopped = true;
        this.deferredWaiting = false;

        Thread worker;
        // Rejoins whatever animationThread holds after each join, and retries after an interrupt,
        // until no worker is recorded.
        for(worker = this.animationThread; worker != null; worker = this.animationThread) {
            try {
                worker.join();
            } catch (InterruptedException ignored) {
                ;
            }
        }

    }

    public void run() {
        // Marks the animator busy; isRunning() is true until animationThread is cleared at the end.
        this.animationThread = Thread.currentThread();

        try {
            // Local zoom carried between frames; stepCount and step are fixed from this request's
            // start and target zoom, which for a move is the move's zoom range.
            float zoom = this.currentZoom;

            // For example, currentZoom 5 to targetZoom 10 differs by more than 2, so 20 steps of 0.25;
            // 5 to 6 gives 10 steps of 0.1.
            float stepCount = Math.abs(currentZoom - targetZoom)>2?20:10;

            // zoom change applied per frame
            float step = Math.abs(currentZoom - targetZoom) / stepCount;

            // The outer loop body runs once: the break after the rotate loop always leaves it.
            while(true) {

                boolean next = true;
                // Frame loop: runs until a stop is asked or the branch below sets next false.
                while(!this.stopped && next){
                    // An interrupt here or in the rotate loop ends run through the catch, skipping
                    // rotation and any release.
                    Thread.sleep(30L);
                    long currentTimeMillis = System.currentTimeMillis();
                    // Elapsed time since the previous frame, so a late frame takes a larger step.
                    int tmpElapsedTime = (int)(currentTimeMillis - v);
                    float expectedX;
                    // The w branch is a fling: speeds p and i shrink by r and q per ms and it ends
                    // when both are at most 0.5.
                    if(this.w && this.p > 0.0F) {
                        // Fling step: with t 1, p 0.5 and 30 ms elapsed, x moves 15 past e.
                        expectedX = this.e + ( (float)this.t * this.p * (float)tmpElapsedTime);
                    } else {
                        expectedX = this.e;
                    }

                    float expectedY;
                    if(this.w && this.i > 0.0F) {
                        expectedY = this.d + ( (float)this.s * this.i * (float)tmpElapsedTime);
                    } else {
                        expectedY = this.d;
                    }

                    // End value for zoom frames: startZoom for kind 0, replaced by targetZoom for
                    // kind 2.
                    float value = this.startZoom;
                    if(!this.w) {
                        // Kinds 1 and -1 pan; kinds 0 and 2 step the zoom.
                        if(this.kind != 0 && this.kind != 2) {
                            // H above 0 keeps the division below defined.
                            if(this.H > 0) {
                                expectedX += this.J * (float)tmpElapsedTime / (float)this.H;
                                expectedY += this.I * (float)tmpElapsedTime / (float)this.H;
                                // With J 0, positiveX is false and expectedX 0 is not above 0, so
                                // x is held at 0 from the first frame.
                                boolean positiveX = this.J > 0.0F;
                                boolean positiveY = this.I > 0.0F;
                                // Clamps to the target once the offset passes J in J's own
                                // direction, so the pan never overshoots.
                                if(positiveX == expectedX > this.J) {
                                    expectedX = this.J;
                                }

                                if(positiveY == expectedY > this.I) {
                                    expectedY = this.I;
                                }
                            }
                        } else {
                            byte direction;
                            if(this.kind == 2) {
                                direction = this.z;
                                value = this.targetZoom;
                            } else {
                                direction = this.B;
                            }
                            if(direction < 0) {
                                zoom -= step;
                                // Clamping keeps zoom from passing value and lets the exact
                                // equality check below end the zoom.
                                if(zoom < value) {
                                    zoom = value;
                                }
                            } else {
                                zoom += step;
                                if(zoom > value) {
                                    zoom = value;
                                }
                            }

                        }
                    }
                    // Frames that follow a stop request are not reported.
                    if(!this.stopped && this.listener != null) {
                        // Zoom frames report zoom; fling and pan frames report the offsets before
                        // and after this frame.
                        if(!this.w && this.kind != 1) {
                            this.listener.updateZoom(zoom, this.K);
                        } else {
                            this.listener.updatePosition(this.e, this.d, expectedX, expectedY, this.K);
                        }
                    }


                    this.v = currentTimeMillis;
                    if(this.w) {
                        // Fling speeds shrink with elapsed time: p 1.0 with r 0.01 over 30 ms
                        // drops to 0.7.
                        this.p -= this.r * (float)tmpElapsedTime;
                        this.i -= this.q * (float)tmpElapsedTime;
                        this.e = expectedX;
                        this.d = expectedY;
                        next = this.p > 0.5F || this.i > 0.5F;
                    } else if(this.kind == 0) {
                        this.currentZoom = zoom;
                        if(Math.abs(zoom - this.startZoom) < 1.0E-7D) {
                            this.e = 0.0F;
                            this.d = 0.0F;
                            ++this.kind;
                        }

                        next = true;
                    } else if(this.kind == 2) {
                        this.currentZoom = zoom;

                        // kind 2 ends when zoom reaches startZoom or equals targetZoom; zoomTo
                        // sets both to toZoom, and after a move the equality with targetZoom ends
                        // it.
                        next = Math.abs(zoom - this.startZoom) >= 1.0E-7D;
                        if(this.targetZoom == this.currentZoom)
                            next = false;

                    } else {
                        // Pan frames keep the new offset as the base for the next frame.
                        this.e = expectedX;
                        this.d = expectedY;
                        // When the pan reaches its target, kind becomes 2, so the following frames
                        // zoom toward targetZoom, and the listener gets the final map position.
                        if(Math.abs(expectedX - this.J) < 1.0E-7D && Math.abs(this.d - this.I) < 1.0E-7D) {
                            ++this.kind;
                            this.listener.onMoveEnd(this.D, this.E, this.K);
                            next = true;
                        } else {
                            next = true;
                        }
                    }
                }

                // Rotate loop: reached after the frame loop for every kind, whether the frames
                // finished or were stopped.
                boolean rotating = true;
                while(rotating) {
                    // Without a listener the worker ends here and no deferred request is released.
                    if(this.listener == null) {
                        break;
                    }

                    // After a move or zoom the listener receives targetZoom.
                    if(this.kind > 0) {
                        // This runs once per rotate step, so while turning the listener gets
                        // onZoomEnd every 60 ms.
                        this.listener.onZoomEnd(this.targetZoom);
                    }

                    // turn the shorter way round
                    float delta = this.targetRotation - this.listener.getRotateData();
                    // Java's % keeps the dividend's sign, so for delta between -360 and 360 this
                    // is the turn counted upward and the candidate below is the turn counted
                    // downward.
                    float turn = (delta + 360.0F) % 360.0F;
                    // Example: targetRotation 10, current 350: delta -340, (delta + 360) % 360 = 20, (delta -
                    // 360) % 360 = -340, so the turn is +20.
                    if(!(Math.abs(turn) < Math.abs(((delta - 360.0F) % 360.0F)))) {
                        turn = (delta - 360.0F) % 360.0F;
                    }

                    float turnSize = Math.abs(turn);
                    // A zero turn ends the loop without sleeping.
                    if(turnSize > 0) {
                        Thread.sleep(60L);
                        if(turnSize < 1.0F) {
                            this.listener.updateRotation(this.targetRotation);
                            rotating = false;
                        }else{
                            // Each 60 ms step turns a tenth of what remains (20 gives 2, then 1.8,
                            // ...) and snaps to targetRotation below 1 degree.
                            this.listener.updateRotation((this.listener.getRotateData() + (turnSize / 10f * Math.signum(turn))) % 360.0F);
                        }


                    } else {
                        rotating = false;
                    }
                    // mode goes back to idle before the release, so a released DeferredRequest passes the mode
                    // check; one deferred request is released per rotate step.
                    mode = modeIdle;
                    // put blocks while the queue already holds three releases; DeferredRequest
                    // never reads the Integer's value.
                    if (deferredCount.get()>0) {
                        releaseQueue.put(deferredCount.get());
                        deferredWaiting = false;
                        deferredCount.decrementAndGet();
                    }
                }
                break;
            }


        } catch ( InterruptedException ignored) {
            ;
        }

        // Cleared last so the join loop in cancelAndWait ends.
        this.animationThread = null;

    }

    /**
     * Callbacks come from the worker thread, except setZoomRange, which moveTo and zoomTo call on
     * the requesting thread before the worker starts.
     */
    public interface MapAnimationListener {
        /**
         * Receives steps reduced modulo 360, and exactly targetRotation once less than 1 degree
         * remains.
         */
        void updateRotation(float rotate);

        void updateZoom(float zoom, boolean animated);

        void setZoomRange(int fromZoom, int toZoom);

        /**
         * Receives the x2 and y2 passed to moveTo.
         */
        void onMoveEnd(double tx, double ty, boolean animated);

        /**
         * Offsets are relative to the start of the move: the previous frame's and this frame's.
         */
        public void updatePosition(float fromX, float fromY, float toX, float toY, boolean animated);

        /**
         * Read at each rotate step, so turning follows rotation changes made elsewhere between
         * steps.
         */
        float getRotateData();
        void onZoomEnd(float zoom);
    }


    /**
     * Deferred request: while deferredWaiting is set, waits for a release on the queue, then
     * replays once as a zoom (modeZoom) or a move (modeMove).
     */
    class DeferredRequest extends Thread {
        private BlockingQueue<Integer> d;
        /**
         * p holds the requested mode; q, r, s and t keep the coordinates, u the scale factor, v
         * the rotation and w the animate flag for a replayed move.
         */
        int p;
        int e;
        int i;
        float v;
        int u;
        boolean w;
        double q;
        double r;
        double s;
        double t;

        /**
         * For deferred zooms, e and i hold the rounded start zoom and the target zoom.
         */
        public DeferredRequest(BlockingQueue<Integer> queue, int zoom, int toZoom, int mode) {
            this.d = queue;

            this.e = zoom;
            this.i = toZoom;
            this.p = mode;
        }

        public DeferredRequest(BlockingQueue<Integer> queue, double x1, double y1, double x2, double y2, int zoom, int toZoom, int scaleFactor, float rotation, boolean animate, int mode) {
            this.d = queue;

            this.q = x1;
            this.r = y1;
            this.s = x2;
            this.t = y2;

            this.e = zoom;
            this.i = toZoom;
            this.u = scaleFactor;
            this.v = rotation;

            this.w = animate;
            this.p = mode;
        }

        @Override
        public void run() {

            // The flag is checked before each wait; after an interrupt the loop checks it again.
            while (MapAnimator.this.deferredWaiting) {
                try {
                    // Blocks until the rotate loop puts a release; which waiting request takes it
                    // is not fixed.
                    d.take();

                    // Replayed once: a replay that is deferred again waits in a DeferredRequest of its own.
                    if (p == MapAnimator.this.modeZoom) {
                        MapAnimator.this.zoomTo(e, i);
                        return;
                    }
                    if (p == MapAnimator.this.modeMove) {
                        // The replayed move keeps the start and target zoom it was asked with.
                        MapAnimator.this.moveTo(q, r, s, t, e, i, u, v, w);
                    }
                    // Any mode other than zoom or move is dropped after its release.
                    return;
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }

        }
    }

}
