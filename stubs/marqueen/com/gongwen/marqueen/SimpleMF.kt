// Stand-in for MarqueeView's SimpleMF (com.gongwen.marqueen): one TextView per datum.
package com.gongwen.marqueen

import android.content.Context
import android.widget.TextView

class SimpleMF<E>(context: Context?) : MarqueeFactory<TextView, E>(context) {
    override fun generateMarqueeItemView(data: E): TextView =
        TextView(requireNotNull(mContext) { "SimpleMF needs a context" }).apply { text = data?.toString() ?: "" }
}
