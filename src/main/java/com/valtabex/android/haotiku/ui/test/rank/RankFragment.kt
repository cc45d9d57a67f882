/*
 * Shows one ranking list, chosen by the integer type that newInstance stores in the arguments.
 * onViewCreated sets up the RecyclerView first and then asks RankViewModel for that type's
 * ranking. The callback fills in the current user's header, the top-three podium and the inner
 * Adapter's list. The same type decides whether scores show as an answer count (type 1) or as an
 * accuracy percentage (any other type). onDestroyView cancels the view model's running coroutines
 * once the view is gone.
 */
package com.valtabex.android.haotiku.ui.test.rank

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valtabex.android.common.base.BaseFragment
import com.valtabex.android.common.loadImage
import com.valtabex.android.haotiku.R
import com.valtabex.android.haotiku.api.UserEntity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import kotlinx.coroutines.cancelChildren

class RankFragment : BaseFragment() {
    /**
     * A new RankViewModel is built straight from the factory for each fragment instance. It is not
     * fetched from a ViewModelStore.
     */
    private val viewModel: RankViewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(RankViewModel::class.java)
    }

    /**
     * This single adapter is shared by initRecyclerView and the data callback.
     */
    internal val adapter: Adapter by lazy {
        Adapter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_rank_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // This must run before the request so the adapter is already attached when setNewInstance
        // is called.
        initRecyclerView()
        viewModel.getRank(arguments!!.getInt(TYPE)) {
            loadImage(it.user.headImage,requireView().findViewById(R.id.headImg))
            // Single-digit ranks are zero-padded: rank 7 shows as "07" and rank 12 as "12".
            requireView().findViewById<TextView>(R.id.rank).text =
                if (it.userRank < 10) "0" + it.userRank else "${it.userRank}"
            // Any rank below 30 gets the on-list congratulation. Rank 30 and above gets the
            // not-listed message.
            if (it.userRank < 30) {
                requireView().findViewById<TextView>(R.id.hint).text = "恭喜您，上榜啦"
            } else {
                requireView().findViewById<TextView>(R.id.hint).text = "很遗憾，未上榜"
            }
            requireView().findViewById<TextView>(R.id.name).text = it.user.name
            if (arguments!!.getInt(TYPE) == 1) {
                requireView().findViewById<TextView>(R.id.answerNum).text =
                    "${it.user.answerNum}道题"
            } else {
                requireView().findViewById<TextView>(R.id.answerNum).text =
                    "${it.user.accurate}%"
            }
            // An empty result leaves the adapter's data as it was, so the empty view set in
            // initRecyclerView stays visible. The podium slots are filled only as far as the list
            // reaches: with two users, top3 is left untouched.
            if (it.users.isNotEmpty()) {
                loadImage(it.users[0].headImage,requireView().findViewById(R.id.top1))
                requireView().findViewById<TextView>(R.id.top1Name).text = it.users[0].name
                // The whole list is shown, including the podium users, who take positions 0 to 2
                // and get medal icons in convert.
                adapter.setNewInstance(it.users.toMutableList())
            }
            if (it.users.size > 1) {
                loadImage(it.users[1].headImage,requireView().findViewById(R.id.top2))
                requireView().findViewById<TextView>(R.id.top2Name).text = it.users[1].name
            }
            if (it.users.size > 2) {
                loadImage(it.users[2].headImage,requireView().findViewById(R.id.top3))
                requireView().findViewById<TextView>(R.id.top3Name).text = it.users[2].name
            }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This cancels the children of the scope's job, so a request still in flight does not
        // deliver into a view that no longer exists.
        viewModel.viewModelScope.coroutineContext.cancelChildren()
    }

    private fun initRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // This view is shown while the adapter holds no items.
        adapter.setEmptyView(View.inflate(activity, R.layout.empty_data_layout, null))
    }

    /**
     * It is an inner class so convert can read the fragment's arguments to pick the score format.
     */
    inner class Adapter : BaseQuickAdapter<UserEntity, BaseViewHolder>(R.layout.item_rank_layout) {
        override fun convert(helper: BaseViewHolder, item: UserEntity) {
            val icon = helper.getView<ImageView>(R.id.icon)
            // Rank shown is 1-based and padded to two digits
            val rankText = if (helper.adapterPosition + 1 < 10) "0" + (helper.adapterPosition + 1) else "" + (helper.adapterPosition + 1)
            val positionText = helper.getView<TextView>(R.id.position)
            positionText.text = rankText
            val headImg = helper.getView<ImageView>(R.id.headImg)
            loadImage(item.headImage, headImg)
            helper.setText(R.id.name, item.name)
            if (arguments!!.getInt(TYPE) == 1) {
                helper.setText(R.id.score, "" + item.answerNum + "道题")
            } else {
                helper.setText(R.id.score, "" + item.accurate + "%")
            }


            // Positions 0 to 2 swap the number for the champion, silver or bronze icon. Every
            // branch sets both visibilities, because a recycled holder keeps whatever state its
            // last row left.
            when (helper.adapterPosition) {
                0 -> {
                    icon.visibility = View.VISIBLE
                    icon.setBackgroundResource(R.mipmap.ic_champion)
                    positionText.visibility = View.GONE
                }
                1 -> {
                    icon.visibility = View.VISIBLE
                    icon.setBackgroundResource(R.mipmap.ic_silver)
                    positionText.visibility = View.GONE
                }
                2 -> {
                    icon.visibility = View.VISIBLE
                    icon.setBackgroundResource(R.mipmap.ic_bronze)
                    positionText.visibility = View.GONE
                }
                else -> {
                    icon.visibility = View.GONE
                    positionText.visibility = View.VISIBLE
                }
            }
        }
    }

    companion object {
        private const val TYPE = "type"
        /**
         * The type goes into the arguments Bundle, not a field, so it is still available when the
         * system recreates the fragment.
         */
        fun newInstance(type: Int): RankFragment {
            val rankFragment = RankFragment()
            val bundle = Bundle()
            bundle.putInt(TYPE, type)
            rankFragment.arguments = bundle
            return rankFragment
        }
    }
}
