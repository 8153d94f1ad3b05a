/*
 * Serves as the click listener for views across many screens. Each instance carries a kind and two
 * captured objects, which onClick casts and forwards with the clicked view to one static handler.
 * The types the caller stores in first and second must match that kind's casts, or the click
 * throws ClassCastException. Kind 7 has its own constructor because its handler takes the fragment
 * and the string in the opposite slots.
 */
package com.example.virgin;

import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.example.virgin.data.BAPerformance;
import com.example.virgin.data.RecentActivation;
import com.example.virgin.data.TeamLeader;
import com.example.virgin.data.VanShopPerformance;

import kotlin.jvm.functions.Function1;

// Handles one of several clicks, chosen by kind.
public final class ClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final Object first;
    public final Object second;

    /**
     * Takes the kind first, then the two captured objects in the order the chosen handler's first
     * two parameters expect, except for kind 7.
     */
    public ClickDispatcher(int i, Object obj, Object obj2) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final void onClick(View view) {
        // There are twelve branches: kinds 0 to 10 each name a handler, and every other value
        // reaches the team members handler in the default branch.
        switch (this.kind) {
            case 0:
                DashboardFragment$checkForAppUpdate$1.checkForAppUpdate$lambda$26$lambda$25((String) this.first, (DashboardFragment) this.second, view);
                return;
            case 1:
                StartKeyFragment$updatePhotoPreview$1.updatePhotoPreview$lambda$9((StartKeyFragment) this.first, (Uri) this.second, view);
                return;
            case 2:
                MainTabActivity.setupBaOnlyNavigation$lambda$0((MainTabActivity) this.first, (MenuItem) this.second, view);
                return;
            case 3:
                ManagerTeamsAdapter.VanShopViewHolder.bind$lambda$2((ManagerTeamsAdapter) this.first, (VanShopPerformance) this.second, view);
                return;
            case 4:
                NoticeBoardAdapter.showAttachmentChooser$lambda$6$lambda$2((NoticeBoardAdapter) this.first, (NoticeBoardAdapter.Attachment) this.second, view);
                return;
            case 5:
                RecentActivationsAdapter.ActivationViewHolder.bind$lambda$2((RecentActivationsAdapter) this.first, (RecentActivation) this.second, view);
                return;
            case 6:
                StartKeyFragment.requestPhoneInput$lambda$4((StartKeyFragment) this.first, (EditText) this.second, view);
                return;
            case 7:
                // This branch is reversed compared with the others: the fragment comes from second
                // and the string from first, which matches how the kind 7 constructor fills them.
                StockSummaryFragment.showStockDetails$lambda$7((StockSummaryFragment) this.second, (String) this.first, view);
                return;
            case 8:
                TeamLeaderAdapter.TeamLeaderViewHolder.bind$lambda$2((TeamLeaderAdapter) this.first, (TeamLeader) this.second, view);
                return;
            case 9:
                // Kinds 9 and 10 both go to the same view holder class but carry different pairs:
                // a user plus the holder, or a one-argument function plus a user.
                TeamManagementAdapter.BAViewHolder.bind$lambda$3((BAUser) this.first, (TeamManagementAdapter.BAViewHolder) this.second, view);
                return;
            case 10:
                TeamManagementAdapter.BAViewHolder.bind$lambda$4((Function1) this.first, (BAUser) this.second, view);
                return;
            default:
                TeamMembersAdapter.TeamMemberViewHolder.lambda$setupClickListeners$2((TeamMembersAdapter) this.first, (BAPerformance) this.second, view);
                return;
        }
    }

    /**
     * Fixes kind at 7 and puts the fragment in second and the string in first, so callers of this
     * overload cannot get the slot order wrong for that branch.
     */
    public ClickDispatcher(StockSummaryFragment stockSummaryFragment, String str) {
        this.kind = 7;
        this.second = stockSummaryFragment;
        this.first = str;
    }
}
