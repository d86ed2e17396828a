/*
 * Collects the dashboard layout's identified views into typed references and hands them to the
 * parent binding. A static table gives each view id a fixed slot, mapBindings fills an array of 65
 * slots from it, and the private constructor casts each slot into the superclass constructor. The
 * layout has no variables or observed fields, so the dirty-flag cycle only marks the binding as
 * pending and then clears it. invalidateAll sets the flag and asks for a rebind, executeBindings
 * clears it, and hasPendingBindings reports it in between.
 */
package com.ixdavel.mobile.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.ixdavel.mobile.R;

public class FragmentDashboardBindingImpl extends FragmentDashboardBinding {

    /**
     * Nothing is included from another layout, so mapBindings receives null here.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps a view id to its index in the array that mapBindings returns; slot 0 is absent because
     * it holds the root view.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Indices run from 1 to 64 with no gaps and must agree with the casts in the private
        // constructor; progressHome, for example, is put at 1, and bindings[1] is cast to
        // ProgressBar.
        sViewsWithIds.put(R.id.progressHome, 1);
        sViewsWithIds.put(R.id.ivMenu, 2);
        sViewsWithIds.put(R.id.tvRestaurantName, 3);
        sViewsWithIds.put(R.id.tvDashBoard, 4);
        sViewsWithIds.put(R.id.llDateSelection, 5);
        sViewsWithIds.put(R.id.tvSelectedDate, 6);
        sViewsWithIds.put(R.id.constraintLayout, 7);
        sViewsWithIds.put(R.id.cardView1, 8);
        sViewsWithIds.put(R.id.newOrderView, 9);
        sViewsWithIds.put(R.id.tvOrder, 10);
        sViewsWithIds.put(R.id.cardView2, 11);
        sViewsWithIds.put(R.id.view2, 12);
        sViewsWithIds.put(R.id.ivSales, 13);
        sViewsWithIds.put(R.id.constAll, 14);
        sViewsWithIds.put(R.id.tvAll, 15);
        sViewsWithIds.put(R.id.viewAll, 16);
        sViewsWithIds.put(R.id.constCard, 17);
        sViewsWithIds.put(R.id.tvCard, 18);
        sViewsWithIds.put(R.id.viewCard, 19);
        sViewsWithIds.put(R.id.constCash, 20);
        sViewsWithIds.put(R.id.tvCash, 21);
        sViewsWithIds.put(R.id.viewCash, 22);
        sViewsWithIds.put(R.id.tvPound, 23);
        sViewsWithIds.put(R.id.cardView3, 24);
        sViewsWithIds.put(R.id.view3, 25);
        sViewsWithIds.put(R.id.ivPopular, 26);
        sViewsWithIds.put(R.id.tvPopItems, 27);
        sViewsWithIds.put(R.id.tvWeek, 28);
        sViewsWithIds.put(R.id.rl1, 29);
        sViewsWithIds.put(R.id.txtPopularName1, 30);
        sViewsWithIds.put(R.id.txtPopularQuntity1, 31);
        sViewsWithIds.put(R.id.rl2, 32);
        sViewsWithIds.put(R.id.txtPopularName2, 33);
        sViewsWithIds.put(R.id.txtPopularQuntity2, 34);
        sViewsWithIds.put(R.id.rl3, 35);
        sViewsWithIds.put(R.id.txtPopularName3, 36);
        sViewsWithIds.put(R.id.txtPopularQuntity3, 37);
        sViewsWithIds.put(R.id.cardView4, 38);
        sViewsWithIds.put(R.id.view4, 39);
        sViewsWithIds.put(R.id.ivSoldItem, 40);
        sViewsWithIds.put(R.id.constAllItems, 41);
        sViewsWithIds.put(R.id.tvAllItems, 42);
        sViewsWithIds.put(R.id.viewAllItems, 43);
        sViewsWithIds.put(R.id.constIn, 44);
        sViewsWithIds.put(R.id.tvIn, 45);
        sViewsWithIds.put(R.id.viewIn, 46);
        sViewsWithIds.put(R.id.constOut, 47);
        sViewsWithIds.put(R.id.tvOut, 48);
        sViewsWithIds.put(R.id.viewOut, 49);
        sViewsWithIds.put(R.id.tvTotal, 50);
        sViewsWithIds.put(R.id.guideline_vertical, 51);
        sViewsWithIds.put(R.id.guideline_horizontal, 52);
        sViewsWithIds.put(R.id.constraintLayout2, 53);
        sViewsWithIds.put(R.id.tvCurrentOrder, 54);
        sViewsWithIds.put(R.id.txtSeeAll, 55);
        sViewsWithIds.put(R.id.viewSeeall, 56);
        sViewsWithIds.put(R.id.txtNoData, 57);
        sViewsWithIds.put(R.id.rvOrders, 58);
        sViewsWithIds.put(R.id.constOrderHistory, 59);
        sViewsWithIds.put(R.id.tvOrderHistory, 60);
        sViewsWithIds.put(R.id.viewOrderHistory, 61);
        sViewsWithIds.put(R.id.tvOrderTitle, 62);
        sViewsWithIds.put(R.id.date_spinner, 63);
        sViewsWithIds.put(R.id.chart1, 64);
    }

    /**
     * Starts with every bit set, so the binding counts as pending even before invalidateAll runs.
     */
    private long mDirtyFlags = -1L;

