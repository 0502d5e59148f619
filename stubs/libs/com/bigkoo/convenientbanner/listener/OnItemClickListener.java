// Stand-in for ConvenientBanner 2.x (not served by any registry): banner page click callback.
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {
    void onItemClick(int position);
}
