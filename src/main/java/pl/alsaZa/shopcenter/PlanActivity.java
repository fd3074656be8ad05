/*
 * Shows a zoomable floor plan with two levels, 0 and 1, and lets the user highlight shop
 * categories and map points on it, tap a shop to see its name, and open its details. Selections
 * live in selectedView, which holds category container ids, and in selectPointOnMap. Each change
 * starts a ThreadTest that draws the selections on the current level and reports to
 * drawDoneListener. That listener either shows the bitmap or reloads the plain level through
 * changeLvl. The drawWorking flag lets only one draw run at a time, and taps on the plan are
 * mapped to plan coordinates and tested against each shop's polygon.
 */
package pl.alsaZa.shopcenter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.devsmart.android.ui.HorizontalListView;
import com.google.gson.Gson;
import com.haarman.supertooltips.ToolTip;
import com.haarman.supertooltips.ToolTipRelativeLayout;
import com.haarman.supertooltips.ToolTipView;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import pl.alsaZa.shopcenter.entity.Category;
import pl.alsaZa.shopcenter.entity.City;
import pl.alsaZa.shopcenter.entity.PointEntity;
import pl.alsaZa.shopcenter.entity.Shop;
import pl.alsaZa.shopcenter.entity.ThreadTest;
import pl.alsaZa.shopcenter.layout.CheckableImageView;
import pl.alsaZa.shopcenter.layout.Polygon;
import pl.alsaZa.shopcenter.layout.QuitButton;
import pl.alsaZa.shopcenter.layout.ResizeHeightAnimation;
import pl.alsaZa.shopcenter.layout.ToolbarAdapter;
import pl.alsaZa.shopcenter.layout.ViewPagerAdapter;
import pl.alsaZa.shopcenter.layout.text_view.LatoLight;
import pl.alsaZa.shopcenter.layout.text_view.LatoReg;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Activity state is held in fields and changed from UI callbacks. The inner ChangePlanRunnable and
 * PhotoTapListener read and write these same fields directly.
 */
public class PlanActivity extends FragmentActivity {

    /**
     * True until the first ChangePlanRunnable runs. While it is set, changeLvl always proceeds and
     * ChangePlanRunnable draws the intent's shop instead of the plain image. onCreate clears it
     * early for the point and city extras.
     */
    private Boolean first = true;
    /**
     * Label of the level on screen. changeLvl paints it white before moving to the new label and
     * painting that one black, so only one label stays highlighted.
     */
    private TextView current;

    private LinearLayout brought_by_menu;
    private ImageView brought_by_image;
    /**
     * The same object as this, set in onCreate, used as context where an inner class needs the
     * activity.
     */
    private Activity mContext;
    private PhotoView photo;
    /**
     * Most recent draw task. drawDoneListener reads isSuccess from this field, so it must point at
     * the task whose result is being handled.
     */
    private ThreadTest planThread;
    private PageIndicator mIndicator;
    private ViewPager mPager;
    private ViewPagerAdapter mViewPagerAdapter;
    /**
     * Level on screen. changeLvl sets it, and every ThreadTest and both tap and tooltip mappings
     * use it to choose the plan height.
     */
    private int currentId;
    /**
     * Raw y of the last ACTION_DOWN on the slider menu, compared with later MOVE and UP positions.
     */
    private int touchStartY;
    /**
     * Created lazily on the first slider touch or the first tap on the special shop, so both paths
     * share one open or closed state.
     */
    private ResizeHeightAnimation anim;
    /**
     * Built as a field initializer with this activity; onDestroy calls finishDialog on it before
     * the activity is torn down.
     */
    private ToolbarAdapter mAdapter = new ToolbarAdapter(this, 1);
    private QuitButton quitButton;

    /**
     * Tooltip now on screen, or null. PhotoTapListener.onTouchStart removes it, and onPhotoTap
     * adds a new one only while it is null.
     */
    private ToolTipView mToolTipView;

    /**
     * Guards against starting a new ThreadTest while one is still drawing. It is set before
     * execute and cleared only in drawDoneListener, so every path that sets it must
     * start a thread that reports back.
     */
    private Boolean drawWorking = false;
    /**
     * Map points chosen by the user. They are passed to every ThreadTest, so points and categories
     * are drawn together.
     */
    private List<PointEntity> selectPointOnMap;
    /**
     * Check images of all map point buttons, in the order initPointOnMap built them, used to set
     * or clear their checked state in bulk.
     */
    private List<CheckableImageView> viewPointOnMap;

