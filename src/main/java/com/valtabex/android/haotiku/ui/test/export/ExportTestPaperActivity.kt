/*
 * Shows four fixed question types as a checklist that toggles on tap. The action bar's confirm
 * button opens a hint dialog. The inner adapter reads and writes the activity's selectedList, so
 * each row's icon shows whether its label is in that list. A tap changes the list and redraws
 * every row. The selection lives only in this activity instance's memory.
 */
package com.valtabex.android.haotiku.ui.test.export

import android.os.Bundle
import android.view.Gravity
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.haotiku.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import per.goweii.anylayer.AnyLayer

class ExportTestPaperActivity : BaseActionBarActivity() {
    private val list = mutableListOf("单选题", "多选题", "主观题", "填空题")
    /**
     * Created on first access in initRecyclerView. The adapter shares this same list instance as
     * its data.
     */
    private val adapter: Adapter by lazy {
        Adapter(list)
    }

    /**
     * Holds the labels the user has picked. It never gets duplicates, because convert adds a label
     * only when it is absent.
     */
    val selectedList = mutableListOf<String>()

    inner class Adapter(list: MutableList<String>) :
        BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_export_test_paper, list) {
        override fun convert(helper: BaseViewHolder, item: String) {
            helper.getView<ImageView>(R.id.icon).setBackgroundResource(
                if (selectedList.contains(item)) {
                    R.mipmap.ic_radio_selected
                } else {
                    R.mipmap.ic_radio_unselected
                }
            )
            helper.setText(R.id.text, item)
            // Each bind sets a fresh listener that captures this row's label. For example, tapping
            // 多选题 with nothing selected makes the list [多选题], and the full redraw switches that
            // row's icon to selected.
            helper.itemView.setOnClickListener {
                if (selectedList.contains(item)) {
                    selectedList.remove(item)
                    notifyDataSetChanged()
                } else {
                    selectedList.add(item)
                    notifyDataSetChanged()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_export_test_paper)
        setActionBarTitle("题目导出")
        // The confirm button shows an icon. Tapping it opens a centered dialog that closes when
        // its close view is clicked.
        setConfirmButtonOnClickListener(R.mipmap.ic_export_hint) {
            AnyLayer.dialog(this)
                .contentView(R.layout.dialog_export_test_paper_hint_layout)
                .backgroundColorRes(R.color.dialog_bg)
                .gravity(Gravity.CENTER)
                .onClickToDismiss(R.id.close).show()
        }
        initRecyclerView()

    }

    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@ExportTestPaperActivity)
        }
        // Reading adapter here triggers its lazy creation.
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

}
