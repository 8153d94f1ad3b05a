/*
 * Acts as a one-argument function for many screens, casting both the captured target and the
 * incoming value to the types its kind expects and returning the handler's result. Inputs range
 * from Firestore query snapshots and scanned barcodes to addresses, strings and app records, so
 * each kind fixes both the target class and the value class. FirebaseSuccessHandler casts its
 * callback to this class for its kinds 2, 6 and 22.
 */
package com.example.virgin;

import android.location.Address;

import com.example.virgin.data.RecentActivation;
import com.example.virgin.data.TeamLeader;
import com.example.virgin.data.VanShopPerformance;
import com.google.android.material.badge.BadgeDrawable;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.mlkit.vision.barcode.common.Barcode;

import java.util.List;

import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

// Maps a result through one of several handlers, chosen by kind.
public final class ResultMapper implements Function1 {
    public final int kind;
    /**
     * Typed as Object because kinds need different targets: a state holder, a String, a
     * BadgeDrawable, a Function0, a fragment or an activity. The constructor does not check
     * that the target fits the kind.
     */
    public final Object target;

    public ResultMapper(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final Object invoke(Object obj) {
        // There are sixteen branches: kinds 0 to 14 each name a handler, and every other value
        // runs the team management stats handler.
        switch (this.kind) {
            case 0:
                return ComposableSingletons$TermsPrivacyFragmentKt$4.invoke$lambda$0((MutableState) this.target, (String) obj);
            case 1:
                // Kind 1 receives a List as one value and passes it whole to the analyzer's
                // handler.
                return BarcodeAnalyzer.processImage$lambda$1((BarcodeAnalyzer) this.target, (List) obj);
            case 2:
                return BarcodeScannerActivity.barcodeLauncher$lambda$1$lambda$0((BarcodeScannerActivity) this.target, (Barcode) obj);
            case 3:
                // Kind 3 is the only branch whose target is a String rather than a screen, holder,
                // state or function.
                return FCMTokenManager.clearTokenForUser$lambda$6((String) this.target, (QuerySnapshot) obj);
            case 4:
                return MainTabActivity.setupBaOnlyNavigation$lambda$1((MainTabActivity) this.target, (QuerySnapshot) obj);
            case 5:
                return ManagerTeamsFragment.updateStats$lambda$7((ManagerTeamsFragment) this.target, (VanShopPerformance) obj);
            case 6:
                // Kinds 6 and 7 share a dispatch function target and an Address value, but feed
                // two different registration screens.
                return RegisterActivity.initializePlacesAutocomplete$lambda$1((DispatchFunction) this.target, (Address) obj);
            case 7:
                return RegistrationStepperActivity.initialiseGoogleAutocomplete$lambda$4((DispatchFunction) this.target, (Address) obj);
            case 8:
                return RequestsAdapter.RequestViewHolder.bind$lambda$6((RequestsAdapter.RequestViewHolder) this.target, (String) obj);
            case 9:
                return ScanFragment.loadRecentActivations$lambda$10((ScanFragment) this.target, (RecentActivation) obj);
            case 10:
                return StartKeyFragment.showTeamLeaderPicker$lambda$10((StartKeyFragment) this.target, (TeamLeader) obj);
            case 11:
                // Kind 11 takes the badge itself as its target, so this mapper holds only the
                // badge and not the activity.
                return TeamLeaderDashboardActivity.ensureDrawerSetup$lambda$1((BadgeDrawable) this.target, (QuerySnapshot) obj);
            case 12:
                return TeamLeaderDashboardActivity.showResetPinDialog$lambda$8((TeamLeaderDashboardActivity) this.target, (String) obj);
            case 13:
                return TeamLeaderOrderConfirmationFragment.showOrderSelectionDialog$lambda$1((TeamLeaderOrderConfirmationFragment) this.target, (QuerySnapshot) obj);
            case 14:
                // The only value that passes a cast to Void is null, so kind 14 works only with
                // results that are null; its target is a no-argument function.
                return TeamManagementAdapter.BAViewHolder.bind$lambda$6((Function0) this.target, (Void) obj);
            default:
                return TeamManagementFragment.updateStats$lambda$7((TeamManagementFragment) this.target, (BAUser) obj);
        }
    }
}