    @Override
    public void onDestroy() {
        mAdapter.finishDialog();
        super.onDestroy();
    }

    /**
     * Back first leaves the special shop plan: it clears the view tap listener and the quit
     * button, then reloads the current level. Only otherwise is quitButton.click() asked, and the
     * activity closes only when it returns true.
     */
    @Override
    public void onBackPressed() {
        if (auchmanPlan) {
            auchmanPlan = false;
            photo.setOnViewTapListener(null);
            quitButton.clear();
            changeLvl(currentId, true);
        } else {
            if (quitButton.click())
                super.onBackPressed();
        }
    }


    /**
     * The previous toast is cancelled at once on the calling thread, and the new one is built and
     * shown on the UI thread. Repeated calls therefore replace the message rather than queue
     * several toasts.
     */
    private void showToast(final String text) {
        if (mCurrentToast != null) {
            mCurrentToast.cancel();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCurrentToast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
                mCurrentToast.show();
            }
        });
    }

    /**
     * Item clicks are handed to the adapter with the tapped view; what a click does is decided in
     * ToolbarAdapter.
     */
    private void initToolbar() {
        HorizontalListView listview = (HorizontalListView) findViewById(R.id.toolbar);
        listview.setAdapter(mAdapter);

        // On click event for menu Items
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mAdapter.click(view);
            }
        });
    }

    /**
     * Order matters here. The pager adapter and both selection lists must exist before
     * initPointOnMap, which reads selectPointOnMap and fills mViewPagerAdapter. initPointOnMap
     * must also run before the extras are read, because the point path walks viewPointOnMap.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plan_activity);
        initToolbar();
        lastShop = null;
        quitButton = new QuitButton();
        mContext = this;
        selectedView = new ArrayList<Integer>();
        selectPointOnMap = new ArrayList<PointEntity>();

        //zmiana poziomu

        ((ImageView) findViewById(R.id.plan_lvl_up)).setOnClickListener(mOnClickListener);
        ((ImageView) findViewById(R.id.plan_lvl_down)).setOnClickListener(mOnClickListener);

        brought_by_image = ((ImageView) findViewById(R.id.plan_brought_by));
        // Both level labels get the level change listener. current is left on the level-1 label
        // and painted black, while currentId starts at 0.
        current = (TextView) findViewById(R.id.plan_lvl_0);
        current.setOnClickListener(mOnClickListener);
        current = (TextView) findViewById(R.id.plan_lvl_1);
        current.setOnClickListener(mOnClickListener);
        current = (TextView) findViewById(R.id.plan_lvl_1);
        currentId = 0;
        current.setTextColor(Color.parseColor("#000000"));
        photo = (PhotoView) findViewById(R.id.map);
        // The tap listener is swapped out for the special shop plan and restored by each
        // ChangePlanRunnable run.
        photo.setOnPhotoTapListener(new PhotoTapListener());


        //inicjalizacja paska wyboru
        mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), 3);

        initPointOnMap();

        mPager = (ViewPager) findViewById(R.id.plan_menu_pager);
        mPager.setAdapter(mViewPagerAdapter);

        mIndicator = (UnderlinePageIndicator) findViewById(R.id.plan_menu_indicator);
        mIndicator.setViewPager(mPager);

        brought_by_menu = (LinearLayout) findViewById(R.id.plan_brought_menu);
        brought_by_menu.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (anim == null)
                    anim = new ResizeHeightAnimation(brought_by_menu);

                // A press and release within 50 px of each other toggle the menu. During a drag,
                // moving up more than 50 px opens it and moving down more than 50 px closes it.
                // Example: down at y 400 and up at 430 gives -30, so the menu toggles; moving to
                // 320 gives 80, which opens a closed menu.
                switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {

                    case (MotionEvent.ACTION_DOWN):
                        touchStartY = (int) motionEvent.getRawY();
                        break;
                    case (MotionEvent.ACTION_UP):
                        int y = (int) motionEvent.getRawY();
                        //klik lub scroll

                        if (touchStartY - y <= 50 && touchStartY - y >= -50) {
                            // The slider image shows "hide" while the menu is open and "show"
                            // while it is closed.
                            anim.changeVisibility();
                            anim.setDuration(500);
                            if (anim.getVisibility())
                                brought_by_image.setImageResource(R.drawable.plan_category_menu_slider_hide);
                            else
                                brought_by_image.setImageResource(R.drawable.plan_category_menu_slider_show);
                            brought_by_menu.startAnimation(anim);
                        }

                        break;

                    case (MotionEvent.ACTION_MOVE):
                        //scroll
                        y = (int) motionEvent.getRawY();
                        if (touchStartY - y > 50) {
                            if (!anim.getVisibility()) {
                                anim.setVisibility(true);
                                anim.setDuration(500);
                                brought_by_menu.startAnimation(anim);
                                brought_by_image.setImageResource(R.drawable.plan_category_menu_slider_hide);
                            }
                        } else if (touchStartY - y < -50) {
                            if (anim.getVisibility()) {
                                anim.setVisibility(false);
                                anim.setDuration(500);
                                brought_by_menu.startAnimation(anim);
                                brought_by_image.setImageResource(R.drawable.plan_category_menu_slider_show);
                            }
                        }


                        break;
                }

                // Returning true makes this listener keep getting the later MOVE and UP events of
                // the gesture.
                return true;
            }
        });

        // A "shop" extra opens the plan on that shop's first level and later points at it.
        // Otherwise a "point" extra preselects that map point and draws it on its own level
        // straight away; without one, the plan opens at the level of a "city" extra (else 0).
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String json = extras.getString("shop");
            // Get access to our object class
            Gson gson = new Gson();
            if (json != null) {
                // We have to specify explicit type since we are using Gson
                Shop.ShopEntity shop = gson.fromJson(json, Shop.ShopEntity.class);
                // Only the first level the shop lists is used. first is still true, so the
                // ChangePlanRunnable draws this shop instead of the plain plan.
                changeLvl(shop.getLevel()[0], false);
            } else if (extras.getString("point") == null) {
                json = extras.getString("city");
                first = false; // no shop to draw: the level's plain plan
                changeLvl(json == null ? 0 : gson.fromJson(json, City.CityEntity.class).getLevel(), true);
            } else {
                json = extras.getString("point");
                PointEntity point = gson.fromJson(json, PointEntity.class);
                selectPointOnMap.add(point);
                // A button is checked only when the point stored in its container's tag equals the
                // intent's point.
                for (CheckableImageView civ : viewPointOnMap)
                    civ.setChecked(point.equals(((View) civ.getParent()).getTag(R.id.click_facilities)));
                first = false;
                currentId = point.getCoords().get(0).getLevel();
                // The labels are repainted by hand here because changeLvl is not called on this
                // path. Any level other than 0 picks the level-1 label.
                current.setTextColor(Color.parseColor("#ffffff"));
                if (currentId == 0) {
                    current = (TextView) findViewById(R.id.plan_lvl_0);
                } else {
                    current = (TextView) findViewById(R.id.plan_lvl_1);
                }
                current.setTextColor(Color.parseColor("#000000"));
                planThread = new ThreadTest(photo, selectedView, mContext, currentId, selectPointOnMap);
                planThread.addChangeListener(drawDoneListener);
                planThread.execute("");
            }
        } else {
            changeLvl(0, false);
        }
    }

    /**
     * Every category and map point selection is cleared before switching, so a new level starts
     * with nothing drawn. Up and down stay within 0..1, and a tap that keeps the level reloads
     * its plain image.
     */
    public void onClickChangeLevel(View v) {
        selectedView.clear();
        for (int id : Category.getViewIdPlan()) {
            final View view = findViewById(id);
            if (view != null) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i) {
                    View nextChild = ((ViewGroup) view).getChildAt(i);
                    if (nextChild instanceof CheckableImageView) {
                        ((CheckableImageView) nextChild).setChecked(false);
                    }
                }
            }
        }
        selectPointOnMap.clear();
        for (CheckableImageView civ : viewPointOnMap)
            civ.setChecked(false);
        switch (v.getId()) {
            case R.id.plan_lvl_down:
                // Example: from level 1, down gives max(0, 0) = 0. From level 0 it stays at 0, and
                // because choice is true the plain image reloads.
                changeLvl(Math.max(currentId - 1, 0), true);
                break;
            case R.id.plan_lvl_0:
                changeLvl(0, true);
                break;
            case R.id.plan_lvl_1:
                changeLvl(1, true);
                break;
            case R.id.plan_lvl_up:
                changeLvl(Math.min(currentId + 1, 1), true);
                break;
            default:
                break;
        }
    }

    /**
     * Parses the intent's shop again and keeps it in lastShop, which drawDoneListener uses once to
     * place a tooltip. ChangePlanRunnable calls this only when extras exist, so getExtras() is
     * non-null here.
     */
    private void showLastShopOnMap() {
        String json = getIntent().getExtras().getString("shop");
        // Get access to our object class
        Gson gson = new Gson();

        lastShop = gson.fromJson(json, Shop.ShopEntity.class);

        planThread = new ThreadTest(photo, mContext, currentId, lastShop);
        planThread.addChangeListener(drawDoneListener);
        planThread.execute("");
    }

    private void changeLvl(int idLvl, Boolean choice) {
        // Levels outside 0 and 1 are ignored unless first or choice is set. With choice = true the
        // same level is reloaded, which is how a failed draw, a level tap or leaving the Auchan plan
        // restores the plain level image.
        if ((idLvl > -1 && idLvl < 2 && currentId != idLvl) || first || choice) {
            current.setTextColor(Color.parseColor("#ffffff"));
            ChangePlanRunnable changePlanRunnable = null;
            switch (idLvl) {
                case 0:
                    current = (TextView) findViewById(R.id.plan_lvl_0);
                    changePlanRunnable = new ChangePlanRunnable(R.drawable.shopcenter_plan_lvl0);
                    break;
                case 1:
                    current = (TextView) findViewById(R.id.plan_lvl_1);
                    changePlanRunnable = new ChangePlanRunnable(R.drawable.shopcenter_plan_lvl1);
                    break;
            }

            currentId = idLvl;
            current.setTextColor(Color.parseColor("#000000"));
            // The runnable runs at once on the calling thread; it is not posted.
            if (changePlanRunnable != null) {
                changePlanRunnable.run();
            }
        }

    }

    /**
     * Shop waiting for its tooltip after a shop draw. It is set in showLastShopOnMap and cleared
     * once the tooltip is placed, so later draws add none.
     */
    private Shop.ShopEntity lastShop = null;

    /**
     * Runs when a ThreadTest finishes. drawWorking is cleared first, so new draws are allowed
     * again whatever happens next. On failure the plain level is reloaded with choice true.
     */
    private PropertyChangeListener drawDoneListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
            drawWorking = false;
            if (planThread.isSuccess()) {
                photo.setImageBitmap((Bitmap) propertyChangeEvent.getNewValue());
                photo.setZoomable(true);

                if (lastShop != null) {
                    Polygon pol = new Polygon(lastShop.getCoords().getX(), lastShop.getCoords().getY());

                    Point center = pol.polygonCenterOfMass();
                    double xShop;
                    double yShop;

                    // scale from plan coordinates to the displayed image
                    xShop = ((float) center.x / 3000);
                    float planHeight;
                    if (currentId == 1) {
                        planHeight = 1078;
                    } else {
                        planHeight = 1028;
                    }
                    yShop = (center.y / planHeight);
                    xShop = xShop * photo.getWidth();
                    yShop = yShop * photo.getHeightByImage();

                    // The image is centred in the view, so y moves down by the empty band above it.
                    center.set((int) xShop, (int) (yShop + (photo.getHeight() - photo.getHeightByImage()) / 2));

                    addToolTipView(photo, center, lastShop);

                    lastShop = null;
                }
            } else {
                // The message appears only when categories were selected, so a failed draw of map
                // points alone reloads without a toast.
                if (selectedView.size() != 0)
                    showToast("Brak kategori na danym poziomie");
                changeLvl(currentId, true);
            }
        }
    };
    private Toast mCurrentToast;
    /**
     * Ids of the selected category containers. onClick may replace this list object with a new one
     * when it removes an id.
     */
    private ArrayList<Integer> selectedView;
    /**
     * Shared by the up, down and both label views, so every level change goes through
     * onClickChangeLevel.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onClickChangeLevel(v);
        }
    };

    /**
     * Builds a tooltip from the plan_tooltip layout that shows the shop name, anchored at point p
     * relative to view v. mToolTipView keeps it so the next touch on the plan can remove it.
     */
    private void addToolTipView(View v, Point p, final Shop.ShopEntity shop) {

        // Getting the tooltip view frame layout that will be the parent of the view that we create.
        ToolTipRelativeLayout mToolTipFrameLayout = (ToolTipRelativeLayout) findViewById(R.id.activity_main_tooltipframelayout);

        // Getting Tooltip view from custom layout
        View tooltipView = LayoutInflater.from(this).inflate(R.layout.plan_tooltip, null);
        TextView tooltipName = (TextView) tooltipView.findViewById(R.id.plan_tooltip_name);
        tooltipName.setText(shop.getName());

        mToolTipView = mToolTipFrameLayout.showToolTipForView(new ToolTip().withContentView(tooltipView).withColor(Color.parseColor("#ececec")), v, p);

        mToolTipView.setOnToolTipViewClickedListener(new ToolTipView.OnToolTipViewClickedListener() {
            @Override
            public void onToolTipViewClicked(ToolTipView toolTipView) {
                // The shop goes as JSON under "shop" with id 1, and finish() closes the plan once
                // the details screen starts.
                Intent i = new Intent(getApplicationContext(), ShopDetailActivity.class);

                // Get the JSON representation of the Shop shopEntity.
                Gson gson = new Gson();
                String json = gson.toJson(shop);

                // Add JSON to intent.
                i.putExtra("shop", json);
                i.putExtra("id", 1);
                startActivity(i);
                finish();
            }
        });

    }

    /**
     * Handles clicks set in the layouts: the info button, sixteen category buttons, the "all"
     * button and, by default, child views that pass the click on to their parent.
     */
    public void onClick(View v) {

        switch (v.getId()) {

            // Opening the info screen also finishes this activity.
            case R.id.actionbar_default_info:
                Intent intent = new Intent(v.getContext(),
                        InfoActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.plan_category_id_menu_accessories:
            case R.id.plan_category_id_menu_underwear:
            case R.id.plan_category_id_menu_jewelry:
            case R.id.plan_category_id_menu_kids:
            case R.id.plan_category_id_menu_house:
            case R.id.plan_category_id_menu_rtvagd:
            case R.id.plan_category_id_menu_cafe:
            case R.id.plan_category_id_menu_book:
            case R.id.plan_category_id_menu_fashion:
            case R.id.plan_category_id_menu_shoes:
            case R.id.plan_category_id_menu_food:
            case R.id.plan_category_id_menu_sport:
            case R.id.plan_category_id_menu_art:
            case R.id.plan_category_id_menu_health:
            case R.id.plan_category_id_menu_services:
            case R.id.plan_category_id_menu_zoo:
                // Clicks during a draw are dropped, so selections cannot change while a ThreadTest
                // is running.
                if (!drawWorking) {
                    drawWorking = true;
                    // obsluga przyclisku, dodawanie do listy i ich wyswietlanie
                    if (selectedView.contains(v.getId())) {
                        ArrayList<Integer> newSelected = new ArrayList<Integer>();
                        for (int id : selectedView) {
                            if (v.getId() != id) {
                                newSelected.add(id);
                            }
                        }
                        selectedView.clear();
                        selectedView = newSelected;

                    } else {
                        selectedView.add(v.getId());
                    }
                    // Every CheckableImageView child is toggled, which keeps the icon in step with
                    // the id's membership in selectedView.
                    for (int i = 0; i < ((ViewGroup) v).getChildCount(); ++i) {
                        View nextChild = ((ViewGroup) v).getChildAt(i);
                        if (nextChild instanceof CheckableImageView) {
                            ((CheckableImageView) nextChild).toggle();
                        }
                    }
                    planThread = new ThreadTest(photo, selectedView, mContext, currentId, selectPointOnMap);
                    planThread.addChangeListener(drawDoneListener);
                    planThread.execute("");

                }
                break;
            case R.id.plan_category_id_menu_all:
                if (!drawWorking) {
                    drawWorking = true;
                    // The first child of the "all" button holds its checked state. It is flipped
                    // before selectedView is rebuilt, so checked means everything is selected and
                    // unchecked means nothing is.
                    final CheckableImageView toggle = (CheckableImageView) ((ViewGroup) v).getChildAt(0);
                    toggle.toggle();
                    selectedView.clear();

                    if (toggle.isChecked()) {
                        // Each category container's check images are set and its id is added to
                        // selectedView inside the child loop.
                        for (int id : Category.getViewIdPlan()) {
                            final View view = findViewById(id);
                            for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i) {
                                View nextChild = ((ViewGroup) view).getChildAt(i);
                                if (nextChild instanceof CheckableImageView) {
                                    ((CheckableImageView) nextChild).setChecked(true);
                                }
                                selectedView.add(id);
                            }

                        }
                    } else {
                        for (int id : Category.getViewIdPlan()) {
                            final View view = findViewById(id);
                            for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i) {
                                View nextChild = ((ViewGroup) view).getChildAt(i);
                                if (nextChild instanceof CheckableImageView) {
                                    ((CheckableImageView) nextChild).setChecked(false);
                                }
                            }
                        }
                    }
                } else {
                    // A draw is running: it is cancelled (it never reports back) and every
                    // category is cleared, and the ThreadTest below draws that in its place.
                    planThread.cancel(true);
                    selectedView.clear();
                    for (int id : Category.getViewIdPlan()) {
                        final View view = findViewById(id);
                        for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i) {
                            View nextChild = ((ViewGroup) view).getChildAt(i);
                            if (nextChild instanceof CheckableImageView) {
                                ((CheckableImageView) nextChild).setChecked(false);
                            }
                        }
                    }
                }
                // A ThreadTest is started here on every path through the "all" case; when
                // drawWorking was already set, it replaces the cancelled one.
                planThread = new ThreadTest(photo, selectedView, mContext, currentId, selectPointOnMap);
                planThread.addChangeListener(drawDoneListener);
                planThread.execute("");

                break;
            // A click on any child that is not a LatoLight text is passed to its parent. Tapping a
            // category's icon therefore acts like tapping its container.
            default:
                if (!(v instanceof LatoLight))
                    ((View) v.getParent()).performClick();
                break;
        }
    }

    /**
     * Builds the pager pages: two category layouts first, then pages of map point buttons read
     * from the point_on_map JSON, all handed to mViewPagerAdapter in that order. Each button is a
     * vertical LinearLayout tagged with its PointEntity. It holds a CheckableImageView with images
     * decoded from files and a centred name below it.
     */
    private void initPointOnMap() {
        List<View> listCategoryMenuView = new ArrayList<View>();
        LayoutInflater factory = getLayoutInflater();
        View entryView = factory.inflate(R.layout.plan_category, null);
        listCategoryMenuView.add(entryView);
        entryView = factory.inflate(R.layout.plan_category_2, null);
        listCategoryMenuView.add(entryView);

        String json = Global.getJsonEntity("point_on_map", this);
        Gson gson = new Gson();
        pl.alsaZa.shopcenter.entity.Point point_on_map = gson.fromJson(json, pl.alsaZa.shopcenter.entity.Point.class);


        int i = 0;
        // A cell is the screen width less 15 dp, divided by 5.2, and half of 130 dp tall, so two
        // rows fill a page. Example at 3 px per dp: 1080 minus 45 is 1035, giving cells 199 px
        // wide and 195 px tall.
        int width = (int) (Global.getScreenWidth(this) - Global.convertDpToPixel(15, getApplicationContext()));
        float height = Global.convertDpToPixel(130, getApplicationContext());

        TableRow.LayoutParams rp;
        rp = new TableRow.LayoutParams((int) (width / 5.2), (int) (height / 2));
        entryView = factory.inflate(R.layout.plan_category_point_on_map, null);
        TableLayout table = (TableLayout) entryView.findViewById(R.id.plan_category_point_on_map);
        TableRow row = null;
        viewPointOnMap = new ArrayList<CheckableImageView>();
        // 10 points per page, 5 per row
        for (PointEntity point : point_on_map.getPoint()) {

            // At every tenth point the open row is added, the finished page joins the list and a
            // fresh page is inflated. Example with 23 points: the pages hold points 0 to 9, 10 to
            // 19 and 20 to 22.
            if (i % 10 == 0 && i != 0) {
                table.addView(row);
                row = null;
                listCategoryMenuView.add(entryView);
                entryView = factory.inflate(R.layout.plan_category_point_on_map, null);
                table = (TableLayout) entryView.findViewById(R.id.plan_category_point_on_map);
            }

            // Every fifth point starts a new row, and the previous row is added to the table
            // first.
            if (i % 5 == 0) {
                if (row != null)
                    table.addView(row);
                row = new TableRow(this);
            }

            LinearLayout linear = new LinearLayout(this);
            linear.setLayoutParams(rp);

            linear.setOrientation(LinearLayout.VERTICAL);
            linear.setPadding(1, 1, 1, 1);
            linear.setTag(R.id.click_facilities, point);
            linear.setOnClickListener(mOnClickPointOnMap);

            CheckableImageView imageView = new CheckableImageView(this);

            LinearLayout.LayoutParams lcp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 0.6f);
            imageView.setLayoutParams(lcp);

            StateListDrawable states = new StateListDrawable();
            // The checked state uses the hover image; the empty state set matches everything else.
            // It must come last, because a StateListDrawable uses the first entry that matches.
            states.addState(new int[]{android.R.attr.state_checked}, new BitmapDrawable(getResources(), BitmapFactory.decodeFile(point.getImageHoverPathOnSD(getApplicationContext()))));
            states.addState(new int[]{}, new BitmapDrawable(getResources(), BitmapFactory.decodeFile(point.getImageNormalPathOnSD(getApplicationContext()))));
            imageView.setImageDrawable(states);
            // Buttons for points that are already selected start checked.
            if (selectPointOnMap.contains(point))
                imageView.toggle();
            viewPointOnMap.add(imageView);
            linear.addView(imageView, 0);
            LatoReg textView = new LatoReg(this, null, R.attr.facilities_style);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
            textView.setText(point.getName());
            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            textView.setGravity(Gravity.CENTER);
            linear.addView(textView, 1);

            row.addView(linear);

            i++;
        }

        // This is the count on the last page, where a full page (a multiple of 10) keeps both
        // rows. With 13 points it is 3, so the single row is followed by an empty row to keep the
        // page two rows tall.
        if (i != 0) {
            if (i % 10 == 0 || i - (i / 10) * 10 > 5) {
                table.addView(row);
            } else {

                table.addView(row);
                table.addView(new TableRow(this));
            }
        }
        // The next arrow is hidden on the last page only, since entryView is the final page at
        // this point.
        View next = entryView.findViewById(R.id.plan_category_menu_slider_right);
        next.setVisibility(View.INVISIBLE);
        listCategoryMenuView.add(entryView);
        for (View v : listCategoryMenuView) {
            mViewPagerAdapter.addContentLayout(v);
        }
    }

    /**
     * Toggles the tapped point in selectPointOnMap, flips its check image and redraws it together
     * with the current categories. Taps during a draw are ignored.
     */
    private View.OnClickListener mOnClickPointOnMap = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!drawWorking) {
                drawWorking = true;
                PointEntity point = (PointEntity) v.getTag(R.id.click_facilities);

                if (selectPointOnMap.contains(point)) {
                    selectPointOnMap.remove(point);
                } else {
                    selectPointOnMap.add(point);
                }
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); ++i) {
                    View nextChild = ((ViewGroup) v).getChildAt(i);
                    if (nextChild instanceof CheckableImageView) {
                        ((CheckableImageView) nextChild).toggle();
                    }
                }
                planThread = new ThreadTest(photo, selectedView, mContext, currentId, selectPointOnMap);
                planThread.addChangeListener(drawDoneListener);
                planThread.execute("");

            }
        }
    };
    /**
     * True while the special shop's own plan replaces the level image. onBackPressed and the view
     * tap listener set in onPhotoTap clear it.
     */
    Boolean auchmanPlan = false;

    /**
     * Loads one level's image resource into photo. changeLvl calls run directly, so it runs on the
     * caller's thread.
     */
    class ChangePlanRunnable implements Runnable {
        private int idImage;

        public ChangePlanRunnable(int idImage) {
            this.idImage = idImage;

        }

        @Override
        public void run() {
            // Holds the photo's monitor while the tap listener and the image are replaced.
            synchronized (photo) {
                // A fresh PhotoTapListener replaces the no-op one set for the special shop plan.
                photo.setOnPhotoTapListener(new PhotoTapListener());
                Bundle extras = getIntent().getExtras();
                // On the first load with extras, the shop from the intent is drawn instead of the
                // plain image. first is already cleared for "point" and "city" extras in onCreate, so this
                // branch only runs on the "shop" path. first is cleared either way, so later calls
                // load the level image.
                if (extras != null && first) {
                    first = false;
                    showLastShopOnMap();
                } else {
                    first = false;
                    Resources res = mContext.getResources();
                    Bitmap bitmap = BitmapFactory.decodeResource(res, idImage);

                    photo.setImageBitmap(bitmap);
                    photo.setData(idImage, mContext);
                    photo.setZoomable(true);
                }
            }
        }
    }

    /**
     * Maps taps on the plan to shops. It removes any tooltip when a touch starts, and on a tap it
     * finds shops on the current level whose polygon holds the tapped point.
     */
    private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {

        @Override
        public void onTouchStart() {
            if (mToolTipView != null) {
                mToolTipView.remove();
                mToolTipView = null;
            }
        }

        @Override
        public void onPhotoTap(View view, float x, float y, MotionEvent e) {

            // scale the relative tap position to plan coordinates
            float xImage = (x * 3000);
            float yImage;
            float planHeight;
            if (currentId == 1) {
                planHeight = 1078;
            } else {
                planHeight = 1028;
            }
            // Example on level 1: a tap at relative (0.25, 0.5) maps to plan point (750, 539).
            yImage = (planHeight * y);
            Gson gson = new Gson();
            // Shops come from the "shop" string in the "entity" preferences, parsed again on every
            // tap.
            SharedPreferences pref = getApplicationContext().getSharedPreferences("entity", MODE_PRIVATE);
            String jsonShop = pref.getString("shop", "");

            Shop shops = gson.fromJson(jsonShop, Shop.class);
            for (final Shop.ShopEntity shop : shops.getShop()) {

                // Only the first level a shop lists is compared with currentId.
                if (shop.getLevel()[0] == currentId) {
                    Polygon pol = new Polygon(shop.getCoords().getX(), shop.getCoords().getY());

                    if (pol.contains((int) xImage, (int) yImage)) {
                        // A shop with this name swaps in its own plan image. Plan taps then do
                        // nothing, the next view tap restores the level, and the category menu
                        // collapses if it is open. continue moves on to the remaining shops
                        // without adding a tooltip.
                        if (shop.getName().equals("Auchan")) {
                            auchmanPlan = true;
                            photo.setImageResource(R.drawable.auchman_plan);
                            photo.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                                @Override
                                public void onPhotoTap(View view, float x, float y, MotionEvent e) {

                                }

                                @Override
                                public void onTouchStart() {

                                }
                            });
                            photo.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                                @Override
                                public void onViewTap(View view, float x, float y) {
                                    photo.setOnViewTapListener(null);
                                    auchmanPlan = false;
                                    quitButton.clear();
                                    changeLvl(currentId, true);
                                }
                            });
                            if (anim == null)
                                anim = new ResizeHeightAnimation(brought_by_menu);
                            if (anim.getVisibility()) {
                                anim.setVisibility(false);
                                anim.setDuration(500);
                                brought_by_menu.startAnimation(anim);
                                brought_by_image.setImageResource(R.drawable.plan_category_menu_slider_show);
                            }

                            continue;
                        }
                        // A tooltip is added only when none is shown. It is anchored at the touch
                        // position in the view's own pixels, not at plan coordinates.
                        if (mToolTipView == null) {
                            Point p = new Point();
                            p.set((int) e.getX(), (int) e.getY());
                            addToolTipView(view, p, shop);
                        }
                    }
                }

            }

        }

    }

}
