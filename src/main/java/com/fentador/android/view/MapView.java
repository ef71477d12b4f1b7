package com.fentador.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import com.fentador.androidlib.R;
import com.fentador.core.control.Director;
import com.fentador.core.model.World;
import com.fentador.core.model.action.Action;
import com.fentador.core.model.action.ActionList;
import com.fentador.core.model.action.BuildAction;
import com.fentador.core.model.action.GatherAction;
import com.fentador.core.model.action.MoveAction;
import com.fentador.core.model.action.PurchaseAction;
import com.fentador.core.model.event.Event;
import com.fentador.core.model.event.EventList;
import com.fentador.core.model.map.Border;
import com.fentador.core.model.map.Formation;
import com.fentador.core.model.map.Location;
import com.fentador.core.model.map.LocationList;
import com.fentador.core.model.map.Map;
import com.fentador.core.model.map.Rectangle;
import com.fentador.core.model.player.Entity;
import com.fentador.core.model.player.Relation;
import com.fentador.core.model.world.Building;
import com.fentador.core.model.world.Province;
import com.fentador.core.model.world.ProvinceList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Scrollable, wrapping map of provinces. Province overlays, borders and icons are painted once
 * into an offscreen bitmap and rebuilt only when the game state changes. Selection highlights,
 * blinking and popups are drawn over it on every frame. A low-priority background thread drives
 * fling deceleration and blink timing, and posts all view changes back to the UI thread through
 * the handler.
 */
public class MapView extends View implements Runnable, Director.DirectorListener {

    private static Logger logger = Logger.getLogger("com.fentador.android");

    private static final int PROVINCE_BRIGHTEN_COLOR = 0x50FFFFFF;
    private static final int PROVINCE_DARKEN_COLOR = 0x60000000;
    /**
     * Edge length in map pixels of one cell of the hit-test grid in lookupTable.
     */
    private static final int LOOKUP_SPACING = 120;
    /**
     * Milliseconds between toggles of the selection highlight, so a full on/off cycle takes twice
     * this.
     */
    public static final int BLINK_TIME = 500;

    private Director director;
    private Map map;

    private OnProvinceListener provinceListener;
    private OnScrollListener scrollListener;

    private List<Integer> sources = new ArrayList<Integer>();
    private List<Integer> targets = new ArrayList<Integer>();
    private boolean showTroops = false;
    private Province showProvince = null;
    private boolean showRuler = false;
    /**
     * Uptime in milliseconds at which blink next flips. Long.MAX_VALUE means no selection is
     * active, so the run loop never flips it.
     */
    private long nextBlink = Long.MAX_VALUE;
    private boolean blink = false;
    /**
     * Guards decelerating, vx and vy, which are shared between the touch handler, the run loop and
     * the posted deceleration step.
     */
    private Object threadSync = new Object();

    private Bitmap mapBitmap;
    /**
     * Top-left of the viewport in map pixels. Negative values occur only when the map is smaller
     * than the view and is being centered or bottom-aligned.
     */
    int scrollX;
    int scrollY;
    int mapWidth;
    int mapHeight;

    private ItemResource itemResource;
    private FlagResource flagResource;

    private Paint microFont;
    private Paint largeFont;
    private Paint infoFont;

    private Bitmap bitmap;
    private boolean bitmapUpdate;
    private Canvas bitmapCanvas;

    private Path[] provincePaths;
    private Paint provincePaint;
    private Shader level1VassalShader;
    private Shader level2VassalShader;

    /**
     * lookupTable[row][col] lists the indices of every land area whose bounding box overlaps that
     * grid cell. getProvince uses it so a tap tests only a few polygons.
     */
    private List<Integer>[][] lookupTable;

    private Handler handler;
    private Thread thread;

    /**
     * Released in onDetachedFromWindow, so a view that has been detached cannot take touch input
     * again.
     */
    private VelocityTracker velocityTracker = VelocityTracker.obtain();
    private boolean decelerating = false;

    private float vx;
    private float vy;

