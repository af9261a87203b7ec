/*
 * Renders a rotatable, zoomable tiled map into an offscreen bitmap and shows it through a single
 * child ImageView. setInitMap reads the tile URLs from an asset config, derives density and tile
 * scaling, builds the tile loader and cache, and stacks the drawing layers. onLayout allocates one
 * bitmap per orientation. dispatchDraw then works out which tiles cover the screen, draws cached
 * tiles or lower-zoom fallbacks, asks the cache to load missing ones, and paints overlays, layers,
 * markers and the logo on top; onTileLoaded stores arriving tiles and requests another frame.
 * Touch, pinch, fling, animator callbacks and compass sensor events all change the same shared
 * centre (latitude, longitude), zoomValue and rotation (with cached sine and cosine), which every
 * screen/tile conversion reads.
 */
package com.skt.Tmap;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One object serves as animator listener, gesture listener, double-tap listener, pinch handler
 * target and sensor listener, so every input source ends up changing the same centre, zoom and
 * rotation fields.
 */
public class MapView extends ViewGroup implements MapAnimator.MapAnimationListener, GestureDetector.OnGestureListener,
		GestureDetector.OnDoubleTapListener, GestureHandler.TouchListener, SensorEventListener {

	/**
	 * zoomAction records which zoom command started the current change; dispatchDraw skips edge
	 * tiles for ZOOM_TO and hides child-tile fallbacks unless it is NONE, and each ACTION_DOWN
	 * resets it to NONE.
	 */
	private static final int ZOOM_ACTION_COMMAND_NONE = -1;
	private static final int ZOOM_ACTION_COMMAND_ZOOM_TO = 0;
	private static final int ZOOM_ACTION_COMMAND_ZOOM_IN = 1;
	private static final int ZOOM_ACTION_COMMAND_ZOOM_OUT = 2;
	/**
	 * A failed or empty tile request is re-enqueued with retryCount incremented while retryCount
	 * is below this, so a request gets at most five retries before being dropped.
	 */
	private static final int MAX_RETRY_TILE_COUNT = 5;

	/**
	 * dispatchDraw skips a whole frame while the handler holds a message with this id, and
	 * onDetachedFromWindow removes pending ones.
	 */
	private static final int MSG_TILE_LOADED = 1;
	/**
	 * One offscreen bitmap and canvas per orientation, made in onLayout; currentCanvas and
	 * captureImage point at the pair matching the latest layout, so switching orientation back
	 * reuses the earlier bitmap.
	 */
	private Bitmap landscapeBitmap;
	private Bitmap portraitBitmap;
	private Canvas portraitCanvas;
	private Canvas landscapeCanvas;
	private Canvas currentCanvas;
	private Bitmap captureImage;
	/**
	 * Tiles drawn while slide mode is on, kept oldest-first; setArTile caps the list at
	 * slideTileLimit, which each frame sets to the number of visible tiles.
	 */
	private ArrayList<SlideTile> slideTiles = new ArrayList<MapView.SlideTile>();
	private int slideTileLimit = 0;
	private boolean slideMode = false;
	private Context context = null;
	private TileCache tileCache = null;
	/**
	 * Number of placeholder cells per tile side in drawTile; drawTile resets it on every call to 4
	 * for tileType 1 and 8 otherwise.
	 */
	protected int subdivisions = 8;
	/**
	 * Fractional zoom; getZoom rounds it for tile math while getZoomLevel rounds up for listeners
	 * and zoom buttons.
	 */
	protected float zoomValue = 15;
	private double latitude = 37.566474;
	private double longitude = 126.985022;
	private double locationLatitude = 37.566474;
	private double locationLongitude = 126.985022;
	/**
	 * Rotation in degrees plus its cached cosine and sine; updateRotation changes all three
	 * together, and every screen/tile delta conversion reads the cached pair.
	 */
	private float rotation = 0.f;
	private float sinRotation = 0.f;
	private float cosRotation = 1.f;
	/**
	 * A value of 1 moves the map centre down to three quarters of the view height; other values
	 * keep it at half height.
	 */
	private int mapPosition = 0;
	public TileProvider map = null;
	public Projection projection = null;
	private List<MapLayer> layers = new ArrayList<MapLayer>();
	/**
	 * Priority of each added layer; addLayer uses it to keep layers sorted ascending, which is the
	 * order drawLayers paints them.
	 */
	private Map<MapLayer, Float> layerPriorities = new HashMap<MapLayer, Float>();
	protected Handler handler = new Handler();
	/**
	 * Animator that runs animated zooms, moves and rotations and reports back through updateZoom,
	 * updatePosition, updateRotation and onZoomEnd.
	 */
	private MapAnimator draggingThread = null;
	private PeriodicLocationUpdater trackingController = null;
	/**
	 * Zoom at the start of the current pinch or animation; pinch steps add to it, and comparing it
	 * with zoomValue tells dispatchDraw and getTileSize whether the map is zooming in or out.
	 */
	private float previousZoom = 0;
	private GestureDetector gestureDetector = null;
	private GestureHandler gestureHandler = null;
	private boolean solidBackground = false;
	private Paint backgroundPaint = null;
	private Paint blackPaint = null;
	private Paint strokePaint = null;
	private Paint bitmapPaint = null;
	private IconLayer iconLayer = null;
	private LabelLayer labelLayer = null;
	private ClusterLayer clusterLayer = null;
	private OverlayLayer overlayLayer = null;
	private MarkerLayer markerLayer = null;
	private PoiLayer poiLayer = null;
	private PathLayer pathLayer = null;
	private DisplayMetrics displayMetrics = null;
	private int screenOrientation = 0;
	private boolean compassMode = false;
	private int language = 0;
	private int mapType = 0;
	/**
	 * 1 selects 256-pixel tiles and halves the cache limit; any other value uses 512-pixel tiles.
	 * Values 2 to 5 each pick a tile source in updateTileSource.
	 */
	public int tileType = 2;
	private Bitmap emptyBitmap = null;
	private Bitmap poweredByBitmap = null;
	private boolean scaling = false;
	private boolean pendingSingleTap = false;
	private LogoPosition logoPosition = LogoPosition.POSITION_BOTTOMRIGHT;
	/**
	 * Keys of visible tiles the cache could not supply; onTileLoaded removes a key when its tile
	 * arrives.
	 */
	private ArrayList<String> missingTileKeys = new ArrayList<String>();
	private static String tileUrl;
	private static String sslTileUrl;
	private TileLoader tileLoader = null;
	private boolean clusteringEnabled = false;
	private Bitmap clusteringIcon = null;
	private Bitmap defaultIcon = null;
	private boolean userScrollZoomEnabled = false;
	private SensorManager sensorManager = null;
	/**
	 * Insertion order is draw order, so later markers paint on top; tap handling walks the keys
	 * backwards so the topmost marker is hit first.
	 */
	private Map<String, Overlay> markers = new LinkedHashMap<String, Overlay>();
	/**
	 * A copy-on-write list lets overlays be iterated for drawing while other threads add or remove
	 * them.
	 */
	private final CopyOnWriteArrayList<Overlay> overlays = new CopyOnWriteArrayList<Overlay>();
	private ImageView imageView = null;
	private int portraitWidth = 0;
	private int portraitHeight = 0;
	private int landscapeWidth = 0;
	private int landscapeHeight = 0;
	/**
	 * targetZoom and previousZoom come from setZoomRange at the start of an animation; while
	 * animating, dispatchDraw keeps using tiles at previousZoom until zoomValue reaches
	 * targetZoom.
	 */
	private int zoomAction = ZOOM_ACTION_COMMAND_NONE;
	private int targetZoom = -1;
	/**
	 * Scale for bundled asset bitmaps (at least 1); tileScale multiplies the on-screen tile size
	 * on high-dpi screens.
	 */
	public float densityScale = 0;
	private float tileScale = 1.0f;
	private boolean layoutDone = false;
	/**
	 * Serialises panByPixels, which the fling thread also calls, with rendering in dispatchDraw so
	 * a frame never sees a half-updated centre.
	 */
	private Object drawLock = new Object();
	private boolean animating = false;
	/**
	 * Scratch rectangles reused by every frame so drawing allocates no new rects per tile.
	 */
	protected RectF screenTileRect = new RectF();
	protected RectF geoBounds = new RectF();
	protected Rect screenRect = new Rect();
	protected RectF destRect = new RectF();
	protected Rect sourceRect = new Rect();
	public MapClickListener clickListener;
	public ScrollingListener scrollingListener;
	public ScrollStopListener scrollStopListener;
	public LongClickListener longClickListener;
	public CalloutListener calloutListener;
	public ReverseLabelClickListener reverseLabelListener;
	public ApiKeyListener apiKeyListener;

	/**
	 * Touch phase: ACTION_DOWN sets DRAGGING, a second finger sets MULTITOUCH, ACTION_UP returns
	 * to IDLE; scrolling pans only while DRAGGING.
	 */
	private static final int STATE_IDLE = 0;
	private static final int STATE_DRAGGING = 1;
	private static final int STATE_MULTITOUCH = 3;

	private int touchState = STATE_IDLE;
	/**
	 * Time of the last ACTION_UP with scroll animation on; delayed checks report a scroll stop
	 * only when 400 ms have passed since it.
	 */
	private long lastTouchUpTime = 0;
	/**
	 * Centre last set by applyTargetCenter; a touch ending with a different centre means the user
	 * moved the map and the pinned target is reapplied.
	 */
	private double savedLongitude = 0;
	private double savedLatitude = 0;

	public interface LongClickListener {
		public void onLongClick(ArrayList<PoiItem> items, ArrayList<PathItem> paths, GeoPoint point);
	}

	public interface MapClickListener {
		public boolean onTouchDown(ArrayList<PoiItem> items, ArrayList<PathItem> paths, GeoPoint point, PointF pointf);

		public boolean onTouchUp(ArrayList<PoiItem> items, ArrayList<PathItem> paths, GeoPoint point, PointF pointf);
	}

	public interface ScrollingListener {
		public void onScrolling(float nZoom, GeoPoint point);
	}

	public interface ScrollStopListener {
		public void onScrollStopped(float nZoom, GeoPoint point);
	}

	public interface MarkerClickListener {
	}

	public interface ApiKeyListener {
		public void onSuccess();

		public void onError(String errorMsg);
	}

	public interface CalloutListener {
		public void onCalloutRightButtonClick(PoiItem poi);
	}

	public interface ReverseLabelClickListener {
		public void onReverseLabelClick(ReverseLabel label);
	}

	public enum LogoPosition {
		POSITION_BOTTOMLEFT, POSITION_BOTTOMMIDDLE, POSITION_BOTTOMRIGHT
	}

	public MapView(Context context) {
		super(context);
		setInitMap(context);
	}

	/**
	 * Order matters here: the tile loader and cache must exist before initTileLoader, which
	 * assigns map and projection, and map must be set before updateZoomLevels calls setMinZoom.
	 * Each listener cast at the end throws ClassCastException when the context does not implement
	 * that interface, which is caught and leaves that listener null.
	 */
	private void setInitMap(Context context) {
		this.context = context;
		// Each property read reopens and parses the config asset separately.
		tileUrl = loadConfig(context).getProperty("tileUrl");
		sslTileUrl = loadConfig(context).getProperty("sslTileUrl");

		Display display = null;
		if (displayMetrics == null) {
			displayMetrics = new DisplayMetrics();
			WindowManager wMan = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
			display = wMan.getDefaultDisplay();
			display.getMetrics(displayMetrics);
		}

		tileScale = 1.0f;

		// Half the display density, at least 1: density 3.0 gives 1.5, density 1.5 gives 0.75
		// which becomes 1.
		densityScale = displayMetrics.density / 2;
		if (densityScale < 1) {
			densityScale = 1;
		}

		// tileScale is xdpi/256 rounded down to a half step, at least 1. For xdpi 420 the ratio
		// 1.64 gives roundUp 1 and a fraction of .64, so 1.5; xdpi 320 gives 1.25 and so 1; xdpi
		// 200 truncates to 0 and stays 1.
		float leftOver = (int) (displayMetrics.xdpi / 256);
		tileScale = 1;
		if (leftOver >= 1) {
			int roundUp = (int) (displayMetrics.xdpi / 256);
			float third = displayMetrics.xdpi / 256;
			if ((third - roundUp) >= 0.5) {
				tileScale = roundUp + 0.5f;
			} else {
				tileScale = roundUp;
			}
		} else {
			tileScale = 1;
		}
		if (tileScale < 1) {
			tileScale = 1;
		}

		Projection.init(context);
		tileLoader = new TileLoader();
		tileCache = new TileCache(this.context, this.context.getPackageName(), tileLoader);
		initComponents();
		initTileLoader();

		this.setWillNotDraw(false);

		// Uses the display fetched above while the metrics were filled in.
		Point screenSize = new Point();
		display.getSize(screenSize);
		updateZoomLevels(screenSize.x, screenSize.y);

		// Priorities 5 to 11 fix the paint order: icons at the bottom, then labels, clusters,
		// overlays, paths, markers, and POIs on top.
		iconLayer = new IconLayer();
		addLayer(iconLayer, 5.0f);
		labelLayer = new LabelLayer();
		addLayer(labelLayer, 6.0f);
		clusterLayer = new ClusterLayer();
		addLayer(clusterLayer, 7.0f);

		overlayLayer = new OverlayLayer();
		addLayer(overlayLayer, 8.0f);

		pathLayer = new PathLayer(this.context);
		addLayer(pathLayer, 9.0f);

		markerLayer = new MarkerLayer(this.context);
		addLayer(markerLayer, 10.0f);

		poiLayer = new PoiLayer();
		addLayer(poiLayer, 11.0f);

		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

		try {
			longClickListener = (LongClickListener) context;
		} catch (Exception ex) {
		}
		try {
			clickListener = (MapClickListener) context;
		} catch (Exception ex) {
		}
		try {
			calloutListener = (CalloutListener) context;
		} catch (Exception ex) {
		}
		try {
			scrollingListener = (ScrollingListener) context;
		} catch (Exception ex) {
		}
		try {
			scrollStopListener = (ScrollStopListener) context;
		} catch (Exception ex) {
		}
		try {
			reverseLabelListener = (ReverseLabelClickListener) context;
		} catch (Exception ex) {
		}
		try {
			apiKeyListener = (ApiKeyListener) context;
		} catch (Exception ex) {
		}
	}

	/**
	 * Loads the asset config file; returns null when it cannot be read and always closes the
	 * stream in finally.
	 */
	private static Properties loadConfig(Context context) {
		Properties properties = null;
		InputStream inputStream = null;

		try {
			properties = new Properties();
			AssetManager assetManager = context.getAssets();
			inputStream = assetManager.open("properties/config.properties");
			properties.load(inputStream);

		} catch (IOException e) {
			Log.e("IOException occur", e.toString());
			properties = null;
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
					inputStream = null;
				}
			} catch (IOException e) {
				Log.e("IOException occur", e.toString());
			}
		}

		return properties;
	}

	/**
	 * Raises the provider's minimum zoom until the world, 2^(zoom-2) tiles wide, spans the screen
	 * in both directions. For 512-pixel tiles at tileScale 1 on 1080x2000, screenTilesX is 2 and Y
	 * is 3; zoom 3 gives 2 tiles, too few vertically, so zoom 4 gives 4 tiles and setMinZoom(4).
	 * When the first check already passes, the minimum is left unchanged.
	 */
	private void updateZoomLevels(int widthPixels, int heightPixels) {
		int tilePixels = ((tileType == 1) ? 256 : 512);
		int screenTilesX = widthPixels / (int) (tilePixels * tileScale);
		int screenTilesY = heightPixels / (int) (tilePixels * tileScale);
		int size = 1;
		int zoom = 3;
		int zoomSize = (int) Math.pow(2, size);

		// raise the minimum zoom until the whole world covers the screen
		while (zoomSize < screenTilesX || zoomSize < screenTilesY) {
			zoom += 1;
			size = zoom - 2;
			zoomSize = (int) Math.pow(2, size);
			map.setMinZoom(zoom);
		}
	}

	/**
	 * Inserts after every layer whose priority is less than or equal to the new one, so equal
	 * priorities keep insertion order: with [5, 6, 7], a new 6 lands at index 2.
	 */
	public void addLayer(MapLayer layer, float priority) {
		int i = 0;
		while (i < layers.size() && (layerPriorities.get(layers.get(i))) <= priority) {
			i++;
		}

		layer.attach(this);
		layers.add(i, layer);
		layerPriorities.put(layer, priority);
	}

	/**
	 * solidBackground true makes drawTile fill missing tiles with a grid of the empty bitmap;
	 * setTMapBackgroundColor turns it off.
	 */
	public void initComponents() {
		solidBackground = true;
		backgroundPaint = new Paint();
		backgroundPaint.setStyle(Paint.Style.FILL);
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setColor(Color.WHITE);

		blackPaint = new Paint();
		blackPaint.setColor(Color.BLACK);
		blackPaint.setStyle(Paint.Style.FILL);
		blackPaint.setAntiAlias(true);

		strokePaint = new Paint();
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(Color.rgb(60, 60, 60));
		strokePaint.setStrokeWidth(2.0f);
		strokePaint.setAntiAlias(true);

		bitmapPaint = new Paint();
		bitmapPaint.setFilterBitmap(true);

		setClickable(true);
		setLongClickable(true);
		setFocusable(true);

		// Animator and both gesture helpers all call back into this view, so they must be built
		// after the paints but before any touch arrives.
		draggingThread = new MapAnimator(this);
		draggingThread.setListener(this);
		gestureDetector = new GestureDetector(getContext(), this);
		gestureHandler = new GestureHandler(getContext(), this);
		gestureDetector.setOnDoubleTapListener(this);

		// Replaces the metrics read in setInitMap with a fresh reading of the default display.
		WindowManager wMan = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
		displayMetrics = new DisplayMetrics();
		wMan.getDefaultDisplay().getMetrics(displayMetrics);

		trackingController = new PeriodicLocationUpdater(this);
		previousZoom = zoomValue;
	}

	/**
	 * Decodes a bitmap from assets and, when resize is set, scales it by densityScale: a 40x20
	 * image at 1.5 becomes 60x30.
	 */
	private Bitmap loadBitmap(String fileName, boolean resize) {
		AssetManager am = this.getResources().getAssets();
		Bitmap bitmap = null;
		InputStream is = null;
		try {
			is = am.open(fileName, AssetManager.ACCESS_BUFFER);
			bitmap = BitmapFactory.decodeStream(is);
		} catch (Exception e) {
		}
		if (resize)
			bitmap = Bitmap
					.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * densityScale),
							(int) (bitmap.getHeight() * densityScale), true);
		return bitmap;
	}

	/**
	 * Runs once from the first layout; the added ImageView is the only child, and onLayout later
	 * reads it back as child 0 to show the offscreen bitmap.
	 */
	private void initViews() {
		emptyBitmap = loadBitmap("empty.png", true);
		poweredByBitmap = loadBitmap("poweredby.png", true);
		clusteringIcon = loadBitmap("clustering.png", true);
		defaultIcon = loadBitmap("point.png", true);

		imageView = new ImageView(context);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		imageView.setLayoutParams(params);
		addView(imageView);
	}

	/**
	 * Places the logo on the bottom edge: for a 1080-pixel width and a 200-pixel logo, right gives
	 * x 880, middle gives 440, left gives 0. It draws onto currentCanvas.
	 */
	private void drawLogo(Canvas canvas) {
		int xPos = 0;
		if (this.logoPosition == LogoPosition.POSITION_BOTTOMRIGHT) {
			xPos = getWidth() - poweredByBitmap.getWidth();
		} else if (this.logoPosition == LogoPosition.POSITION_BOTTOMMIDDLE) {
			xPos = (getWidth() / 2) - (poweredByBitmap.getWidth() / 2);
		} else if (this.logoPosition == LogoPosition.POSITION_BOTTOMLEFT) {
			xPos = 0;
		} else {
			xPos = getWidth() - poweredByBitmap.getWidth();
		}
		int yPos = getHeight() - poweredByBitmap.getHeight();
		this.currentCanvas.drawBitmap(poweredByBitmap, xPos, yPos, null);
	}

	/**
	 * Paints overlays, then the sorted layers, then markers, each within its own save/restore and
	 * rotated about the map centre. The opening restore undoes the save dispatchDraw made before
	 * rotating the tiles, so each item starts from the unrotated canvas.
	 */
	private void drawLayers(Canvas canvas, RectF geoBounds, boolean showLabels) {
		int centerX = getCenterPointX();
		int centerY = getCenterPointY();
		canvas.restore();

		synchronized (overlays) {
			for (int i = 0; i < overlays.size(); i++) {
				canvas.save();
				canvas.rotate(this.rotation, centerX, centerY);
				overlays.get(i).draw(canvas, this, false);
				canvas.restore();
			}
		}

		// Layers that report fixed rotation are drawn without the map rotation.
		for (int i = 0; i < layers.size(); i++) {
			try {
				MapLayer layer = layers.get(i);
				canvas.save();
				if (!layer.isRotationFixed())
					canvas.rotate(rotation, centerX, centerY);
				layer.draw(canvas, geoBounds, showLabels);
				canvas.restore();
			} catch (IndexOutOfBoundsException e) {
			}
		}

		// Iterates a snapshot of the keys so the map can be looked up by index while holding its
		// lock.
		synchronized (markers) {
			ArrayList<String> list = new ArrayList(markers.keySet());
			for (int i = 0; i < list.size(); i++) {
				canvas.save();
				canvas.rotate(this.rotation, centerX, centerY);
				Marker marker = (Marker) markers.get(list.get(i));
				if (marker != null) {
					markers.get(list.get(i)).draw(canvas, this, marker.isCalloutVisible());
				}
				canvas.restore();
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		try {
			if (tileLoader != null) {
				tileLoader.shutdown();
				tileLoader = null;
			}

			synchronized (overlays) {
				if (overlays.size() > 0) {
					for (int i = 0; i < overlays.size(); i++) {
						overlays.get(i).release();
					}
					overlays.clear();
				}
			}

			if (draggingThread != null) {
				draggingThread.cancel();
				draggingThread = null;
			}

			if (trackingController != null && trackingController.isTracking()) {
				trackingController.stop();
				trackingController = null;
			}

			// The compass sensors, registered while compass mode is on.
			sensorManager.unregisterListener(this);

			if (tileCache != null) {
				tileCache.clear();
			}

			if (landscapeBitmap != null) {
				landscapeBitmap.recycle();
				landscapeBitmap = null;
			}

			if (portraitBitmap != null) {
				portraitBitmap.recycle();
				portraitBitmap = null;
			}

			if (captureImage != null) {
				captureImage.recycle();
				defaultIcon.recycle();
				clusteringIcon.recycle();
				poweredByBitmap.recycle();

				currentCanvas = null;
				captureImage = null;
				defaultIcon = null;
				clusteringIcon = null;
				poweredByBitmap = null;
			}

			if (emptyBitmap != null) {
				emptyBitmap.recycle();
			}

			// Drops queued frame-skip messages so none run after detach.
			if (handler.hasMessages(MSG_TILE_LOADED)) {
				handler.removeMessages(MSG_TILE_LOADED);
			}

			if (imageView != null) {
				recycleImageView(imageView);
				imageView = null;
			}
			context = null;
			removeAllViews();
		} catch (IllegalArgumentException e) {
		}
	}

	/**
	 * Recycles the bitmap behind a BitmapDrawable and detaches the drawable's callback; other
	 * drawable types are left alone.
	 */
	private static void recycleImageView(final ImageView imageView) {
		Drawable d = imageView.getDrawable();
		if (d instanceof BitmapDrawable) {
			BitmapDrawable bd = (BitmapDrawable) d;
			Bitmap b = bd.getBitmap();
			b.recycle();
			d.setCallback(null);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int specModeHeight = MeasureSpec.getMode(heightMeasureSpec);
		int specModeWidth = MeasureSpec.getMode(widthMeasureSpec);

		int specSizeHeight = 0;
		int specSizeWidth = 0;

		switch (specModeHeight) {
		case MeasureSpec.UNSPECIFIED:
			specSizeHeight = MeasureSpec.getSize(heightMeasureSpec);
			break;
		case MeasureSpec.EXACTLY:
			specSizeHeight = MeasureSpec.getSize(heightMeasureSpec);
			break;
		case MeasureSpec.AT_MOST:
			specSizeHeight = MeasureSpec.getSize(heightMeasureSpec);
			break;
		default:
			specSizeHeight = 0;
		}

		switch (specModeWidth) {
		case MeasureSpec.UNSPECIFIED:
			specSizeWidth = MeasureSpec.getSize(widthMeasureSpec);
			break;
		case MeasureSpec.EXACTLY:
			specSizeWidth = MeasureSpec.getSize(widthMeasureSpec);
			break;
		case MeasureSpec.AT_MOST:
			specSizeWidth = MeasureSpec.getSize(widthMeasureSpec);
			break;
		default:
			specSizeWidth = 0;
		}

		setMeasuredDimension(specSizeWidth, specSizeHeight);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (changed == true) {
			if (layoutDone == false) {
				layoutDone = true;
				initViews();
				updateZoomLevels(right, bottom);
				postInvalidate();
			}

			// Without the ImageView there is nowhere to show the bitmap, so nothing is set up.
			if (this.getChildCount() == 0) {
				return;
			}

			if (right > 0 && bottom > 0) {
				imageView = (ImageView) this.getChildAt(0);

				if (right < bottom) {
					if (portraitWidth != right || portraitHeight != bottom) {
						if (portraitBitmap != null) {
							portraitBitmap = Bitmap.createScaledBitmap(portraitBitmap, right, bottom, true);
						} else {
							portraitBitmap = Bitmap.createBitmap(right, bottom, Bitmap.Config.RGB_565);
						}
						portraitCanvas = new Canvas(portraitBitmap);
					}

					if (portraitBitmap != null) {
						portraitCanvas.save();
						currentCanvas = portraitCanvas;
						captureImage = portraitBitmap;
					}
					portraitWidth = right;
					portraitHeight = bottom;
				} else {
					if (landscapeWidth != right || landscapeHeight != bottom) {
						if (landscapeBitmap != null) {
							landscapeBitmap = Bitmap.createScaledBitmap(landscapeBitmap, right, bottom, true);
						} else {
							landscapeBitmap = Bitmap.createBitmap(right, bottom, Bitmap.Config.RGB_565);
						}

						landscapeCanvas = new Canvas(landscapeBitmap);
					}

					if (landscapeBitmap != null) {
						landscapeCanvas.save();
						currentCanvas = landscapeCanvas;
						captureImage = landscapeBitmap;
					}
					landscapeWidth = right;
					landscapeHeight = bottom;
				}

				imageView.layout(0, 0, right, bottom);
				postInvalidate();
			}
		} else {
			return;
		}
	}

	/**
	 * Routes every finished tile request to onTileLoaded, then chooses the tile source.
	 */
	public void initTileLoader() {
		tileLoader.setListener(new TileLoader.TileLoadListener() {
			@Override
			public void onTileLoaded(TileLoader.TileRequest request) {
				MapView.this.onTileLoaded(request);
			}
		});
		updateTileSource();
	}

	/**
	 * Each branch sets the base URL, the provider and the projection's tile name together so all
	 * three match; unknown types fall back to the same setup as type 2, whose URL comes from the
	 * config and follows httpsMode. The projection is always taken from the chosen provider.
	 */
	public void updateTileSource() {
		if (tileType == 2) {
			if (this.httpsMode) {
				TmapTiles.setBaseUrl(sslTileUrl);
			} else {
				TmapTiles.setBaseUrl(tileUrl);
			}
			map = TmapTiles.getHdTiles();
			Projection.setTileName("anTileKoHd");
		} else if (tileType == 1) {
			TmapTiles.setBaseUrl("http://sd-tiles.example:80");
			map = TmapTiles.getTopKoBaseSdTiles();
			Projection.setTileName("anTileKoSd");
		} else if (tileType == 3) {
			TmapTiles.setBaseUrl("http://en-tiles.example:80");
			map = TmapTiles.getTopEnBaseTiles();
			Projection.setTileName("anTileEnHd");
		} else if (tileType == 4) {
			TmapTiles.setBaseUrl("http://cn-tiles.example:80");
			map = TmapTiles.getTopCnBaseTiles();
			Projection.setTileName("anTileCnHd");
		} else if (tileType == 5) {
			TmapTiles.setBaseUrl("http://contrast-tiles.example:80");
			map = TmapTiles.getTopKoContrastTiles();
			Projection.setTileName("anTileKoHc");
		} else {
			if (this.httpsMode) {
				TmapTiles.setBaseUrl(sslTileUrl);
			} else {
				TmapTiles.setBaseUrl(tileUrl);
			}
			map = TmapTiles.getHdTiles();
			Projection.setTileName("anTileKoHd");
		}

		projection = map.getProjection();
	}

	public GeoPoint getLeftTopPoint() {
		return screenToLocation(0, 0);
	}

	public GeoPoint getRightBottomPoint() {
		return screenToLocation(getScreenWidth(), getScreenHeight());
	}

	/**
	 * Rotates the pixel offset from the map centre into tile units and adds it to the centre tile.
	 * When the provider's direction is 0 or less, tile Y runs opposite to screen Y, so the Y
	 * offset is subtracted. With 512-pixel tiles and no rotation, a point 256 pixels right of
	 * centre lies half a tile east.
	 */
	public GeoPoint screenToLocation(float x, float y) {
		float dx = x - getCenterPointX();
		float dy = y - getCenterPointY();

		float tileDiffY = toTileDeltaY(dx, dy);
		float tileDiffX = toTileDeltaX(dx, dy);
		double latitudePixels = 0;
		double longitudePixels = 0;
		if (map != null && map.getDirection() <= 0) {
			latitudePixels = projection
					.toLatitude(getZoom(), getXTile() + tileDiffX, getYTile() - tileDiffY);
			longitudePixels = projection
					.toLongitude(getZoom(), getXTile() + tileDiffX, getYTile() - tileDiffY);
		} else {
			latitudePixels = projection
					.toLatitude(getZoom(), getXTile() + tileDiffX, getYTile() + tileDiffY);
			longitudePixels = projection
					.toLongitude(getZoom(), getXTile() + tileDiffX, getYTile() + tileDiffY);
		}

		return new GeoPoint(latitudePixels, longitudePixels);
	}

	/**
	 * Inverse of screenToLocation for X including rotation. Tile coordinates are rounded to four
	 * decimals through String.format with Locale.US so the decimal point parses back. Any
	 * exception yields 0.
	 */
	public int getRotatedScreenX(double geoLatitude, double geoLongitude) {
		try {
			int centerX = this.getCenterPointX();
			double xTile = projection.toTileX(getZoom(), geoLongitude, geoLatitude);
			double yTile = projection.toTileY(getZoom(), geoLongitude, geoLatitude);
			float cx = Float.parseFloat(String.format(Locale.US, "%.4f", xTile));
			float cy = Float.parseFloat(String.format(Locale.US, "%.4f", yTile));

			float nResultX = 0;
			if (map != null && map.getDirection() <= 0) {
				nResultX = toScreenDeltaX(cx - getXTile(), -(cy - getYTile()));
			} else {
				nResultX = toScreenDeltaX(cx - getXTile(), cy - getYTile());
			}

			return (int) (centerX + nResultX);
		} catch (Exception e) {
			Log.e("MapSdk", "Exception : getRotatedMapXForPoint()" + e.toString());
			return 0;
		}
	}

	public int getRotatedScreenY(double geoLatitude, double geoLongitude) {
		try {
			int centerY = this.getCenterPointY();
			double xTile = projection.toTileX(getZoom(), geoLongitude, geoLatitude);
			double yTile = projection.toTileY(getZoom(), geoLongitude, geoLatitude);
			float cx = Float.parseFloat(String.format(Locale.US, "%.4f", xTile));
			float cy = Float.parseFloat(String.format(Locale.US, "%.4f", yTile));

			float nResultY = 0;
			if (map != null && map.getDirection() <= 0) {
				nResultY = toScreenDeltaY(cx - getXTile(), -(cy - getYTile()));
			} else {
				nResultY = toScreenDeltaY(cx - getXTile(), cy - getYTile());
			}

			return (int) (centerY + nResultY);
		} catch (Exception e) {
			Log.e("MapSdk", "Exception : getRotatedMapYForPoint()" + e.toString());
			return 0;
		}
	}

	/**
	 * Placeholder for a missing tile. With a solid background the tile is split into subdivisions
	 * cells, 64 pixels each for a 512-pixel tile and 8 cells, and the empty bitmap is stamped into
	 * each only when not pinching or animating, keeping those frames cheap. Otherwise the tile is
	 * one rectangle of the background colour.
	 */
	protected void drawTile(Canvas canvas, float left, float top, float width, boolean nZoom) {
		if (tileType == 1) {
			subdivisions = 4;
		} else {
			subdivisions = 8;
		}
		if (!solidBackground) {
			canvas.drawRect(left, top, left + width, top + width, backgroundPaint);
		} else {
			float subW = width / subdivisions;
			for (int sx = 0; sx < subdivisions; sx++) {
				for (int sy = 0; sy < subdivisions; sy++) {
					float ax = left + (sx * subW);
					float ay = top + (sy * subW);
					if (!gestureHandler.isScaling() && !isAnimating()) {
						canvas.drawRect(ax, ay, ax + subW, ay + subW, backgroundPaint);
						canvas.drawBitmap(emptyBitmap, ax, ay, null);
					} else {
						canvas.drawRect(ax, ay, ax + subW, ay + subW, backgroundPaint);
					}
				}
			}
		}
	}

	/**
	 * toTileDelta* and toScreenDelta* are inverse rotations. At 90 degrees (cos 0, sin 1) a
	 * 100-pixel step right gives tile delta (0, -100/size), and toScreenDeltaX of that gives back
	 * 100.
	 */
	public float toTileDeltaX(float screenX, float screenY) {
		return ((cosRotation * screenX) + (sinRotation * screenY)) / getTileSize();
	}

	public float toTileDeltaY(float screenX, float screenY) {
		return ((-sinRotation * screenX) + (cosRotation * screenY)) / getTileSize();
	}

	public float toScreenDeltaX(float tileX, float tileY) {
		return ((cosRotation * tileX) - (sinRotation * tileY)) * getTileSize();
	}

	public float toScreenDeltaY(float tileX, float tileY) {
		return ((sinRotation * tileX) + (cosRotation * tileY)) * getTileSize();
	}

	public Bitmap getDefaultIcon() {
		return defaultIcon;
	}

	public void setDefaultIcon(Bitmap icon) {
		this.defaultIcon = icon;
	}

	public Bitmap getClusteringeIcon() {
		return clusteringIcon;
	}

	public void setClusteringIcon(Bitmap icon) {
		this.clusteringIcon = icon;
	}

	public int getMapType() {
		return mapType;
	}

	public void setMapType(int type) {
		this.mapType = type;
	}

	public void setLanguage(int l) {
		language = l;
	}

	public void setMapPosition(int mapPosition) {
		this.mapPosition = mapPosition;
	}

	/**
	 * zoomValue 14.4 gives 14 here and 15 from getZoomLevel; 14.6 gives 15 from both.
	 */
	protected int getZoom() {
		return Math.round(zoomValue);
	}

	public int getZoomLevel() {
		return (int) Math.ceil(zoomValue);
	}

	protected int getZoom_Up() {
		return (int) Math.ceil(zoomValue);
	}

	public float getTileXForZoom(int zoom) {
		return (float) projection.toTileX(zoom, longitude, latitude);
	}

	public float getTileYForZoom(int zoom) {
		return (float) projection.toTileY(zoom, longitude, latitude);
	}

	/**
	 * Falls back to 512 when no provider is set.
	 */
	public int getSourceTileSize() {
		if (map == null) {
			return 512;
		}
		return map.getTileSize();
	}

	/**
	 * On-screen tile size: the base 256 or 512 times tileScale, stretched for a fractional zoom.
	 * Idle at zoom 14.3, a 512 tile becomes 512*1.3 = 665.6; at 14.7 it becomes 512*0.85 = 435.2.
	 * Animating in from 14 to 14.5 scales by 2^0.5, about 1.41. Animating out from 16 to 14.3:
	 * zoomDiff 1 halves it to 256, then 2^0.3-1 = 0.23 is below 0.5 so it halves again to 128,
	 * never below 4.
	 */
	public float getTileSize() {
		float tileSize = ((tileType == 1) ? 256.0f : 512.0f) * tileScale;
		float fraction = zoomValue - (int) zoomValue;
		if (fraction > 0) {
			if (!isAnimating()) {
				tileSize *= fraction < 0.5f ? (fraction + 1.0f) : (0.5f + fraction * 0.5f);
			} else {
				if (previousZoom <= getZoom()) {
					tileSize *= (float) Math.pow(2, zoomValue - (int) previousZoom);
				} else {
					int zoomDiff = (int) previousZoom - (int) zoomValue - 1;
					if (zoomDiff > 0) {
						tileSize /= (float) Math.pow(2, zoomDiff);
					}
					float frac = (float) Math.pow(2, zoomValue - (int) zoomValue) - 1;
					if (frac < 0.5f) {
						tileSize *= 0.5;
					} else {
						tileSize *= frac;
					}
					if (tileSize < 4) {
						tileSize = 4.0f;
					}
				}
			}
		}
		return tileSize;
	}

	/**
	 * Sends the key for checking only while no key has been accepted; the check answers
	 * asynchronously and only "OK" counts as success. dispatchDraw paints no map until the key is
	 * valid, so a success triggers a redraw.
	 */
	public void setSKTMapApiKey(String key) {
		if (!Projection.apiKeyValid) {
			Projection.apiKey = key;
			TmapApi.checkApiKey(new TmapApi.ApiKeyCallback() {
				@Override
				public void onResult(String result) {
					if (result.equals("OK")) {
						if (apiKeyListener != null) {
							apiKeyListener.onSuccess();
						}
						postInvalidate();
					} else {
						if (apiKeyListener != null) {
							apiKeyListener.onError(result);
						}
					}
				}
			});
		}
	}

	public void setEnableClustering(boolean enable) {
		this.clusteringEnabled = enable;
	}

	public boolean getEnableClustering() {
		return this.clusteringEnabled;
	}

	/**
	 * Order of checks: a clear-cache request empties the cache; a failed request is retried; while
	 * rotated, a tile of any zoom is saved and a frame requested; otherwise a tile for another
	 * zoom than the current one is dropped. Saving and putting into memory apply only to
	 * sourceType 0 requests. The key looks like 15_100_200.png for zoom 15, x 100, y 200.
	 */
	public void onTileLoaded(TileLoader.TileRequest request) {
		if (request == null)
			return;
		String key = request.zoom + "_" + request.tileX + "_" + request.tileY + ".png";

		if (request.clearCache) {
			if (tileCache != null)
				tileCache.clear();
			return;
		}

		if (request.failed) {
			if (request.retryCount < MAX_RETRY_TILE_COUNT) {
				request.retryCount = request.retryCount + 1;
				tileCache.loader.enqueue(request);
			}
			return;
		}

		if (rotation != 0) {
			if (request.bitmap != null) {
				if (request.sourceType == 0)
					tileCache.saveTile(key, request.bitmap);
			}
			postInvalidate();
			return;
		}

		if (request.zoom != getZoom()) {
			return;
		}

		if (request.bitmap != null) {
			if (request.sourceType == 0)
				tileCache.saveTile(key, request.bitmap);
			if (this.missingTileKeys.size() > 0) {
				if (this.missingTileKeys.contains(key)) {
					this.missingTileKeys.remove(key);
				}
			}
			if (request.sourceType == 0)
				tileCache.putTile(key, request.bitmap);
			postInvalidate();
		} else if (request.retryCount < MAX_RETRY_TILE_COUNT) {
			request.retryCount = request.retryCount + 1;
			tileCache.loader.enqueue(request);
		}
	}

	/**
	 * Centre position in tile units at the rounded zoom; with getYTile this is the origin for all
	 * screen/tile conversions.
	 */
	public float getXTile() {
		return (float) projection.toTileX(getZoom(), longitude, latitude);
	}

	public float getYTile() {
		return (float) projection.toTileY(getZoom(), longitude, latitude);
	}

	/**
	 * A pinned centre overrides the middle of the view.
	 */
	public int getCenterPointX() {
		if (centerPinned) {
			return pinnedCenterX;
		}
		return (getWidth() / 2);
	}

	public int getCenterPointY() {
		if (centerPinned) {
			return pinnedCenterY;
		} else {
			if (mapPosition == 1) {
				return ((getHeight() * 3) / 4);
			} else {
				return (this.getHeight() / 2);
			}
		}
	}

	public int getScreenWidth() {
		return this.getWidth();
	}

	public int getScreenHeight() {
		return this.getHeight();
	}

	@Override
	public float getRotateData() {
		return this.rotation;
	}

	/**
	 * Returns early when the type is unchanged; an unknown value counts as 2 for that check and in
	 * updateTileSource but is stored as given. A real change retypes and empties the cache, since
	 * cached tiles belong to the old source.
	 */
	public void setTileType(int TileType) {
		switch (TileType) {
		case 1:
			if (this.tileType == 1) {
				return;
			}
			Projection.setTileName("anTileKoSd");
			break;
		case 2:
			if (this.tileType == 2) {
				return;
			}
			Projection.setTileName("anTileKoHd");
			break;
		case 3:
			if (this.tileType == 3) {
				return;
			}
			Projection.setTileName("anTileEnHd");
			break;
		case 4:
			if (this.tileType == 4) {
				return;
			}
			Projection.setTileName("anTileCnHd");
			break;
		case 5:
			if (this.tileType == 5) {
				return;
			}
			Projection.setTileName("anTileKoHc");
			break;
		default:
			if (this.tileType == 2) {
				return;
			}
			Projection.setTileName("anTileKoHd");
			break;
		}

		this.tileType = TileType;
		tileCache.setTileType(this.tileType);
		tileCache.clear();
		updateTileSource();
		postInvalidate();
	}

	public int getTileType() {
		return this.tileType;
	}

	public ArrayList<SlideTile> getSlideTiles() {
		return slideTiles;
	}

	/**
	 * Turning slide mode off discards the collected tiles; turning it on only requests a frame,
	 * which fills the list.
	 */
	public void setSlideMode(boolean enable) {
		slideMode = enable;
		if (enable) {
			postInvalidate();
		} else {
			slideTiles.clear();
		}
	}

	public boolean getIsCompass() {
		return this.compassMode;
	}

	/**
	 * On: the cache limit becomes the full capacity and both sensors are registered at UI rate,
	 * only when both exist. Off: the limit is halved for 256-pixel tiles, the sensors are
	 * unregistered and the map animates back to north up.
	 */
	public void setCompassMode(boolean onOff) {
		this.compassMode = onOff;
		if (onOff) {
			tileCache.limit = tileCache.capacity;
			Sensor aSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			Sensor mfSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			if (aSensor != null && mfSensor != null) {
				sensorManager.registerListener(this, aSensor, SensorManager.SENSOR_DELAY_UI);
				sensorManager.registerListener(this, mfSensor, SensorManager.SENSOR_DELAY_UI);
			}
			screenOrientation = getResources().getConfiguration().orientation;
		} else {
			if (tileType == 1) {
				tileCache.limit = (tileCache.capacity / 2);
			} else {
				tileCache.limit = tileCache.capacity;
			}

			Sensor aSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			Sensor mfSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			if (aSensor != null) {
				sensorManager.unregisterListener(this, aSensor);
			}
			if (mfSensor != null) {
				sensorManager.unregisterListener(this, mfSensor);
			}
			setRotate(0);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (compassMode) {
			float heading = computeHeading(event.sensor.getType(), event.values);
			// -1 is the value computeHeading returns until both sensors have reported.
			if (heading != -1) {
				float degrees = angleDifference(lastHeading, heading);
				if (degrees > headingThreshold) {
					setRotate(-heading);
					if (sensorValuesChanged()) {
						headingThreshold = 10;
					} else {
						float diff = angleDifference(lastHeading, heading);
						if (diff < 20 && diff > headingThreshold) {
							headingThreshold = (int) diff + 1;
						}
					}
					lastHeading = heading;
				}
				this.previousSensorValues = this.accelerometerValues;
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Accelerometer values seen by the previous sensor event, compared in sensorValuesChanged.
	 */
	private float previousSensorValues[] = new float[] { 0, 0, 0 };
	private float lastHeading = 0;
	private int headingThreshold = 10;

	private float[] accelerometerValues = null;
	private float[] magnetometerValues = null;

	/**
	 * Absolute difference between two headings; above 180 the larger angle is lowered by 361 and
	 * the difference taken again. For 350 and 10 the raw 340 becomes |10 - (-11)| = 21.
	 */
	private float angleDifference(float x1, float x2) {
		float difference = Math.abs(x2 - x1);
		if (difference > 180) {
			if (x2 > x1) {
				x2 -= 360 + 1;
			} else {
				x1 -= 360 + 1;
			}
			difference = Math.abs(x2 - x1);
		}
		return difference;
	}

	/**
	 * Keeps a copy of the newest reading of each sensor and, once both are present, turns them
	 * into an azimuth in degrees mapped to 0..360 (-30 becomes 330), adding 90 in landscape.
	 */
	private float computeHeading(int sensor, float[] values) {

		float rotate[] = new float[9];
		float orientation[] = { -1, -1, -1 };

		if (sensor == Sensor.TYPE_ACCELEROMETER) {
			this.accelerometerValues = values.clone();
		} else if (sensor == Sensor.TYPE_MAGNETIC_FIELD) {
			this.magnetometerValues = values.clone();
		}

		if (this.accelerometerValues != null && this.magnetometerValues != null) {
			SensorManager.getRotationMatrix(rotate, null, this.accelerometerValues, this.magnetometerValues);
			SensorManager.getOrientation(rotate, orientation);
			orientation[0] = (float) Math.toDegrees(orientation[0]); // [-180, 180]
			if (orientation[0] < 0) {
				orientation[0] = orientation[0] + 360;
			}

			screenOrientation = getResources().getConfiguration().orientation;
			if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				orientation[0] = 90 + orientation[0];
			}
		}
		return orientation[0];
	}

	/**
	 * True when any accelerometer component differs from the previous event's reading.
	 */
	private boolean sensorValuesChanged() {
		return (accelerometerValues != null && previousSensorValues != null && (
				Math.abs(accelerometerValues[0] - previousSensorValues[0]) > 0 ||
						Math.abs(accelerometerValues[1] -
								previousSensorValues[1]) > 0 ||
						Math.abs(accelerometerValues[2] -
								previousSensorValues[2]) > 0));
	}

	private boolean isAnimating() {
		return animating;
	}

	@Override
	public void updateRotation(float degrees) {
		rotation = degrees;
		double radians = (float) Math.toRadians(degrees);
		cosRotation = (float) Math.cos(radians);
		sinRotation = (float) Math.sin(radians);
		postInvalidate();
	}

	/**
	 * Animates only when the shortest angle between current and requested rotation exceeds 5
	 * degrees. From 0 to -358 the two remainders are 2 and 358, so nothing happens; from 0 to 90
	 * they are 90 and 270, so it rotates.
	 */
	public void setRotate(float angle) {
		float diff = angle - rotation;

		if (Math.min(Math.abs((diff + 360) % 360), Math.abs((diff - 360) % 360)) > 5) {
			if (draggingThread != null)
				draggingThread.rotateTo(angle);
		}
	}

	@Override
	public void onZoomEnd(float nZoom) {
		zoomValue = nZoom;
		animating = false;
		if (scrollStopListener != null)
			scrollStopListener.onScrollStopped(nZoom, getCenterPoint());
		if (draggingThread != null) {
			draggingThread.cancel();
		}
	}

	@Override
	public void onMoveEnd(double latitude, double longitude, boolean nZoom) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.postInvalidate();
	}

	public void onDragEnd(float x, float y) {
		this.scaling = false;
		animating = false;
	}

	@Override
	public void updateZoom(float zoom, boolean animate) {
		if (zoom > getMaximumShownMapZoom() || zoom < getMinimumShownMapZoom())
			return;
		this.zoomValue = zoom;
		if (previousZoom > zoomValue) {
			this.longitude = Projection.adjustLongitude(getZoom(), this.longitude);
			this.latitude = Projection.adjustLatitude(getZoom(), this.latitude);
		}
		postInvalidate();
	}

	@Override
	public void setZoomRange(int previousZoomLevel, int targetZoomLevel) {
		targetZoom = targetZoomLevel;
		previousZoom = previousZoomLevel;
	}

	/**
	 * Moves the centre by a pixel offset: the point that offset away from the centre, rotated into
	 * tile units, becomes the new centre and is passed through the adjust functions. Holds
	 * drawLock because the fling thread calls it too.
	 */
	public void panByPixels(float x, float y) {
		synchronized (drawLock) {
			float screenX = x;
			float screenY = y;
			float tileDiffY = 0;
			float tileDiffX = 0;
			double latitudePixels = 0;
			double longitudePixels = 0;
			tileDiffY = toTileDeltaY(screenX, screenY);
			tileDiffX = toTileDeltaX(screenX, screenY);
			if (map != null && map.getDirection() <= 0) {
				latitudePixels = projection.toLatitude(getZoom(), getXTile()
						+ tileDiffX,
						getYTile() - tileDiffY);
				longitudePixels = projection.toLongitude(getZoom(), getXTile()
						+ tileDiffX,
						getYTile() - tileDiffY);
			} else {
				latitudePixels = projection.toLatitude(getZoom(), getXTile()
						+ tileDiffX,
						getYTile() + tileDiffY);
				longitudePixels = projection.toLongitude(getZoom(), getXTile()
						+ tileDiffX,
						getYTile() + tileDiffY);
			}

			longitude = Projection.adjustLongitude(getZoom(), longitudePixels);
			latitude = Projection.adjustLatitude(getZoom(), latitudePixels);
			postInvalidate();
		}
	}

	@Override
	public void updatePosition(float currentX, float currentY, float previousX, float previousY, boolean animate) {
		float dx = currentX - previousX;
		float dy = currentY - previousY;
		panByPixels(dx, dy);
		if (trackingController != null) {
			if (trackingController.isTracking()) {
				trackingController.stop();
			}
		}
	}

	public void setIconVisibility(boolean visible) {
		if (visible) {
			iconLayer.iconVisible = true;
			postInvalidate();
		} else {
			iconLayer.iconVisible = false;
			postInvalidate();
		}
	}

	public void setSightVisible(boolean visible) {
		if (visible) {
			iconLayer.sightVisible = true;
			this.postInvalidate();
		} else {
			iconLayer.sightVisible = false;
			this.postInvalidate();
		}
	}

	public void setIcon(Bitmap bitmap) {
		iconLayer.setIcon(bitmap);
	}

	/**
	 * Returns the live offscreen bitmap of the current orientation, drawn into on every frame.
	 */
	public Bitmap getCaptureImage() {
		if (captureImage == null) {
			return null;
		} else {
			return captureImage;
		}
	}

	public int getMinimumShownMapZoom() {
		return map.getMinZoom();
	}

	public int getMaximumShownMapZoom() {
		return map.getMaxZoom();
	}

	public TileProvider getMap() {
		return map;
	}

	public List<MapLayer> getLayers() {
		return layers;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRotate() {
		return rotation;
	}

	/**
	 * Jumps without animation and without requesting a frame; a running animation is cancelled
	 * first. Out-of-range values are ignored.
	 */
	public void setZoom(float nZoom) {
		if (nZoom > getMaximumShownMapZoom() || nZoom < getMinimumShownMapZoom())
			return;
		// isTargetInView keeps the pin only while the target is on screen; when it is not, it also
		// moves the centre to the middle of the view.
		if (centerPinned) {
			centerPinned = isTargetInView();
		}
		if (draggingThread != null) {
			draggingThread.cancel();
		}
		zoomValue = nZoom;
	}

	/**
	 * Ignored while animating. Whole zoom 14 goes to 15; when rounding up already reaches the
	 * maximum, as 18.4 with maximum 19 does, it goes to floor plus 1, here 19.
	 */
	public void zoomIn() {
		if (isAnimating()) {
			return;
		}

		if (centerPinned) {
			centerPinned = isTargetInView();
		}

		int nZoom = 0;
		if (zoomValue < getMaximumShownMapZoom()) {
			zoomAction = ZOOM_ACTION_COMMAND_ZOOM_IN;
			if (getZoomLevel() == getMaximumShownMapZoom()) {
				nZoom = (int) (Math.floor(zoomValue) + 1.0);
			} else {
				nZoom = getZoomLevel() + 1;
			}
			if (draggingThread != null)
				getAnimatedDraggingThread().zoomTo(zoomValue, nZoom);
			else
				zoomValue = nZoom;
		}
	}

	/**
	 * Ignored while animating; steps to one below the rounded-up level: 14 goes to 13, 14.3 to 14.
	 */
	public void zoomOut() {
		if (isAnimating()) {
			return;
		}

		if (centerPinned) {
			centerPinned = isTargetInView();
		}

		int nZoom = 0;
		if (zoomValue > getMinimumShownMapZoom()) {
			zoomAction = ZOOM_ACTION_COMMAND_ZOOM_OUT;
			nZoom = getZoomLevel() - 1;
			if (draggingThread != null)
				getAnimatedDraggingThread().zoomTo(zoomValue, nZoom);
			else
				zoomValue = nZoom;
		}
	}

	/**
	 * Clamps into the provider's range, then animates from the current zoom, or jumps when there
	 * is no animator.
	 */
	public void setZoomLevel(int nZoom) {
		if (isAnimating()) {
			return;
		}
		if (centerPinned) {
			centerPinned = isTargetInView();
		}
		if (nZoom > getMaximumShownMapZoom())
			nZoom = getMaximumShownMapZoom();
		else if (nZoom < getMinimumShownMapZoom())
			nZoom = getMinimumShownMapZoom();
		zoomAction = ZOOM_ACTION_COMMAND_ZOOM_TO;
		if (draggingThread != null)
			getAnimatedDraggingThread().zoomTo(zoomValue, nZoom);
		else {
			this.zoomValue = nZoom;
			postInvalidate();
		}
	}


	@Override
	protected void drawableStateChanged() {
		setBackgroundColor(Color.LTGRAY);
		super.drawableStateChanged();
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		setBackgroundColor(Color.LTGRAY);
		return super.onCreateDrawableState(extraSpace);
	}

	@Override
	public void onShowPress(MotionEvent paramMotionEvent) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent paramMotionEvent) {
		if (touchState != STATE_MULTITOUCH) {
			if (reverseLabelListener != null) {
				GeoPoint p = screenToLocation(paramMotionEvent.getX(), paramMotionEvent.getY());
				TmapApi.getReverseLabel(p, getZoomLevel(), new TmapApi.ReverseLabelCallback() {
					@Override
					public void onReverseLabel(ReverseLabel label) {
						reverseLabelListener.onReverseLabelClick(label);
					}
				});
			}
		}

		if (this.scaling == true) {
			this.scaling = false;
			this.pendingSingleTap = true;
			return false;
		}

		if (!this.scaling) {
			this.pendingSingleTap = false;
			PointF p = new PointF(paramMotionEvent.getX(), paramMotionEvent.getY());
			markerLayer.handleTap(p);
			int tx = (int) paramMotionEvent.getX();
			int ty = (int) paramMotionEvent.getY();
			synchronized (markers) {
				ArrayList<String> list = new ArrayList(markers.keySet());
				for (int i = list.size() - 1; i > -1; i--) {
					Marker marker = (Marker) markers.get(list.get(i));
					if (marker.isCalloutVisible() && marker.getCalloutRect() != null) {
						if (marker.getCalloutRect().contains(tx, ty)) {
							if (calloutListener != null) {
								calloutListener.onCalloutRightButtonClick(getMarkerItem(marker.getId()));
							}
							return true;
						}
					}
				}

				for (int i = list.size() - 1; i > -1; i--) {
					Marker marker = (Marker) markers.get(list.get(i));
					if (marker != null && marker.getIcon() != null) {
						int mx = getRotatedScreenX(marker.getPosition().getLatitude(),
								marker.getPosition().getLongitude());
						int my = getRotatedScreenY(marker.getPosition().getLatitude(),
								marker.getPosition().getLongitude());
						// Anchor fractions times the icon size give the point drawn at the marker
						// position; 0 falls back to the icon centre. A 40x60 icon anchored at
						// (0.5, 1.0) on (300, 500) gets the hit box x 280..320, y 440..500.
						float apx = marker.getAnchorX();
						float apy = marker.getAnchorY();
						int imgWidth = marker.getIcon().getWidth();
						int imgHeight = marker.getIcon().getHeight();
						int apw = (int) (apx * imgWidth);
						int aph = (int) (apy * imgHeight);
						if (0 == apw) {
							apw = imgWidth / 2;
						}
						if (0 == aph) {
							aph = imgHeight / 2;
						}
						mx -= apw;
						my -= aph;
						if (mx <= tx && my <= ty && tx <= imgWidth + mx && ty <= imgHeight + my) {
							// A hit marker handles the click and every other marker's callout is
							// hidden so only one stays open.
							markers.get(list.get(i)).onClick(p, this);
							for (int j = 0; j < list.size(); j++) {
								Marker marker2 = (Marker) markers.get(list.get(j));
								if (!marker.getId().equals(marker2.getId())) {
									if (marker2.isCalloutVisible())
										marker2.setCalloutVisible(false);
								}
							}
							this.postInvalidate();
							return true;
						}
					}
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		if (!this.pendingSingleTap) {
			return false;
		}
		PointF p = new PointF(e.getX(), e.getY());
		markerLayer.handleTap(p);
		this.pendingSingleTap = false;
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		PointF p = new PointF(e.getX(), e.getY());
		GeoPoint pt = screenToLocation(p.x, p.y);
		if (longClickListener != null && gestureHandler.isScaling() != true) {
			longClickListener.onLongClick(markerLayer.getItemsAt(p), poiLayer.getItemsAt(p), pt);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		if (Projection.apiKeyValid == false) {
			return;
		}
		if (handler.hasMessages(MSG_TILE_LOADED)) {
			return;
		}

		if (tileLoader != null)
			tileLoader.prepareFrame();

		int tz = 0;
		float tx = 0;
		float ty = 0;
		float baseTileSize = getTileSize();
		getSourceTileSize();
		int iTRS = ((tileType == 1) ? 256 : 512);
		// while animating towards another zoom, keep drawing the tiles of the previous zoom
		tz = !isAnimating() ? getZoom() : (targetZoom == zoomValue) ? getZoom() : (int) previousZoom;
		tx = !isAnimating() ? getXTile() : (targetZoom == zoomValue) ? getXTile() : getTileXForZoom(tz);
		ty = !isAnimating() ? getYTile() : (targetZoom == zoomValue) ? getYTile() : getTileYForZoom(tz);
		float screenX = getCenterPointX();
		float screenY = getCenterPointY();

		if (currentCanvas != null) {
			synchronized (drawLock) {
				// This save is undone by the restore at the start of drawLayers, so tiles are
				// drawn rotated and layers start unrotated.
				currentCanvas.save();
				screenRect.set(0, 0, getWidth(), getHeight());
				currentCanvas.rotate(rotation, screenX, screenY);
				currentCanvas.drawColor(Color.WHITE);
				try {
					computeVisibleTileRect(screenRect, screenX, screenY, tx, ty, screenTileRect);
					// Tiles are drawn only when there is no provider or its direction is positive;
					// otherwise the frame holds only layers and geoBounds keeps its last value.
					if (map == null || map.getDirection() > 0) {
						// Tile range from the visible rectangle: left 10.3 and right 12.6 give
						// startX 10 and a count of ceil(2.6) = 3, so tiles 10, 11 and 12.
						int startX = (int) Math.floor(screenTileRect.left);
						int startY = (int) Math.floor(screenTileRect.top);
						int subTileCountX = (int) Math.ceil(screenTileRect.right - startX);
						int subTileCountY = (int) Math.ceil(screenTileRect.bottom - startY);
						geoBounds.top = (float) projection.toLatitude(tz, screenTileRect.left, screenTileRect.top);
						geoBounds.left = (float) projection.toLongitude(tz, screenTileRect.left, screenTileRect.top);
						geoBounds.bottom = (float) projection.toLatitude(tz, screenTileRect.right,
								screenTileRect.bottom);
						geoBounds.right = (float) projection.toLongitude(tz, screenTileRect.right,
								screenTileRect.bottom);
						if (map == null) {
							for (int x = 0; x < subTileCountX; x++) {
								for (int y = 0; y < subTileCountY; y++) {
									float sx = (startX + x - tx) * baseTileSize + screenX;
									float sy = (startY + y - ty) * baseTileSize + screenY;
									drawTile(currentCanvas, sx, sy, baseTileSize, false);
								}
							}
						} else {
							int maxTileZoom = map.getMaxZoom();
							slideTileLimit = subTileCountX * subTileCountY;
							// For ZOOM_TO only a central band is drawn. With 6 tile columns and a
							// 1080-pixel view of 512 tiles, mx is 2, ox 2, and columns below 1 are
							// skipped.
							int mx = getWidth() / iTRS;
							int my = getHeight() / iTRS;
							float ox = (subTileCountX / 2) - (mx / 2);
							float oy = (subTileCountY / 2) - (my / 2);
							int wx = (int) Math.ceil(ox);
							int wy = (int) Math.ceil(oy);
							for (int x = 0; x < subTileCountX; x++) {
								// a direct zoom only draws the tiles around the centre of the screen
								if (zoomAction == ZOOM_ACTION_COMMAND_ZOOM_TO
										&& (x < wx - 1 || x > (subTileCountX - wx + 1))) {
									continue;
								}
								for (int y = subTileCountY - 1; y > -1; y--) {
									if (zoomAction == ZOOM_ACTION_COMMAND_ZOOM_TO
											&& (y < wy - 1 || y > (subTileCountY - wy + 1))) {
										continue;
									}
									// The tile index is sent through the projection to a
									// coordinate and back, then floored, before it forms a cache
									// key.
									int adjustedX = (int) Math.floor((float) projection.toTileX(tz,
											projection.toLongitude(tz, startX + x, startY + y),
											projection.toLatitude(tz, startX + x, startY + y)));
									int adjustedY = (int) Math.floor((float) projection.toTileY(tz,
											projection.toLongitude(tz, startX + x, startY + y),
											projection.toLatitude(tz, startX + x, startY + y)));
									float left = (startX + x - tx) * baseTileSize + screenX;
									float top = (startY + y - ty) * baseTileSize + screenY;
									// The cache key counts Y from the other edge: at zoom 15, row
									// y becomes 32767 - y.
									adjustedY = (int) (Math.pow(2, tz) - 1) - adjustedY;
									String tileReference = tileCache.getTileKey(map, adjustedX, adjustedY, tz);
									boolean useInterpolate = (tz <= maxTileZoom);
									Bitmap image = tileCache.getBitmap(tileReference);
									if (image != null) {
										sourceRect.set(0, 0, iTRS, iTRS);
										destRect.set(left, top, left
												+ baseTileSize, top
												+ baseTileSize);
										currentCanvas.drawBitmap(image, sourceRect, destRect,
												bitmapPaint);
										if (slideMode) {
											setArTile(new SlideTile(image, left, top));
										}
									} else {
										// Missing tile: placeholder first. When idle, the cache
										// capacity grows to at least the visible tile count, and a
										// load is requested only for the current zoom; a tile
										// still unavailable is recorded as missing.
										drawTile(currentCanvas, left, top, baseTileSize, false);
										Bitmap candidate = null;
										if (!this.isAnimating()) {
											if (rotation == 0) {
												if (tileCache.capacity < subTileCountX * subTileCountY) {
													tileCache.capacity = subTileCountX * subTileCountY;
												}
												if (tileType == 1) {
													tileCache.limit = tileCache.capacity / 2;
												} else {
													tileCache.limit = tileCache.capacity;
												}
											} else {
												if (tileCache.capacity == 2) {
													tileCache.capacity = subTileCountX * subTileCountY;
												}
												tileCache.limit = tileCache.capacity;
											}

											if (tz == getZoom()) {
												candidate = tileCache.loadTile(null, map, adjustedX,
														adjustedY, tz, true);
												String k = tileCache.getTileKey(map, adjustedX, adjustedY, tz);
												if (candidate == null) {
													if (!missingTileKeys.contains(k))
														missingTileKeys.add(k);
												}
											}
										}
										// Fallback from another zoom. Zooming in uses the parent
										// tile at tz-1 and draws the quarter chosen by the parity
										// of the tile's column and row; tile column 1001 is odd,
										// so the right half of parent 500. Zooming out looks up
										// child (2x+1, 2y+1) at tz+1, but a found child only leads
										// to a placeholder, drawn when no zoom command is active.
										if (candidate == null) {
											// fall back to a cached tile of the neighbouring zoom level
											if (previousZoom <= zoomValue) {
												tileReference = tileCache
														.getTileKey(map, adjustedX / 2, adjustedY / 2, (tz - 1));
											} else {
												tileReference = tileCache
														.getTileKey(map, (adjustedX * 2) + 1, (adjustedY * 2) + 1,
																(tz + 1));
											}
											if (useInterpolate) {
												if (tileReference != null) {
													candidate = tileCache.getBitmap(tileReference);
												}
											}
											if (candidate != null) {
												if (previousZoom <= zoomValue) {
													int imageQuadrantX = (startX + x) % 2;
													int imageQuadrantY = (startY + y) % 2;
													sourceRect.set(
															imageQuadrantX * iTRS / 2,
															imageQuadrantY * iTRS / 2,
															imageQuadrantX * iTRS / 2 + iTRS / 2,
															imageQuadrantY * iTRS / 2 + iTRS / 2);
													destRect.set(left, top, left
															+ baseTileSize, top
															+ baseTileSize);
													currentCanvas.drawRect(destRect,
															backgroundPaint);
													currentCanvas.drawBitmap(candidate, sourceRect,
															destRect, bitmapPaint);
													if (slideMode) {
														setArTile(new SlideTile(candidate, left, top));
													}
												} else {
													if (zoomAction == ZOOM_ACTION_COMMAND_NONE)
														drawTile(currentCanvas, left, top, baseTileSize,
																false);
												}
											}
										} else {
											// A tile returned directly by loadTile is drawn whole.
											sourceRect.set(0, 0, iTRS, iTRS);
											destRect.set(left, top, left + baseTileSize,
													top + baseTileSize);
											currentCanvas.drawRect(destRect, backgroundPaint);
											currentCanvas.drawBitmap(candidate, sourceRect, destRect,
													bitmapPaint);
											if (slideMode) {
												setArTile(new SlideTile(candidate, left, top));
											}
										}
									}
								}
							}
						}
					}
					drawLayers(currentCanvas, geoBounds, false);
				} catch (RuntimeException e) {
					throw e;
				} catch (Exception e) {
				} finally {
					if (Projection.logoVisible) {
						if (poweredByBitmap != null) {
							drawLogo(currentCanvas);
						}
					}
				}
				if (imageView != null)
					imageView.setImageBitmap(captureImage);
			}
		}
	}

	/**
	 * First-in first-out cap: with a limit of 12 and 12 tiles stored, the oldest is dropped before
	 * the new one is added.
	 */
	private void setArTile(SlideTile tile) {
		if (slideTiles.size() > (slideTileLimit - 1)) {
			slideTiles.remove(0);
		}
		slideTiles.add(tile);
	}

	/**
	 * Projects the four screen corners into tile deltas through the current rotation and takes
	 * their bounding box around the centre tile, so a rotated view still gets every tile that
	 * touches it. Unrotated, 1080 wide with 512-pixel tiles and the centre at 540, the left edge
	 * lies 1.05 tiles left of the centre tile. Y is mirrored when the provider's direction is 0 or
	 * less.
	 */
	public void computeVisibleTileRect(Rect screenRect, float centreX, float centreY, float centerXTile,
									   float centerYTile, RectF tileRect) {
		float deltax1 = screenRect.left - centreX;
		float deltax2 = screenRect.left - centreX;
		float deltax3 = screenRect.right - centreX;
		float deltax4 = screenRect.right - centreX;

		float deltay1 = screenRect.top - centreY;
		float deltay2 = screenRect.bottom - centreY;
		float deltay3 = screenRect.top - centreY;
		float deltay4 = screenRect.bottom - centreY;

		float tileDiff1 = toTileDeltaX(deltax1, deltay1);
		float tileDiff2 = toTileDeltaX(deltax2, deltay2);
		float tileDiff3 = toTileDeltaX(deltax3, deltay3);
		float tileDiff4 = toTileDeltaX(deltax4, deltay4);

		float tileDiff5 = toTileDeltaY(deltax1, deltay1);
		float tileDiff6 = toTileDeltaY(deltax2, deltay2);
		float tileDiff7 = toTileDeltaY(deltax3, deltay3);
		float tileDiff8 = toTileDeltaY(deltax4, deltay4);

		float offset1 = Math.min(tileDiff1, tileDiff2);
		float offset2 = Math.min(tileDiff3, tileDiff4);
		float offset5 = Math.min(tileDiff5, tileDiff6);
		float offset6 = Math.min(tileDiff7, tileDiff8);

		float offset3 = Math.max(tileDiff1, tileDiff2);
		float offset4 = Math.max(tileDiff3, tileDiff4);
		float offset7 = Math.max(tileDiff5, tileDiff6);
		float offset8 = Math.max(tileDiff7, tileDiff8);

		float leftOffset = Math.min(offset1, offset2);
		float rightOffset = Math.max(offset3, offset4);

		float nTopOffset = 0;
		float nBottomOffset = 0;

		if (map != null && map.getDirection() <= 0) {
			nTopOffset = -Math.max(offset7, offset8);
			nTopOffset += centerYTile;
			nBottomOffset = -Math.min(offset5, offset6);
			nBottomOffset += centerYTile;
		} else {
			nTopOffset = Math.min(offset5, offset6);
			nTopOffset += centerYTile;
			nBottomOffset = Math.max(offset7, offset8);
			nBottomOffset += centerYTile;
		}

		leftOffset += centerXTile;
		rightOffset += centerXTile;

		tileRect.set(leftOffset, nTopOffset, rightOffset, nBottomOffset);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	private Thread flingThread = null;
	private boolean flingCancelled = false;
	private boolean multiTouch = false;
	private boolean flinging = false;
	private boolean scrollAnimation = false;
	private boolean httpsMode = false;

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (scrollAnimation) {
			final float dragX = (e1.getX() - e2.getX()) / 8;
			final float dragY = (e1.getY() - e2.getY()) / 8;

			int iMaxTimes = 13;
			float fSpeed = Math.max(Math.abs(velocityX), Math.abs(velocityY));
			if (fSpeed > 10000) {
				iMaxTimes = (int) (fSpeed / 10000) * 13;
			}

			if (!multiTouch) {
				if (Math.abs(velocityX) >= 2000 || Math.abs(velocityY) >= 2000) {
					// An older fling still running is flagged and interrupted so two threads never
					// pan at once.
					if (flingThread != null && flingThread.isAlive()) {
						flingCancelled = true;
						flingThread.interrupt();
					}

					flinging = true;
					final int maxTimes = iMaxTimes;
					flingThread = null;
					flingCancelled = false;
					flingThread = new Thread(new Runnable() {
						public void run() {
							int counterX = 1;
							// The interrupt ends this fling even once a newer fling has cleared the flag.
							while (flingCancelled == false && !Thread.currentThread().isInterrupted() && counterX <= maxTimes) {
								long startTime = System.currentTimeMillis();
								panByPixels(dragX, dragY);
								// Each step sleeps what is left of 30 ms after the pan; a pan that
								// took longer skips the sleep.
								long duration = 30 - (System.currentTimeMillis() - startTime);
								if (duration >= 0) {
									try {
										Thread.sleep(duration);
									} catch (InterruptedException e) {
										break;
									}
								}
								counterX++;
							}

							if (counterX > maxTimes) {
								flinging = false;

								if (lastTouchUpTime == 0) {
									return;
								}
								if ((System.currentTimeMillis() - lastTouchUpTime) >= 400) {
									if (scrollStopListener != null)
										scrollStopListener.onScrollStopped(getZoomLevel(),
												getCenterPoint());

									if (centerPinned) {
										applyTargetCenter();
									}
								}
							}
						}
					});
					flingThread.start();
				}
			}
		}
		return true;
	}

	@Override
	public void onScaleEnd(float x, PointF point) {
		previousZoom = zoomValue;
	}

	@Override
	public void onScale(float x, float detailsScaleFactor) {
		this.scaling = true;

		if (!userScrollZoomEnabled) {
			float dZoom = (float) ((Math.log(detailsScaleFactor) / Math.log(2)) * 0.6);
			float newScaleFactor = previousZoom + dZoom;

			float diff = Math.abs((newScaleFactor - zoomValue));
			if (diff > 0.02) {
				if (newScaleFactor > getMaximumShownMapZoom() || newScaleFactor < getMinimumShownMapZoom()) {
					if (newScaleFactor > getMaximumShownMapZoom()) {
						updateZoom(getMaximumShownMapZoom(), false);
					} else {
						updateZoom(getMinimumShownMapZoom(), false);
					}
				} else {
					updateZoom(newScaleFactor, false);
				}
			}
		}
	}

	@Override
	public boolean onScroll(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float paramFloat1,
							float paramFloat2) {
		if (gestureHandler.isScaling() != true && touchState == STATE_DRAGGING) {
			if (!userScrollZoomEnabled)
				updatePosition(paramMotionEvent2.getX() + paramFloat1, paramMotionEvent2.getY() + paramFloat2,
						paramMotionEvent2.getX(),
						paramMotionEvent2.getY(), true);
		}
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		if (userScrollZoomEnabled) {
			return false;
		}
		if (getZoomLevel() < map.getMaxZoom()) {
			if (centerPinned) {
				centerPinned = isTargetInView();
			}
			GeoPoint target = screenToLocation(e.getX(), e.getY());
			getAnimatedDraggingThread().moveTo(getLatitude(), getLongitude(), target.getLatitude(),
					target.getLongitude(),
					getZoom(),
					getZoom() + 1, (int) getTileSize(), getRotateData(), true);
		}
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	public void setOnMarkerClickEvent(MarkerClickListener markerClickListener) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean consumed = false;

		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			multiTouch = false;
			touchState = STATE_DRAGGING;
			PointF pd = new PointF(ev.getX(), ev.getY());
			GeoPoint pt = screenToLocation(pd.x, pd.y);
			if (clickListener != null) {
				clickListener.onTouchDown(markerLayer.getItemsAt(pd), poiLayer.getItemsAt(pd), pt, pd);
			}
			if (!userScrollZoomEnabled) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;

		case MotionEvent.ACTION_MOVE: {
			if (scrollingListener != null) {
				scrollingListener.onScrolling(getZoomLevel(), getCenterPoint());
			}
			break;
		}

		case MotionEvent.ACTION_UP:

			// A single-finger release leaves compass mode and rotates back to north up.
			if (touchState != STATE_MULTITOUCH) {
				if (compassMode) {
					compassMode = false;
					this.setRotate(0);
				}
			}

			touchState = STATE_IDLE;
			PointF p = new PointF(ev.getX(), ev.getY());
			GeoPoint pg = screenToLocation(p.x, p.y);
			if (clickListener != null) {
				clickListener.onTouchUp(markerLayer.getItemsAt(p), poiLayer.getItemsAt(p), pg, p);
			}

			// With scroll animation, the stop is reported from a thread after 400 ms, and only
			// when no fling is running and no newer touch-up came in meanwhile; without it, it is
			// reported at once.
			if (scrollAnimation) {

				new Thread(new Runnable() {
					@Override
					public void run() {

						try {
							Thread.sleep(400);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						if (flinging) {
							return;
						}

						if (lastTouchUpTime == 0) {
							return;
						}
						if ((System.currentTimeMillis() - lastTouchUpTime) >= 400) {
							if (scrollStopListener != null)
								scrollStopListener.onScrollStopped(getZoomLevel(), getCenterPoint());
						}
					}
				}).start();

				// Set after the thread starts; the thread reads it only after its 400 ms sleep.
				lastTouchUpTime = System.currentTimeMillis();

			} else {
				if (scrollStopListener != null)
					scrollStopListener.onScrollStopped(getZoomLevel(), getCenterPoint());
			}

			if (centerPinned && (savedLongitude != longitude || savedLatitude != latitude)) {
				applyTargetCenter();
			}

			if (!userScrollZoomEnabled) {
				getParent().requestDisallowInterceptTouchEvent(false);
			}

			break;

		case MotionEvent.ACTION_POINTER_DOWN:

			multiTouch = true;
			touchState = STATE_MULTITOUCH;
			if (flingThread != null && flingThread.isAlive()) {
				flingCancelled = true;
				flingThread.interrupt();
			}
			if (centerPinned) {
				centerPinned = isTargetInView();
				if (centerPinned && (savedLongitude != longitude || savedLatitude != latitude)) {
					applyTargetCenter();
				}
			}
			break;

		case MotionEvent.ACTION_POINTER_UP:
			multiTouch = true;
			touchState = STATE_MULTITOUCH;
			break;

		}

		// A new touch stops any running animation and clears the zoom command.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && draggingThread != null) {
			draggingThread.cancel();
		}

		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			zoomAction = ZOOM_ACTION_COMMAND_NONE;
		}

		consumed = gestureHandler.handleTouchEvent(ev);

		if (!consumed) {
			gestureDetector.onTouchEvent(ev);
		}

		return true;
	}

	public MapAnimator getAnimatedDraggingThread() {
		return draggingThread;
	}

	public void setOnClickListenerCallBack(MapClickListener mapClickListener) {
		clickListener = mapClickListener;
	}

	public void setOnCalloutRightButtonClickListener(CalloutListener calloutcListener) {
		calloutListener = calloutcListener;
	}

	public void setOnEnableScrollWithZoomLevelListener(ScrollingListener onscrollingListener) {
		scrollingListener = onscrollingListener;
	}

	public void setOnDisableScrollWithZoomLevelListener(ScrollStopListener onscrollStopListener) {
		scrollStopListener = onscrollStopListener;
	}

	public void setOnLongClickListenerCallback(LongClickListener onlongClickListener) {
		longClickListener = onlongClickListener;
	}

	public void setOnClickReverseLabelListener(ReverseLabelClickListener reverseLabelClickListener) {
		reverseLabelListener = reverseLabelClickListener;

	}

	public void setOnApiKeyListener(ApiKeyListener apiKeyL) {
		apiKeyListener = apiKeyL;
	}

	public GeoPoint getCenterPoint() {
		return new GeoPoint(latitude, longitude);
	}

	public GeoPoint getLocationPoint() {
		return new GeoPoint(locationLatitude, locationLongitude);
	}

	/**
	 * Looks up a marker layer item by id under that map's lock.
	 */
	public PoiItem getMarkerItem(String id) {
		synchronized (markerLayer.items) {
			return markerLayer.items.get(id);
		}
	}

	/**
	 * Snapshot of all markers in insertion order, which is also draw order.
	 */
	public ArrayList<Marker> getAllMarkerItem2() {
		synchronized (markers) {
			Iterator<String> it = markers.keySet().iterator();
			ArrayList<Marker> markerItem = new ArrayList<Marker>();
			while (it.hasNext()) {
				String key = it.next();
				markerItem.add((Marker) markers.get(key));
			}

			return markerItem;
		}
	}

	/**
	 * Removing before putting replaces any item with the same id.
	 */
	public void addMarker(PoiItem item) {
		if (item != null) {
			try {
				synchronized (markerLayer.items) {
					markerLayer.items.remove(item.getId());
					markerLayer.items.put(item.getId(), item);
					postInvalidate();
				}
			} catch (Exception e) {
			}
		}
	}

	public void setPOIRotate(boolean enable) {
		this.poiLayer.setRotate(enable);
	}

	public void setPathRotate(boolean enable) {
		this.pathLayer.setRotate(enable);
	}

	public void setMarkerRotate(boolean enable) {
		this.markerLayer.setRotate(enable);
	}

	/**
	 * Switches drawTile to filling whole missing tiles with this colour instead of the grid of
	 * empty bitmaps.
	 */
	public void setTMapBackgroundColor(int backgroundColor) {
		this.solidBackground = false;
		backgroundPaint.setColor(backgroundColor);
	}

	/**
	 * Takes longitude first; both values pass through the projection's adjust functions at the
	 * current zoom.
	 */
	public void setCenterLocation(double longitude, double latitude) {
		this.longitude = Projection.adjustLongitude(getZoom(), longitude);
		this.latitude = Projection.adjustLatitude(getZoom(), latitude);
		this.postInvalidate();
	}

	/**
	 * Creates the updater when missing, since detaching the view may have cleared it.
	 */
	public void setTrackingMode(boolean enable) {
		if (enable) {
			if (trackingController == null) {
				trackingController = new PeriodicLocationUpdater(this);
			}
			trackingController.start();
		} else {
			if (trackingController == null) {
				trackingController = new PeriodicLocationUpdater(this);
			}
			trackingController.stop();
		}
	}

	public boolean getIsTracking() {
		return trackingController.isTracking();
	}

	public void setTMapLogoPosition(LogoPosition nPos) {
		if (nPos == null) {
			this.logoPosition = LogoPosition.POSITION_BOTTOMRIGHT;
		} else {
			this.logoPosition = nPos;
		}
		postInvalidate();
	}

	public void setUserScrollZoomEnable(boolean enable) {
		this.userScrollZoomEnabled = enable;
	}

	/**
	 * Forces the type 2 source, whose URL depends on httpsMode, and empties the cache so tiles are
	 * fetched again.
	 */
	public void setHttpsMode(boolean enable) {
		this.httpsMode = enable;
		Projection.setTileName("anTileKoHd");
		tileType = 2;
		tileCache.setTileType(2);
		tileCache.clear();
		updateTileSource();
		postInvalidate();
	}

	public void setScrollAnimation(boolean val) {
		this.scrollAnimation = val;
	}

	/**
	 * Pins the screen position where the target currently appears, measured against the old
	 * centre, then moves the centre onto the target and records it so later touch-ups can tell
	 * whether the user moved the map.
	 */
	private void applyTargetCenter() {
		pinnedCenterX = getScreenXForLocation(targetLongitude, targetLatitude);
		pinnedCenterY = getScreenYForLocation(targetLongitude, targetLatitude);
		longitude = targetLongitude;
		latitude = targetLatitude;
		savedLongitude = longitude;
		savedLatitude = latitude;
		postInvalidate();
	}

	/**
	 * Unlike getRotatedScreenX, ignores rotation.
	 */
	public int getScreenXForLocation(double geoLongitude, double geoLatitude) {
		return (int) ((projection.toTileX(getZoom(), geoLongitude, geoLatitude) - getXTile()) *
				getTileSize() + getCenterPointX());
	}

	public int getScreenYForLocation(double geoLongitude, double geoLatitude) {
		double nResultY = 0;
		double yTile = projection.toTileY(getZoom(), geoLongitude, geoLatitude);
		if (map != null && map.getDirection() <= 0) {
			nResultY = -(yTile - getYTile()) * getTileSize();
		} else {
			nResultY = (yTile - getYTile()) * getTileSize();
		}
		return (int) (nResultY + getCenterPointY());
	}

	private double targetLongitude = 0;
	private double targetLatitude = 0;
	private boolean centerPinned = false;
	private int pinnedCenterX = 0;
	private int pinnedCenterY = 0;

	/**
	 * True only when the target has positive coordinates and lies inside the current view's
	 * top-left/bottom-right latitude and longitude box. When that fails while pinned, the centre
	 * moves to the point under the middle of the view, because the drawn centre may sit elsewhere
	 * while pinned.
	 */
	private boolean isTargetInView() {
		if (targetLongitude > 0 && targetLatitude > 0) {
			GeoPoint topLeft = getLeftTopPoint();
			GeoPoint bottomRight = getRightBottomPoint();
			if (topLeft.getLatitude() >= targetLatitude && bottomRight.getLatitude() <= targetLatitude) {
				if (topLeft.getLongitude() <= targetLongitude && bottomRight.getLongitude() >= targetLongitude) {
					return true;
				}
			}
		}
		if (centerPinned) {
			GeoPoint gp = screenToLocation(getWidth() / 2, getHeight() / 2);
			longitude = gp.getLongitude();
			latitude = gp.getLatitude();
		}
		return false;
	}

	/**
	 * A tile bitmap with the screen position it was drawn at, collected while slide mode is on.
	 */
	public class SlideTile {
		public Bitmap bitmap;
		public float positionX;
		public float positionY;

		public SlideTile(Bitmap image, float offsetX, float offsetY) {
			bitmap = image;
			positionX = offsetX;
			positionY = offsetY;
		}
	}

}
