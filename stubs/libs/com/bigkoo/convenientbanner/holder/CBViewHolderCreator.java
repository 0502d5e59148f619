// Stand-in for ConvenientBanner 2.x (not served by any registry): makes the holder for each page
// from the page layout getLayoutId() names.
package com.bigkoo.convenientbanner.holder;

import android.view.View;

public interface CBViewHolderCreator {
    Holder createHolder(View itemView);

    int getLayoutId();
}