    public FragmentDashboardBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 65 is the array length: the root at slot 0 plus the 64 indexed views, so adding a view
        // at index 65 also means raising this count.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 65, sIncludes, sViewsWithIds));
    }
    /**
     * Each cast must match the real type of the view at that slot, or construction fails with
     * ClassCastException; the 0 before the views is the number of observed local fields.
     */
    private FragmentDashboardBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.cardview.widget.CardView) bindings[8]
            , (androidx.cardview.widget.CardView) bindings[11]
            , (androidx.cardview.widget.CardView) bindings[24]
            , (androidx.cardview.widget.CardView) bindings[38]
            , (com.github.mikephil.charting.charts.BarChart) bindings[64]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[14]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[41]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[17]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[20]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[44]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[59]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[47]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[7]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[53]
            , (android.widget.Spinner) bindings[63]
            , (androidx.constraintlayout.widget.Guideline) bindings[52]
            , (androidx.constraintlayout.widget.Guideline) bindings[51]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[26]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.ImageView) bindings[40]
            , (android.widget.LinearLayout) bindings[5]
            , (android.view.View) bindings[9]
            , (android.widget.ProgressBar) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[29]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[32]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[35]
            , (androidx.recyclerview.widget.RecyclerView) bindings[58]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[0]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[42]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[54]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[45]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[60]
            , (android.widget.TextView) bindings[62]
            , (android.widget.TextView) bindings[48]
            , (android.widget.TextView) bindings[27]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[50]
            , (android.widget.TextView) bindings[28]
            , (android.widget.TextView) bindings[57]
            , (android.widget.TextView) bindings[30]
            , (android.widget.TextView) bindings[33]
            , (android.widget.TextView) bindings[36]
            , (android.widget.TextView) bindings[31]
            , (android.widget.TextView) bindings[34]
            , (android.widget.TextView) bindings[37]
            , (android.widget.TextView) bindings[55]
            , (android.view.View) bindings[12]
            , (android.view.View) bindings[25]
            , (android.view.View) bindings[39]
            , (android.view.View) bindings[16]
            , (android.view.View) bindings[43]
            , (android.view.View) bindings[19]
            , (android.view.View) bindings[22]
            , (android.view.View) bindings[46]
            , (android.view.View) bindings[61]
            , (android.view.View) bindings[49]
            , (android.view.View) bindings[56]
            );
        // Clears the tag on the root view, which sits at bindings[0], after the mapping has filled
        // its slot.
        this.swipeRefreshLayout.setTag(null);
        // Ties the root view to this binding so that the binding can later be looked up from the
        // view.
        setRootTag(root);
        // Marks the binding dirty and schedules the first run of executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Uses the same lock as the reads in hasPendingBindings and executeBindings, so a flag
        // update is never seen half done.
        synchronized(this) {
                // One bit is enough because there is nothing finer to track; it also replaces the
                // initial all-ones value.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero value counts as pending, including the initial -1L.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // There are no variables to store, so nothing is kept and the result is true for every
        // variableId and value.
        boolean variableSet = true;
            return variableSet;
    }


    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With zero local fields nothing is observed, so no field change ever calls for a rebind.
        return false;
    }


    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes the flags and resets them to zero under the lock, after which hasPendingBindings
        // returns false until invalidateAll runs again; no view is written during this pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
