/*
 * Click handler that opens the click-through URL of the creative given at construction. It goes
 * through CompanionView.openUrl, so a listener can still take over the URL.
 */
package app.ads.companion;

import android.view.View;

import app.ads.sdk.ad.model.data.creative.companion.AdCreative;

final class CompanionClickListener implements android.view.View.OnClickListener {
    final CompanionView companion;
    final AdCreative creative;

    CompanionClickListener(CompanionView companionView, AdCreative adCreative) {
        this.companion = companionView;
        this.creative = adCreative;
    }

    @Override
    public final void onClick(View view) {
        CompanionView.openUrl(this.companion, this.creative.getClickThroughUrl());
    }
}