    private Entity troopEntity;
    private boolean troopAttack;
    private int troopMilitary;
    private boolean troopRuler;
    private boolean rulerKilled;
    private Entity rulerEntity;

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context) {
        super(context);
    }

    /**
     * Must be called before the view is laid out or drawn. onDraw, activate and the listeners
     * registered here all dereference map, director and mapBitmap. An IOException while loading
     * the image is only logged, which leaves mapBitmap null for the getWidth call below.
     */
    public void setup(Director director, Map map, ItemResource itemResource,
            FlagResource flagResource) {
        this.director = director;
        this.map = map;
        this.itemResource = itemResource;
        this.flagResource = flagResource;

        setDrawingCacheEnabled(false);
        setWillNotCacheDrawing(true);

        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // RGB_565 uses two bytes per pixel instead of four, which halves the memory for the
            // opaque base image.
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            long mapId = director.getWorld().getMap();
            mapBitmap = BitmapFactory.decodeStream(getContext().getAssets().open("map_" + mapId + "/map_image.png"), null, opts);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Error loading map image.", e);
        }
        scrollX = 0;
        scrollY = 0;
        mapWidth = mapBitmap.getWidth();
        mapHeight = mapBitmap.getHeight();

        microFont = new Paint();
        microFont.setAntiAlias(true);
        microFont.setTextAlign(Paint.Align.RIGHT);
        microFont.setTextSize(9);
        microFont.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        largeFont = new Paint();
        largeFont.setAntiAlias(true);
        largeFont.setTextAlign(Paint.Align.RIGHT);
        largeFont.setTextSize(14);
        largeFont.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        infoFont = new Paint();
        infoFont.setColor(0xFFE0E0E0);
        infoFont.setAntiAlias(true);
        infoFont.setTextAlign(Paint.Align.LEFT);
        infoFont.setTextSize(11);
        infoFont.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        Bitmap level1VassalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shader_vassal_level1);
        level1VassalShader = new BitmapShader(level1VassalBitmap,
                Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        Bitmap level2VassalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shader_vassal_level2);
        level2VassalShader = new BitmapShader(level2VassalBitmap,
                Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

        List<LocationList> landAreas = map.getFormation().getLandAreas();
        provincePaths = new Path[landAreas.size()];
        // Each land area becomes one closed polygon path. The index i must line up with the
        // province index in the world's ProvinceList, because onDraw pairs provincePaths[i] with
        // provinceList.get(i).
        for (int i = 0; i < landAreas.size(); i++) {
            LocationList area = landAreas.get(i);
            Path path = new Path();
            for (int k = 0; k < area.size(); k++) {
                Location location = area.get(k);
                int x = location.getX();
                int y = location.getY();
                if (k == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            path.close();
            provincePaths[i] = path;
        }

        provincePaint = new Paint();
        provincePaint.setAntiAlias(true);
        provincePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        // Ceiling division, so a partial last column or row still gets a cell. For example, a
        // 1000-pixel-wide map gives (1000 + 119) / 120 = 9 columns.
        int numCols = (mapWidth + LOOKUP_SPACING - 1) / LOOKUP_SPACING;
        int numRows = (mapHeight + LOOKUP_SPACING - 1) / LOOKUP_SPACING;
        lookupTable = new ArrayList[numRows][numCols];
        for (int i = 0; i < numRows; i++) {
            for (int k = 0; k < numCols; k++) {
                lookupTable[i][k] = new ArrayList<Integer>();
            }
        }
        for (int i = 0; i < landAreas.size(); i++) {
            LocationList landArea = landAreas.get(i);
            Rectangle bounds = landArea.bounds();
            // Registers the area in every cell its bounding box touches, from the cell of the
            // top-left pixel to the cell of the last pixel (x + width - 1). Indices past the grid
            // are clamped to the last row or column so an area at the edge cannot overrun the
            // table.
            int xl = bounds.getX() / LOOKUP_SPACING;
            int yl = bounds.getY() / LOOKUP_SPACING;
            if (xl >= numCols) {
                xl = numCols - 1;
            }
            if (yl >= numRows) {
                yl = numRows - 1;
            }
            int xu = (bounds.getX() + bounds.getWidth() - 1) / LOOKUP_SPACING;
            int yu = (bounds.getY() + bounds.getHeight() - 1) / LOOKUP_SPACING;
            if (xu >= numCols) {
                xu = numCols - 1;
            }
            if (yu >= numRows) {
                yu = numRows - 1;
            }
            for (int y = yl; y <= yu; y++) {
                for (int x = xl; x <= xu; x++) {
                    lookupTable[y][x].add(Integer.valueOf(i));
                }
            }
        }

        setOnTouchListener(new OnTouchListener() {
            private int xSelect0;
            private int ySelect0;
            private int xScroll0;
            private int yScroll0;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // A new touch stops any running fling and records the starting finger and scroll
                // positions. Drags are measured against this fixed origin rather than against the
                // previous move event.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    synchronized (threadSync) {
                        decelerating = false;
                    }
                    velocityTracker.addMovement(event);
                    xSelect0 = Math.round(event.getX());
                    ySelect0 = Math.round(event.getY());
                    xScroll0 = scrollX;
                    yScroll0 = scrollY;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    velocityTracker.addMovement(event);
                    int dx = Math.round(event.getX()) - xSelect0;
                    int dy = Math.round(event.getY()) - ySelect0;
                    int x = xScroll0 - dx;
                    int y = yScroll0 - dy;
                    activate(x, y);
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        && provinceListener != null) {
                    int xSelect = Math.round(event.getX());
                    int ySelect = Math.round(event.getY());
                    if (Math.abs(xSelect - xSelect0) < 25
                            && Math.abs(ySelect - ySelect0) < 25) {
                        // Screen position plus scroll, taken modulo the map size, so taps on the
                        // wrapped-around copy hit the right province. getProvince returns -1 for
                        // sea or off-grid points, and that value is passed on to the listener
                        // unchanged.
                        int x = (scrollX + xSelect) % mapWidth;
                        int y = (scrollY + ySelect) % mapHeight;
                        int provinceId = getProvince(x, y);
                        provinceListener.onProvince(MapView.this, provinceId);
                    } else {
                        synchronized (threadSync) {
                            decelerating = true;
                            velocityTracker.addMovement(event);
                            // Units of 1 mean pixels per millisecond. The sign is inverted because
                            // dragging the finger right scrolls the view left.
                            velocityTracker.computeCurrentVelocity(1);
                            vx = -velocityTracker.getXVelocity();
                            vy = -velocityTracker.getYVelocity();
                            velocityTracker.clear();
                        }
                    }
                }
                return true;
            }
        });

        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Each D-pad press scrolls by 80 pixels. Returning false below leaves the key
                    // unconsumed, so other handlers still receive it.
                    int increment = 80;
                    int x = scrollX;
                    int y = scrollY;

                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        x -= increment;
                        activate(x, y);
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        x += increment;
                        activate(x, y);
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        y -= increment;
                        activate(x, y);
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        y += increment;
                        activate(x, y);
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                        // The center key jumps to the player's ruler position.
                        activate(director.getEntity().getRulerPosition());
                    }
                }
                return false;
            }
        });

        director.addDirectorListener(this);
    }

    /**
     * Centers the view on the province's land location. A null province is ignored. Before layout,
     * when the width is still 0, a fixed 150-pixel offset stands in for half the view size.
     */
    public void activate(Province province) {
        if (province != null) {
            ProvinceList provinceList = director.getWorld().getProvinceList();
            int provinceId = provinceList.indexOf(province);
            Location location = map.getFormation().getLandLocations().get(provinceId);
            if (getWidth() > 0) {
                activate(location.getX() - getWidth() / 2, location.getY()
                        - getHeight() / 2);
            } else {
                activate(location.getX() - 150, location.getY() - 150);
            }
        }
    }

    /**
     * Sets the scroll position. On an axis the formation connects, the coordinate wraps into [0,
     * size), so -50 on a 1000-wide map becomes 950. On an axis it does not connect, the coordinate
     * is clamped so the view stays inside the map. Notifies the scroll listener and redraws.
     */
    public void activate(int x, int y) {
        if (map.getFormation().isConnectedHorizontal()) {
            while (x < 0) {
                x += mapWidth;
            }
            x %= mapWidth;
        } else {
            if (x < 0) {
                x = 0;
            } else if (x > mapWidth - getWidth()) {
                x = mapWidth - getWidth();
            }
        }
        if (map.getFormation().isConnectedVertical()) {
            while (y < 0) {
                y += mapHeight;
            }
            y %= mapHeight;
        } else {
            if (y < 0) {
                y = 0;
            } else if (y > mapHeight - getHeight()) {
                y = mapHeight - getHeight();
            }
        }

        int scrollXTarget = x;
        int scrollYTarget = y;

        // A map narrower than the view is centered horizontally. A map shorter than the view is
        // aligned to the bottom by the full difference. Either case overrides the wrapped or
        // clamped value computed above.
        if (mapWidth < getWidth()) {
            scrollXTarget = -(getWidth() - mapWidth) / 2;
        }

        if (mapHeight < getHeight()) {
            scrollYTarget = -(getHeight() - mapHeight);
        }

        scrollX = scrollXTarget;
        scrollY = scrollYTarget;

        if (scrollListener != null) {
            scrollListener.onScroll(this, getScrollArea());
        }
        invalidate();
    }

    /**
     * Viewport as fractions of the map size. The third and fourth arguments carry the width and
     * height fractions, not right and bottom edges.
     */
    public RectF getScrollArea() {
        float x = (float) scrollX / mapWidth;
        float y = (float) scrollY / mapHeight;
        float w = (float) getWidth() / mapWidth;
        float h = (float) getHeight() / mapHeight;
        return new RectF(x, y, w, h);
    }

    /**
     * Returns the index of the first land area in the cell's list that contains (x, y), or -1 when
     * the point lies outside the grid or inside no area. Coordinates must already be wrapped into
     * map space.
     */
    private int getProvince(int x, int y) {
        List<LocationList> landAreas = map.getFormation().getLandAreas();
        int xl = x / LOOKUP_SPACING;
        int yl = y / LOOKUP_SPACING;
        if (xl >= 0 && yl >= 0 && xl < lookupTable[0].length
                && yl < lookupTable.length) {
            List<Integer> provinceIds = lookupTable[yl][xl];
            for (int i = 0; i < provinceIds.size(); i++) {
                int provinceId = provinceIds.get(i);
                LocationList landArea = landAreas.get(provinceId);
                if (landArea.inside(x, y)) {
                    return provinceId;
                }
            }
        }
        return -1;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Copied to a local so the null check and the calls that follow use the same reference.
        // Until setup has run, resizing does nothing.
        Director tempDirector = director;
        if (tempDirector != null && tempDirector.getEntity() != null) {
            Province province = tempDirector.getEntity().getRulerPosition();
            activate(province);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The Handler binds to the looper of the calling thread, which is the UI thread here. The
        // worker thread posts its updates through it.
        handler = new Handler();
        thread = new Thread(this);
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Setting the field to null is what ends the run loop, because run only continues while
        // this field still equals its own thread.
        thread = null;

        velocityTracker.recycle();
        velocityTracker = null;

        setOnTouchListener(null);
        setOnKeyListener(null);
        if (director == null) {
            // never set up, as when the game's first setup failed: nothing more to release
            return;
        }

        mapBitmap.recycle();
        mapBitmap = null;

        handler = null;
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        bitmapCanvas = null;

        director.removeDirectorListener(this);

        System.gc();
        System.runFinalization();
        System.gc();
    }

    /**
     * Ticks about every 50 ms. On each tick it posts one deceleration step while a fling is active
     * and flips the blink state when nextBlink has passed. The loop exits once thread no longer
     * refers to the current thread.
     */
    @Override
    public void run() {
        Runnable updateVelocityGUI = new Runnable() {
            @Override
            public void run() {
                // Posted runnables can still execute after detach. The null check stops them from
                // scrolling a view whose resources have been released.
                if (thread != null) {
                    synchronized (threadSync) {
                        if (decelerating) {
                            // Friction subtracts a fixed 0.035 px/ms from the speed on each 50 ms
                            // tick while keeping the direction. At 1 px/ms a fling moves 50 px on
                            // the first tick and stops after about 28 ticks.
                            float f = 0.035F;
                            float v = (float) Math.sqrt(vx * vx + vy * vy);
                            if (v > f) {
                                vx -= vx * f / v;
                                vy -= vy * f / v;

                                int dx = Math.round(vx * 50F);
                                int dy = Math.round(vy * 50F);
                                int x = scrollX + dx;
                                int y = scrollY + dy;

                                activate(x, y);
                            } else {
                                decelerating = false;
                            }
                        }
                    }
                }
            }
        };
        Runnable updateBlinkGUI = new Runnable() {
            public void run() {
                invalidate();
            }
        };

        int ms = 50;
        long nextTick = SystemClock.uptimeMillis() + ms;
        Thread currentThread = Thread.currentThread();

        while (thread == currentThread) {
            synchronized (threadSync) {
                if (decelerating) {
                    handler.post(updateVelocityGUI);
                }
            }

            if (SystemClock.uptimeMillis() >= nextBlink) {
                blink = !blink;
                // Advancing from the previous deadline rather than from the current time keeps the
                // blink period steady even when ticks run late.
                nextBlink += BLINK_TIME;
                handler.post(updateBlinkGUI);
            }

            try {
                long now = SystemClock.uptimeMillis();
                long sleep = nextTick - now;
                // Sleeps until the next fixed tick. If the loop has fallen behind, it restarts the
                // schedule from now instead of running a burst of catch-up ticks.
                if (sleep > 0) {
                    Thread.sleep(sleep);
                    nextTick += ms;
                } else {
                    nextTick = SystemClock.uptimeMillis() + ms;
                }
            } catch (InterruptedException e) {
                logger.log(Level.SEVERE, "Sleep error.", e);
            }
        }
    }

    /**
     * A single target takes precedence over a single source. With any other combination it returns
     * -1, and the ruler and troop popups in onDraw index landLocations with that value.
     */
    public int selectedActive() {
        if (targets.size() == 1) {
            return targets.get(0);
        } else if (sources.size() == 1) {
            return sources.get(0);
        } else {
            return -1;
        }
    }

    public int selected() {
        return selectedSource(true);
    }

    public int selectedSource(boolean source) {
        int provinceId = -1;
        if (source) {
            if (sources.size() > 0) {
                provinceId = sources.get(0);
            }
        } else {
            if (targets.size() > 0) {
                provinceId = targets.get(0);
            }
        }
        return provinceId;
    }

    public void selectSource(int source) {
        selectSourceTarget(source, -1);
    }

    public void selectSourceTarget(int source, int target) {
        List<Integer> targets = new ArrayList<Integer>();
        if (target >= 0) {
            targets.add(target);
        }
        selectSourceTargets(source, targets);
    }

    public void selectSourceTargets(int source, List<Integer> targets) {
        List<Integer> sources = new ArrayList<Integer>();
        if (source >= 0) {
            sources.add(source);
        }
        selectSourcesTargets(sources, targets);
    }

    /**
     * Keeps the given lists themselves as the selection rather than copies, so deselect's clear()
     * also empties the caller's lists. Starts the highlight in the visible phase, with the first
     * flip one BLINK_TIME later.
     */
    public void selectSourcesTargets(List<Integer> sources, List<Integer> targets) {
        this.sources = sources;
        this.targets = targets;
        blink = true;
        nextBlink = SystemClock.uptimeMillis() + BLINK_TIME;
        invalidate();
    }

    public void deselect() {
        sources.clear();
        targets.clear();
        blink = false;
        nextBlink = Long.MAX_VALUE;
        invalidate();
    }

    /**
     * Only stores the popup state. The caller has to trigger a redraw for it to appear.
     */
    public void showTroops(Entity entity, boolean attack, int military, boolean ruler) {
        showTroops = true;
        troopEntity = entity;
        troopAttack = attack;
        troopMilitary = military;
        troopRuler = ruler;
    }

    public void hideTroops() {
        showTroops = false;
    }

    public boolean isTroopAttack() {
        return troopAttack;
    }

    public void showProvince(Province province) {
        showProvince = province;
    }

    public void hideProvince() {
        showProvince = null;
    }

    public void showRuler(Entity rulerEntity, boolean rulerKilled) {
        showRuler = true;
        this.rulerEntity = rulerEntity;
        this.rulerKilled = rulerKilled;
    }

    public void hideRuler() {
        showRuler = false;
    }

    @Override
    public void handleState(Director.State state) {
        reDraw();
    }

    @Override
    public void handleEvent(Event event, boolean executed) {
        reDraw();
    }

    @Override
    public void handleEvents(EventList events) {
        reDraw();
    }

    @Override
    public void handleAction(Action action) {
        reDraw();
    }

    @Override
    public void handleActionUndo() {
        reDraw();
    }

    /**
     * Marks the offscreen bitmap stale so the next onDraw repaints every province, border and icon
     * from the current world state.
     */
    private void reDraw() {
        bitmapUpdate = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The offscreen bitmap is created lazily at full map size. Nothing is drawn while the map
        // size is unknown.
        if (bitmap == null) {
            if (mapWidth == 0 || mapHeight == 0) {
                return;
            }
            bitmap = Bitmap.createBitmap(mapWidth, mapHeight, Bitmap.Config.ARGB_8888);
            // Density 0 stops drawBitmap from scaling the cache, so one bitmap pixel always maps
            // to one map coordinate.
            bitmap.setDensity(0);
            bitmapCanvas = new Canvas(bitmap);
            bitmapUpdate = true;
        }

        if (bitmapUpdate) {
            bitmapUpdate = false;
            bitmapCanvas.drawBitmap(mapBitmap, 0, 0, null);

            World world = director.getWorld();
            Entity entity = director.getEntity();
            ProvinceList provinceList = world.getProvinceList();
            List<Location> landLocations = map.getFormation().getLandLocations();

            for (int i = 0; i < provinceList.size(); i++) {
                Province province = provinceList.get(i);
                Entity owner = province.getOwner();
                Path path = provincePaths[i];

                // Provinces are filled with alpha 0x90 over the base image. Unowned provinces use
                // grey, and owned ones use the owner's RGB with that alpha forced in.
                int color = 0x90AAAAAA;
                if (owner != null) {
                    color = (province.getOwner().getColor() & 0x00FFFFFF)
                            | 0x90000000;
                }
                provincePaint.setColor(color);
                bitmapCanvas.drawPath(path, provincePaint);

                if (owner != null) {
                    int vassalLevel = owner.getDiplomacy().getVassalLevel();
                    // Vassals get a second pass with a tiled pattern. Level 1 uses one shader and
                    // any higher level uses the other. The shader is cleared afterwards so later
                    // fills stay plain.
                    if (vassalLevel > 0) {
                        provincePaint.setShader(vassalLevel == 1 ? level1VassalShader
                                : level2VassalShader);
                        bitmapCanvas.drawPath(path, provincePaint);
                        provincePaint.setShader(null);
                    }
                }
            }

            Bitmap[] borderImages = itemResource.getBorderImages();
            boolean noDiplomacy = world.getSetup().isNoDiplomacy();
            Formation formation = map.getFormation();
            for (int i = 0; i < provinceList.size(); i++) {
                Province province = provinceList.get(i);
                ProvinceList neighbours = province.getNeighbors();
                for (int k = 0; k < neighbours.size(); k++) {
                    Province neighbour = neighbours.get(k);
                    Entity entity0 = province.getOwner();
                    Entity entity1 = neighbour.getOwner();
                    // Border markers are drawn only between provinces with different owners. Each
                    // marker is centered on its border point by the -3 offset, and its image is
                    // picked by the relation ordinal, which is always NEUTRAL when diplomacy is
                    // off or the province is unowned.
                    if (entity0 != entity1) {
                        int b0 = i;
                        int b1 = provinceList.indexOf(neighbour);
                        Border border = formation.getBorder(b0, b1);
                        if (border != null) {
                            LocationList borderLocations = border.getLocations();
                            for (int b = 0; b < borderLocations.size(); b++) {
                                Location location = borderLocations.get(b);
                                int x = location.getX();
                                int y = location.getY();
                                int index = Relation.NEUTRAL.ordinal();
                                if (!noDiplomacy) {
                                    if (entity0 == null) {
                                        index = Relation.NEUTRAL.ordinal();
                                    } else {
                                        index = entity0.getDiplomacy().getRelation(entity1).ordinal();
                                    }
                                }
                                bitmapCanvas.drawBitmap(borderImages[index], x - 3, y - 3, null);
                            }
                        }
                    }
                }
            }

            // Collects the provinces touched by pending actions: targets of moves, gathers and
            // purchases get the attack marker, and planned towers are drawn as if already built.
            ActionList actions = director.actions();

            Set<Province> towerSources = new HashSet<Province>();
            Set<Province> attackTargets = new HashSet<Province>();
            for (int k = 0; k < actions.size(); k++) {
                Action action = actions.get(k);
                if (action instanceof MoveAction) {
                    MoveAction moveAction = (MoveAction) action;
                    attackTargets.add(moveAction.getTarget(world));
                } else if (action instanceof GatherAction) {
                    GatherAction gatherAction = (GatherAction) action;
                    attackTargets.add(gatherAction.getProvince(world));
                } else if (action instanceof PurchaseAction) {
                    PurchaseAction purchaseAction = (PurchaseAction) action;
                    attackTargets.add(purchaseAction.getProvince(world));
                } else if (action instanceof BuildAction) {
                    BuildAction buildAction = (BuildAction) action;
                    if (buildAction.getBuilding() == Building.TOWER) {
                        towerSources.add(buildAction.getProvince(world));
                    }
                }
            }

            Bitmap[] populationImages = itemResource.getPopulationImages();
            Bitmap[] economyImages = itemResource.getEconomyImages();
            // Splits 0 to 100000 into image buckets. For example, with 5 images minPopulation =
            // 100000 / 9 = 11111 and populationStep = 20000, so a population of 50000 maps to
            // index (50000 - 11111) / 20000 = 1. Nothing is drawn at or below the minimum.
            int minPopulation = 100000 / (populationImages.length * 2 - 1);
            int populationStep = 100000 / populationImages.length;
            int minEconomy = 100000 / (economyImages.length * 2 - 1);
            int economyStep = 100000 / economyImages.length;

            // Shifts the origin so that offsets inside the loop are relative to a point 39 px left
            // of and 13 px above each land location. The translate at the end of the loop undoes
            // this shift, and every per-province translate is reversed before the next province.
            bitmapCanvas.translate(-39, -13);
            for (int i = 0; i < provinceList.size(); i++) {
                Location location = landLocations.get(i);
                int x = location.getX();
                int y = location.getY();

                bitmapCanvas.translate(x, y);

                Province province = provinceList.get(i);
                int military = province.getMilitary();
                boolean watchable = province.canWatch(entity);

                // Drawing order sets the layering. The wall back goes first, then tower, town,
                // defenders and attack marker, and the wall front is drawn last so it overlaps
                // them.
                if (province.isFortified()) {
                    bitmapCanvas.drawBitmap(itemResource.getWallBackImage(), 0, 0, null);
                }
                if (province.isTower() || towerSources.contains(province)) {
                    bitmapCanvas.drawBitmap(itemResource.getTowerImage(), 16, -7, null);
                }

                if (province.isTown()) {
                    bitmapCanvas.drawBitmap(itemResource.getTownImage(), 27, -10, null);
                }
                if (watchable && military > 0) {
                    bitmapCanvas.drawBitmap(itemResource.getDefenseImages()[unitIndex(military)], 4, 0, null);
                }
                if (attackTargets.contains(province)) {
                    bitmapCanvas.drawBitmap(itemResource.getAttackImage(), 42, 0, null);
                }

                if (province.isFortified()) {
                    bitmapCanvas.drawBitmap(itemResource.getWallFrontImage(), 5, 23, null);
                }

                if (watchable) {
                    drawInfo(bitmapCanvas, entity, province);
                }

                if (watchable) {
                    int population = province.getPopulation();
                    int populationIndex = (population - minPopulation)
                            / populationStep;
                    int economy = province.getEconomy();
                    int economyIndex = (economy - minEconomy) / economyStep;

                    if (province.isFortified()) {
                        bitmapCanvas.drawBitmap(itemResource.getInfoBoxImage(), 3, 30, null);
                    }
                    if (population > minPopulation) {
                        Bitmap populationImage = populationImages[populationIndex];
                        bitmapCanvas.drawBitmap(populationImage, 29 - populationImage.getWidth(), 30, null);
                    }
                    if (economy > minEconomy) {
                        Bitmap economyImage = economyImages[economyIndex];
                        bitmapCanvas.drawBitmap(economyImage, 29 - economyImage.getWidth(), 36, null);
                    }
                }

                bitmapCanvas.translate(-x, -y);
            }
            bitmapCanvas.translate(39, 13);
        }

        // When the horizontally wrapping map's right edge is in view, a second copy is drawn one
        // map width to the right to fill the gap.
        canvas.drawBitmap(bitmap, -scrollX, -scrollY, null);
        if (map.getFormation().isConnectedHorizontal() && scrollX > mapWidth - getWidth()) {
            canvas.drawBitmap(bitmap, -scrollX + mapWidth, -scrollY, null);
        }

        int loops = 1;
        if (map.getFormation().isConnectedHorizontal() && scrollX > mapWidth - getWidth()) {
            loops = 2;
        }
        // The selection overlay is repeated for the wrapped copy by shifting the canvas one map
        // width. The matching shift after the overlay restores the canvas.
        for (int loop = 0; loop < loops; loop++) {
            if (loop == 1) {
                canvas.translate(mapWidth, 0);
            }

            // Overlays are drawn only in the visible half of the blink cycle. With targets
            // present, sources are darkened and targets brightened. A lone source is brightened.
            if (blink) {
                canvas.translate(-scrollX, -scrollY);

                World world = director.getWorld();
                Entity entity = director.getEntity();
                ProvinceList provinceList = world.getProvinceList();
                List<Location> landLocations = map.getFormation()
                        .getLandLocations();
                List<Integer> sources = this.sources;
                List<Integer> targets = this.targets;
                for (int i = 0; i < sources.size(); i++) {
                    int provinceId = sources.get(i);
                    Path path = provincePaths[provinceId];
                    if (targets.size() == 0) {
                        provincePaint.setColor(PROVINCE_BRIGHTEN_COLOR);
                    } else {
                        provincePaint.setColor(PROVINCE_DARKEN_COLOR);
                    }
                    canvas.drawPath(path, provincePaint);
                }
                for (int i = 0; i < targets.size(); i++) {
                    int provinceId = targets.get(i);
                    Path path = provincePaths[provinceId];
                    provincePaint.setColor(PROVINCE_BRIGHTEN_COLOR);
                    canvas.drawPath(path, provincePaint);
                }
                if (!showTroops && sources.size() == 1 && targets.size() == 1) {
                    Location location = landLocations.get(targets.get(0));
                    int x = location.getX();
                    int y = location.getY();
                    canvas.drawBitmap(itemResource.getMoveImage(), x, y + 28, null);
                }
                canvas.translate(-39, -13);
                for (int i = 0; i < sources.size(); i++) {
                    int provinceId = sources.get(i);
                    Province province = provinceList.get(provinceId);
                    boolean watchable = province.canWatch(entity);
                    Location location = landLocations.get(provinceId);
                    int x = location.getX();
                    int y = location.getY();
                    canvas.translate(x, y);
                    if (watchable) {
                        drawInfo(canvas, entity, province);
                    }
                    // A ship icon marks a move between provinces that are not neighbours. The
                    // offset depends on whether the info box is drawn beside it.
                    if (!showTroops && targets.size() == 1) {
                        Province target = provinceList.get(targets.get(0));
                        if (!province.getNeighbors().contains(target)) {
                            if (watchable) {
                                canvas.drawBitmap(itemResource.getShipImage(), 71, 26, null);
                            } else {
                                canvas.drawBitmap(itemResource.getShipImage(), 41, 18, null);
                            }
                        }
                    }
                    canvas.translate(-x, -y);
                }
                canvas.translate(39, 13);

                canvas.translate(-39, -13);
                for (int i = 0; i < targets.size(); i++) {
                    int provinceId = targets.get(i);
                    Province province = provinceList.get(provinceId);
                    // A target's info box is shown even when it cannot be watched if a troop popup
                    // is active or the province is the one passed to showProvince.
                    boolean watchable = true;
                    if (!province.canWatch(entity) && !showTroops
                            && showProvince != province) {
                        watchable = false;
                    }
                    Location location = landLocations.get(provinceId);
                    int x = location.getX();
                    int y = location.getY();
                    canvas.translate(x, y);
                    if (watchable) {
                        drawInfo(canvas, entity, province);
                    }
                    if (!showTroops && sources.size() == 1) {
                        Province source = provinceList.get(sources.get(0));
                        if (!source.getNeighbors().contains(province)) {
                            if (watchable) {
                                canvas.drawBitmap(itemResource.getShipImage(), 71, 26, null);
                            } else {
                                canvas.drawBitmap(itemResource.getShipImage(), 41, 18, null);
                            }
                        }
                    }
                    canvas.translate(-x, -y);
                }
                canvas.translate(39, 13);

                if (showRuler) {
                    int provinceId = selectedActive();
                    Location location = landLocations.get(provinceId);
                    int x = location.getX();
                    int y = location.getY();
                    canvas.translate(x - 39, y - 13);
                    canvas.drawBitmap(itemResource.getRulerBoxImage(), -5, -14, null);
                    if (rulerKilled) {
                        canvas.drawBitmap(itemResource.getRulerKilledIconImage(), 67, -6, null);
                        canvas.drawText(getResources().getString(R.string.label_killed), 21, 4, infoFont);
                    } else {
                        canvas.drawBitmap(itemResource.getRulerCapturedIconImage(), 67, -6, null);
                        canvas.drawText(getResources().getString(R.string.label_captured), 21, 4, infoFont);
                    }
                    Bitmap flag = flagResource.getFlag(rulerEntity);
                    canvas.drawBitmap(flag, 3, -5, null);
                    microFont.setColor(Color.WHITE);
                    microFont.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(rulerEntity.getName(), 3, 19, microFont);
                    if (rulerEntity.getAccount() != null) {
                        canvas.drawText(rulerEntity.getAccount().getName(), 3, 32, microFont);
                    }
                    microFont.setTextAlign(Paint.Align.RIGHT);
                    canvas.translate(-x + 39, -y + 13);
                }

                if (showTroops) {
                    int provinceId = selectedActive();
                    Location location = landLocations.get(provinceId);
                    int x = location.getX();
                    int y = location.getY();
                    boolean mirror = false;
                    // The popup flips above the province when the province sits more than 10 px
                    // below the view's vertical middle, keeping it on screen. The flipped box is
                    // mirrored vertically with a Matrix.
                    if (y > scrollY + getHeight() / 2 + 10) {
                        mirror = true;
                    }
                    boolean entityMove = troopEntity.equals(entity);
                    canvas.translate(x - 39, (mirror ? (entityMove ? -40 : -52) : 40) + y);
                    if (entityMove) {
                        if (mirror) {
                            Matrix matrix = new Matrix();
                            matrix.setScale(1, -1);
                            matrix.postTranslate(-5, 39);
                            canvas.drawBitmap(itemResource.getMilitaryMoveBoxImage(), matrix, null);
                        } else {
                            canvas.drawBitmap(itemResource.getMilitaryMoveBoxImage(), -5, -14, null);
                        }
                        canvas.drawBitmap(troopAttack ? itemResource.getMilitaryAttackIconImage() : itemResource.getMilitaryMoveIconImage(), 67, -2, null);
                        canvas.drawText(getResources().getString(troopAttack ? R.string.label_attack : R.string.label_transfer), 4, 8, infoFont);
                    } else {
                        if (mirror) {
                            Matrix matrix = new Matrix();
                            matrix.setScale(1, -1);
                            matrix.postTranslate(-5, 51);
                            canvas.drawBitmap(itemResource.getMilitaryAttackBoxImage(), matrix, null);
                        } else {
                            canvas.drawBitmap(itemResource.getMilitaryAttackBoxImage(), -5, -14, null);
                        }
                        canvas.drawBitmap(troopAttack ? itemResource.getMilitaryAttackIconImage() : itemResource.getMilitaryMoveIconImage(), 67, -2, null);
                        canvas.drawText(
                                getResources().getString(troopAttack ? R.string.label_attack : R.string.label_transfer),
                                21, 8, infoFont);
                    }
                    if (!entityMove && troopAttack) {
                        Bitmap flag = flagResource.getFlag(troopEntity);
                        canvas.drawBitmap(flag, 3, -1, null);
                    }
                    canvas.drawBitmap(itemResource.getUnitBoxWideImage(), 3, 12, null);
                    if (troopAttack && !troopEntity.equals(director.getEntity())) {
                        largeFont.setColor(0xFFFF4040);
                    } else {
                        largeFont.setColor(0xFFFFFF00);
                    }
                    String text = String.valueOf(troopMilitary);
                    canvas.drawText(text, 78, 24, largeFont);
                    if (troopRuler) {
                        canvas.drawBitmap(itemResource.getRulerImage(), 3, 10, null);
                    }
                    if (!entityMove && troopAttack
                            && troopEntity.getAccount() != null) {
                        microFont.setColor(Color.WHITE);
                        microFont.setTextAlign(Paint.Align.LEFT);
                        canvas.drawText(troopEntity.getAccount().getName(), 3, 36, microFont);
                        microFont.setTextAlign(Paint.Align.RIGHT);
                    }
                    // Reverses the earlier translate exactly. The offset expression must match the
                    // one used above.
                    canvas.translate(-x + 39, -y - (mirror ? (entityMove ? -40 : -52) : 40));
                }

                canvas.translate(scrollX, scrollY);
            }

            if (loop == 1) {
                canvas.translate(-mapWidth, 0);
            }
        }
    }

    /**
     * Draws the unit box with the troop count, colored by relation to the viewer: grey for
     * unowned, yellow for the viewer's own provinces, otherwise the relation's color. Unfortified
     * provinces shift the box 7 px left.
     */
    private void drawInfo(Canvas canvas, Entity entity, Province province) {
        int military = province.getMilitary();
        if (!province.isFortified()) {
            canvas.translate(-7, 0);
        }
        canvas.drawBitmap(itemResource.getUnitBoxImage(), 37, 30, null);
        Entity owner = province.getOwner();
        if (owner == null) {
            microFont.setColor(0xFFB0B0B0);
            largeFont.setColor(0xFFB0B0B0);
        } else if (owner == entity) {
            microFont.setColor(0xFFFFFF00);
            largeFont.setColor(0xFFFFFF00);
        } else {
            Relation relation = entity.getDiplomacy().getRelation(owner);
            int color = relation.getColor();
            microFont.setColor(color);
            largeFont.setColor(color);
        }
        // Counts from 100000 up are split into thousands in large type and a zero-padded remainder
        // in small type. For example, 123045 becomes "123" and "045".
        if (military < 100000) {
            String text = String.valueOf(military);
            canvas.drawText(text, 78, 42, largeFont);
        } else {
            String text = String.valueOf(military % 1000);
            if (text.length() == 1) {
                text = "00" + text;
            } else if (text.length() == 2) {
                text = "0" + text;
            }
            canvas.drawText(text, 78, 42, microFont);
            text = String.valueOf(military / 1000);
            canvas.drawText(text, 62, 42, largeFont);
        }
        if (!province.isFortified()) {
            canvas.translate(7, 0);
        }
        if (province.seeRuler(entity)) {
            canvas.drawBitmap(itemResource.getRulerImage(), 47, 15, null);
        }
    }

    /**
     * Maps a troop count to one of five defense images, with buckets starting at 0, 1000, 4000,
     * 10000 and 20000.
     */
    private int unitIndex(long unit) {
        return (unit < 1000) ? 0 : (unit < 4000) ? 1 : (unit < 10000) ? 2 : (unit < 20000) ? 3 : 4;
    }

    public void setOnProvinceListener(OnProvinceListener listener) {
        provinceListener = listener;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    public interface OnProvinceListener {
        public void onProvince(MapView mapView, int provinceId);
    }

    public interface OnScrollListener {
        public void onScroll(MapView mapView, RectF scrollArea);
    }

}
