/*
 * Base binding for the dashboard layout that holds its views as public final fields, read
 * directly, for example as binding.rvOrders. FragmentDashboardBindingImpl resolves the views and
 * passes them to the single constructor, which assigns each one to the field of the same name.
 * Fields are declared grouped by view type, while the constructor parameters run in name order, so
 * the two lists do not line up.
 */
package com.ixdavel.mobile.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.github.mikephil.charting.charts.BarChart;

/** Binding for R.layout.fragment_dashboard; the views in the order FragmentDashboardBindingImpl passes them. */
public abstract class FragmentDashboardBinding extends ViewDataBinding {
    public final CardView cardView1, cardView2, cardView3, cardView4;
    /**
     * Bar chart view from the com.github.mikephil.charting library.
     */
    public final BarChart chart1;
    /**
     * The rl1 to rl3 containers are also ConstraintLayouts and are grouped here by type.
     */
    public final ConstraintLayout constAll, constAllItems, constCard, constCash, constIn, constOrderHistory,
        constOut, constraintLayout, constraintLayout2, rl1, rl2, rl3;
    public final Spinner dateSpinner;
    /**
     * Guideline views only position constraints and draw nothing.
     */
    public final Guideline guidelineHorizontal, guidelineVertical;
    public final ImageView ivMenu, ivPopular, ivSales, ivSoldItem;
    public final LinearLayout llDateSelection;
    /**
     * These are typed only as View, so any widget-specific call on them needs a cast.
     */
    public final View newOrderView, view2, view3, view4, viewAll, viewAllItems, viewCard, viewCash, viewIn,
        viewOrderHistory, viewOut, viewSeeall;
    public final ProgressBar progressHome;
    public final RecyclerView rvOrders;
    public final SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Each TextView field is final, so replacing one means changing both the field list and the
     * constructor.
     */
    public final TextView tvAll, tvAllItems, tvCard, tvCash, tvCurrentOrder, tvDashBoard, tvIn, tvOrder,
        tvOrderHistory, tvOrderTitle, tvOut, tvPopItems, tvPound, tvRestaurantName, tvSelectedDate, tvTotal, tvWeek,
        txtNoData, txtPopularName1, txtPopularName2, txtPopularName3, txtPopularQuntity1, txtPopularQuntity2,
        txtPopularQuntity3, txtSeeAll;

    /**
     * Arguments are positional and follow name order, with cardView1 first and view2 to viewSeeall
     * last. Many neighbouring parameters share a type, so swapping, say, tvCard and tvCash in the
     * caller still compiles but leaves each field holding the other's view. A new view needs a
     * parameter here, a field, and the same slot in the caller.
     */
    protected FragmentDashboardBinding(Object _bindingComponent, View _root, int _localFieldCount,
            CardView cardView1, CardView cardView2, CardView cardView3, CardView cardView4, BarChart chart1,
            ConstraintLayout constAll, ConstraintLayout constAllItems, ConstraintLayout constCard,
            ConstraintLayout constCash, ConstraintLayout constIn, ConstraintLayout constOrderHistory,
            ConstraintLayout constOut, ConstraintLayout constraintLayout, ConstraintLayout constraintLayout2,
            Spinner dateSpinner, Guideline guidelineHorizontal, Guideline guidelineVertical, ImageView ivMenu,
            ImageView ivPopular, ImageView ivSales, ImageView ivSoldItem, LinearLayout llDateSelection,
            View newOrderView, ProgressBar progressHome, ConstraintLayout rl1, ConstraintLayout rl2,
            ConstraintLayout rl3, RecyclerView rvOrders, SwipeRefreshLayout swipeRefreshLayout, TextView tvAll,
            TextView tvAllItems, TextView tvCard, TextView tvCash, TextView tvCurrentOrder, TextView tvDashBoard,
            TextView tvIn, TextView tvOrder, TextView tvOrderHistory, TextView tvOrderTitle, TextView tvOut,
            TextView tvPopItems, TextView tvPound, TextView tvRestaurantName, TextView tvSelectedDate,
            TextView tvTotal, TextView tvWeek, TextView txtNoData, TextView txtPopularName1,
            TextView txtPopularName2, TextView txtPopularName3, TextView txtPopularQuntity1,
            TextView txtPopularQuntity2, TextView txtPopularQuntity3, TextView txtSeeAll, View view2, View view3,
            View view4, View viewAll, View viewAllItems, View viewCard, View viewCash, View viewIn,
            View viewOrderHistory, View viewOut, View viewSeeall) {
        // _localFieldCount is the number of observable fields ViewDataBinding will track for this
        // layout.
        super(_bindingComponent, _root, _localFieldCount);
        // Each parameter goes to the field of the same name; the fields are final, so this is
        // their only assignment.
        this.cardView1 = cardView1; this.cardView2 = cardView2; this.cardView3 = cardView3;
        this.cardView4 = cardView4; this.chart1 = chart1; this.constAll = constAll;
        this.constAllItems = constAllItems; this.constCard = constCard; this.constCash = constCash;
        this.constIn = constIn; this.constOrderHistory = constOrderHistory; this.constOut = constOut;
        this.constraintLayout = constraintLayout; this.constraintLayout2 = constraintLayout2;
        this.dateSpinner = dateSpinner; this.guidelineHorizontal = guidelineHorizontal;
        this.guidelineVertical = guidelineVertical; this.ivMenu = ivMenu; this.ivPopular = ivPopular;
        this.ivSales = ivSales; this.ivSoldItem = ivSoldItem; this.llDateSelection = llDateSelection;
        this.newOrderView = newOrderView; this.progressHome = progressHome; this.rl1 = rl1; this.rl2 = rl2;
        // rl1 to rl3 sit between progressHome and rvOrders, following the parameter order rather
        // than the field declarations.
        this.rl3 = rl3; this.rvOrders = rvOrders; this.swipeRefreshLayout = swipeRefreshLayout; this.tvAll = tvAll;
        this.tvAllItems = tvAllItems; this.tvCard = tvCard; this.tvCash = tvCash;
        this.tvCurrentOrder = tvCurrentOrder; this.tvDashBoard = tvDashBoard; this.tvIn = tvIn;
        this.tvOrder = tvOrder; this.tvOrderHistory = tvOrderHistory; this.tvOrderTitle = tvOrderTitle;
        this.tvOut = tvOut; this.tvPopItems = tvPopItems; this.tvPound = tvPound;
        this.tvRestaurantName = tvRestaurantName; this.tvSelectedDate = tvSelectedDate; this.tvTotal = tvTotal;
        this.tvWeek = tvWeek; this.txtNoData = txtNoData; this.txtPopularName1 = txtPopularName1;
        this.txtPopularName2 = txtPopularName2; this.txtPopularName3 = txtPopularName3;
        this.txtPopularQuntity1 = txtPopularQuntity1; this.txtPopularQuntity2 = txtPopularQuntity2;
        this.txtPopularQuntity3 = txtPopularQuntity3; this.txtSeeAll = txtSeeAll; this.view2 = view2;
        this.view3 = view3; this.view4 = view4; this.viewAll = viewAll; this.viewAllItems = viewAllItems;
        this.viewCard = viewCard; this.viewCash = viewCash; this.viewIn = viewIn;
        // The trailing group of View fields, view2 to viewSeeall, is assigned last, matching its
        // place at the end of the parameters.
        this.viewOrderHistory = viewOrderHistory; this.viewOut = viewOut; this.viewSeeall = viewSeeall;
    }
}
