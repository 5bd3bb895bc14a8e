// Stand-in for TwinklingRefreshLayout's IHeaderView: the view shown above the content while pulling down / refreshing.
package com.lcodecore.tkrefreshlayout;

import android.view.View;

public interface IHeaderView {
    View getView();

    /** fraction = pulled distance / headHeight (1 = far enough to refresh on release). */
    void onPullingDown(float fraction, float maxHeadHeight, float headHeight);

    void onPullReleasing(float fraction, float maxHeadHeight, float headHeight);

    void startAnim(float maxHeadHeight, float headHeight);

    /** The layout closes the header once animEndListener is told the finish animation is over. */
    void onFinish(OnAnimEndListener animEndListener);

    void reset();
}
