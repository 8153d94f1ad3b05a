/*
 * Adapts a Play services task success callback to fifteen static handlers in RegisterActivity,
 * RegistrationStepperActivity, StockSummaryFragment and the team classes. The int fixed at
 * construction selects the handler, and the stored Kotlin function is cast to the callback class
 * that handler expects before being passed on with the untyped task result. The caller must pair
 * each selector with a function of the matching class.
 */
package com.example.virgin;

import com.google.android.gms.tasks.OnSuccessListener;

public final class LoadSuccessListener implements OnSuccessListener {
    public final kotlin.jvm.functions.Function1 $handleSnapshot;
    public final int switching_field;

    /**
     * The function's runtime class must match the branch chosen by i, for example a
     * RegisterLocationFunction for 0 or a ResultMapper for 12, 13 and the default; a mismatch
     * surfaces only when onSuccess runs.
     */
    public LoadSuccessListener(kotlin.jvm.functions.Function1 oneArgFunction, int i) {
        this.switching_field = i;
        this.$handleSnapshot = oneArgFunction;
    }

    @Override // com.google.android.gms.tasks.OnSuccessListener
    public final void onSuccess(Object obj) {
        // Selectors 0 to 13 each have their own case; 14 and any other value, including negatives,
        // reach TeamManagementAdapter's bind handler.
        switch (this.switching_field) {
            case 0:
                RegisterActivity.requestLocation$lambda$6((RegisterLocationFunction) this.$handleSnapshot, obj);
                break;
            case 1:
                RegisterActivity.onCreate$lambda$4((RegistrationQueryFunction) this.$handleSnapshot, obj);
                break;
            case 2:
                RegisterActivity.onCreate$lambda$3((MultiResultDispatcher) this.$handleSnapshot, obj);
                break;
            case 3:
                RegisterActivity.onCreate$lambda$1((RegistrationQueryFunction) this.$handleSnapshot, obj);
                break;
            case 4:
                RegistrationStepperActivity.validateFarmDealerCode$lambda$4((MultiResultDispatcher) this.$handleSnapshot, obj);
                break;
            case 5:
                RegistrationStepperActivity.saveUser$lambda$5((RegistrationStepperVoidCallback) this.$handleSnapshot, obj);
                break;
            case 6:
                RegistrationStepperActivity.validateIdAfterCapture$lambda$2((RegistrationStepperSnapshotCallback) this.$handleSnapshot, obj);
                break;
            case 7:
                RegistrationStepperActivity.checkImeiBeforeSave$lambda$3((RegistrationStepperQueryCallback) this.$handleSnapshot, obj);
                break;
            case 8:
                RegistrationStepperActivity.requestLocation$lambda$10((LocationResultHandler) this.$handleSnapshot, obj);
                break;
            case 9:
                RegistrationStepperActivity.validateFarmDealerCode$lambda$2((OneArgDispatcher) this.$handleSnapshot, obj);
                break;
            case 10:
                StockSummaryFragment.loadBASellIns$lambda$7((StockSummaryDispatcher) this.$handleSnapshot, obj);
                break;
            case 11:
                StockSummaryFragment.loadUnorderedSellIns$lambda$18((StockSummaryDispatcher) this.$handleSnapshot, obj);
                break;
            case 12:
                TeamLeaderDashboardActivity.onCreate$lambda$19((ResultMapper) this.$handleSnapshot, obj);
                break;
            case 13:
                TeamLeaderOrderConfirmationFragment.loadTeamAndStock$lambda$7((ResultMapper) this.$handleSnapshot, obj);
                break;
            default:
                TeamManagementAdapter.BAViewHolder.bind$lambda$8((ResultMapper) this.$handleSnapshot, obj);
                break;
        }
    }
}
